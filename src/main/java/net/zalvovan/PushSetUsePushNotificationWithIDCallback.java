/*
 * Relays the outcome of turning push notifications on or off by ID. It logs the result and posts
 * it to an optional listener on the activity's UI thread.
 */
package net.zalvovan;

import android.app.Activity;

class PushSetUsePushNotificationWithIDCallback implements Push.SetUsePushNotificationListener {

    private final Push.SetUsePushNotificationListener listener;
    private final Activity activity;


    PushSetUsePushNotificationWithIDCallback(Push.SetUsePushNotificationListener listener, Activity activity) {
        this.listener   = listener;
        this.activity   = activity;
    }


    @Override
    public void onSet(final Result result) {
        final String callback = result.toString();
        // These log tags match the plain set-use wrapper's, so log lines from either wrapper look
        // alike.
        Log.d(Push.TAG, "setUsePushNotification_callback " + callback);
        Log.APICallback("void Push.setUsePushNotification()", callback);

        if (this.listener != null)
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSet(result);
                }
            });
        }
    }
}
