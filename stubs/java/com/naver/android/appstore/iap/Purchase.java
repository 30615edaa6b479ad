// Stand-in for the NAVER APPSTORE in-app purchase library's Purchase (com.naver.android.appstore.iap):
// one payment, only made on the stand-in's test-only paid path.
package com.naver.android.appstore.iap;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String paymentSeq;
    private final String productCode;
    private final String developerPayload;
    private final long paymentTime;

    public Purchase(String paymentSeq, String productCode, String developerPayload, long paymentTime) {
        this.paymentSeq = paymentSeq;
        this.productCode = productCode;
        this.developerPayload = developerPayload;
        this.paymentTime = paymentTime;
    }

    public String getPaymentSeq() {
        return paymentSeq;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /** The stand-in holds no store key, so its purchases carry no signature. */
    public String getSignature() {
        return "";
    }

    public String getOriginalPurchaseAsJsonText() {
        JSONObject json = new JSONObject();
        try {
            json.put("paymentSeq", paymentSeq);
            json.put("productCode", productCode);
            json.put("developerPayload", developerPayload);
            json.put("paymentTime", paymentTime);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return json.toString();
    }
}
