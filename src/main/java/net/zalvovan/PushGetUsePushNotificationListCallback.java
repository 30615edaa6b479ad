/*
 * Relays the list of push usage settings. It logs the result and the list's text form, then hands
 * both to the wrapped listener on the activity's UI thread.
 */
package net.zalvovan;

import android.app.Activity;

import java.util.List;

class PushGetUsePushNotificationListCallback implements Push.GetUsePushNotificationListListener {

    private final Activity activity;
    private final Push.GetUsePushNotificationListListener listener;


    PushGetUsePushNotificationListCallback(Activity activity, Push.GetUsePushNotificationListListener listener) {
        this.activity   = activity;
        this.listener   = listener;
    }


    @Override
    public void onGet(final Result result, final List<Push.UsePush> usePushList) {
        final String callback = "" + result + "\nusePushList : " + usePushList;
        Log.d(Push.TAG, "getUsePushNotificationList_callback " + callback);
        Log.APICallback("void Push.getUsePushNotificationList()", callback);

        // The list reference is passed on as received, without a copy, and the listener is called
        // unchecked, so it must be non-null.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onGet(result, usePushList);
            }
        });
    }
}
