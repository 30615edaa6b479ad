/*
 * Relays the outcome of changing per-world push permissions. It logs the result and posts it to
 * the optional listener on the activity's UI thread.
 */
package net.zalvovan;

import android.app.Activity;

class PushSetWorldsAllowPushNotificationCallback implements Push.SetWorldsAllowPushNotificationListener {

    private final Push.SetWorldsAllowPushNotificationListener listener;
    private final Activity activity;


    PushSetWorldsAllowPushNotificationCallback(Push.SetWorldsAllowPushNotificationListener listener, Activity activity) {
        this.listener   = listener;
        this.activity   = activity;
    }


    @Override
    public void onSet(final Result result) {
        final String callback = result.toString();
        Log.d(Push.TAG, "setWorldsAllowPushNotification_callback " + callback);
        Log.APICallback("void Push.setWorldsAllowPushNotification()", callback);

        // Only the post depends on the listener; the log lines above are written for every result,
        // and result itself must be non-null.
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
