package net.zalvovan;

import android.app.Activity;

class KakaoClosure4 implements Kakao.SendMessageListener {
    private final Activity activity;
    private final Kakao.SendMessageListener listener;

    KakaoClosure4(Kakao.SendMessageListener sendMessageListener, Activity activity) {
        this.listener = sendMessageListener;
        this.activity = activity;
    }

    public void onSend(Result result) {
        String returnValue = result.toString();
        Log.d("Kakao", "sendMessage_callback " + returnValue);
        Log.APICallback("void Kakao.sendMessage()", returnValue);
        if (this.listener != null) {
            this.activity.runOnUiThread(new KakaoClosure4x1(this, this.listener, result));
        }
    }
}
