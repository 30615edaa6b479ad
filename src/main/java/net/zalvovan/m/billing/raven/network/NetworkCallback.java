package net.zalvovan.m.billing.raven.network;

/**
 * HTTP 요청 결과 콜백
 *
 */
public interface NetworkCallback {

    /**
     * HTTP 요청 결과
     *
     * @param responseCode 0: 성공(HTTP 200), 그 외: HTTP 상태 코드 또는 -1(연결 실패)
     * @param data 수신한 응답 본문(실패 시 null)
     */
    public void onReceive(int responseCode, String data);
}
