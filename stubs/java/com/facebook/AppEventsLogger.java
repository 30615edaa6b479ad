// Stand-in for the Facebook Android SDK 3.x AppEventsLogger (the real SDK is not available here):
// the app activation event is written to the log instead of being sent to Facebook.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "FacebookAppEvents";

    public static void activateApp(Context context, String applicationId) {
        Log.d(TAG, "activateApp " + context.getPackageName() + " applicationId " + applicationId);
    }
}
