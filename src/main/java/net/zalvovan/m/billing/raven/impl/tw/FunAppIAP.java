/*
 * Runs a purchase through the TWMGameCash payment library and reports the outcome through the
 * static IAP callbacks. As an IIAP instance, the class validates the app id, transaction id and
 * product id and starts a new copy of itself as an Activity, passing these as Intent extras. That
 * Activity checks the extras again and calls pay. The shared callBack then turns the library's
 * result into a saved Purchase, a cancel or an error. Most results request a logout before they
 * are reported, and the Activity finishes only when onComplete receives LOGOUT_SUCCESS.
 */
package net.zalvovan.m.billing.raven.impl.tw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.twm.pt.gamecashflow.TWMGameCash;
import com.twm.pt.gamecashflow.model.BillItem;
import com.twm.pt.gamecashflow.model.Result;

import java.util.List;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.internal.DataManager;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.model.ItemInfomation;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse;
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONException;
import org.json.JSONObject;

public class FunAppIAP extends Activity implements IIAP {

    private static final String TAG = "FunAppIAP";
    /**
     * Set by initialize on the IIAP instance or from extras in the launched Activity; these are
     * separate instances.
     */
    private String applicationId = null;
    private String productId = null;
    /**
     * Zero means unset; checkingIntentData and purchase both reject it.
     */
    private long transactionId = 0;
    private Activity activity;

    private boolean checkingIntentData(Bundle extras) {

        // check for application id
        applicationId = extras.getString("appid");
        // getLong yields 0 for a missing key, which the zero check below catches.
        transactionId = extras.getLong("transactionId");
        productId = extras.getString("productId");

        // The first failing check logs and returns false; onCreate then reports
        // PARAMETER_INVALIDATE and closes.
        if (applicationId == null || applicationId.length() == 0) {
            IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");
            return false;
        }

        // check for transaction.
        if (0 == transactionId) {
            IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
            return false;
        }

        // check for item information.
        if (productId == null || productId.length() == 0) {
            IAP.logIAP(TAG, "productId is empty. Close this Activity.");
            return false;
        }

        return true;
    }

    @Override
    public void purchase(Activity a, long id, String itemInfo, OnPurchaseListener listener) {
        // Unsupported argument order; only the overload that takes itemInfo first starts a
        // purchase.
        IAP.onPurchase(new IAPResult(IAPResponse.NO_SUPPORTED_API), null);
    }

