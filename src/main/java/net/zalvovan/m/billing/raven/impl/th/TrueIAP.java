/*
 * Runs a web payment page for the True store type and also acts as the IIAP entry point. The IIAP
 * purchase method checks the app id, transaction id and item info, then starts this same activity
 * with them as intent extras. onCreate builds the WvHelper, re-checks the extras and posts the
 * payment form to the base URL. HelperListener reads the outcome from the page URL, stores a
 * successful Purchase through DataManager, reports through IAP.onPurchase and closes the activity;
 * getRemainTransactions and consumeItems later read and remove the stored purchases.
 */
package net.zalvovan.m.billing.raven.impl.th;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import net.zalvovan.m.billing.raven.helper.DeviceManager;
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
import net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse;
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONException;

public class TrueIAP extends Activity implements IIAP {

	private static final String TAG = "TrueIAP";
	/**
	 * Status code in the completion URL that counts as success, compared ignoring case.
	 */
	private static final String TDP_CODE_SUCC = "200";

	/**
	 * Orientation requested by the item info; setOptionalConfiguration sets it and onResume
	 * applies it again.
	 */
	private boolean mLandscape;

	private WvHelper mHelper;
	private HelperListener mHelperListener;

	/**
	 * Payment URLs and device id are filled in by purchase and setOptionalConfiguration:
	 * TruePayUri defaults, replaced by any non-empty values from the item info.
	 */
	private String mDeviceId;
	private String mBaseUrl;
	private String mSuccUrl;
	private String mErrorUrl;

	/**
	 * Copied from the intent extras by checkingIntentData; transactionId is also sent as Order_ID
	 * and becomes the Purchase order id.
	 */
	private long transactionId;
	private String itemInfo;
	private String applicationId;
	private String productId;

	/**
	 * Receives WvHelper events. Each of the complete, error and cancel paths disposes the helper,
	 * makes one IAP.onPurchase call on its normal path, then closes the activity with
	 * onBackPressed.
	 */
	private class HelperListener implements WvHelperListener {

		@Override
		public void onInitialize(WvHelperResponse response, String url) {
			IAP.logIAP(TAG, "Payment init " + response.getResponse() + "|" + response.getMessage());
			// The web view is attached only after the helper reports initialization, over the
			// empty layout set in prepareActivty.
			addContentView(mHelper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}

		@Override
		public void onPaymentComplete(WvHelperResponse response, String url) {
			IAP.logIAP(TAG, "Payment Complete " + response.getResponse() + "|" + response.getMessage());
			mHelper.dispose();

			Purchase purchase = null;

			String code = null;
			int start = 0;
			int end = 0;

			IAPResult result = null;

			// Example: for "...?code=200&description=OK&reference=7", start points at "code=", end
			// at "&description=", and code becomes "200". If "code=" is absent or at index 0,
			// result stays null and that null result is reported.
			start = url.indexOf("code=");
			end = url.indexOf("&description=");
			if (start > 0) {
				code = url.substring(start + "code=".length(), end);
				// Once a code is found, MARKET_ERROR is the default; it is replaced below by
				// success or by a MARKET_ERROR carrying the decoded description.
				result = new IAPResult(IAPResponse.MARKET_ERROR);
			}

			if (result != null) {
				if (code.equalsIgnoreCase(TDP_CODE_SUCC)) {
					result = new IAPResult(IAPResponse.RESPONSE_OK);

					String signature = "";
					String orderId = String.valueOf(transactionId);

					ItemInfomation item_info = new ItemInfomation();
					ItemInfomation.True true_itemInfo = null;
					try {
						true_itemInfo = item_info.new True(TrueIAP.this.itemInfo);
					} catch (JSONException e) {
						result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
						IAP.onPurchase(result, purchase);
						onBackPressed();
					}

					// The signature is computed by Utility.generateMD5Encoding over app id, access
					// token, user id, amount and product id joined in that order. Any check of
					// this signature must use the same order.
					signature = Utility.generateMD5Encoding(applicationId + true_itemInfo.getAccessToken() + true_itemInfo.getUserId() + true_itemInfo.getAmount() + productId);
					purchase = new PurchaseImpl(getStoreType().getType(), applicationId, transactionId, productId, orderId, TrueIAP.this.itemInfo, signature);

					// Stored before reporting, so the purchase shows up in getRemainTransactions
					// until consumeItems removes it.
					saveTransaction(purchase);
				} else {
					// On failure the description lies between "&description=" and "&reference=";
					// for example "code=500&description=Low%20balance&reference=7" gives "Low
					// balance". Without "&reference=" the plain MARKET_ERROR is kept.
					start = url.indexOf("&reference=");
					if (start > 0) {
						String message = "";

						try {
							// A decode failure leaves the message empty, but the error is still
							// reported.
							message = URLDecoder.decode(url.substring(end + "&description=".length(), start), "utf-8");
						} catch (Exception e) {
							// Do nothing
						}

						result = new IAPResult(IAPResponse.MARKET_ERROR.getResponse(), message);
					}
				}
			}

			IAP.onPurchase(result, purchase);
			onBackPressed();
		}

		@Override
		public void onPaymentError(WvHelperResponse response, String url) {
			IAP.logIAP(TAG, "Payment Error " + response.getResponse() + "|" + response.getMessage());
			mHelper.dispose();

			IAPResult result = null;
			// Cancellation is reported separately from other errors so callers can tell a user
			// abort from a failure.
			if (response == WvHelperResponse.PAYMENT_CANCEL) {
				result = new IAPResult(IAPResponse.PURCHASE_CANCELD);
			} else {
				String message = "market error.";

				// The message runs from just after the first "=" up to the character before
				// "backURL", which skips the separator. Example: "err?msg=Bad%20card&backURL=x"
				// gives "Bad%20card", decoded to "Bad card". If no "=" is found, "market error."
				// is kept.
				int start = url.indexOf("=");
				int end = url.indexOf("backURL");

				if (start > 0) {
					// no "backURL" part: read up to the end of the url
					if (end <= 0) {
						end = url.length();
					}
					String encoded = url.substring(start + 1, end - 1);
					try {
						message = URLDecoder.decode(encoded, "utf-8");
					} catch (Exception e) {
						// Do nothing
					}
				}
				result = new IAPResult(IAPResponse.MARKET_ERROR.getResponse(), message);
			}

			IAP.onPurchase(result, null);
			onBackPressed();
		}

		@Override
		public void onPaymentFinish(WvHelperResponse response, String url) {
			// Only logs; the result is reported by onPaymentComplete or onPaymentError.
			IAP.logIAP(TAG, "Payment Finished " + response.getResponse() + "|" + response.getMessage());
		}
	}

