/*
 * Runs a wallet purchase as an Activity that also serves as the IIAP adapter for that store. The
 * public purchase with item info validates the application id, transaction id and item info, then
 * starts this Activity with them as intent extras. onCreate reads them back and the private
 * purchase parses the item info and calls walletPay. A success code triggers paymentQuery, which
 * accepts the payment only if its reference and amount match, saves it through DataManager and
 * reports it. Every outcome goes through IAP's static callbacks, and accessToken, itemId and
 * amount must be set by walletPay's caller before paymentQuery reads them.
 */
package net.zalvovan.m.billing.raven.impl.tw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;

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
 * The instance that receives initialize and the Activity instance that Android creates are
 * separate objects, so every value the payment needs is passed through the intent extras.
 */
public class MOLWalletIAP extends Activity implements IIAP {
	private final static String TAG = "MOLWalletIAP";

    /**
     * Set by initialize on the adapter instance, or from the "appid" extra on the Activity
     * instance.
     */
    private String applicationId;
    /**
     * Sent as the referenceId in both the pay and the query bundles and compared against the
     * query's reply.
     */
    private long transactionId;
    private String itemInfo;

    /**
     * These three fields are filled from the parsed item info before walletPay runs, and
     * paymentQuery compares the queried amount with amount.
     */
    private String accessToken;
    private String itemId;
    private int amount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        IAP.logIAP(TAG, "MOLWalletIAP onCreate");
		super.onCreate(savedInstanceState);		

		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
	
