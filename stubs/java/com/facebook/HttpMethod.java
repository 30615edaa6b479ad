// Stand-in for the Facebook Android SDK 3.x HttpMethod (the real SDK is not available here).
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
