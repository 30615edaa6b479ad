/*
 * Relays the outcome of changing push permissions. It logs the result and forwards it to an
 * optional listener on the activity's UI thread.
 */
package net.zalvovan;

import android.app.Activity;

class PushSetAllowPushNotificationCallback implements Push.SetAllowPushNotificationListener {

    private final Push.SetAllowPushNotificationListener listener;
    private final  Activity activity;


    /**
     * Set and send wrappers take the listener first and the activity second, the reverse of the
     * get wrappers.
     */
    PushSetAllowPushNotificationCallback(Push.SetAllowPushNotificationListener listener, Activity activity) {
        this.listener   = listener;
        this.activity   = activity;
    }


    @Override
    public void onSet(final Result result) {
        final String callback = result.toString();
        Log.d(Push.TAG, "setAllowPushNotification_callback " + callback);
        Log.APICallback("void Push.setAllowPushNotification()", callback);

        // Logging happens even without a listener; the UI-thread post happens only when a listener
        // exists.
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
