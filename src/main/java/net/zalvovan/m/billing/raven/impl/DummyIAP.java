/*
 * Simulates a store purchase without contacting any market; the class is both the IIAP entry point
 * and the Activity that completes the purchase. initialize stores the application id. A purchase
 * call validates its arguments and starts a new DummyIAP Activity with appid, transactionId and
 * pid extras. That Activity's onCreate checks the extras again, builds an approved purchase, saves
 * it through DataManager and reports it via IAP.onPurchase. The instance that got initialize and
 * the started Activity are separate objects, so only the intent extras carry state between them.
 */
package net.zalvovan.m.billing.raven.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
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

public class DummyIAP extends Activity implements IIAP {
	private static final String TAG = "DummyIAP";
	
	/**
	 * Set by initialize on the IIAP instance, or by checkingIntentData from intent extras on the
	 * started Activity; purchase() reads all three.
	 */
	private String applicationId;
	private long transactionId;
	private String itemId;
	
	/**
	 * Copies the extras into the fields before validating, so they are set even when it returns
	 * false. Bundle.getLong yields 0 for a missing key, so an absent transactionId fails like an
	 * explicit 0. Only the first failure is logged: an empty appid together with a missing pid
	 * logs only the application id message.
	 */
	private boolean checkingIntentData(Bundle aBundle) {
		boolean result = false;
		
		applicationId = aBundle.getString("appid");
		transactionId = aBundle.getLong("transactionId");
		itemId = aBundle.getString("pid");
		
		if (applicationId == null || applicationId.length() == 0) {
			IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");
			
		}else if (0 == transactionId) {
			IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
			
		}else if (itemId == null || itemId.length() == 0) {
			IAP.logIAP(TAG, "Product Id is empty. Close this Activity.");
			
		} else {
			result = true;
		}
		
		return result;
	}

	private void purchase() {
		Purchase purchase = null;
		IAPResult result = null;
		
		// No market issues an id here, so the caller's own id is reused as text: 12345 becomes
		// "12345".
		String transactionIdOnMarket = String.valueOf(transactionId);
		result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
		// The empty string and the fixed constant fill the two slots that NMPayIAP fills with
		// purchase JSON and the market signature.
		purchase = new PurchaseImpl(getStoreType().getType(), applicationId, transactionId, itemId, transactionIdOnMarket, "", "eyJzaWduYXR1cmUiID0gIkFnaU51T0w3aGxCRHBDRGxTSEZJMzFWZTBwbmtpZEJaMkJOUVVRS1ZNTVBWcEEvWHJPZWdydkRnU0c0Ri9KWmNZcXhtczR6TjZOQkVla0c2dUpia2h4ODA1aWpnQkxiKy9aby85aUFrMHdzSlVJcHBjemZSZ3hvOUFvTDN2NjVRVFRjK3B3YzJERVN4RUNDeTVWejlDVEJJd0FEcm5sVUtjNW03Y0tkWGNGdDFBQUFEVnpDQ0ExTXdnZ0k3b0FNQ0FRSUNDR1VVa1UzWldBUzFNQTBHQ1NxR1NJYjNEUUVCQlFVQU1IOHhDekFKQmdOVkJBWVRBbFZUTVJNd0VRWURWUVFLREFwQmNIQnNaU0JKYm1NdU1TWXdKQVlEVlFRTERCMUJjSEJzWlNCRFpYSjBhV1pwWTJGMGFXOXVJRUYxZEdodmNtbDBlVEV6TURFR0ExVUVBd3dxUVhCd2JHVWdhVlIxYm1WeklGTjBiM0psSUVObGNuUnBabWxqWVhScGIyNGdRWFYwYUc5eWFYUjVNQjRYRFRBNU1EWXhOVEl5TURVMU5sb1hEVEUwTURZeE5ESXlNRFUxTmxvd1pERWpNQ0VHQTFVRUF3d2FVSFZ5WTJoaGMyVlNaV05sYVhC");
		// Saved before notifying, so the stored record already exists when the IAP.onPurchase
		// callback runs.
		saveTransaction(purchase);
		IAP.onPurchase(result, purchase);
		finish();
	}
	
