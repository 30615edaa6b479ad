/*
 * Sells one product through the Amazon Appstore, using an Activity that is both the IIAP adapter
 * and the PurchasingListener. The purchase overloads validate their input and start this Activity
 * with the application id, transaction id and product id as extras. onCreate registers the
 * listener and requests user data, onUserDataResponse then issues PurchasingService.purchase, and
 * onPurchaseResponse maps the status, saves a successful receipt and reports it before closing.
 * consumeItems looks up each stored purchase, removes it and notifies Amazon that its receipt is
 * fulfilled. The static mContext is shared by all instances and chooses the context the
 * DataManager helpers use.
 */
package net.zalvovan.m.billing.raven.impl.us;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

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

/**
 * The Activity instance started by purchase is separate from the instance that got initialize, so
 * the intent extras carry its state.
 */
public class AmazonIAP extends Activity implements PurchasingListener, IIAP {
    private final static String TAG = "Amazon";

    /**
     * These three fields are filled from the intent extras in checkingIntentData and later go into
     * the saved purchase.
     */
    private String applicationId;
    private long transactionId;
    private String productId;
    
    /**
     * Filled by onUserDataResponse, refreshed from the purchase response when it has non-empty
     * values, and added to the receipt JSON.
     */
    private String userId;
	private String marketPlace;
	
	/**
	 * Static, so onCreate (this Activity) or consumeItems (the caller's context) overwrite it for
	 * every instance. The helpers use the last value set and fall back to the application context
	 * only while it is null.
	 */
	private static Context mContext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        IAP.logIAP(TAG, "AmazonIAP onCreate");
		super.onCreate(savedInstanceState);
		
		mContext = this;
		
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
	
