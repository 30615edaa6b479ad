package net.zalvovan;

import android.app.Activity;

class PushClosure15 implements Push.GetUsePushNotificationListener {

    private final Activity activity;
    private final Push.GetUsePushNotificationListener listener;


    PushClosure15(Activity activity, Push.GetUsePushNotificationListener listener) {
        this.activity   = activity;
        this.listener   = listener;
    }


    @Override
    public void onGet(final Result result, final boolean isUse) {
        final String callback = "" + result + "\nisUse : " + isUse;
        Log.d(Push.TAG, "getUsePushNotification_callback " + callback);
        Log.APICallback("void Push.getUsePushNotification()", callback);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onGet(result, isUse);
            }
        });
    }
}
