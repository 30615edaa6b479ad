// Stand-in for the Facebook Android SDK 3.x Settings (the real SDK is not available here).
package com.facebook;

public class Settings {
    public static String getSdkVersion() {
        return "3.x-local";
    }
}
