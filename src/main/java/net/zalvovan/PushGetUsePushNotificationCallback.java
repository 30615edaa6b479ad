/*
 * Relays whether push notifications are in use. It logs the result and flag, then calls the
 * wrapped listener with the same values on the activity's UI thread.
 */
package net.zalvovan;

import android.app.Activity;

class PushGetUsePushNotificationCallback implements Push.GetUsePushNotificationListener {

    private final Activity activity;
    private final Push.GetUsePushNotificationListener listener;


    PushGetUsePushNotificationCallback(Activity activity, Push.GetUsePushNotificationListener listener) {
        this.activity   = activity;
        this.listener   = listener;
    }


    @Override
    public void onGet(final Result result, final boolean isUse) {
        final String callback = "" + result + "\nisUse : " + isUse;
        Log.d(Push.TAG, "getUsePushNotification_callback " + callback);
        Log.APICallback("void Push.getUsePushNotification()", callback);

        // The listener is called without a null check, so one must always be supplied along with
        // the activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onGet(result, isUse);
            }
        });
    }
}
