/*
 * Runs a billing backend that shows a web-view payment page inside its own Activity. Calling
 * purchase on an IIAP instance checks the inputs and starts a new CayenneIAP activity, passing the
 * app id, transaction id and item JSON as intent extras. That new instance does the payment, not
 * the caller's instance. Its onCreate sets up a WvHelper, reads the extras back, derives an MD5
 * auth code and a DES-encrypted amount, and submits them to the payment page. WvHelper answers
 * through HelperListener, and every outcome goes out through the static IAP callbacks before the
 * activity closes.
 */
package net.zalvovan.m.billing.raven.impl.tw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.SimpleCrypto;
import net.zalvovan.m.billing.raven.helper.Utility;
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
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONException;

public class CayenneIAP extends Activity implements IIAP {

	private static final String TAG = "CayenneIAP";
	

	/**
	 * Created in prepareActivty before any payment step runs; the listener callbacks and
	 * setOptionalConfiguration dereference mHelper without a null check.
	 */
	private HelperListener mHelperListener = null;
	private WvHelper mHelper = null;
	
	/**
	 * Set from the item JSON in setOptionalConfiguration and applied again by onResume, so the
	 * payment page keeps the requested orientation.
	 */
	private boolean mLandscape;
	/**
	 * MD5 result of getPaymentAuthValue. It is sent to the page as AuthCode, and onPaymentComplete
	 * reuses it as the first field of the signed data.
	 */
	private String mAuthCode;

	private String mBaseUrl;
	private String mSuccUrl;
	private String mErrorUrl;
	private String mNotifyUrl;
	
	/**
	 * Taken from the item's access token just before submission; it becomes the StrMac form value
	 * and the last field of the signed data.
	 */
	private String strMac;
	private String applicationId;
	/**
	 * Comes from the intent extra; zero is treated as missing everywhere it is checked.
	 */
	private long transactionId;
	private String itemInfo;
	private String itemId;
	
	private static final String SECURITYKEY = "CHANGEME";
	
	public enum CayennePayUri {
	    PAY_AUTH        ("Auth", "http://payapi.example/PaymentMac.aspx"),
	    PAY_VERIFY      ("Verify", "http://payapi.example/TransactionSend.aspx"),
	    PAY_SELECT      ("Select", "https://pay.example/PhonePay/Mobile01.aspx"),
	    PAY_SUCCESS     ("Success", "https://pay.example/PhonePay/Mobile04OK.aspx"),
	    PAY_ERROR       ("Error", "https://pay.example/PhonePay/Mobile04Error.aspx"),
	    PAY_NOTI        ("Noti", "http://billing.example/p/Billing/v1/Service/Notify/cayenne/");

	    private String name;
	    private String uri;

	    private CayennePayUri(String name, String uri) {
	        this.name = name;
	        this.uri  = uri;
	    }
		/**
		 * Linear search over the constants, comparing each name with equals. An unknown name
		 * returns the text "UnKnown Error" rather than null, so callers always get a non-null
		 * string.
		 */
		public static String getUri(String name) {
			String endServer = "UnKnown Error";
			CayennePayUri[] operatorString = CayennePayUri.values();
			for(int i = 0; i < operatorString.length; i++){
				if(operatorString[i].getName().equals(name)){
					endServer = operatorString[i].getUri();
					break;
				}
			}
			return endServer;
		}
		public String getName(){
			return name;
		};
		public String getUri(){
	    	return uri;
		};
	}
	
	/**
	 * Receives WvHelper's page events. Both the complete and error paths dispose the helper,
	 * report through IAP.onPurchase, then close the activity with onBackPressed.
	 */
	private class HelperListener implements WvHelperListener {
		@Override
		public void onInitialize(WvHelperResponse response, String errUrl) {
			IAP.logIAP(TAG, "Payment init " + response.getResponse() + "|" + response.getMessage());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			// The helper view is attached only once the helper reports initialization, on top of
			// the empty LinearLayout set in prepareActivty.
			addContentView(mHelper, params);
		}