	private void saveTransaction(Purchase aPurchase) {
		DataManager.saveTransaction(getApplicationContext(), aPurchase);
	}

	/* (non-Javadoc)
	 * @see net.zalvovan.m.billing.raven.IIAP#consumeItems(android.content.Context, java.util.List, net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener)
	 */
	@Override
	public void consumeItems(Context aContext, List<Purchase> aPurchases, OnConsumeItemsListener aListener) {
		// The Purchase returned by removeTransactions is passed on unchanged, and the result is
		// RESPONSE_OK whatever it returns.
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
		return StoreType.Dummy;
	}

	/* (non-Javadoc)
	 * @see net.zalvovan.m.billing.raven.IIAP#initialize(android.content.Context, java.lang.String, net.zalvovan.m.billing.raven.listener.OnInitializeListener)
	 */
	@Override
	public void initialize(final Context aContext, final String aApplicationId, final OnInitializeListener aListener) {
		IAPResult result = null;
		
		// Null and empty ids both give PARAMETER_INVALIDATE and leave any earlier applicationId in
		// place.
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
	public void purchase(final Activity aActivity, final long aTransactionId, final String aItemId, final OnPurchaseListener aListener) {
		IAPResult result = null;
		
		// The checks do not stop at the first failure; result is overwritten, and any non-null
		// value means invalid. For example, id 0 with item "gem" gives PARAMETER_INVALIDATE.
		if (0 == aTransactionId) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		}
		
		if (aItemId == null) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
			
		} else if (aItemId.length() == 0) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		}

		if (result != null) {
			IAP.onPurchase(result, null);
			
		} else {
			// applicationId must come from an earlier successful initialize. If it is still null,
			// the new Activity's onCreate rejects the extras.
			Intent intent = new Intent(aActivity, DummyIAP.class);
			intent.putExtra("appid", applicationId);
			intent.putExtra("transactionId", aTransactionId);
			intent.putExtra("pid", aItemId);
			aActivity.startActivity(intent);
		}
	}

	/* (non-Javadoc)
	 * @see net.zalvovan.m.billing.raven.IIAP#purchase(android.app.Activity, java.lang.String, long, net.zalvovan.m.billing.raven.listener.OnPurchaseListener)
	 */
	@Override
	public void purchase(Activity aActivity, String aItemInfo, long aTransactionId, OnPurchaseListener aListener) {
		IAPResult result = null;
		ItemInfomation itemInfomation = null;
		
		try {
			// A JSON parse failure is reported at once, and nothing is started.
			itemInfomation = new ItemInfomation(aItemInfo);
		} catch (JSONException e) {
			e.printStackTrace();
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
			return;
		}
		
		// An id from initialize wins; the JSON's id is used only when none is set, and it is then
		// kept for later calls.
		if (applicationId == null || applicationId.length() <= 0) {
			applicationId = itemInfomation.getApplicationId();
		}
		
		String productId = itemInfomation.getProductId();
		
		if (0 == aTransactionId) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		}
		
		if (productId == null) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
			
		} else if (productId.length() == 0) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		}

		if (result != null) {
			IAP.onPurchase(result, null);
			
		} else {
			Intent intent = new Intent(aActivity, DummyIAP.class);
			intent.putExtra("appid", applicationId);
			intent.putExtra("transactionId", aTransactionId);
			intent.putExtra("pid", productId);
			aActivity.startActivity(intent);
		}
	}
	
	/*
	 * Life Cycle
	 */
	@Override
	public void onCreate(Bundle aBundle) {
		IAP.logIAP(TAG, "DummyIAP onCreate");
		super.onCreate(aBundle);
		
		// With no extras or invalid ones, it reports PARAMETER_INVALIDATE and closes itself
		// through onBackPressed.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (true == checkingIntentData(bundle)) {
				purchase();
				
			} else {
				IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
				onBackPressed();
			}
		} else {
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
			onBackPressed();
		}
	}
}
