/*
 * Runs a carrier-billing purchase inside a WebView and reports the outcome through the static IAP
 * callbacks. The class has two roles. As an IIAP instance it validates the request and starts a
 * separate copy of itself as an Activity, passing only the app id, transaction id and item JSON as
 * Intent extras. That Activity builds a WvHelper with a JavaScript bridge, picks the payment URLs
 * from the item JSON or the FetPayUri defaults, and loads the page. HelperListener and
 * PaymentBridge then turn the page's outcome into a saved Purchase, a cancel, or a market error
 * whose text comes from the page body, and each of these ends with onBackPressed.
 */
package net.zalvovan.m.billing.raven.impl.tw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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

public class FetIAP extends Activity implements IIAP {

    private static final String TAG = "FetIAP";
    /**
     * These are filled from Intent extras in checkingIntentData for the launched Activity, or by
     * initialize and purchase on the IIAP instance; the two instances do not share these values.
     */
    private String applicationId, itemInfo;
    private long transactionId;
    /**
     * The product id and access token are read from the item JSON in purchase(long, String), and
     * mToken is written into the saved Purchase twice.
     */
    private String itemId, mToken;

    private PaymentBridge mBridge;
    private WvHelper mHelper;
    private HelperListener mHelperListener;

    /**
     * Set in setOptionalConfiguration: each starts at its FetPayUri default and is replaced only
     * by a non-empty value from the item JSON.
     */
    private String mInitUrl, mBaseUrl, mSuccUrl, mErrorUrl;
    /**
     * Read by onResume to reapply the requested orientation; it stays false until
     * setOptionalConfiguration runs.
     */
    private boolean mLandscape;

    /**
     * Default payment endpoints looked up by display name; PAY_NOTI carries no URI, so
     * getUri("Noti") returns null.
     */
    public enum FetPayUri {
        PAY_INIT ("Init", "https://login.fetnet.net/IDConvert/billing.publisher.example/api/FETTradeStart.asp"),
        PAY_SELECT ("Select", "https://member.publisher.example/MPay/CrossTradeStart"),
        PAY_SUCCESS ("Success", "https://member.publisher.example/MPay/FETDone"),
        PAY_ERROR ("Error", "https://member.publisher.example/MPay/FETFail"),
        PAY_NOTI ("Noti", null);

        private String name;
        private String uri;

        FetPayUri (String name, String uri) {
            this.name = name;
            this.uri = uri;
        }

        /**
         * Scans values() in order and compares each name with equals, so the match is
         * case-sensitive; a name with no match, null included, yields the literal "UnKnown Error"
         * instead of a URI.
         */
        public static String getUri(String name) {
            for (FetPayUri value : FetPayUri.values()) {
                if (value.getName().equals(name)) return value.getUri();
            }
            return "UnKnown Error";
        }

        public String getName() {
            return name;
        }

        public String getUri() {
            return uri;
        }
    }

    // JavaScript Built-in interface.
    // START
    public class PaymentBridge {
        Context mContext;
        /**
         * The no-argument Handler binds to the Looper of the thread that builds the bridge, which
         * is onCreate's main thread. Posting to it moves JavaScript calls, which arrive on a
         * WebView background thread, onto the UI thread before htmlResponse touches the helper.
         */
        private final Handler handler = new Handler();

        /** Instantiate the interface and set the context */
        PaymentBridge(Context c) {
            mContext = c;
        }

