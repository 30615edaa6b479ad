/*
 * Runs a purchase flow through a web payment page and serves both as the store implementation and
 * as the Activity that hosts that page. The public purchase call checks its inputs and starts a
 * new instance of this Activity, passing the app id, transaction id and item info as Intent
 * extras. That instance reads the extras back, builds query parameters from the parsed item info
 * and loads the select page in a WvHelper web view. The outcome arrives through HelperListener
 * callbacks or through the JavaScript bridge, and every purchase result is reported via IAP's
 * static onPurchase. Completed purchases are saved with DataManager, where getRemainTransactions
 * lists them and consumeItems removes them.
 */
package net.zalvovan.m.billing.raven.impl.th;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.WvHelper;
import net.zalvovan.m.billing.raven.helper.WvHelperListener;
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

public class OTCallIAP extends Activity implements IIAP {

    private static final String TAG = "OTCallIAP";
    /**
     * Web view helper created in prepareActivty; it is added to the screen only in onInitialize
     * and disposed in the complete and error callbacks.
     */
    private WvHelper mHelper;
    private HelperListener mHelperListener;
    private PaymentBridge mBridge;
    /**
     * Taken from the item info in setOptionalConfiguration; onResume uses it to request the
     * matching sensor orientation again.
     */
    private boolean mLandscape;
    /**
     * The three URLs start from OTCallPayUri defaults and are replaced by any non-empty values
     * from the item info.
     */
    private String mBaseUrl;
    private String mSuccUrl; /* 성공 접속 URL */
    private String mErrorUrl; /* 실패 접속 URL */
    private String mNotifyUrl;

    /**
     * Filled by initialize or from item info on the store instance; the Activity instance fills it
     * again from the Intent extras.
     */
    private String applicationId;
    /**
     * Read from the extras; the transaction id returned by the payment page must equal this value.
     */
    private long transactionId;
    private String itemInfo;
    /**
     * Set from the parsed item info; the returned product id is compared with it ignoring case.
     */
    private String productId;

    @Override
    public StoreType getStoreType() {
        return StoreType.OneTwoCall;
    }

    @Override
    public void initialize(Context context, String appId, OnInitializeListener listener) {
        // Both null and empty ids give PARAMETER_INVALIDATE; only a non-empty id is stored. The
        // result goes straight to the given listener.
        IAPResult result;
        if( appId == null ) {
            result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        } else if( appId.length() == 0) {
            result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        } else {
            applicationId = appId;
            result = new IAPResult(IAPResponse.RESPONSE_OK);
        }
        listener.onInitialize(result);
    }

    @Override
    public void purchase(Activity activity, String itemInfo, long transactionId, OnPurchaseListener listener) {
        // When no app id was set by initialize, it is read from the item info JSON; a parse
        // failure is reported as PARAMETER_INVALIDATE and stops here.
        try {
            if( applicationId == null ||  applicationId.length() <= 0) {
                ItemInfomation item = new ItemInfomation(itemInfo);
                applicationId = item.getApplicationId();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
            return;
        }

        // Result stays null only when all three checks pass; the first failing check decides, and
        // every failure gives the same code.
        IAPResult result = null;
        if( 0 == transactionId ) {
            result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        } else if( applicationId == null || applicationId.length() == 0) {
            result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        } else if( itemInfo == null || itemInfo.length() == 0) {
            result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        }

        if( result != null) {
            IAP.onPurchase(result, null);
        } else {
            // Starts a separate Activity instance that does not share this object's fields, so the
            // values travel as extras whose keys must match checkingIntentData.
            Intent intent = new Intent(activity, OTCallIAP.class);
            intent.putExtra("appid", applicationId);
            intent.putExtra("transactionId", transactionId);
            intent.putExtra("itemInfo", itemInfo);

            activity.startActivity(intent);
        }
    }

    @Override
    public void purchase(Activity activity, long transactionId, String itemInfo, OnPurchaseListener listener) {
        // This argument order is not supported and always reports NO_SUPPORTED_API.
        IAP.onPurchase(new IAPResult(IAPResponse.NO_SUPPORTED_API), null);
    }

    @Override
    public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
        // Lists the transactions stored by saveTransaction after completed payments; the result is
        // always RESPONSE_OK.
        List<Purchase> purchaseList = DataManager.loadTransactions(context);
        IAP.onGetRemainTransactions(new IAPResult(IAPResponse.RESPONSE_OK), purchaseList);
    }