		// With no extras or failed validation, the caller gets PARAMETER_INVALIDATE and
		// onBackPressed closes the Activity without contacting the wallet.
		if (extras != null) {
			boolean result = checkingIntentData(extras);
			if (true == result) {
				purchase(itemInfo);
			} else {
				IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
				onBackPressed();
			}
		} else {
			IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
			onBackPressed();
		}
	}
	
    /**
     * Checks run in order and the first failure is logged. getLong returns 0 for a missing key, so
     * 0 is treated as no transaction.
     */
    private boolean checkingIntentData(final Bundle extras) {
        applicationId = extras.getString("appid");
        transactionId = extras.getLong("transactionId");
        itemInfo = extras.getString("itemInfo");

        if (applicationId == null || 0 == applicationId.length()) {
            IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");
            return false;
        } else if (0 == transactionId) {
            IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
            return false;
        } else if (itemInfo == null || itemInfo.length() == 0) {
            IAP.logIAP(TAG, "ProductInfo is empty. Close this Activity.");
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Copies every response entry into one JSON object. An entry whose put throws JSONException is
     * skipped, not reported.
     */
    private String makePurchaseData(final Bundle bundle) {
        JSONObject jsobPurchaseData = new JSONObject();
        
        for (String key : bundle.keySet()) {
            try {
                jsobPurchaseData.put(key, bundle.get(key));
            } catch (JSONException e) {
            }
        }
        
        IAP.logIAP(TAG, "pay json : " + jsobPurchaseData.toString());

        return jsobPurchaseData.toString();
    }
    
    /**
     * Confirms the payment after walletPay reports success, looking it up by the transaction id as
     * a decimal string, so 12345 becomes "12345".
     */
    private void paymentQuery() {
        MOLPayment molPayment = new MOLPayment(this, accessToken, applicationId);
        
        Bundle queryInfo = new Bundle();
        queryInfo.putString("referenceId", Long.toString(transactionId));

        try {
            molPayment.paymentQuery(this, queryInfo, new PaymentListener() {
                
                @Override
                public void onBack(int result, Bundle bundle) {
                    IAPResult iapResult = null;
                    Purchase purchase = null;

                    IAP.logIAP(TAG, "query response : " + bundle.toString());
                    
                    String resultStr = bundle.getString("result");
                    
                    // This is the same result code that the walletPay callback treats as success.
                    // Any other code becomes a MARKET_ERROR.
                    if (resultStr.equalsIgnoreCase("A10000")) {
                        String paymentId = bundle.getString("paymentId");
                        String referenceId = bundle.getString("referenceId");
                        int amount = bundle.getInt("amount");
                        
                        // the queried payment must match the transaction and amount that were requested
                        if (Long.parseLong(referenceId) == transactionId && MOLWalletIAP.this.amount == amount && paymentId != null && paymentId.length() > 0) {
                            iapResult = new IAPResult(IAPResponse.RESPONSE_OK);
                            // The whole query response becomes the purchase data and the receipt
                            // is empty. The purchase is saved before being reported, so
                            // getRemainTransactions returns it until consumeItems removes it.
                            purchase = new PurchaseImpl(getStoreType().getType(), applicationId, transactionId, itemId, paymentId, makePurchaseData(bundle), "");
                            saveTransaction(purchase); 
                        } else {
                            iapResult = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
                        }                        
                    } else {
                        // The message joins the code and resultInfo, so code "X" with info "fail"
                        // reads "X : fail".
                        iapResult = new IAPResult(IAPResponse.MARKET_ERROR.getResponse(), resultStr + " : " + bundle.getString("resultInfo"));
                    }
                    
                    IAP.onPurchase(iapResult, purchase);
                    
                    // Each callback path closes the Activity after reporting once.
                    MOLWalletIAP.this.finish();
                }
            }, false);
        } catch (Exception e) {
            IAP.onPurchase(new IAPResult(IAPResponse.EXCEPTION_OCCURE), null);
            MOLWalletIAP.this.finish();
        }
    }

	@Override
	public void purchase(final Activity activity,
			final long transactionId,
			final String pid,
			final OnPurchaseListener purchaseListener) {
		// The store needs the token, amount and currency from item info, so a product id alone is
		// answered with NO_SUPPORTED_API.
		IAP.onPurchase(new IAPResult(IAPResponse.NO_SUPPORTED_API), null);
	}

	@Override
	public void purchase(final Activity activity,
			final String itemInfo,
	        final long transactionId, 
	        final OnPurchaseListener purchaseListener) {
		// An application id from initialize is kept. Only when it is empty is it read from the
		// item info, and a parse failure ends the call with PARAMETER_INVALIDATE.
		try {
			if (applicationId == null || applicationId.length() <= 0) {
				applicationId = new ItemInfomation(itemInfo).getApplicationId();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
			return;
		}

		IAPResult result = null;

		// All three failures give the same PARAMETER_INVALIDATE, and any of them stops the
		// Activity from starting.
		if (0 == transactionId) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		} else if (applicationId == null || applicationId.length() == 0) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		} else if (itemInfo == null || itemInfo.length() == 0) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}

		if (result != null) {
			IAP.onPurchase(result, null);
		} else {
			// The extra keys must match those read in checkingIntentData.
			Intent intent = new Intent(activity, MOLWalletIAP.class);
			intent.putExtra("appid", applicationId);
			intent.putExtra("transactionId", transactionId);
			intent.putExtra("itemInfo", itemInfo);
			activity.startActivity(intent);
		}
	}

	@Override
	public StoreType getStoreType() {
		return StoreType.MOLWallet;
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

		
		// Zone "dev" turns test mode on. Zone "none" uses the debuggable flag instead, and any
		// other zone leaves test mode unchanged. This runs even when the id was rejected.
		if (!IAP.getZone().equalsIgnoreCase("none")) {
			if (IAP.getZone().equalsIgnoreCase("dev")) {
				MOLPayment.setTestMode(true);
			}
		} else {
			if (IAP.getDebuggable() == true) {
				MOLPayment.setTestMode(true);
			}
		}
		
		initListener.onInitialize(result);
	}

	@Override
	public void consumeItems(final Context context,
			final List<Purchase> purchases,
			final OnConsumeItemsListener consumeItesmListener) {
	    // Drops the given purchases from storage and reports RESPONSE_OK with whatever
	    // removeTransactions returns. No call to the wallet is needed.
	    Purchase purchase = DataManager.removeTransactions(context, purchases);
	    IAP.onConsumeItems(new IAPResult(IAPResponse.RESPONSE_OK), purchase);
	}

	@Override
	public void getRemainTransactions(final Context context,
			final OnGetRemainTransactionsListener transactionsListener) {
	    // Returns the purchases saved by paymentQuery that have not been consumed.
	    IAP.onGetRemainTransactions(new IAPResult(IAPResponse.RESPONSE_OK), DataManager.loadTransactions(context));
	}
	
    /**
     * Parses the item info as the MOLWallet form. A parse failure is reported as EXCEPTION_OCCURE
     * and closes the Activity.
     */
    private void purchase(final String itemInfo) {
        ItemInfomation.MOLWallet molWallet = null;
        
        try {
            molWallet = (new ItemInfomation()).new MOLWallet(itemInfo);
        } catch (JSONException e) {
            IAP.onPurchase(new IAPResult(IAPResponse.EXCEPTION_OCCURE), null);
            MOLWalletIAP.this.finish();
            return;
        }
        
        this.accessToken = molWallet.getAccessToken();
        this.itemId = molWallet.getProductId();
        this.amount = Integer.parseInt(molWallet.getAmount());

        MOLPayment molPayment = new MOLPayment(this, this.accessToken, this.applicationId);
        Bundle bundle = new Bundle();
        // The pay request carries the transaction id as referenceId, the product id as description
        // and the user number as customerId.
        bundle.putString("referenceId", Long.toString(this.transactionId));
        bundle.putInt("amount", this.amount);
        bundle.putString("currencyCode", molWallet.getCurrencyCode());
        bundle.putString("description", this.itemId);
        bundle.putString("customerId", molWallet.getUserNo());
        
        try {
            molPayment.walletPay(this, bundle, new PaymentListener() {
                @Override
                public void onBack(int result, Bundle bundle) {
                    IAP.logIAP(TAG, "pay response : " + bundle.toString());

                    String resultStr = bundle.getString("result");
                    
                    // A successful pay is not reported directly. paymentQuery must first confirm
                    // it.
                    if (resultStr.equalsIgnoreCase("A10000")) {
                        paymentQuery();
                    } else {
                        IAP.onPurchase(new IAPResult(IAPResponse.MARKET_ERROR.getResponse(), resultStr + " : " + bundle.getString("resultInfo")), null);
                        MOLWalletIAP.this.finish();
                    }
                }
            });
        } catch (Exception e) {
            IAP.onPurchase(new IAPResult(IAPResponse.EXCEPTION_OCCURE), null);
            MOLWalletIAP.this.finish();
        }
    }
    
    private void saveTransaction(final Purchase purchase) {
        // The application context is used here, so the save does not depend on the Activity.
        DataManager.saveTransaction(this.getApplicationContext(), purchase);
    }
}
