// Stand-in for the Amazon In-App Purchasing SDK's Receipt (com.amazon.device.iap.model):
// the record of one purchase, only made on the stand-in's test-only paid path.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Receipt {
    private final String receiptId;
    private final String sku;
    private final long purchaseDate;

    public Receipt(String receiptId, String sku, long purchaseDate) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.purchaseDate = purchaseDate;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("receiptId", receiptId);
            json.put("sku", sku);
            json.put("purchaseDate", purchaseDate);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return json;
    }
}
