// Stand-in for the NMPay payment module (net.zalvovan.m.billing.neptune), a payment service that cannot be had
// here: purchases answer canceled; only a test's own call sets NMIAPActivity.payForTests to take the paid path.
package net.zalvovan.m.billing.neptune.refer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NMPay 결제 완료 데이터
 */
public class NMIAPPurchase {
    private final long transactionId;
    private final String productId;
    private final String transactionIdOnMarket;
    private final String signature;

    public NMIAPPurchase(long transactionId, String productId, String transactionIdOnMarket, String signature) {
        this.transactionId = transactionId;
        this.productId = productId;
        this.transactionIdOnMarket = transactionIdOnMarket;
        this.signature = signature;
    }

    public String getProductId() {
        return productId;
    }

    public String getTransactionIdOnMarket() {
        return transactionIdOnMarket;
    }

    public String getSignature() {
        return signature;
    }

    public static JSONObject getJSONObject(NMIAPPurchase purchase) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("transactionId", purchase.transactionId);
        json.put("productId", purchase.productId);
        json.put("transactionIdOnMarket", purchase.transactionIdOnMarket);
        json.put("signature", purchase.signature);
        return json;
    }
}
