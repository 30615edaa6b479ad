/*
 * Wraps a caller's send-message listener: onSend writes the result text to the debug log and the
 * API trace. When a listener exists, it posts a KakaoSendMessageRunnable, built from that listener
 * and the result, onto the activity's UI thread.
 */
package net.zalvovan;

import android.app.Activity;

class KakaoSendMessageCallback implements Kakao.SendMessageListener {
    private final Activity activity;
    private final Kakao.SendMessageListener listener;

    KakaoSendMessageCallback(Kakao.SendMessageListener sendMessageListener, Activity activity) {
        this.listener = sendMessageListener;
        this.activity = activity;
    }

    public void onSend(Result result) {
        String returnValue = result.toString();
        Log.d("Kakao", "sendMessage_callback " + returnValue);
        Log.APICallback("void Kakao.sendMessage()", returnValue);
        if (this.listener != null) {
            this.activity.runOnUiThread(new KakaoSendMessageRunnable(this, this.listener, result));
        }
    }
}
