// Stand-in for the NMPay payment module (net.zalvovan.m.billing.neptune), a payment service that cannot be had
// here: purchases answer canceled; only a test's own call sets NMIAPActivity.payForTests to take the paid path.
package net.zalvovan.m.billing.neptune.refer;

/**
 * NMPay 결제 호출 결과
 */
public class NMIAPResult {
    public enum NMIAPResponse {
        RESPONSE_OK(0, "Success"),
        PURCHASE_CANCELED(0x16002, "Purchase canceled");

        private final int response;
        private final String message;

        NMIAPResponse(int response, String message) {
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

    private final int response;
    private final String message;

    public NMIAPResult(NMIAPResponse response) {
        this.response = response.getResponse();
        this.message = response.getMessage();
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }
}
