/*
 * Runs a purchase through the Kakao SDK payment screen; the class is both the IIAP entry point and
 * the Activity that hosts the payment. purchase with item JSON starts a new KakaoMarketIAP
 * carrying appid, transactionId and the raw itemInfo. onCreate validates those extras, parses the
 * KakaoMarket section, picks a dev or real item kind and calls kakao.startPaymentActivity.
 * onActivityResult turns the success code into a saved purchase and any other code into a
 * cancellation, then closes the Activity. The Kakao client is cached in a static field shared by
 * all instances.
 */
package net.zalvovan.m.billing.raven.impl.kr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.kakao.api.Kakao;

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
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONException;

public class KakaoMarketIAP extends Activity implements IIAP {
	/**
	 * onActivityResult handles only results carrying this request code; it ignores all others.
	 */
	private static final int PAYMENT_REQUEST_CODE = 2001;
	/**
	 * Only 86 counts as success; every other result code, 87 included, is reported as
	 * PURCHASE_CANCELD.
	 */
	private static final int PAYMENT_RESULT_CODE_SUCC = 86;
	private static final int PAYMENT_RESULT_CODE_FAIL = 87;
	
	private static final String TAG = "KakaoMarketIAP";

	/**
	 * Shared across instances, so the client built on the first successful getKakao call is reused
	 * by later purchase Activities.
	 */
	private static Kakao mKakao = null;
	
	private String applicationId;
	private long transactionId;
	private String itemInfo;
	/**
	 * Set while parsing in purchase(String) and read back in onActivityResult on the same Activity
	 * instance.
	 */
	private String productId;
	private String userNo;
	
