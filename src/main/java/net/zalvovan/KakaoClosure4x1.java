package net.zalvovan;

class KakaoClosure4x1 implements Runnable {
    private final Kakao.SendMessageListener listener;
    private final Result result;

    KakaoClosure4x1(KakaoClosure4 outer, Kakao.SendMessageListener listener, Result result) {
        this.listener = listener;
        this.result = result;
    }

    public void run() {
        this.listener.onSend(this.result);
    }
}