	/**
	 * TruePay URI Class
	 */
	public enum TruePayUri {

		/**
		 * Built-in URLs used when the item info gives none; setOptionalConfiguration looks them up
		 * by name through getUri(String).
		 */
		PAY_SELECT("Select", "http://charging.example/MobileCharging/ProfileAuthen.aspx"), PAY_SUCCESS("Success", "http://charging.example/TDCM_Moblie_Charging/Recieved_from_TDCM.aspx"),
		PAY_ERROR("Error", "http://maoc.truelife.com/ccgw_wap/instruction.php");

		private String name;
		private String uri;

		private TruePayUri(String name, String uri) {
			this.name = name;
			this.uri = uri;
		}

		public String getName() {
			return name;
		}

		public String getUri() {
			return uri;
		}

		/**
		 * Linear search by name. An unknown name returns the text "UnKnown Error", not null, so
		 * callers never receive null.
		 */
		public static String getUri(String name) {
			String uri = "UnKnown Error";
			TruePayUri[] pay_uri_enum = TruePayUri.values();
			for (int i = 0; i < pay_uri_enum.length; i++) {
				if (pay_uri_enum[i].getName().equals(name)) {
					uri = pay_uri_enum[i].getUri();
					break;
				}
			}
			return uri;
		}
	}

