/*
 * Relays the outcome of sending a push notification by ID. It logs the result, then posts it to
 * the listener, if any, on the activity's UI thread.
 */
package net.zalvovan;

import android.app.Activity;

class PushSendPushNotificationWithIDCallback implements Push.SendPushNotificationListener {

    private final Push.SendPushNotificationListener listener;
    private final Activity activity;


    PushSendPushNotificationWithIDCallback(Push.SendPushNotificationListener listener, Activity activity) {
        this.listener   = listener;
        this.activity   = activity;
    }


    @Override
    public void onSend(final Result result) {
        final String callback = result.toString();
        // These log tags match the plain send wrapper's, so log lines from the two wrappers cannot
        // be told apart.
        Log.d(Push.TAG, "sendPushNotification_callback " + callback);
        Log.APICallback("void Push.sendPushNotification()", callback);

        // Skipping a null listener avoids posting an empty task to the UI thread.
        if (this.listener != null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSend(result);
                }
            });
        }
    }
}