    @Override
    public void consumeItems(Context context, List<Purchase> purchaseList, OnConsumeItemsListener listener) {
        // The single Purchase returned by DataManager is passed on with RESPONSE_OK.
        Purchase purchase = DataManager.removeTransactions(context, purchaseList);
        IAP.onConsumeItems(new IAPResult(IAPResponse.RESPONSE_OK), purchase);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IAP.logIAP(TAG, "OTCall onCreate");
        super.onCreate(savedInstanceState);

        // The helper and bridge must exist before purchase loads a page into the web view.
        prepareActivty();

        Bundle bundle = getIntent().getExtras();
        if( bundle != null ) {
            // With missing or invalid extras, PARAMETER_INVALIDATE is reported and the Activity
            // closes through onBackPressed.
            if( true == checkingIntentData(bundle)) {
                purchase(transactionId, itemInfo);
            } else {
                IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
                onBackPressed();
            }
        } else {
            IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
            onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        switch (keyCode) {
            // Back reports PURCHASE_CANCELD before closing; every other key gets the default
            // handling.
            case KeyEvent.KEYCODE_BACK:
                IAP.logIAP(TAG, "Back Key Event");
                IAP.onPurchase(new IAPResult(IAPResponse.PURCHASE_CANCELD), null);
                onBackPressed();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    protected void onResume() {
        // Requests the orientation chosen from the item info again whenever the current request
        // differs; the sensor constants are used only on GINGERBREAD and later.
        if (mLandscape && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (!mLandscape && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        super.onResume();
    }

    @Override
    protected void finalize() throws Throwable {
        IAP.logIAP(TAG, "OTCallIAP finalize");
        super.finalize();
    }

    private void prepareActivty() {
        mHelper = new WvHelper(this);
        mBridge = new PaymentBridge(this);
        mHelperListener = new HelperListener();
        // Registers HelperListener to receive the page's init, complete and error events.
        mHelper.init(this, mHelperListener, false);
        // Exposes PaymentBridge to page scripts under the name "RAVEN", so the page can call
        // closePaymentBrowser.
        mHelper.enableJavascriptInterface(mBridge, "RAVEN");

        // An empty full-screen layout is the initial content; the web view is added on top in
        // onInitialize.
        LinearLayout baseLayout = new LinearLayout(this);
        baseLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setContentView(baseLayout);
    }

    private boolean checkingIntentData(Bundle bundle) {

        boolean result = true;

        applicationId = bundle.getString("appid");
        // getLong returns 0 when the key is missing, and 0 is treated as no transaction id.
        transactionId = bundle.getLong("transactionId");
        itemInfo = bundle.getString("itemInfo");

        // Checked in order app id, transaction id, item info; only the first failure is logged.
        if( applicationId == null || applicationId.length() == 0) {
            IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");
            result = false;
        } else if( 0 == transactionId ) {
            IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
            result = false;
        } else if( itemInfo == null || itemInfo.length() == 0) {
            IAP.logIAP(TAG, "itemInfo is empty. Close this Activity.");
            result = false;
        }
        return result;
    }

    private void purchase(long transactionId, String itemInfo) {
        setPortraitView();

        ItemInfomation.OTCall item;
        try {
            // OTCall is an inner class, so it needs an enclosing ItemInfomation instance.
            item = (new ItemInfomation()).new OTCall(itemInfo);
        } catch (JSONException e) {
            IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
            return;
        }

        productId = item.getProductId();
        // retryUrl is passed as null here, so mNotifyUrl is left unchanged.
        setOptionalConfiguration(item.getBaseUrl(), item.getSuccUrl(), item.getErrorUrl(), null, item.isLandscape());

        // A non-empty product id is required; without one, EXCEPTION_OCCURE is reported and the
        // Activity closes.
        if( productId != null && productId.length() > 0 ) {
            IAP.logIAP(TAG, "GO CP_ORDER_NO : " + transactionId);
            IAP.logIAP(TAG, "GO USER_NO : " + item.getUserNo());
            IAP.logIAP(TAG, "GO CP_CD : " + applicationId);
            IAP.logIAP(TAG, "GO PG_PAY_METHOD_CD : " + item.getMethod());
            IAP.logIAP(TAG, "GO ITEM_NO : " + item.getProductId());
            // Query parameters sent to the select page; for example, transactionId 1234 becomes
            // CP_ORDER_NO "1234".
            HashMap<String, String> getData = new HashMap<String, String>();
            getData.put("CP_ORDER_NO", Long.toString(transactionId));
            getData.put("USER_NO", item.getUserNo());
            getData.put("CP_CD", applicationId);
            getData.put("PG_PAY_METHOD_CD", item.getMethod());
            getData.put("ITEM_NO", item.getProductId());

            // Loads mBaseUrl, the item's base URL or the default select page, together with the
            // parameter map.
            mHelper.purchaseWithGetData(mBaseUrl, getData);
        } else {
            IAP.onPurchase(new IAPResult(IAPResponse.EXCEPTION_OCCURE), null);
            onBackPressed();
        }

    }

    private void saveTransaction(Purchase purchase) {
        DataManager.saveTransaction(getApplicationContext(), purchase);
    }

    private void setOptionalConfiguration(String baseUrl, String succUrl, String errorUrl, String retryUrl, boolean landscape) {

        // Defaults taken from the enum, each built from the zone-dependent host plus the
        // constant's path.
        mBaseUrl = OTCallPayUri.getUri(OTCallPayUri.PAY_SELECT.getName());            /* Select page URL */
        mSuccUrl = OTCallPayUri.getUri(OTCallPayUri.PAY_SUCCESS.getName());           /* success page URL */
        mErrorUrl = OTCallPayUri.getUri(OTCallPayUri.PAY_ERROR.getName());         /* Error Page URL */

        IAP.logIAP(TAG, "mLandscape = " + mLandscape);

        mLandscape = landscape;
        if(mLandscape == true) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // Each URL from the item info replaces the default only when it is non-null and non-empty.
        if(baseUrl != null && baseUrl.length() > 0) {
            mBaseUrl = baseUrl;
        }
        if(succUrl != null && succUrl.length() > 0) {
            mSuccUrl = succUrl;
        }
        if(errorUrl != null && errorUrl.length() > 0) {
            mErrorUrl = errorUrl;
        }
        if(retryUrl != null && retryUrl.length() > 0) {
            mNotifyUrl = retryUrl;
        }
        // Hands the helper the error and success URLs with a null first argument.
        mHelper.setUrl(null, mErrorUrl, mSuccUrl);
    }

    /**
     * Receives the web view helper's events; the complete and error paths end by closing the
     * Activity.
     */
    private class HelperListener implements WvHelperListener {

        @Override
        public void onInitialize(WvHelperResponse response, String message) {
            IAP.logIAP(TAG, "Payment init " + response.getResponse() + "|" + response.getMessage());
            // The web view becomes visible only after the helper reports initialization.
            addContentView(mHelper, new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void onPaymentFinish(WvHelperResponse response, String message) {
            IAP.logIAP(TAG, "Payment Finished " + response.getResponse() + "|" + response.getMessage());
        }

        @Override
        public void onPaymentComplete(WvHelperResponse response, String message) {
            IAP.logIAP(TAG, "Payment Complete " + response.getResponse() + "|" + response.getMessage());
            mHelper.dispose();
            String encoding = "";

            String jsonPayload = "";
            // Keeps the text after the first '='; for "r=%7B%7D" this gives "%7B%7D". With no '=',
            // indexOf gives -1 and the whole message is kept.
            jsonPayload = message.substring(message.indexOf('=') + 1, message.length());
            IAP.logIAP(TAG, "Payment encoding : " + jsonPayload);

            try {
                // The payload is URL-encoded UTF-8 JSON; a decode failure reports EXCEPTION_OCCURE
                // and closes.
                encoding = URLDecoder.decode(jsonPayload, "utf-8");
            } catch (Exception e) {
                IAP.onPurchase(new IAPResult(IAPResponse.EXCEPTION_OCCURE), null);
                onBackPressed();
                return;
            }

            try {
                JSONObject jsonObject = new JSONObject(encoding);
                /* fields: transactionId, productId, transactionIdOnMarket, amount */
                long tid = Long.parseLong(jsonObject.optString("transactionId"));
                String pid = jsonObject.optString("productId");

                // The page must return the same transaction id and product id that were sent, or
                // MARKET_ERROR is reported.
                if( transactionId != tid || !productId.equalsIgnoreCase(pid) ) {
                    IAP.onPurchase(new IAPResult(IAPResponse.MARKET_ERROR), null);
                    onBackPressed();
                    return;
                }

                // The original item info is parsed again to add the paid amount; the result is
                // stored as the purchase's JSON.
                ItemInfomation.OTCall item = (new ItemInfomation()).new OTCall(itemInfo);
                item.setAmount(jsonObject.optString("amount"));

                PurchaseImpl purchase = new PurchaseImpl(getStoreType().getType(), applicationId, transactionId, productId, jsonObject.optString("transactionIdOnMarket"), item.toJSONString(), "");

                IAPResult result = new IAPResult(IAPResponse.RESPONSE_OK);
                // Saved before the callback, so the transaction is already in storage when
                // onPurchase runs.
                saveTransaction(purchase);
                IAP.onPurchase(result, purchase);

                onBackPressed();

            } catch (Exception e) {
                IAP.onPurchase(new IAPResult(IAPResponse.EXCEPTION_OCCURE), null);
                onBackPressed();
            }
        }

        @Override
        public void onPaymentError(WvHelperResponse response, String message) {
            IAP.logIAP(TAG, "Payment Error " + response.getResponse() + "|" + response.getMessage());
            mHelper.dispose();

            IAPResult result;
            // Only PAYMENT_CANCEL maps to a cancelled purchase; every other response is reported
            // as MARKET_ERROR.
            if( response == WvHelperResponse.PAYMENT_CANCEL) {
                result = new IAPResult(IAPResponse.PURCHASE_CANCELD);
            } else {
                result = new IAPResult(IAPResponse.MARKET_ERROR);
            }
            IAP.onPurchase(result, null);

            onBackPressed();
        }
    }

    private void setPortraitView() {
        OrientationEventListener listener = new OrientationEventListener(this) {

            @Override
            public void onOrientationChanged(int orientation) {
            }
        };
        listener.enable();
    }

    /**
     * Called from page JavaScript as "RAVEN"; it lets the page close the payment screen with its
     * own error code.
     */
    public class PaymentBridge {
        private Context mContext;
        /**
         * Created together with the bridge in prepareActivty during onCreate, so it posts to the
         * main thread; JavascriptInterface methods are not called on that thread.
         */
        private final Handler handler = new Handler();

        PaymentBridge(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void closePaymentBrowser(final String errcode, final String errmsg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    IAP.logIAP(TAG, "closePaymentBrowser : " + errcode + " | " + errmsg);
                    IAPResult result;
                    try {
                        // A numeric errcode becomes an IAPResult with that code and message; a
                        // non-numeric value such as "abc" becomes MARKET_ERROR.
                        result = new IAPResult(Integer.parseInt(errcode), errmsg);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        result = new IAPResult(IAPResponse.MARKET_ERROR);
                    }

                    IAP.onPurchase(result, null);
                    // Closes with finish directly rather than onBackPressed.
                    finish();
                }
            });
        }
    }

    /**
     * Each constant pairs a lookup name with a path that getUri appends to the host.
     */
    public enum OTCallPayUri {
        PAY_SELECT("Select", "/Payment/12Call/Main.aspx"),
        PAY_SUCCESS("Success", "/Payment/Success.aspx"),
        PAY_ERROR("Error", null);

        private String name;
        private String uri;

        OTCallPayUri(String payName, String payUri) {
            this.name = payName;
            this.uri = payUri;
        }

        public static String getUri(String payName) {
            // Host choice: zone "dev" uses the alpha host, any other zone except "none" uses the
            // default host, and zone "none" uses the alpha host only when debuggable.
            String url = "http://mbill.payment.example";

            if( !IAP.getZone().equalsIgnoreCase("none") ) {
                if( IAP.getZone().equalsIgnoreCase("dev")) {
                    url = "http://alpha-mbill.payment.example";
                }

            } else if( IAP.getDebuggable() ) {
                url = "http://alpha-mbill.payment.example";
            }

            // Linear search by name; for example, "Success" returns the host plus
            // "/Payment/Success.aspx". An unknown name returns the literal "UnKnown Error".
            OTCallPayUri[] infos = values();
            for (int index = 0; index < infos.length; ++index) {
                if (infos[index].getName().equals(payName)) {
                    return url + infos[index].getUri();
                }
            }
            return "UnKnown Error";
        }

        public String getName() {
            return this.name;
        }

        public String getUri() {
            return this.uri;
        }
    }
}