	/**
	 * Copies the extras into fields, then checks app id, then transaction id, then item info,
	 * logging the first failure and returning false. A transaction id of 0, which is also what
	 * getLong returns when the key is missing, counts as missing.
	 */
	private boolean checkingIntentData(Bundle bundle) {
		boolean isSuccess = false;

		// data 를 받아서 유효성 판별한다.
		applicationId = bundle.getString("appid");
		transactionId = bundle.getLong("transactionId");
		itemInfo = bundle.getString("itemInfo");

		if (null == applicationId || 0 == applicationId.length()) {
			IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");
		} else if (0L == transactionId) {
			IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
		} else if (null == itemInfo || 0 == itemInfo.length()) {
			IAP.logIAP(TAG, "itemInfo is empty. Close this Activity.");
		} else {
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * Must run before purchase, because setOptionalConfiguration calls mHelper.setUrl and purchase
	 * posts through mHelper.
	 */
	private void prepareActivty() {

		mHelper = new WvHelper(this);
		mHelperListener = new HelperListener();

		// 결제 헬퍼를 초기화 함.
		mHelper.init(this, mHelperListener, true);

		// layout 부터 조절해야 함.
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setContentView(layout);
	}

	/**
	 * Parses the item info JSON, configures URLs and orientation, reads the device UDID, then
	 * posts the form. On a parse error it reports PARAMETER_INVALIDATE and returns without
	 * posting.
	 */
	private void purchase(final long transactionId, final String itemInfo) {
		setPortraitView();

		ItemInfomation item_info = new ItemInfomation();
		ItemInfomation.True true_itemInfo = null;

		try {
			true_itemInfo = item_info.new True(itemInfo);
		} catch (JSONException e) {
			IAPResult result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
			IAP.onPurchase(result, null);
			return;
		}

		// 전달받은 결제정보 기반으로 1차 파라메터 준비함..
		setOptionalConfiguration(true_itemInfo.getBaseUrl(), true_itemInfo.getSuccUrl(), true_itemInfo.getErrorUrl(), true_itemInfo.getNotifyUrl(), true_itemInfo.isLandscape());
		mDeviceId = DeviceManager.getDeviceInfo(this).getDeviceUDID();
		productId = true_itemInfo.getProductId();

		// 결제에 필요한 파라메터 준비.
		IAP.logIAP(TAG, "GO AppID : " + applicationId);
		IAP.logIAP(TAG, "GO DeviceID : " + mDeviceId);
		IAP.logIAP(TAG, "GO MobileAccountID : " + true_itemInfo.getUserId());
		IAP.logIAP(TAG, "GO Price : " + true_itemInfo.getAmount());
		IAP.logIAP(TAG, "GO Order_ID : " + Long.toString(transactionId));
		// Form field names sent to the payment page. EncryptSecret carries the item info access
		// token, which is also part of the signature built on completion.
		HashMap<String, String> postData = new HashMap<String, String>();
		postData.put("AppID", applicationId);
		postData.put("EncryptSecret", true_itemInfo.getAccessToken());
		postData.put("DeviceID", mDeviceId);
		postData.put("MobileAccountID", true_itemInfo.getUserId());
		postData.put("Price", true_itemInfo.getAmount());
		postData.put("Order_ID", Long.toString(transactionId));	

		mHelper.purchaseWithPostData(mBaseUrl, postData);
	}

	private void saveTransaction(Purchase purchase) {
		DataManager.saveTransaction(getApplicationContext(), purchase);
	};
	
	/**
	 * Sets the defaults first, then replaces each with its argument only when the argument is
	 * non-null and non-empty.
	 */
	private void setOptionalConfiguration(String baseUrl, String succUrl, String errorUrl, String notifyUrl, boolean landscape) {
		// Default카드의 URL값을 가맹점에서 paramter로 URL값을 입력하면 아래 URL값이 대체된다
		this.mBaseUrl = TruePayUri.getUri(TruePayUri.PAY_SELECT.getName());
		this.mSuccUrl = TruePayUri.getUri(TruePayUri.PAY_SUCCESS.getName());
		this.mErrorUrl = TruePayUri.getUri(TruePayUri.PAY_ERROR.getName());

		IAP.logIAP(TAG, "mLandscape = " + mLandscape);

		/* 가로화면 또는 세로화면 설정 */
		this.mLandscape = landscape;
		if (landscape) {
			// Sensor-based orientation constants are used only from GINGERBREAD on; older versions
			// keep the default orientation.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}

		// 웹브라우져에 입력해야할 결제페이지 URL
		/* 위에서 설정된 기본 URL을 아래와 같이 셋팅 한다. */
		if (null != baseUrl && baseUrl.length() > 0) {
			this.mBaseUrl = baseUrl;
		}

		if (null != succUrl && succUrl.length() > 0) {
			this.mSuccUrl = succUrl;
		}

		// URL값을 가맹점에서 파라미터 값으로 전달하면 아래 URL값이 대체된다.
		if (null != errorUrl && errorUrl.length() > 0) {
			this.mErrorUrl = errorUrl;
		}
		// The helper gets the final error and success URLs, after any overrides, with null as the
		// first argument.
		mHelper.setUrl(null, mErrorUrl, mSuccUrl);
	}

	private void setPortraitView() {
		new OrientationEventListener(TrueIAP.this) {
			@Override
			public void onOrientationChanged(int orientation) {
			}

		}.enable();
	}

	/**
	 * Removes the given purchases from storage and reports the returned Purchase through the
	 * static IAP.onConsumeItems, always with RESPONSE_OK.
	 */
	@Override
	public void consumeItems(Context context, List<Purchase> items, OnConsumeItemsListener listener) {
		Purchase remainTransactions = DataManager.removeTransactions(context, items);
		IAP.onConsumeItems(new IAPResult(IAPResponse.RESPONSE_OK), remainTransactions);
	}

	@Override
	protected void finalize() throws Throwable {
		IAP.logIAP(TAG, "CayenneIAP finalize");
		super.finalize();
	}

	@Override
	public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
		// Returns every purchase saved by saveTransaction and not yet consumed.
		List<Purchase> remainTransactions = DataManager.loadTransactions(context);
		IAP.onGetRemainTransactions(new IAPResult(IAPResponse.RESPONSE_OK), remainTransactions);
	}

	@Override
	public StoreType getStoreType() {
		return StoreType.True;
	}

	/**
	 * Rejects a null or empty appId. On success it stores the id for the itemInfo-first purchase
	 * overload, which otherwise reads it from the item info.
	 */
	@Override
	public void initialize(Context context, String appId, OnInitializeListener listener) {
		IAPResult result = null;
		if (appId == null) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		} else if (appId.length() == 0) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		} else {
			this.applicationId = appId;
			result = new IAPResult(IAPResponse.RESPONSE_OK);
		}
		listener.onInitialize(result);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		IAP.logIAP(TAG, "TrueIAP onCreate");

		// Order matters: the helper and layout are prepared first, then the extras are checked,
		// then the purchase starts. Missing or invalid extras report PARAMETER_INVALIDATE and
		// close the activity.
		super.onCreate(savedInstanceState);

		// 기본적인 준비 작업.
		prepareActivty();

		// IntentData가 유효한지 판별한다.
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			// bundle 이 유효한지 여부 판별하고 여기서 결제 초기화 진행함.
			if (true == checkingIntentData(bundle)) {
				purchase(transactionId, itemInfo);
			}
			// IntentData 가 유효하지 않으므로 activity 종료함.
			else {
				IAPResult result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
				IAP.onPurchase(result, null);
				onBackPressed();
			}
		} else {
			IAPResult result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
			IAP.onPurchase(result, null);
			onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key counts as cancellation: it reports PURCHASE_CANCELD, closes the activity
		// and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			IAP.logIAP(TAG, "Back Key Event");
			result = true;

			IAPResult error = new IAPResult(IAPResponse.PURCHASE_CANCELD);
			IAP.onPurchase(error, null);
			onBackPressed();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		// Applies the sensor-based orientation again on resume, following the mLandscape value set
		// from the item info.
		if (mLandscape && getRequestedOrientation() != android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
		} else if (!mLandscape && getRequestedOrientation() != android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				this.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}

		super.onResume();
	}

