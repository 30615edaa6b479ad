/*
 * Adapts the inherited NMIAPActivity payment flow to the IIAP interface; the class is both the
 * entry point and the Activity that runs the payment. purchase with item JSON starts a new
 * NMPayIAP carrying appid, transactionId and itemInfo. onCreate validates the extras, and
 * purchase(String) initializes the inherited layer, maps the NMPay section of the JSON onto a
 * ProtocolInformation and calls the inherited purchase. The NMPayPurchaseListener turns the result
 * into a PurchaseImpl, saves it on success, reports through IAP.onPurchase and finishes the
 * Activity.
 */
package net.zalvovan.m.billing.raven.impl.kr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.zalvovan.m.billing.neptune.impl.NMIAPActivity;
import net.zalvovan.m.billing.neptune.listener.OnNMIAPListener;
import net.zalvovan.m.billing.neptune.protocol.ProtocolInformation;
import net.zalvovan.m.billing.neptune.refer.NMIAPPurchase;
import net.zalvovan.m.billing.neptune.refer.NMIAPResult;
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

public class NMPayIAP extends NMIAPActivity implements IIAP {
	private static final String TAG = "NMPayIAP";
	
	private String applicationId;
	private long transactionId;
	private String itemInfo;
	
	/**
	 * Created fresh for each purchase(String) call. Its callback reads this Activity's
	 * applicationId and transactionId.
	 */
	private NMPayPurchaseListener mNMPayPurchaseListener;
	
	/**
	 * Unlike the other stores, transactionId is read but not checked here, so a missing extra,
	 * which reads as 0, still passes.
	 */
	private boolean checkingIntentData(Bundle aBundle) {
		boolean result = false;
		
		applicationId = aBundle.getString("appid");
		transactionId = aBundle.getLong("transactionId");
		itemInfo = aBundle.getString("itemInfo");
		
		if (applicationId == null || applicationId.length() == 0) {
			IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");
			
		}else if (itemInfo == null || itemInfo.length() == 0) {
			IAP.logIAP(TAG, "itemInfo is empty. Close this Activity.");

		} else {
			result = true;
		}
		
		return result;
	}
	
	private void purchase(String itemInfo2) {
		mNMPayPurchaseListener = new NMPayPurchaseListener();
		
		// Initialization takes the application id from the intent and the debuggable flag. On
		// failure it reports INITIALIZE_FAIL and closes the Activity before any JSON is parsed.
		if (!initializeIAP(applicationId, IAP.getDebuggable())) {
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL), null);
			onBackPressed();
			return;
		}

		try {
			ItemInfomation itemInfomation = new ItemInfomation();
			ItemInfomation.NMPay nmpayInfo = itemInfomation.new NMPay(itemInfo2);
			// Every field comes from the NMPay JSON except the transaction id, which comes from
			// the intent extra.
			ProtocolInformation protocolInformation = new ProtocolInformation();
			
			protocolInformation.setLocale(nmpayInfo.getLocale());
			protocolInformation.setProductId(nmpayInfo.getProductId());
			protocolInformation.setTransactionId(transactionId);
			protocolInformation.setAccountSeq(nmpayInfo.getAccountSeq());
			protocolInformation.setChannelSiteCd(nmpayInfo.getChannelSiteCode());
			protocolInformation.setChannelSiteId(nmpayInfo.getChannelSiteId());
			protocolInformation.setLandscape(nmpayInfo.isLandscape());
			protocolInformation.setFlashback(nmpayInfo.isFlashback());
			
			purchase(transactionId, protocolInformation, mNMPayPurchaseListener);
			
		} catch (JSONException e) {
			// A parse error reports PARAMETER_INVALIDATE and closes the Activity, so nothing
			// reaches the inherited purchase.
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
			onBackPressed();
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
		// The Purchase returned by removeTransactions is passed on unchanged with RESPONSE_OK.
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
		return StoreType.NMPay;
	}

	/* (non-Javadoc)
	 * @see net.zalvovan.m.billing.raven.IIAP#initialize(android.content.Context, java.lang.String, net.zalvovan.m.billing.raven.listener.OnInitializeListener)
	 */
	@Override
	public void initialize(Context aContext, String aApplicationId, OnInitializeListener aListener) {
		IAPResult result = null;
		
		if (aApplicationId == null) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
			
		} else if (aApplicationId.length() == 0) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
			
		} else {
			applicationId = aApplicationId;
			
			// applicationId is stored before this check, so it is kept whichever result follows. A
			// pending flashback transaction gives PAYMENT_CONTINUE instead of RESPONSE_OK.
			if (isFlashbackTransaction(aContext, aApplicationId)) {
				result = new IAPResult(IAPResult.IAPResponse.PAYMENT_CONTINUE);
				
			} else {
				result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
			}
		}
		
		aListener.onInitialize(result);
	}

	/* (non-Javadoc)
	 * @see net.zalvovan.m.billing.raven.IIAP#purchase(android.app.Activity, long, java.lang.String, net.zalvovan.m.billing.raven.listener.OnPurchaseListener)
	 */
	@Override
	public void purchase(Activity aActivity, long aTransactionId, String aItemId, OnPurchaseListener aListener) {
		// Only the JSON overload is supported; this one always reports NO_SUPPORTED_API.
		IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.NO_SUPPORTED_API), null);
	}

	/* (non-Javadoc)
	 * @see net.zalvovan.m.billing.raven.IIAP#purchase(android.app.Activity, java.lang.String, long, net.zalvovan.m.billing.raven.listener.OnPurchaseListener)
	 */
	@Override
	public void purchase(Activity aActivity, String aItemInfo, long aTransactionId, OnPurchaseListener aListener) {
		// The JSON is parsed here only when no application id is set. Otherwise it is passed
		// through as is and checked in the started Activity.
		Intent intent = new Intent(aActivity, NMPayIAP.class);
		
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
		IAP.logIAP(TAG, "NMPayIAP onCreate");
		super.onCreate(aBundle);
		
		Bundle bundle = getIntent().getExtras();
		// With missing or invalid extras it reports PARAMETER_INVALIDATE and never reaches
		// initializeIAP.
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
	 * Bridges NMIAP callbacks to IAP.onPurchase on the Activity instance that started the
	 * purchase, and finishes that Activity after reporting.
	 */
	private class NMPayPurchaseListener implements OnNMIAPListener {
		@Override
		public void onPurchase(NMIAPResult aResult, NMIAPPurchase aPurchase) {
			IAPResult result;
			Purchase nmpayPurchase = null;
			
			// Success is judged by comparing numeric response codes. Any other code becomes
			// MARKET_ERROR's code, paired with the market's message.
			if (aResult.getResponse() == NMIAPResult.NMIAPResponse.RESPONSE_OK.getResponse()) {
				String jsonData = "";
				result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
				
				// If serializing the purchase fails, jsonData stays empty and the purchase is
				// still built and saved.
				try {
					jsonData = NMIAPPurchase.getJSONObject(aPurchase).toString();
				} catch (JSONException e) {}
				
				nmpayPurchase = new PurchaseImpl(getStoreType().getType(),
						applicationId,
						transactionId,
						aPurchase.getProductId(),
						aPurchase.getTransactionIdOnMarket(),
						jsonData,
						aPurchase.getSignature());
				
				// Saved before IAP.onPurchase so the stored record exists when the callback runs.
				// On failure nmpayPurchase stays null and is reported as null.
				saveTransaction(nmpayPurchase);
				
			} else {
				result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), aResult.getMessage());
			}
			
			IAP.onPurchase(result, nmpayPurchase);
			finish();
		}
	}
}