		if (extras != null) {
			boolean result = checkingIntentData(extras);
			if (true == result) {
				// The listener is registered before purchase(), so the user data and purchase
				// responses arrive at this Activity.
				PurchasingService.registerListener(this.getApplicationContext(), this);
				purchase();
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
    protected void onResume() {
        super.onResume();
    }

	
    /**
     * Checks run in order and the first failure is logged. getLong gives 0 for a missing key, so 0
     * counts as no transaction.
     */
    private boolean checkingIntentData(final Bundle extras) {
        applicationId = extras.getString("appid");
        transactionId = extras.getLong("transactionId");
        productId = extras.getString("pid");

        if (applicationId == null || 0 == applicationId.length()) {
            IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");
            return false;
        } else if (0 == transactionId) {
            IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
            return false;
        } else if (productId == null || productId.length() == 0) {
            IAP.logIAP(TAG, "Product ID is empty. Close this Activity.");
            return false;
        } else {
            return true;
        }
    }
    
	@Override
	public void purchase(final Activity activity,
			final long transactionId, 
	        final String pid, 
	        final OnPurchaseListener purchaseListener) {
		// The application id must already come from initialize, because this overload has no item
		// info to fall back on.
		IAPResult result = null;

		
		// This check is separate from the chain below, so result may be replaced. Every case sets
		// the same code, and any non-null result blocks the launch.
		if (0 == transactionId) {
            result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        }
        
        if (applicationId == null || applicationId.length() <= 0) {
            result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        } else if (pid == null || pid.length() == 0) {
            result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        }
        
		if (result != null) {
			IAP.onPurchase(result, null);
		} else {
			Intent intent = new Intent(activity, AmazonIAP.class);
			intent.putExtra("appid", applicationId);
			intent.putExtra("transactionId", transactionId);
			intent.putExtra("pid", pid);
			activity.startActivity(intent);
		}
	}

	@Override
	public void purchase(final Activity activity,
			final String itemInfo,
			final long transactionId,
			final OnPurchaseListener purchaseListener) {
	    String pid;
        ItemInfomation ii;
        
        try {
            // A malformed item info is reported as PARAMETER_INVALIDATE before any field is used.
            ii = new ItemInfomation(itemInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
            return;
        }
        
        // An id given to initialize takes precedence over the one inside the item info.
        if (applicationId == null || applicationId.length() <= 0) {
            applicationId = ii.getApplicationId();
        }

        pid = ii.getProductId();
        
        IAPResult result = null;
        
        // Each check is independent and any failure leaves result non-null. For example,
        // transaction id 0 with a valid id and pid still blocks the launch.
        if (0 == transactionId) {
            result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        }
        
        if (applicationId == null || applicationId.length() <= 0) {
            result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        }

        if (pid == null || pid.length() == 0) {
            result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
        }
      
        
        if (result != null) {
            IAP.onPurchase(result, null);
        } else {
            // The extras match the other overload, so both reach onCreate the same way.
            Intent intent = new Intent(activity, AmazonIAP.class);
            intent.putExtra("appid", applicationId);
            intent.putExtra("transactionId", transactionId);
            intent.putExtra("pid", pid);
            activity.startActivity(intent);
        }
	}

	@Override
	public StoreType getStoreType() {
		return StoreType.Amazon;
	}

	@Override
	public void initialize(final Context context,
			final String applicationId,
			final OnInitializeListener initListener) {
		IAPResult result = null;
		
		if (applicationId == null) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		} else if (applicationId.length() == 0) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		} else {
			this.applicationId = applicationId;
			result = new IAPResult(IAPResponse.RESPONSE_OK);
		}
		
		// The listener always gets a result, OK only for a non-empty id.
		initListener.onInitialize(result);
	}

	@Override
	public void consumeItems(final Context context,
			final List<Purchase> purchases,
			final OnConsumeItemsListener consumeItesmListener) {
	    try {
	        // The caller's context is stored so the helper lookups below use it.
	        mContext = context;
	    
            Purchase purchase = null;
            
            if (purchases != null && purchases.size() > 0) {
                // For each purchase, the stored record is found first. If one is missing,
                // EXCEPTION_OCCURE is reported with the whole list and the loop stops, but any
                // earlier purchases have already been removed and fulfilled.
                for (Purchase p : purchases) {
                    Purchase temp = findTransaction(p.getTransactionId());
                    
                    if (temp == null) {
                        IAP.onConsumeItems(new IAPResult(IAPResponse.EXCEPTION_OCCURE), purchases);
                        return;
                    }

                    // The receipt id is read from the stored record before it is removed, because
                    // the fulfillment notice needs it.
                    String receiptId = temp.getReceipt();
                    
                    purchase = removeTransaction(p);
                    PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
                }
                
                // purchase holds only the record removed in the last iteration, so for three
                // inputs only the third is reported.
                IAP.onConsumeItems(new IAPResult(IAPResponse.RESPONSE_OK), purchase);
            } else {
                // A null or empty list gives NO_DATA without touching storage.
                IAP.onConsumeItems(new IAPResult(IAPResponse.NO_DATA), purchases);
            }
        } catch (Exception e) {
            e.printStackTrace();
            IAP.onConsumeItems(new IAPResult(IAPResponse.EXCEPTION_OCCURE), purchases);
        }
	}

	@Override
	public void getRemainTransactions(final Context context,
			final OnGetRemainTransactionsListener transactionsListener) {
	    try {
            // Registers this object as listener with the caller's context, then returns stored
            // unconsumed purchases from DataManager instead of asking Amazon.
            PurchasingService.registerListener(context, this);
            IAP.onGetRemainTransactions(new IAPResult(IAPResponse.RESPONSE_OK), DataManager.loadTransactions(context));
        } catch (Exception e) {
            IAP.onGetRemainTransactions(new IAPResult(IAPResponse.EXCEPTION_OCCURE), null);
        }
	}

    // the purchase itself starts in onUserDataResponse once the account data is known
    private void purchase() {
        try {
            PurchasingService.getUserData();
        } catch (Exception e) {
            // A failure to request user data ends the flow here, because onUserDataResponse will
            // not start the purchase.
            IAP.onPurchase(new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "purchase call fail"), null);
            AmazonIAP.this.onBackPressed();
        }
    }   
    
