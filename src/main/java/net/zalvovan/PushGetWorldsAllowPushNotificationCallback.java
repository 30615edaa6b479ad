/*
 * Relays the per-world push permission list. It logs the result and the list, then posts a call to
 * the wrapped listener on the activity's UI thread with the same arguments.
 */
package net.zalvovan;

import android.app.Activity;

import java.util.List;

class PushGetWorldsAllowPushNotificationCallback implements Push.GetWorldsAllowPushNotificationListener {

    private final Activity activity;
    private final Push.GetWorldsAllowPushNotificationListener listener;


    PushGetWorldsAllowPushNotificationCallback(Activity activity, Push.GetWorldsAllowPushNotificationListener listener) {
        this.activity   = activity;
        this.listener   = listener;
    }


    @Override
    public void onGet(final Result result, final List<Push.WorldAllowPushNotification> worldAllowPushNotificationList) {
        final String callback = "" + result + "\nworldAllowPushNotification : " + worldAllowPushNotificationList;
        Log.d(Push.TAG, "getWorldsAllowPushNotification_callback " + callback);
        Log.APICallback("void Push.getWorldsAllowPushNotification()", callback);

        // The get-style wrappers never check the listener, so a null one fails inside this
        // Runnable on the UI thread rather than here.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onGet(result, worldAllowPushNotificationList);
            }
        });
    }
}