        /**
         * Exposed to page script under the name RAVEN (see prepareActivty); onPaymentError calls
         * it with the page markup so that htmlResponse can pull out an error message.
         */
        @JavascriptInterface
        public void showHTML(final String html)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run() {
                    Log.d(TAG, "html content is " + html);
                    htmlResponse(html);

                }
            });
        }
    }

    /**
     * Receives WvHelper page events. The completion path, the cancel branch of onPaymentError and
     * htmlResponse each dispose the helper, report once through IAP.onPurchase and close the
     * Activity.
     */
    private class HelperListener implements WvHelperListener {

        @Override
        public void onInitialize(WvHelperResponse wvHelperResponse, String s) {
            IAP.logIAP(TAG, "Payment init " + wvHelperResponse.getResponse() + "|" + wvHelperResponse.getMessage());
            // The WebView is attached only once the helper reports that it has initialized, and it
            // is added on top of the empty layout set in prepareActivty.
            addContentView(mHelper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        @Override
        public void onPaymentComplete(WvHelperResponse wvHelperResponse, String s) {
            IAP.logIAP(TAG, "Payment Complete " + wvHelperResponse.getResponse() + "|" + wvHelperResponse.getMessage());
            mHelper.dispose();

            IAPResult iapResult  = new IAPResult(IAPResponse.RESPONSE_OK);
            // Built from state captured earlier: applicationId and transactionId come from the
            // Intent, and itemId and mToken come from the item JSON; the token fills two Purchase
            // fields.
            Purchase purchase = new PurchaseImpl(FetIAP.this.getStoreType().getType(), FetIAP.this.applicationId, FetIAP.this.transactionId, FetIAP.this.itemId, FetIAP.this.mToken, FetIAP.this.itemInfo,
                    FetIAP.this.mToken);

            // Stored before the result is reported, so the transaction stays listed by
            // getRemainTransactions until consumeItems removes it.
            saveTransaction(purchase);
            IAP.onPurchase(iapResult, purchase);
            onBackPressed();
        }

        @Override
        public void onPaymentError(WvHelperResponse wvHelperResponse, String s) {
            IAP.logIAP(TAG, "Payment Error : " + s + " | " + wvHelperResponse.getResponse() + "|" + wvHelperResponse.getMessage());
            // Only PAYMENT_CANCEL ends the flow here. Any other error asks the page to hand its
            // markup to the bridge, and the outcome is reported later from htmlResponse.
            if (wvHelperResponse == WvHelperResponse.PAYMENT_CANCEL) {
                mHelper.dispose();

                IAPResult iapResult = new IAPResult(IAPResponse.PURCHASE_CANCELD);
                IAP.onPurchase(iapResult, null);
                onBackPressed();
            }
            else {
                IAP.logIAP(TAG, "go shoHTML()");
                // The argument splices the html element's innerHTML between head tags, so the body
                // tags that htmlResponse searches for are part of the text it receives.
                mHelper.execJavaScript("window.RAVEN.showHTML", "<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>");
            }
        }

        @Override
        public void onPaymentFinish(WvHelperResponse wvHelperResponse, String s) {
            // Logged only; completion, cancel and error are handled by the other callbacks.
            IAP.logIAP(TAG, "Payment Finished : " + s + " | " + wvHelperResponse.getResponse() + "|" + wvHelperResponse.getMessage());
        }
    };
    // END

    private boolean checkingIntentData(Bundle extras) {
        // check for application id
        applicationId = extras.getString("appid");
        // getLong returns 0 for a missing key, which the zero check below treats as absent.
        transactionId = extras.getLong("transactionId");
        itemInfo = extras.getString("itemInfo");
        // The checks run in the order app id, transaction id, item info. The first failure returns
        // false, and onCreate then reports PARAMETER_INVALIDATE.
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
        if (itemInfo == null || itemInfo.length() == 0) {
            IAP.logIAP(TAG, "itemInfo is empty. Close this Activity.");
            return false;
        }

        return true;
    }

    private void prepareActivty() {
        // This must run before purchase(long, String), which calls mHelper.setUrl and
        // purchaseWithGetData.
        mHelper = new WvHelper(this);
        mBridge = new PaymentBridge(this);
        mHelperListener = new HelperListener();

        mHelper.init(this, mHelperListener, true);
        // Registers the bridge under RAVEN, matching the window.RAVEN.showHTML call in
        // onPaymentError.
        mHelper.enableJavascriptInterface(mBridge, "RAVEN");

        LinearLayout ll = new LinearLayout(this);
        ll.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));

        // The content starts as an empty layout; onInitialize adds the helper view later.
        setContentView(ll);
    }

    private void purchase(long transId, String info) {
        setPortraitView();

        ItemInfomation.FET item;
        try {
            // Parses the FET section of the item JSON; a parse failure reports
            // PARAMETER_INVALIDATE and returns before any URL is loaded.
            item = (new ItemInfomation()).new FET(info);
        } catch (JSONException e) {
            IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
            return;
        }

        // The URLs and orientation are configured first, so setUrl has already been called when
        // purchaseWithGetData starts the load.
        setOptionalConfiguration(item.getInitUrl(), item.getBaseUrl(), item.getSuccUrl(), item.getErrorUrl(), item.isLandscape());

        IAP.logIAP(TAG, "GO token");

        itemId = item.getProductId();
        mToken = item.getAccessToken();

        // The access token is the only value sent. The map goes to mBaseUrl, which is either the
        // PAY_SELECT default or the baseUrl from the item.
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("token", item.getAccessToken());

        mHelper.purchaseWithGetData(mBaseUrl, postData);
    }

    private void saveTransaction(Purchase purchase)
    {
        DataManager.saveTransaction(this.getApplicationContext(), purchase);
    }

    /**
     * Defaults first, then overrides. For example, a null or empty succUrl keeps the PAY_SUCCESS
     * URI, while any non-empty string replaces it and is used as given.
     */
    private void setOptionalConfiguration(String initUrl, String baseUrl, String succUrl, String failUrl, boolean isLandscape) {
        mBaseUrl = FetPayUri.getUri(FetPayUri.PAY_SELECT.getName());
        mInitUrl = FetPayUri.getUri(FetPayUri.PAY_INIT.getName());
        mSuccUrl = FetPayUri.getUri(FetPayUri.PAY_SUCCESS.getName());
        mErrorUrl = FetPayUri.getUri(FetPayUri.PAY_ERROR.getName());

        IAP.logIAP(TAG, "mLandscape = " + mLandscape);
        mLandscape = isLandscape;

        // Set orientation
        if (mLandscape) {
            // Sensor orientations need API 9 (GINGERBREAD); older devices keep their default
            // orientation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        // Change URL if parameter is not empty.
        if (baseUrl != null && baseUrl.length() > 0) {
            mBaseUrl = baseUrl;
        }

        if (initUrl != null && initUrl.length() > 0) {
            mInitUrl = initUrl;
        }

        if (succUrl != null && succUrl.length() > 0) {
            mSuccUrl = succUrl;
        }

        if (failUrl != null && failUrl.length() > 0) {
            mErrorUrl = failUrl;
        }

        // Set Url
        mHelper.setUrl(mInitUrl, mErrorUrl, mSuccUrl);
    }

    private void setPortraitView() {
        // Enables an OrientationEventListener whose callback is empty; the requested orientation
        // itself is set in setOptionalConfiguration and onResume.
        OrientationEventListener orientationListener = new OrientationEventListener(this) {
            public void onOrientationChanged(int rotation) {
            }
        };
        orientationListener.enable();
    }

    @Override
    protected void finalize() throws Throwable {
        IAP.logIAP(TAG, "FetIAP finalize");
        super.finalize();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        IAP.logIAP(TAG, "FetIAP onCreate");
        super.onCreate(savedInstanceState);

        // The helper is built before the extras are checked. Missing extras or a failed check
        // report PARAMETER_INVALIDATE and close through onBackPressed; otherwise the web purchase
        // starts.
        prepareActivty();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (true == checkingIntentData(extras)) {
                purchase(transactionId, itemInfo);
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

    /**
     * Runs on the UI thread through PaymentBridge. The body becomes the message only when it is
     * plain text; otherwise MARKET_ERROR's default message is kept.
     */
    public void htmlResponse(String html) {
        // dispose WvHelper
        mHelper.dispose();

        String content = IAPResponse.MARKET_ERROR.getMessage();

        // For "<head></head><body>Card%20declined</body>", bodyStart + 6 skips the six-character
        // "<body>" tag, so body is "Card%20declined", which decodes to "Card declined". Both
        // indexes must be above zero, so text that starts with <body> or lacks either tag keeps
        // the default.
        int bodyStart = html.indexOf("<body>");
        int bodyEnd = html.indexOf("</body>");
        if (bodyStart > 0 && bodyEnd > 0) {
            String body = html.substring(bodyStart + 6, bodyEnd);
            // Any tag inside the body counts as markup rather than a message, so the default
            // stays. A failed decode, such as a bad percent escape, also keeps it, and URLDecoder
            // turns '+' into a space.
            if (!body.contains("<")) {
                try {
                    content = URLDecoder.decode(body, "utf-8");
                } catch (Exception e) {
                    // Ignore this exception.
                }
            }
        }

        // Reported with MARKET_ERROR's response code but with the extracted text as the message.
        IAPResult iapResult = new IAPResult(IAPResponse.MARKET_ERROR.getResponse(), content);
        IAP.onPurchase(iapResult, null);
        onBackPressed();
    }

    @Override
    public void consumeItems(Context context, List<Purchase> itemList, OnConsumeItemsListener listener) {
        // Removes the matching stored transactions through DataManager and reports RESPONSE_OK via
        // IAP.onConsumeItems; the listener argument is not called.
        Purchase items = DataManager.removeTransactions(context,itemList);
        IAP.onConsumeItems(new IAPResult(IAPResponse.RESPONSE_OK), items);
    }

    @Override
    public StoreType getStoreType() {
        return StoreType.FET;
    }

    @Override
    public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
        // Loads the transactions stored by saveTransaction that consumeItems has not yet removed,
        // and reports them with RESPONSE_OK.
        List<Purchase> transactions = DataManager.loadTransactions(context);
        IAP.onGetRemainTransactions(new IAPResult(IAPResponse.RESPONSE_OK), transactions);
    }

    @Override
    public void initialize(Context context, String appid, OnInitializeListener listener) {
        IAPResult response = null;
        // Null and empty ids are rejected in separate branches with the same result. A valid id is
        // kept on this instance, and purchase then prefers it over the id in the item JSON.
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
    public void purchase(Activity activity, long transactionId, String itemInfo, OnPurchaseListener listener) {
        // This argument order is not supported; a purchase starts only through the overload that
        // takes itemInfo before transactionId.
        IAP.onPurchase(new IAPResult(IAPResponse.NO_SUPPORTED_API), null);
    }

    @Override
    public void purchase(Activity activity, String itemInfo, long transactionId, OnPurchaseListener listener) {
        ItemInfomation item;
        try {
            // The item JSON supplies applicationId only when initialize has not set one. Bad JSON
            // in that case reports PARAMETER_INVALIDATE.
            if (applicationId == null || applicationId.length() <= 0) {
                item = new ItemInfomation(itemInfo);
                applicationId = item.getApplicationId();
            }
        } catch (JSONException e) {
            e.printStackTrace();

            IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
            return;
        }

        IAPResult response = null;
        // Validates the transaction id, then the app id, then the item info; only the first
        // failure is reported.
        if (0 == transactionId){
            response = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        }
        else if (applicationId == null || applicationId.length() == 0) {
            response = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        }
        else if (itemInfo == null || itemInfo.length() == 0) {
            response = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        }
        if (response != null) {
            IAP.onPurchase(response, null);
            return;
        }

        // Starts a separate FetIAP Activity. Only these three extras reach it, and
        // checkingIntentData reads them back under the same keys.
        Intent i = new Intent(activity, FetIAP.class);
        i.putExtra("appid", applicationId);
        i.putExtra("transactionId", transactionId);
        i.putExtra("itemInfo", itemInfo);
        activity.startActivity(i);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here: a cancel is reported before the Activity closes, and
        // returning true skips the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            IAP.logIAP(TAG, "Back Key Event");
            IAPResult iapResult = new IAPResult(IAPResponse.PURCHASE_CANCELD);
            IAP.onPurchase(iapResult, null);
            onBackPressed();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Reapplies the requested orientation on each resume, because mLandscape is known only
        // after the item JSON is parsed.
        if (mLandscape && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
        else if (!mLandscape && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }

        super.onResume();
    }
}