		@Override
		public void onPaymentComplete(WvHelperResponse response, String msg) {
			IAP.logIAP(TAG, "Payment Complete " + response.getResponse() + "|" + response.getMessage());
			mHelper.dispose();
			
			IAPResult result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
			String strTransactionId = String.valueOf(transactionId);
			// Signed data is authCode|transactionId|mac joined with pipes, and the signature is
			// its MD5. For example, auth "ab", transaction 42 and mac "m" give "ab|42|m". The
			// transaction id string also serves as the purchase's order id argument.
			String signedData = mAuthCode + "|" + strTransactionId + "|" + strMac;
			String signature = Utility.generateMD5Encoding(signedData);
			PurchaseImpl purchase = new PurchaseImpl(getStoreType().getType(), applicationId, transactionId, itemId, strTransactionId, itemInfo, signedData, signature);
			// Persisted before notifying, so the purchase stays retrievable through
			// getRemainTransactions until consumeItems removes it.
			saveTransaction(purchase);
			IAP.onPurchase(result, purchase);
			
			onBackPressed();
		}

		@Override
		public void onPaymentError(WvHelperResponse response, String errMsg) {
			IAP.logIAP(TAG, "Payment Error " + response.getResponse() + "|" + response.getMessage());
			mHelper.dispose();

			String resultErrmsg = IAPResult.IAPResponse.MARKET_ERROR.getMessage();
			
			IAPResult result = null;
			
			// A cancel response skips message parsing entirely; any other response is reported as
			// MARKET_ERROR.
			if (response == WvHelperResponse.PAYMENT_CANCEL) {
				result = new IAPResult(IAPResult.IAPResponse.PURCHASE_CANCELD);
			} else {
				
				// The text after the first '=' is URL-decoded as UTF-8, e.g. "msg=Card%20declined"
				// becomes "Card declined". With no '=' or a leading '=', or if decoding throws,
				// the generic MARKET_ERROR message is kept.
				int errIdx = errMsg.indexOf("=");

				if (errIdx > 0) {
					errMsg = errMsg.substring(errIdx + 1, errMsg.length());

					try {
						resultErrmsg = URLDecoder.decode(errMsg, "utf-8");
					} catch (Exception e) {

					}
				}
				
				result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), resultErrmsg);
			}
			IAP.onPurchase(result, null);
			
