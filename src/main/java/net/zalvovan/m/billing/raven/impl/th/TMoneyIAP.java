/*
 * Runs one web-page payment as an Android activity and also acts as the IIAP store driver that
 * starts it. The driver's purchase call checks its inputs and starts this activity, passing the
 * app id, transaction id and item JSON as Intent extras. onCreate builds the WvHelper web view
 * with a script bridge, reads those extras, and loads the payment page with form fields taken from
 * the item JSON. The result arrives through HelperListener or through PaymentBridge. Each path
 * reports to IAP.onPurchase and closes the activity, and a completed payment is first stored
 * through DataManager, where getRemainTransactions and consumeItems read and remove it.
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
import java.util.ArrayList;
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
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONException;
import org.json.JSONObject;

public class TMoneyIAP extends Activity implements IIAP {
    private static final String TAG = "TMoneyIAP";
    
    /**
     * Created in prepareActivty; setOptionalConfiguration and purchase call into it, so it must
     * exist before they run.
     */
    private WvHelper mHelper;
    private HelperListener mHelperListener;
    private PaymentBridge mBridge;
    
    private String mBaseUrl;
    private String mSuccUrl;
    private String mErrorUrl;
    private String mNotifyUrl;
    private boolean mLandscape;
    
    private String applicationId; 
    /**
     * A value of 0 is treated as missing everywhere, including when the extra is absent, since
     * Bundle.getLong returns 0 then.
     */
    private long transactionId; 
    /**
     * Filled by the private purchase from the item JSON, and later compared with the product id
     * the payment page sends back.
     */
    private String productId; 
    private String itemInfo;
	
	/**
	 * Maps WvHelper callbacks to IAP results. Every path except onInitialize and onPaymentFinish
	 * ends in a report followed by closing the activity.
	 */
	private class HelperListener implements WvHelperListener {
        
	    @Override
        public void onInitialize(WvHelperListener.WvHelperResponse status, String message) {
            IAP.logIAP(TAG, "Payment init "+ status.getResponse()+"|"+status.getMessage());
            // The content view set in prepareActivty is an empty layout, so the web view only
            // becomes visible once the helper reports that it has initialized.
            addContentView(mHelper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        
        @Override
        public void onPaymentFinish(WvHelperListener.WvHelperResponse status, String message) {
            IAP.logIAP(TAG, "Payment Finished "+ status.getResponse()+"|"+status.getMessage());
        }
        
        @Override
        public void onPaymentError(WvHelperListener.WvHelperResponse status, String message) {
            IAP.logIAP(TAG, "Payment Error "+ status.getResponse()+"|"+status.getMessage());
            mHelper.dispose();
            IAPResult result = null;
            // Only PAYMENT_CANCEL becomes PURCHASE_CANCELD; every other error status is reported
            // as MARKET_ERROR.
            if (status == WvHelperListener.WvHelperResponse.PAYMENT_CANCEL) {
            	result = new IAPResult(IAPResult.IAPResponse.PURCHASE_CANCELD);
            } else {
            	result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR);
            }
            IAP.onPurchase(result, null);
            
            onBackPressed();
        }
        
        @Override
        public void onPaymentComplete(WvHelperListener.WvHelperResponse status, String message) {
            IAP.logIAP(TAG, "Payment Complete "+ status.getResponse()+"|"+status.getMessage());
            mHelper.dispose();
            
            String assignStr = "=";
            // Takes everything after the first "=" as the URL-encoded payload, so "result=a%20b"
            // yields "a%20b", which decodes to "a b". With no "=", indexOf returns -1 and the
            // whole message is used.
            int assignIndex = message.indexOf(assignStr);
            String encodeResponse = message.substring(assignIndex + 1, message.length());
            IAP.logIAP(TAG, "Payment encoding : "+ encodeResponse);
            String decodeResponse = "";
            try {
            	decodeResponse = URLDecoder.decode(encodeResponse, "utf-8");
            } catch (Exception e) {
            	IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
            	onBackPressed();
            	return;
            }
            
            try {
            	JSONObject jsonResponse = new JSONObject(decodeResponse);
            	// optString returns "" for a missing key, so Long.parseLong throws. The outer
            	// catch then reports EXCEPTION_OCCURE.
            	long tId = Long.parseLong(jsonResponse.optString("transactionId"));
            	String pId = jsonResponse.optString("productId");
            	// Rejects a response for a different order: the transaction id must match exactly,
            	// while the product id is compared ignoring case.
            	if (transactionId != tId || !productId.equalsIgnoreCase(pId)) {
            		IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.MARKET_ERROR), null);
            		onBackPressed();
            		return;
            	}
            	
            	ItemInfomation itemInfo = new ItemInfomation();
            	// Rebuilds the item from the JSON this activity was started with, then replaces
            	// its amount with the one the page returned.
            	ItemInfomation.TMoney item = itemInfo.new TMoney(TMoneyIAP.this.itemInfo);
            	item.setAmount(jsonResponse.optString("amount"));
            	
                Purchase purchase = new PurchaseImpl(getStoreType().getType(), TMoneyIAP.this.applicationId, transactionId, TMoneyIAP.this.productId, jsonResponse.optString("transactionIdOnMarket"), item.toJSONString(), "");

            	IAPResult result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
            	
                // Stored before the success callback, so the purchase stays listed by
                // getRemainTransactions until consumeItems removes it.
                saveTransaction(purchase);
            	IAP.onPurchase(result, purchase);
            	
            	onBackPressed();
            } catch (Exception e) {
            	IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
            	onBackPressed();
            }
        }
	}
	
	/**
	 * Copies the three extras into fields and checks them in order, stopping at the first that is
	 * empty. The product id is not checked here because it lives inside itemInfo.
	 */
	private boolean checkingIntentData(Bundle bundle) {
		applicationId = bundle.getString("appid");
		transactionId = bundle.getLong("transactionId");
		itemInfo = bundle.getString("itemInfo");
		if (applicationId == null || applicationId.length() == 0) {
			IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");
			return false;
		} else if (0L == transactionId) {
			IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
			return false;
		} else if (itemInfo == null || itemInfo.length() == 0) {
			IAP.logIAP(TAG, "itemInfo is empty. Close this Activity.");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Must run before purchase, because setOptionalConfiguration calls mHelper.setUrl. Page script
	 * reaches PaymentBridge under the name "RAVEN".
	 */
	private void prepareActivty() {
		mHelper = new WvHelper(this);
        mBridge = new PaymentBridge(this);
        mHelperListener = new HelperListener();
        mHelper.init(this, mHelperListener, false);
        mHelper.enableJavascriptInterface(mBridge, "RAVEN");
        
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        LinearLayout view = new LinearLayout(this);
        view.setLayoutParams(layoutParams);
        
        setContentView(view);
	}
	
	private void setPortraitView() { 
		OrientationEventListener myOrientEvtListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
			}
		};
		
		myOrientEvtListener.enable();
	}
	
	/**
	 * Turns the item JSON into the payment form. If the JSON cannot be parsed, it reports
	 * PARAMETER_INVALIDATE.
	 */
	private void purchase(long cpOrderNo, String itemInfo) {
		setPortraitView();
		
        String userNo;
        String method;

        ItemInfomation itemInfomation = new ItemInfomation();
        ItemInfomation.TMoney item;
        try {
        	item = itemInfomation.new TMoney(itemInfo);
        } catch (JSONException e) {
        	IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
        	return;
        }
        productId = item.getProductId();
        
        // TMoney. optional configuration setting
        setOptionalConfiguration(item.getBaseUrl(), item.getSuccUrl(), item.getErrorUrl(), null, item.isLandscape());
        
        if (productId == null || productId.length() <=0) {
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
			onBackPressed();
        } else { 
	        userNo = item.getUserNo();
	        method = item.getMethod();
	        IAP.logIAP(TAG, "GO CP_ORDER_NO : " + cpOrderNo);
			IAP.logIAP(TAG, "GO USER_NO : " + userNo);
			IAP.logIAP(TAG, "GO CP_CD : " + applicationId);
			IAP.logIAP(TAG, "GO PG_PAY_METHOD_CD : " + method);
			IAP.logIAP(TAG, "GO ITEM_NO : " + productId);
        
			// 결제 페이지 form 에 추가될 input name 과 value 값 입력
	        HashMap<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("CP_ORDER_NO", Long.toString(cpOrderNo));   // CP 전용 주문번호
			dataMap.put("USER_NO"	 , userNo);                     // TrueMoney USER_NO
			dataMap.put("CP_CD"		 , applicationId);              // CP 코드
			dataMap.put("PG_PAY_METHOD_CD", method);         	    // PG 사 지불 수단 코드
			dataMap.put("ITEM_NO"	, productId);                   // 상품 번호
			
			// The form fields travel as GET data to mBaseUrl, which setOptionalConfiguration has
			// just resolved.
			mHelper.purchaseWithGetData(mBaseUrl, dataMap);
        }
	}

	/**
	 * Starts from the TMoneyPayUri defaults and replaces each URL only with a non-empty argument.
	 * Orientation is requested as the sensor variant only on API level 9 and above.
	 */
	private void setOptionalConfiguration(String baseUrl, String succUrl, String errorUrl, String notifyUrl, boolean isLandScape) {
		// TMoney. optional configuration setting
		mBaseUrl = TMoneyPayUri.getUri(TMoneyPayUri.PAY_SELECT.getName());
		mSuccUrl = TMoneyPayUri.getUri(TMoneyPayUri.PAY_SUCCESS.getName());
		mErrorUrl = TMoneyPayUri.getUri(TMoneyPayUri.PAY_ERROR.getName());
		IAP.logIAP(TAG, "mLandscape = " + mLandscape);
		mLandscape = isLandScape;
		
		if (mLandscape) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}				
		} else {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}
		}
		if( baseUrl != null && baseUrl.length() > 0)
			mBaseUrl = baseUrl;
		
		if( succUrl != null && succUrl.length() > 0)
			mSuccUrl = succUrl;
		
		if( errorUrl != null && errorUrl.length() > 0)
			mErrorUrl = errorUrl;
		
		if( notifyUrl != null && notifyUrl.length() > 0)
			mNotifyUrl = notifyUrl;
		
		// Only the error and success URLs are handed to the helper.
		mHelper.setUrl(null, mErrorUrl, mSuccUrl);
	}
	
    private void saveTransaction(Purchase purchase) {
		DataManager.saveTransaction(getApplicationContext(), purchase);
    }
	
	@Override
	public void initialize(Context context, String applicationId, OnInitializeListener listener) {
		IAPResult result;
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
	public void purchase(Activity activity, long transactionId,
			String itemInfo, OnPurchaseListener listener) {
		// This argument order always reports NO_SUPPORTED_API; purchases go through the overload
		// that takes itemInfo before transactionId.
		IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.NO_SUPPORTED_API), null); 
	}

	@Override
	public void purchase(final Activity activity, final String itemInfo,
			final long transactionId, OnPurchaseListener listener) {
		try				
		{
			// When initialize was not called with an id, the id is read from the item JSON. A
			// parse failure is reported as PARAMETER_INVALIDATE.
			if(applicationId == null || applicationId.length() <= 0){
				ItemInfomation itemInfomation = new ItemInfomation(itemInfo);
				applicationId = itemInfomation.getApplicationId();
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
			return;
		}
		IAPResult result = null;
		
		// The first failing check decides the result, and all three give the same code.
		if (0L == transactionId) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		} else if (applicationId == null || applicationId.length() == 0) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		} else if (itemInfo == null || itemInfo.length() == 0) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		}
		
		if (result != null) {
			IAP.onPurchase(result, null);
		} else {
			// The extra keys must match those read by checkingIntentData. The started activity is
			// a new instance, so only these extras carry the values across.
			Intent intent = new Intent(activity, TMoneyIAP.class);
			intent.putExtra("appid", applicationId);
			intent.putExtra("transactionId", transactionId);
			intent.putExtra("itemInfo", itemInfo);
			activity.startActivity(intent);
		}	
	}
	
	@Override
	public void consumeItems(Context context, List<Purchase> purchases, OnConsumeItemsListener listener) {
		// Reports RESPONSE_OK whatever happens, passing along the purchase that
		// DataManager.removeTransactions returns.
		Purchase failed = DataManager.removeTransactions(context, purchases);
        IAP.onConsumeItems(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), failed);
	}

	@Override 
	public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
		List<Purchase> list = DataManager.loadTransactions(context);
		IAP.onGetRemainTransactions(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), list);
	}
	
	@Override
	public StoreType getStoreType() {
		// This value is also the store type written into each saved PurchaseImpl.
		return StoreType.OneTwoCall;
	}
	
    /**
     * TrueMoney 결제화면과 통신하기 위한 모듈
     *
     */
    public class PaymentBridge {
        /**
         * Kept from construction but not read by the bridge's own method.
         */
        private Context mContext;
        private final Handler handler;

        PaymentBridge(Context context) {
        	// Created while onCreate runs on the main thread, so posted work runs there. Calls
        	// from page script arrive on a WebView thread, which is why they are posted.
        	handler = new Handler();
            mContext = context;
        }

        @JavascriptInterface
        public void closePaymentBrowser(final String errcode, final String errorMsg) {
            handler.post(new Runnable() { 
                @Override
                public void run() {
                	IAP.logIAP(TAG, "closePaymentBrowser : "+errcode+" | "+errorMsg);
                	IAPResult result = null;
                	try {
                		// A numeric errcode is passed on with the page's message; a non-numeric
                		// one becomes MARKET_ERROR.
                		result = new IAPResult(Integer.parseInt(errcode), errorMsg);
                	} catch (NumberFormatException e) {
                		e.printStackTrace();
                		result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR);
                	}
                	IAP.onPurchase(result, null);
                    // Closes with finish directly, unlike the listener paths, which use
                    // onBackPressed.
                    finish();
                }
            });
        }
    }
    
    /**
     * Each constant pairs a lookup name, used by getUri, with a path appended to the chosen host.
     */
    public enum TMoneyPayUri {
    	PAY_SELECT("Select", "/Payment/TrueMoney/Main.aspx"),
    	PAY_SUCCESS("Success", "/Payment/Success.aspx"),
    	PAY_ERROR("Error", null);
    	
    	private String name;
    	private String uri;
    	
    	private TMoneyPayUri(String name, String uri) {
    		this.name = name;
    		this.uri = uri;
    	}

    	public static String getUri(String value) {
    		
			// This is the default host. The alpha host replaces it when the zone is "dev", or when
			// the zone is "none" and the IAP is debuggable.
			String baseUrl = "http://mbill.billing.example";
    		
			if(!IAP.getZone().equalsIgnoreCase("none")){
        		if(IAP.getZone().equalsIgnoreCase("dev"))
            		baseUrl = "http://alpha-mbill.billing.example";
			}
    		else{
        		if(IAP.getDebuggable())
            		baseUrl = "http://alpha-mbill.billing.example";
    		}
    		
    		// The name match is case-sensitive. For example, "Success" gives the chosen host
    		// followed by PAY_SUCCESS's path, and an unmatched name returns the text "UnKnown
    		// Error".
    		for (TMoneyPayUri item : TMoneyPayUri.values()) {
    			if (item.getName().equals(value)) {
    				return baseUrl + item.getUri();
    			}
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
    
    /**
     * The helper is prepared before the extras are read. A missing bundle or a failed check
     * reports PARAMETER_INVALIDATE and closes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	IAP.logIAP(TAG, "TMoney onCreate");
        super.onCreate(savedInstanceState);

        prepareActivty();
        
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
        	boolean isSuccess = checkingIntentData(bundle);
        	if (true == isSuccess) {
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
	
    @Override
    protected void onResume() {
	    // Requests the sensor orientation again on resume. The check compares against the fixed
	    // constants, and the stored request is the sensor variant, so on API level 9 and above the
	    // request is made on each resume.
	    if( mLandscape ) {
			if( getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
			}
		} else {
			if( getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
			}
		}
	    
	    super.onResume();
    }
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		boolean result;
		
		// The back key counts as a user cancel. Returning true stops the default handling, and
		// onBackPressed closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			IAP.logIAP(TAG, "Back Key Event");
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PURCHASE_CANCELD), null);

			onBackPressed();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	@Override
    protected void finalize() throws Throwable {
	  // Only logs; cleanup happens in the helper's dispose calls.
	  IAP.logIAP(TAG, "TMoneyIAP finalize");
      super.finalize();
    }
}