    @Override
    public void purchase(Activity activity, String itemInfo, long id, OnPurchaseListener listener) {

        ItemInfomation item;
        try {
            // The item JSON is always parsed here, because the product id comes only from it;
            // invalid JSON reports PARAMETER_INVALIDATE.
            item = new ItemInfomation(itemInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
            return;
        }
        // An id set by initialize takes precedence over the one in the item JSON.
        if (applicationId == null || applicationId.length() <= 0) {
            applicationId = item.getApplicationId();
        }

        productId = item.getProductId();
        // check payment parameter.
        IAPResult response = null;
        // Checks the transaction id, then the app id, then the product id; on the first failure it
        // reports and nothing is launched.
        if (0 == id){
            response = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        }
        else if (applicationId == null || applicationId.length() == 0) {
            response = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        }
        else if (productId == null || productId.length() == 0) {
            response = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        }

        // if there is error in payment parameter, then report it through onPurchase.
        if (response != null) {
            IAP.onPurchase(response, null);
            return;
        }

        // A new FunAppIAP Activity receives these extras, and checkingIntentData reads them back
        // by the same keys.
        Intent i = new Intent(activity, FunAppIAP.class);
        i.putExtra("appid", applicationId);
        i.putExtra("transactionId", id);
        i.putExtra("productId", productId);
        activity.startActivity(i);

    }

    @Override
    public void initialize(Context context, String appid, OnInitializeListener listener) {
        IAPResult response = null;
        if (appid == null) {
            response = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        }
        else if (appid.length() == 0) {
            response = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        }
        else {
            applicationId = appid;
            response = new IAPResult(IAPResponse.RESPONSE_OK);
        }

        listener.onInitialize(response);
    }

    @Override
    public StoreType getStoreType() {
        return StoreType.FunnApp;
    }

    @Override
    public void consumeItems(Context context, List<Purchase> itemList, OnConsumeItemsListener listener) {
        // Removes the matching stored transactions and reports RESPONSE_OK through
        // IAP.onConsumeItems; the listener argument is not used.
        Purchase items = DataManager.removeTransactions(context,itemList);
        IAP.onConsumeItems(new IAPResult(IAPResponse.RESPONSE_OK), items);
    }

    private void saveTransaction(Purchase purchase)
    {
        DataManager.saveTransaction(this.getApplicationContext(), purchase);
    }

    @Override
    public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
        // Reports the transactions stored by saveTransaction that have not yet been consumed.
        List<Purchase> transactions = DataManager.loadTransactions(context);
        IAP.onGetRemainTransactions(new IAPResult(IAPResponse.RESPONSE_OK), transactions);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IAP.logIAP(TAG, "FunAppIAP onCreate");
        super.onCreate(savedInstanceState);
        activity = this;
        // Missing extras or a failed check report PARAMETER_INVALIDATE and close; otherwise the
        // payment starts.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (true == checkingIntentData(extras)) {
                purchase();
            }
            else {
                IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
                onBackPressed();
            }
        }
        else {
            IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
            onBackPressed();
        }


    }

    private void purchase() {
        try{
            // Each purchase installs a new shared TWMGameCash, which the logout in callBack then
            // uses. The transaction id is passed as a decimal string, so 1024 becomes "1024".
            TWMGameCash.setGameCash(new TWMGameCash(this));
            TWMGameCash.getGameCash().pay(this, productId, Long.toString(transactionId), callBack);
        }catch(Exception e){
            e.printStackTrace();
            IAP.onPurchase(new IAPResult(IAPResponse.EXCEPTION_OCCURE), null);
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * onError closes the Activity at once, while onComplete requests a logout and leaves the
     * Activity open until LOGOUT_SUCCESS arrives.
     */
    TWMGameCash.GameCashCallback callBack = new TWMGameCash.GameCashCallback() {

        @Override
        public void onError(String code, String desc) {
            IAP.logIAP(TAG, "ERROR : " + code + " " + desc);
            IAPResult response = null;
            // Code "001", compared ignoring case, counts as a user cancel; every other code is
            // reported as EXCEPTION_OCCURE.
            if ( code.equalsIgnoreCase("001") ){
                response = new IAPResult(IAPResponse.PURCHASE_CANCELD);
            }
            else {
                response = new IAPResult(IAPResponse.EXCEPTION_OCCURE);
            }
            IAP.onPurchase(response, null);
            onBackPressed();
        }

        @Override
        public void onComplete(BillItem billItem, Result result) {

            String RETURNDATA3TW;
            IAPResult iapResult = null;
            Purchase purchase = null;
            if (result == Result.PAY_SUCCESS){
                IAP.logIAP(TAG, result.name() + " " + billItem.toString());
                int payPrice = billItem.getPaidPrice();

                // For pay type "M", a gap between the content price and the paid price, such as
                // 150 against 100, is only logged, and the purchase still counts as a success.
                if ("M".equals(billItem.getPayType())){
                    if(billItem.getContentPrice().intValue()!=billItem.getPaidPrice().intValue()){
                        IAP.logIAP(TAG, "MyCard price different : " + payPrice + " vs " + String.valueOf(billItem.getContentPrice()));
                    }
                }

                IAP.logIAP(TAG, "billItem : " + billItem.toString());

                try {
                    // Bill fields that have no slot in Purchase are packed into one JSON string
                    // stored with it.
                    JSONObject ob = new JSONObject();
                    ob.put("userId", billItem.getUserId());
                    ob.put("contentPrice", billItem.getContentPrice());
                    ob.put("paidPrice", billItem.getPaidPrice());
                    ob.put("payType", billItem.getPayType());
                    ob.put("status", billItem.getStatus());
                    RETURNDATA3TW = ob.toString();

                    // The transaction id is the bill's extra info parsed as a long; the content
                    // id, trans_no and the JSON string fill the remaining fields.
                    purchase = new PurchaseImpl(getStoreType().getType(),
                            applicationId,
                            Long.parseLong(billItem.getExtraInfo()),
                            billItem.getContentId(),
                            billItem.getTrans_no(),
                            RETURNDATA3TW);
                    // Saved before reporting, so it stays listed by getRemainTransactions until
                    // consumeItems removes it.
                    saveTransaction(purchase);

                    iapResult = new IAPResult(IAPResponse.RESPONSE_OK);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSON failure leaves purchase null and reports EXCEPTION_OCCURE.
                    iapResult = new IAPResult(IAPResponse.EXCEPTION_OCCURE);
                }
            } else if (result == Result.CANCEL) {
                IAP.logIAP(TAG, result.name() + " " + billItem.toString());
                iapResult = new IAPResult(IAPResponse.PURCHASE_CANCELD);
            } else if (result == Result.UNKNOWN) {
                IAP.logIAP(TAG, result.name() + " " + billItem.toString());
                // An UNKNOWN result is passed on as RESPONSE_CONTINUE with no purchase.
                iapResult = new IAPResult(IAPResponse.RESPONSE_CONTINUE);
            } else if (result == Result.NOTIFY_TRANS_NO) {
                IAP.logIAP(TAG, result.name() + " " + billItem.toString());
                // NOTIFY_TRANS_NO is only logged; the method returns without reporting or logging
                // out.
                return ;
            } else if (result == Result.LOGOUT_SUCCESS) {
                IAP.logIAP(TAG, result.name());
                // LOGOUT_SUCCESS is the only result that finishes the Activity, and it also skips
                // the report below.
                finish();
                return ;
            }

            // The other results request a logout through the same callBack and then report through
            // IAP.onPurchase.
            TWMGameCash.getGameCash().logout(FunAppIAP.this, callBack);
            IAP.onPurchase(iapResult, purchase);
        }
    };
}
