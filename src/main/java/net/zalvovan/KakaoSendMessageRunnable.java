/*
 * A Runnable that holds a SendMessageListener and a Result and, when run, passes that Result to
 * the listener's onSend.
 */
package net.zalvovan;

class KakaoSendMessageRunnable implements Runnable {
    private final Kakao.SendMessageListener listener;
    private final Result result;

    KakaoSendMessageRunnable(KakaoSendMessageCallback outer, Kakao.SendMessageListener listener, Result result) {
        this.listener = listener;
        this.result = result;
    }

    public void run() {
        this.listener.onSend(this.result);
    }
}