	/**
	 * Fields are assigned before validation. A missing transactionId extra reads as 0 and is
	 * rejected like an explicit 0.
	 */
	private boolean checkingIntentData(Bundle aBundle) {
		boolean result = false;
		
		applicationId = aBundle.getString("appid");
		transactionId = aBundle.getLong("transactionId");
		itemInfo = aBundle.getString("itemInfo");
		
		if (applicationId == null || applicationId.length() == 0) {
			IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");
			
		}else if (0 == transactionId) {
			IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
			
		}else if (itemInfo == null || itemInfo.length() == 0) {
			IAP.logIAP(TAG, "itemInfo is empty. Close this Activity.");
			
		} else {
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Returns the cached client whatever id and secret are passed, so only the first successful
	 * pair takes effect. If the constructor throws, it returns null and leaves the cache empty, so
	 * the next call tries again.
	 */
	private Kakao getKakao(Context aContext, String aClientId, String aClientSecret) {
		if (mKakao != null) {
			return mKakao;
		}
		
		try {
			Log.i(TAG, "clientId : " + aClientId);
			mKakao = new Kakao(aContext, aClientId, aClientSecret);
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return mKakao;
	}
	
	private void purchase(String itemInfo2) {
		try {
			ItemInfomation itemInfomation = new ItemInfomation();
			ItemInfomation.KakaoMarket kakaomarketInfo = itemInfomation.new KakaoMarket(itemInfo2);
			
			productId = kakaomarketInfo.getProductId();
			userNo = kakaomarketInfo.getUserNo();
			
			String itemKind = "";

			// The zone overrides the build flag. Any zone other than "none" gives "dev" only when
			// it equals "dev" ignoring case: "DEV" gives dev and "qa" gives real. With zone
			// "none", a debuggable build gives dev.
			if (false == IAP.getZone().equalsIgnoreCase("none")) {
				if (true == IAP.getZone().equalsIgnoreCase("dev")) {
					itemKind = "dev";
					
				} else {
					itemKind = "real";
				}
				
			} else {
				if (true == IAP.getDebuggable()) {
					itemKind = "dev";
					
				} else {
					itemKind = "real";
				}
			}

			// The application id serves as the client id, and the JSON's application key as the
			// client secret.
			Kakao kakao = getKakao(this, applicationId, kakaomarketInfo.getApplicationKey());
			
			if (kakao != null) {
				IAP.logIAP(TAG, "start payment : " + productId + "," + userNo + "," + itemKind);
				
				kakao.startPaymentActivity(
						this,
						applicationId,
						kakaomarketInfo.getApplicationKey(),
						kakaomarketInfo.getAccessToken(),
						kakaomarketInfo.getProductId(),
						Long.toString(transactionId),
						kakaomarketInfo.getUserNo(),
						itemKind);
			} else {
				// A null client means construction failed; this is reported as MARKET_ERROR.
				IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.MARKET_ERROR), null);
			}
			
		} catch (JSONException e) {
			// Malformed KakaoMarket JSON ends here; any other exception, including one from the
			// SDK call, is reported as MARKET_ERROR below.
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
			
		} catch (Exception e) {
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.MARKET_ERROR), null);
		}
	}
	
	private void saveTransaction(Purchase aPurchase) {
		DataManager.saveTransaction(getApplicationContext(), aPurchase);
	}
	
	/* (non-Javadoc)
	 * @see net.zalvovan.m.billing.raven.IIAP#consumeItems(android.content.Context, java.util.List, net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener)
	 */
	@Override
	public void consumeItems(Context aContext, List<Purchase> aPurchases, OnConsumeItemsListener aListener) {
		// Uses the same DataManager storage as the other stores; the returned Purchase is passed
		// on with RESPONSE_OK whatever it is.
		Purchase errorPurchase = DataManager.removeTransactions(aContext, aPurchases);
		
		IAPResult result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
		IAP.onConsumeItems(result, errorPurchase);
	}

	/* (non-Javadoc)
	 * @see net.zalvovan.m.billing.raven.IIAP#getRemainTransactions(android.content.Context, net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener)
	 */
	@Override
	public void getRemainTransactions(Context aContext, OnGetRemainTransactionsListener aListener) {
		List<Purchase> purchaseList = DataManager.loadTransactions(aContext);
		
		IAPResult result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
		IAP.onGetRemainTransactions(result, purchaseList);
	}

	/* (non-Javadoc)
	 * @see net.zalvovan.m.billing.raven.IIAP#getStoreType()
	 */
	@Override
	public StoreType getStoreType() {
		return StoreType.KakaoMarket;
	}

	/* (non-Javadoc)
	 * @see net.zalvovan.m.billing.raven.IIAP#initialize(android.content.Context, java.lang.String, net.zalvovan.m.billing.raven.listener.OnInitializeListener)
	 */
	@Override
	public void initialize(Context aContext, String aApplicationId, OnInitializeListener aListener) {
		IAPResult result = null;
		
		// Null or empty ids give PARAMETER_INVALIDATE and keep any earlier applicationId.
		if (aApplicationId == null) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
			
		} else if (aApplicationId.length() == 0) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
			
		} else {
			applicationId = aApplicationId;
			result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
		}
		
		aListener.onInitialize(result);
	}

	/* (non-Javadoc)
	 * @see net.zalvovan.m.billing.raven.IIAP#purchase(android.app.Activity, long, java.lang.String, net.zalvovan.m.billing.raven.listener.OnPurchaseListener)
	 */
	@Override
	public void purchase(Activity aActivity, long aTransactionId, String aItemId, OnPurchaseListener aListener) {
		// Only the JSON overload is supported here; this one always reports NO_SUPPORTED_API.
		IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.NO_SUPPORTED_API), null);
	}

	/* (non-Javadoc)
	 * @see net.zalvovan.m.billing.raven.IIAP#purchase(android.app.Activity, java.lang.String, long, net.zalvovan.m.billing.raven.listener.OnPurchaseListener)
	 */
	@Override
	public void purchase(Activity aActivity, String aItemInfo, long aTransactionId, OnPurchaseListener aListener) {
		// Nothing is validated here. transactionId and itemInfo are checked, and the JSON fully
		// parsed, only in the started Activity's onCreate.
		Intent intent = new Intent(aActivity, KakaoMarketIAP.class);
		
		// The JSON is parsed here only to fill a missing application id, which is then kept for
		// later calls.
		if (applicationId == null || applicationId.length() <= 0) {
			ItemInfomation itemInfomation = null;
			
			try {
				itemInfomation = new ItemInfomation(aItemInfo);
			} catch (JSONException e) {
				e.printStackTrace();
				IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
				return;
			}
			
			applicationId = itemInfomation.getApplicationId();
		}
		
		intent.putExtra("appid", applicationId);
		intent.putExtra("transactionId", aTransactionId);
		intent.putExtra("itemInfo", aItemInfo);
		aActivity.startActivity(intent);
	}
	
	/*
	 * Life Cycle
	 */
	@Override
	public void onCreate(Bundle aBundle) {
		IAP.logIAP(TAG, "KakaoMarketIAP onCreate");
		super.onCreate(aBundle);
		
		// The started instance takes its input only from intent extras. With missing or invalid
		// extras it reports PARAMETER_INVALIDATE and skips the payment.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (true == checkingIntentData(bundle)) {
				purchase(itemInfo);
				
			} else {
				IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
			}
		} else {
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
		}
	}

	/**
	 * order_token from the result intent fills both of the last two PurchaseImpl slots. The
	 * caller's transaction id as text becomes the market transaction id, so 42 becomes "42". The
	 * purchase is saved before IAP.onPurchase runs, and onBackPressed closes the Activity after
	 * either outcome.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		IAP.logIAP(TAG, "onActivityResult(" + requestCode + "," + resultCode + ")");
		
		if(requestCode == PAYMENT_REQUEST_CODE) {
			if(resultCode == PAYMENT_RESULT_CODE_SUCC) {
				String orderToken = data.getStringExtra("order_token");
				
				Purchase purchase = new PurchaseImpl(getStoreType().getType(),
						applicationId,
						transactionId,
						productId,
						Long.toString(transactionId),
						itemInfo,
						orderToken,
						orderToken);
				
				saveTransaction(purchase);
				IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), purchase);
				
			} else {
				IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PURCHASE_CANCELD), null);
			}
			onBackPressed();
		}
	}
}