	/* Inherited Methods */
	@Override
	public void purchase(Activity activity, long transactionId, String itemInfo, OnPurchaseListener listener) {
		// This overload, with transactionId before itemInfo, is not supported and only reports
		// NO_SUPPORTED_API.
		IAP.onPurchase(new IAPResult(IAPResponse.NO_SUPPORTED_API), null);
	}

	@Override
	public void purchase(Activity activity, String itemInfo, long transactionId, OnPurchaseListener listener) {
		// When initialize has not set the app id, it is taken from the item info JSON; invalid
		// JSON reports PARAMETER_INVALIDATE.
		try {
			if (applicationId == null || applicationId.length() <= 0) {
				ItemInfomation item_info = new ItemInfomation(itemInfo);
				applicationId = item_info.getApplicationId();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			IAPResult result = null;
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
			IAP.onPurchase(result, null);
			return;
		}

		IAPResult result = null;
		// Checks the same three values as checkingIntentData, so invalid input is reported here
		// without starting an activity.
		if (0L == transactionId) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		} else if (null == applicationId || 0 == applicationId.length()) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		} else if (null == itemInfo || 0 == itemInfo.length()) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}

		if (null != result) {
			IAP.onPurchase(result, null);
		} else {
			// The new activity is a separate instance, so data reaches it only through these
			// extras, whose keys must match the ones checkingIntentData reads.
			Intent intent = new Intent(activity, TrueIAP.class);
			intent.putExtra("appid", applicationId);
			intent.putExtra("transactionId", transactionId);
			intent.putExtra("itemInfo", itemInfo);

			activity.startActivity(intent);
		}
	}
	
}