    /**
     * The context is chosen the same way in all three helpers. A NullPointerException from
     * DataManager is printed and swallowed, so the caller learns nothing of the failure.
     */
    private void saveTransaction(final Purchase purchase) {
        Context context;
        
        if (mContext != null) {
            context = mContext;
        } else {
            context = this.getApplicationContext();
        }
        
        try {
            DataManager.saveTransaction(context, purchase);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null if DataManager throws a NullPointerException.
     */
    private Purchase removeTransaction(final Purchase purchase) {
        Context context;
        Purchase p = null;
        
        if (mContext != null) {
            context = mContext;
        } else {
            context = this.getApplicationContext();
        }
        
        try {
            p = DataManager.removeTransaction(context, purchase);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        
        return p;
    }  
    
    /**
     * Returns null when nothing matches or DataManager throws a NullPointerException, and
     * consumeItems treats both as a failure.
     */
    private Purchase findTransaction(final long transactionId) {
        Context context;
        Purchase purchase = null;
        
        if (mContext != null) {
            context = mContext;
        } else {
            context = this.getApplicationContext();
        }
        
        try {
            purchase = DataManager.findTransaction(context, transactionId);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        
        return purchase;
    }
	
    /**
     * Builds the stored purchase from the receipt JSON plus userId and marketPlace. The
     * transaction id as a string fills the payment id slot and the receipt id goes last. After any
     * exception the purchase may be null.
     */
    private Purchase getPurchaseData(final PurchaseResponse purchaseResponse) {
        Receipt receipt = null;
        JSONObject json;
        Purchase purchase = null;
        
        if (!TextUtils.isEmpty(purchaseResponse.getUserData().getUserId())) {
            userId = purchaseResponse.getUserData().getUserId();
        }
        
        if (!TextUtils.isEmpty(purchaseResponse.getUserData().getMarketplace())) {
            marketPlace = purchaseResponse.getUserData().getMarketplace();
        }
        
        receipt = purchaseResponse.getReceipt();
        json = receipt.toJSON();
        IAP.logIAP(TAG, "onPurchaseResponse: receipt json:" + String.valueOf(receipt.toJSON()));

        try {
            json.put("userId", userId);
            json.put("marketPlace", marketPlace);

            purchase = new PurchaseImpl(getStoreType().getType(),
                    applicationId,
                    transactionId,
                    productId,
                    Long.toString(transactionId),
                    json.toString(),
                    receipt.getReceiptId());
            // The purchase is saved before being reported, so getRemainTransactions lists it until
            // consumeItems removes it.
            saveTransaction(purchase); 
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return purchase;
    }
    
	@Override
	public void onUserDataResponse(UserDataResponse response) {
		IAP.logIAP(TAG, "onGetUserDataResponse: requestId (" +
                response.getRequestId()
                + ") userIdRequestStatus: "
                + response.getRequestStatus()
                + ")");
        
        final UserDataResponse.RequestStatus status = response.getRequestStatus();
        
        switch (status) {
        case SUCCESSFUL:
            IAP.logIAP(TAG, "onUserDataResponse: userid ("
                    + response.getUserData().getUserId() + "), marketplace ("
                    + response.getUserData().getMarketplace() + ") ");
            
            userId = response.getUserData().getUserId();
            marketPlace = response.getUserData().getMarketplace();
            
            // Both values are required before buying. If either is empty, INITIALIZE_FAIL is
            // reported and the Activity closes.
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(marketPlace)) {
                IAP.onPurchase(new IAPResult(IAPResponse.INITIALIZE_FAIL.getResponse(),
                        "invalid account data(userId, marketplace)"), null);
                AmazonIAP.this.onBackPressed();
            } else {
                // Only the request id is logged here. The outcome comes back in
                // onPurchaseResponse.
                IAP.logIAP(TAG, "purchase: requestId (" + PurchasingService.purchase(productId) + ")");
            }
            break;

        case FAILED:
        case NOT_SUPPORTED:
            IAP.logIAP(TAG, "onUserDataResponse failed, status code is " + status);
            IAP.onPurchase(new IAPResult(IAPResponse.INITIALIZE_FAIL.getResponse(),
                    "get account data fail(userId, marketplace)"), null);
            AmazonIAP.this.onBackPressed();
            break;

        // Other statuses report nothing and leave the Activity open.
        default:
            break;
        }
    }
	/**
	 * This class makes no product data request, so this callback is left empty.
	 */
	@Override
	public void onProductDataResponse(ProductDataResponse response) {
		
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
        final String requestId = response.getRequestId().toString();
        final String userId = response.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = response.getRequestStatus();
        Purchase purchase = null;
        IAPResult result;
        
        IAP.logIAP(TAG, "onPurchaseResponse: requestId (" + requestId + ") userId (" + userId + ") purchaseRequestStatus (" + status+ ")");

        // Only SUCCESSFUL carries a purchase. ALREADY_PURCHASED reuses the NO_SUPPORTED_GOOGLEPLAY
        // code, INVALID_SKU maps to PARAMETER_INVALIDATE, FAILED and NOT_SUPPORTED map to
        // MARKET_ERROR, and anything else maps to EXCEPTION_OCCURE.
        switch (status) {
        case SUCCESSFUL:
            result = new IAPResult(IAPResponse.RESPONSE_OK);
            purchase = getPurchaseData(response);
            break;

        case ALREADY_PURCHASED:
            result = new IAPResult(IAPResponse.NO_SUPPORTED_GOOGLEPLAY.getResponse(), "already purchased");
            IAP.logIAP(TAG, "onPurchaseResponse: already purchased, should never get here for a consumable.");
            break;

        case INVALID_SKU:
            result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE.getResponse(), "invalid SKU");
            IAP.logIAP(TAG, "onPurchaseResponse: invalid SKU!");
            break;

        case FAILED:
        case NOT_SUPPORTED:
            result = new IAPResult(IAPResponse.MARKET_ERROR);
            IAP.logIAP(TAG, "onPurchaseResponse: user canceled or fail");
            break;

        default:
            result = new IAPResult(IAPResponse.EXCEPTION_OCCURE);
            IAP.logIAP(TAG, "onPurchaseResponse: exception");
            break;
        }

        IAP.onPurchase(result, purchase);
        
        // The Activity closes after every purchase response, after reporting once.
        AmazonIAP.this.onBackPressed();
	}

	/**
	 * This class makes no purchase updates request, so this callback is left empty.
	 */
	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {

	}
}
