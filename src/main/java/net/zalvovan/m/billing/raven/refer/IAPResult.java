package net.zalvovan.m.billing.raven.refer;

import net.zalvovan.m.billing.raven.Result;

/**
 * In App Purchase(IAP) 호출 결과
 */
public class IAPResult implements Result {

    /**
     * 결과 코드와 기본 메시지
     */
    public enum IAPResponse {
        RESPONSE_OK(Result.OK, "OK"),
        INITIALIZE_FAIL(Result.SERVICE, "Initialize fail"),
        PARAMETER_INVALIDATE(Result.INVALID_PARAM, "Invalid parameter"),
        MARKET_ERROR(Result.MARKET_ERROR, "Market error"),
        NO_DATA(0x15002, "No data"),
        EXCEPTION_OCCURE(Result.EXCEPTION_OCCURE, "Exception occurred"),
        PURCHASE_CANCELD(Result.PURCHASE_CANCELD, "Purchase canceled"),
        PAYMENT_CONTINUE(0x16003, "Payment continue"),
        RESPONSE_CONTINUE(0x16004, "Response continue"),
        NO_SUPPORTED_API(Result.NOT_SUPPORTED, "Not supported API"),
        NO_SUPPORTED_GOOGLEPLAY(0x14002, "Not supported Google Play");

        private int response;
        private String message;

        private IAPResponse(int response, String message) {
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

    private int response;
    private String message;

    public IAPResult(IAPResponse response) {
        this(response.getResponse(), response.getMessage());
    }

    public IAPResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public IAPResult(int response) {
        this.response = response;
        this.message = "Unknown";
        for (IAPResponse item : IAPResponse.values()) {
            if (item.getResponse() == response) {
                this.message = item.getMessage();
                break;
            }
        }
    }

    @Override
    public int getResponse() {
        return response;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public boolean isSuccess() {
        return response == Result.OK;
    }

    @Override
    public String toString() {
        return "IAPResult(" + response + ", " + message + ")";
    }
}