			onBackPressed();
		}

		@Override
		public void onPaymentFinish(WvHelperResponse response, String msg) {
			IAP.logIAP(TAG, "Payment Finished " + response.getResponse() + "|" + response.getMessage());
		}
	}
	
	/**
	 * Runs on the caller's IIAP object. If no application id was set by initialize, it is read
	 * from the item JSON, and a JSON parse failure reports PARAMETER_INVALIDATE. The checks on
	 * zero transId, empty id and empty itemInfo each report PARAMETER_INVALIDATE through
	 * IAP.onPurchase. Otherwise the actual payment runs in a new activity instance, which receives
	 * data only via the extras below.
	 */
	@Override
	public void purchase(Activity activity, String itemInfo, long transId, OnPurchaseListener listener) {
		try {
			if(this.applicationId == null || this.applicationId.length() <= 0) {
				ItemInfomation info = new ItemInfomation(itemInfo);
				this.applicationId = info.getApplicationId();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
			return;
		}
		
		
		
		IAPResult result = null;
		if(0L == transId) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		} else if(this.applicationId == null || this.applicationId.length() == 0) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		} else if(itemInfo == null || itemInfo.length() == 0) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		}
		
		if(result != null) {
			IAP.onPurchase(result, null);
		} else {
			
			Intent intent = new Intent(activity, CayenneIAP.class);
			intent.putExtra("appid", this.applicationId);
			intent.putExtra("transactionId", transId);
			intent.putExtra("itemInfo", itemInfo);
			activity.startActivity(intent);
		}
	}
	
	@Override
	public void purchase(Activity activity, long transId, String itemInfo, OnPurchaseListener listener) {
		IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.NO_SUPPORTED_API), null);
	}

	@Override
	public void initialize(Context packageContext, String applicationId, OnInitializeListener listener) {
		IAPResult result = null;
		
		if (applicationId == null) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		} else if (applicationId.length() == 0) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		} else {
			this.applicationId = applicationId;
			result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
		}

		listener.onInitialize(result);
	}

	@Override
	public void consumeItems(Context packageContext, List<Purchase> purchases, OnConsumeItemsListener listener) {
		// Removes the given purchases from the transactions stored by saveTransaction. Whatever
		// Purchase DataManager returns is passed on, and the result code is always RESPONSE_OK.
		Purchase failPurcahase = DataManager.removeTransactions(packageContext, purchases);
		IAP.onConsumeItems(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), failPurcahase);
	}

	@Override
	public void getRemainTransactions(Context packageContext, OnGetRemainTransactionsListener listener) {
		List<Purchase> purchases = DataManager.loadTransactions(packageContext);
		IAP.onGetRemainTransactions(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), purchases);
	}
	
	@Override
	public StoreType getStoreType() {
		return StoreType.Cayenne;
	}

	/**
	 * Must run before any payment step: it creates mHelper and registers HelperListener, and later
	 * code relies on both.
	 */
	private void prepareActivty() {
		mHelper = new WvHelper(this);
		mHelperListener = new HelperListener();
		mHelper.init(this, mHelperListener, true);
		
		LinearLayout ll = new LinearLayout(this);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		ll.setLayoutParams(rp);
		this.setContentView(ll);
	}

	@Override
	protected void onResume() {
		// The sensor orientation constants need API level 9; on older versions no orientation is
		// requested here.
		if (mLandscape && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			if(Build.VERSION.SDK_INT >= 9) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		} else if (!mLandscape && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			if(Build.VERSION.SDK_INT >= 9) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		IAP.logIAP(TAG, "Cayenne onCreate");
		super.onCreate(savedInstanceState);
		prepareActivty();

		// The extras are those written by the public purchase method; missing or invalid extras
		// report PARAMETER_INVALIDATE and close the activity.
		Bundle data = getIntent().getExtras();

		if (data != null) {
			if (true == checkingIntentData(data)) {
				purchase(transactionId, itemInfo);
			} else {
				IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
				onBackPressed();
			}
		} else {
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
			onBackPressed();
		}
	}

	/**
	 * Copies the three extras into fields as a side effect, even when validation fails. A missing
	 * long extra reads as 0, which fails the transaction id check.
	 */
	private boolean checkingIntentData(Bundle data) {
		boolean result = false;

		applicationId = data.getString("appid");
		transactionId = data.getLong("transactionId");
		itemInfo = data.getString("itemInfo");

		if (applicationId == null || applicationId.length() == 0) {
			IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");
		} else if (0L == transactionId) {
			IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
		} else if (itemInfo == null || itemInfo.length() == 0) {
			IAP.logIAP(TAG, "itemInfo is empty. Close this Activity.");
		} else {
			result = true;
		}

		return result;
	}

	/**
	 *  암호함 함수 
	 * @param strVal
	 * @return
	 */
	public String encryptText2(final String strVal) {
		// An empty string means encryption failed, because exceptions are swallowed; private
		// purchase treats an empty result as invalid.
		String strEncodedtext = "";
		try {
			strEncodedtext = SimpleCrypto.DESEncrypt(SECURITYKEY, strVal);
		} catch (Exception e) {
		}
		return strEncodedtext;
	}

	/**
	 * Builds the payment auth value as the MD5 of app id, product id and transaction id.
	 */
	private boolean getPaymentAuthValue(String appID, String productID, final long transactionID) {
		String temp = appID + productID + Long.toString(transactionID);
		mAuthCode = Utility.generateMD5Encoding(temp);

		if(mAuthCode == null || mAuthCode.length() == 0) {
			IAP.logIAP(TAG, "Auth code is empty. Close this Activity.");
			return false;
		}
		
		IAP.logIAP(TAG, "Auth value : ***");
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// The back key reports PURCHASE_CANCELD before closing, so the caller is told even if the
		// page never answered.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			IAP.logIAP(TAG, "Back Key Event");
			IAPResult resultCanceld = new IAPResult(IAPResult.IAPResponse.PURCHASE_CANCELD);
			IAP.onPurchase(resultCanceld, null);
			onBackPressed();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void finalize() throws Throwable {
		IAP.logIAP(TAG, "CayenneIAP finalize");
		super.finalize();
	}

	private void setPortraitView() {
		OrientationEventListener eventListener = new OrientationEventListener(this) {

			@Override
			public void onOrientationChanged(int orientation) {
			}
		};
		eventListener.enable();
	}
	
	/**
	 * Each URL starts from its enum default and is replaced only by a non-empty value from the
	 * item JSON. The base URL is not given to setUrl; it is passed later to purchaseWithGetData.
	 */
	private void setOptionalConfiguration(String base, String succ, String error, String noti, boolean isLandscape) {
		this.mBaseUrl = CayennePayUri.getUri(CayennePayUri.PAY_SELECT.getName());
		this.mSuccUrl = CayennePayUri.getUri(CayennePayUri.PAY_SUCCESS.getName());
		this.mErrorUrl = CayennePayUri.getUri(CayennePayUri.PAY_ERROR.getName());
		this.mNotifyUrl = CayennePayUri.getUri(CayennePayUri.PAY_NOTI.getName());
		
		IAP.logIAP(TAG, "mLandscape = " + this.mLandscape);
		this.mLandscape = isLandscape;
		
		if(this.mLandscape) {
			if(Build.VERSION.SDK_INT >= 9) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		} else {
			if(Build.VERSION.SDK_INT >= 9) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}
		
		if(base != null && base.length() > 0) {
			this.mBaseUrl = base;
		}
		
		if(succ != null && succ.length() > 0) {
			this.mSuccUrl = succ;
		}
		
		if(error != null && error.length() > 0) {
			this.mErrorUrl = error;
		}
		
		if(noti != null && noti.length() > 0) {
			this.mNotifyUrl = noti;
		}
		
		this.mHelper.setUrl(null, mErrorUrl, mSuccUrl);

	}
	
	private void purchase(long transId, String itemInfo) {
		// Must run after onCreate's prepareActivty, because setOptionalConfiguration calls
		// mHelper.setUrl.
		setPortraitView();
		
		ItemInfomation.Cayenne info = null;
		try {
			ItemInfomation infomation = new ItemInfomation();
			info = infomation.new Cayenne(itemInfo);
		} catch (JSONException e) {
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
			
			return;
		}

		setOptionalConfiguration(info.getBaseUrl(), info.getSuccUrl(), info.getErrorUrl(), info.getNotifyUrl(), info.isLandscape());
		String CashPointEncripted = encryptText2(info.getAmount());

		// The product id comes from the app manifest meta-data, not from the item JSON. It feeds
		// only the auth hash.
		String productId = Utility.getMetaData(this, "net.zalvovan.m.billing.raven.tw.cayenne.product");
		
		boolean invalidInfo = true;
		
		// Any missing piece (product id, encrypted amount or auth code) ends with EXCEPTION_OCCURE
		// and closes the activity.
		if (productId == null || productId.length() <= 0) {
			 invalidInfo = true;
		} else if(CashPointEncripted.length() <= 0) {
			invalidInfo = true;
		} else if (false == getPaymentAuthValue(this.applicationId, productId, transId)) {
			invalidInfo = true;
		} else {
			invalidInfo = false;
		}

		if (invalidInfo == true) {
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
			onBackPressed();
		} else {

			IAP.logIAP(TAG, "GO StrMac : ***");
			IAP.logIAP(TAG, "GO AuthCode : ***");
			IAP.logIAP(TAG, "GO CashPoint : " + CashPointEncripted);
			
			this.itemId = info.getProductId();
			this.strMac = info.getAccessToken();
			
			// 결제 모듈로 데이터를 전달하기 위해 HashMap 생성
			HashMap<String, String> dataHash = new HashMap<String, String>();
			dataHash.put("StrMac", strMac);
			dataHash.put("AuthCode", mAuthCode);
			dataHash.put("CashPoint", CashPointEncripted);

			// dataHash : 결제 데이터, url : base url
			mHelper.purchaseWithGetData(mBaseUrl, dataHash);
		}
	}
	
	private void saveTransaction(Purchase purchase) {
		// Stored with the application context, so the record does not depend on this short-lived
		// activity.
		DataManager.saveTransaction(getApplicationContext(), purchase);
	}
}
