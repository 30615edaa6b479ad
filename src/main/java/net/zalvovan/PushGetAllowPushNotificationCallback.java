/*
 * Relays the result of reading push permissions. It logs the result with the three
 * AllowPushNotification values, then passes them unchanged to the wrapped listener on the
 * activity's UI thread.
 */
package net.zalvovan;

import android.app.Activity;

class PushGetAllowPushNotificationCallback implements Push.GetAllowPushNotificationListener {

    private final Activity activity;
    private final Push.GetAllowPushNotificationListener listener;


    /**
     * Unlike the set and send wrappers, this constructor takes the activity before the listener.
     */
    PushGetAllowPushNotificationCallback(Activity activity, Push.GetAllowPushNotificationListener listener) {
        this.activity   = activity;
        this.listener   = listener;
    }


    @Override
    public void onGet(final Result result, final Push.AllowPushNotification notice, final Push.AllowPushNotification game, final Push.AllowPushNotification nightNotice) {
        final String callback = "" + result + "\nNotice : " + notice + "\nGame : " + game + "\nNightNotice : " + nightNotice;
        Log.d(Push.TAG, "getAllowPushNotification_callback " + callback);
        Log.APICallback("void Push.getAllowPushNotification()", callback);

        // No null check guards this call, so both the activity and the wrapped listener must be
        // non-null.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onGet(result, notice, game, nightNotice);
            }
        });
    }
}
