package net.zalvovan.m.billing.raven.helper;

/**
 * {@link WvHelper} 결제 웹뷰 이벤트 리스너
 *
 */
public interface WvHelperListener {

    /**
     * 웹뷰 이벤트 종류
     */
    public enum WvHelperResponse {
        INITIALIZE_OK(0, "Payment page is ready"),
        PAYMENT_FINISH(1, "Payment page loaded"),
        PAYMENT_COMPLETE(2, "Payment success page reached"),
        PAYMENT_ERROR(3, "Payment error page reached"),
        PAYMENT_CANCEL(4, "Payment canceled by user");

        private int response;
        private String message;

        private WvHelperResponse(int response, String message) {
            this.response = response;
            this.message = message;
        }

        public int getResponse() {
            return response;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * 결제 페이지를 보여줄 준비가 되었다(웹뷰를 화면에 붙인다).
     * @param response INITIALIZE_OK
     * @param url 결제 페이지 URL
     */
    void onInitialize(WvHelperResponse response, String url);

    /**
     * 성공/실패 URL 이 아닌 페이지 로딩이 끝났다.
     * @param response PAYMENT_FINISH
     * @param url 로딩된 URL
     */
    void onPaymentFinish(WvHelperResponse response, String url);

    /**
     * 성공 URL 에 도달했다.
     * @param response PAYMENT_COMPLETE
     * @param url 성공 URL(결과 파라미터 포함)
     */
    void onPaymentComplete(WvHelperResponse response, String url);

    /**
     * 실패 URL 에 도달했거나 페이지 로딩에 실패했거나 사용자가 취소했다.
     * @param response PAYMENT_ERROR 또는 PAYMENT_CANCEL
     * @param url 실패 URL(결과 파라미터 포함)
     */
    void onPaymentError(WvHelperResponse response, String url);
}
