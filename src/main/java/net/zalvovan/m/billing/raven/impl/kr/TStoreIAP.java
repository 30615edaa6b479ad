/*
 * Implements the IIAP billing interface for the TStore market, and the same class is also the
 * Activity that carries out one payment. initialize stores an application id. purchase checks its
 * inputs and starts a new instance of this activity, passing appid, transactionId and pid as
 * intent extras. That instance's onCreate checks the extras again, picks development or release
 * plugin mode, sends the payment request and reports through IAP.onPurchase. consumeItems drops
 * stored transactions, sends one item-use command for their product ids and reports through
 * IAP.onConsumeItems. Successful purchases are saved through DataManager, and
 * getRemainTransactions returns them.
 */
package net.zalvovan.m.billing.raven.impl.kr;

import static net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse.MARKET_ERROR;
import static net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse.NO_DATA;
import static net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse.PARAMETER_INVALIDATE;
import static net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse.RESPONSE_OK;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.impl.kr.tstore.CommandBuilder;
import net.zalvovan.m.billing.raven.impl.kr.tstore.ConverterFactory;
import net.zalvovan.m.billing.raven.impl.kr.tstore.ParamsBuilder;
import net.zalvovan.m.billing.raven.impl.kr.tstore.Response;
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

/** <span class="ENG">Store IAP implementation of a class declaration</span>
 *  <span class="KOR">스토어 IAP 구현을 위한 클래스 정의</span>
 */
public class TStoreIAP extends Activity implements IIAP {
	// TAG
	private static final String	TAG = "TStoreIAP";

	/**
	 * Set in consumeItems from DataManager.removeTransactions, and handed to every
	 * IAP.onConsumeItems report of that consume request, whether it succeeds or fails.
	 */
	private Purchase savedPurchase = null;

	/**
	 * Assigned in purchase() and consumeItems before any request is sent; requestPayment and
	 * requestCommandConsumeItems call it without a null check, so that order must hold.
	 */
	private IapPlugin				mPlugin;

	/**
	 * On the launched activity these three come from intent extras; on the instance used through
	 * IIAP, applicationId comes from initialize or from the JSON params of the second purchase
	 * overload.
	 */
	private String					applicationId;
	private String					productId;
	private long					transactionId;
	private CommandBuilder			commandBuilder = new CommandBuilder();

	/**
	 * Request id that the plugin returns for the payment call; only tested for emptiness.
	 */
	private String mRequestId;
	
	/**
	 * Fills the fields from the extras and stops at the first empty one. getLong gives 0 when the
	 * key is absent, so a missing transactionId fails the same way as an explicit 0.
	 */
	private boolean checkingIntentData(Bundle extras) {
		applicationId = extras.getString("appid");
		transactionId = extras.getLong("transactionId");
		productId = extras.getString("pid");
		
		if (applicationId == null || applicationId.length() == 0) {
			IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");
			return false;
		}
		else if (0 == transactionId) {
			IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
			return false;
		}
		else if (productId == null || productId.length() == 0) {
			IAP.logIAP(TAG, "Product Id is empty. Close this Activity.");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Splits on runs of commas, so "a,,b" gives ["a","b"]; an empty string leaves pids null, and
	 * null is what reaches itemUse.
	 */
	private String makeRequestCommandItemUse(String itemIds) {
		
		String pids[] = null;
		if (itemIds.length() > 0) {
			pids = Pattern.compile("[,]+").split(itemIds);
		}
		return commandBuilder.itemUse(applicationId, pids);
	}
	
	/**
	 * appid is trimmed and upper-cased with the default locale, product_id is only trimmed,
	 * product_name and bpinfo are sent empty, and tid is the transaction id as decimal text.
	 */
	private String makeRequestPayment() {
		ParamsBuilder builder = new ParamsBuilder();
		builder.put("appid", applicationId.trim().toUpperCase(Locale.getDefault()));
		builder.put("product_id", productId.toString().trim());
		builder.put("product_name", "");
		builder.put("tid", ""+transactionId);
		String bpInfo = "";
		builder.put("bpinfo", bpInfo);
		
		return builder.build();
	}
	
	/**
	 * A zone other than "none" (ignoring case) decides the mode: "dev" selects development and any
	 * other value selects release. With "none", the debuggable flag decides. The plugin is exited
	 * and the activity closed as soon as sendPaymentRequest returns, and the result comes later
	 * through the callback.
	 */
	private void purchase()
	{
		String str = "";

		if(!IAP.getZone().equalsIgnoreCase("none")) {
			if(IAP.getZone().equalsIgnoreCase("dev"))
				str = "development";
			else
				str = "release";
		} else {
			if(IAP.getDebuggable())
				str = "development";
			else
				str = "release";
		}
		
		mPlugin = IapPlugin.getPlugin(this, str);

		requestPayment();
		mPlugin.exit();

		onBackPressed();
	}

	// ////////////////////////////////////////////////////////////////////////
	// Android Activity
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// STEP 1.
		IAP.logIAP(TAG, "TStoreIAP onCreate");
  	    super.onCreate(savedInstanceState);
  	    
  	    // STEP 2.
		Intent intent = getIntent();

		// Missing extras and failed validation both report PARAMETER_INVALIDATE with no purchase
		// and close the activity, so no payment request is made.
		Bundle extras = intent.getExtras();
		if (extras != null) {
			if (true == checkingIntentData(extras)) {
				// 정상
				purchase();
			}
			else {
				IAP.onPurchase(new IAPResult(PARAMETER_INVALIDATE), null);
				onBackPressed();
			}
		}
		else {
			IAP.onPurchase(new IAPResult(PARAMETER_INVALIDATE), null);
			onBackPressed();
		}
  	}
		
	////////////////////////////////////////////////////////////////////////
	
	private boolean requestCommandConsumeItems(String command, final OnConsumeItemsListener listener) {
		boolean result = false;
		// Sends the item-use command. Returns true only when the plugin hands back a bundle with a
		// non-empty req.id. Every failure, synchronous or in the callback, is reported through
		// IAP.onConsumeItems together with savedPurchase.
		Bundle params = mPlugin.sendCommandRequest(command,
                    new IapPlugin.RequestCallback() {

                        @Override
                        public void onResponse(IapResponse response) {
                            // A null response or one with zero content length has nothing to
                            // parse, so it becomes MARKET_ERROR with a fixed message.
                            if (null == response || 0 == response.getContentLength()) {
                                // 응답데이터가 Invalid하거나 불분명할 때의 처리 프로세스
                                int responseCode = MARKET_ERROR.getResponse();
                                String errorMessage = "Unusual error";
                                IAPResult iapResult = new IAPResult(responseCode, errorMessage);
                                IAP.onConsumeItems(iapResult, savedPurchase);
                                return;
                            }
                            Response jsonResponse = ConverterFactory.getConverter().fromJson(
                                    response.getContentToString()
                            );
                            IAPResult iapResult = null;
                            // Only the code "0000" counts as success; any other code becomes
                            // MARKET_ERROR and keeps the market's message.
                            if (jsonResponse.result.code.equals("0000")) {
                                iapResult = new IAPResult(RESPONSE_OK.getResponse(), jsonResponse.result.message);
                            } else {
                                iapResult = new IAPResult(MARKET_ERROR.getResponse(), jsonResponse.result.message);
                            }

                            IAP.onConsumeItems(iapResult, savedPurchase);
                        }
                        @Override
                        public void onError(String requestId, String errorCode, String errorMessage) {
                            int responseCode = MARKET_ERROR.getResponse();
                            // Builds the message as "requestId : errorCode : errorMessage", for
                            // example "r1 : E01 : timeout".
                            StringBuffer sBuffer = new StringBuffer();
                            sBuffer.append(requestId);
                            sBuffer.append(" : ");
                            sBuffer.append(errorCode);
                            sBuffer.append(" : ");
                            sBuffer.append(errorMessage);
                            IAPResult iapResult = new IAPResult(responseCode, sBuffer.toString());
                            IAP.onConsumeItems(iapResult, savedPurchase);
                        }

                    });

            // A null bundle means the command was not accepted, so no callback is expected and the
            // failure is reported here.
            if (null == params) {
                int responseCode = MARKET_ERROR.getResponse();
                IAPResult iapResult = new IAPResult(responseCode, "request failure");
                IAP.onConsumeItems(iapResult, savedPurchase);
            } else {
                String requestId = params.getString("req.id");
                if (null == requestId || 0 == requestId.length())
                {
                    int responseCode = MARKET_ERROR.getResponse();
                    IAPResult iapResult = new IAPResult(responseCode, "request failure");
                    IAP.onConsumeItems(iapResult, savedPurchase);
                }
                else
                {
                    result = true;
                }
            }

		return result;
	}
	
	////////////////////////////////////////////////////////////////////////
	
	private boolean requestPayment() {
		boolean result = false;
		String request = makeRequestPayment();
		// Returns true once the request is accepted; the final result comes only through
		// onResponse or onError.
		Bundle params = mPlugin.sendPaymentRequest(request, new IapPlugin.RequestCallback() {

            @Override
            public void onResponse(IapResponse response) {
            	IAPResult iapResult =null;
            
                // A length of zero or less, or a null response, is treated as an unusable payment
                // result.
                if ( response == null || response.getContentLength() <= 0 ){
                    // 결제 결과가 Invalid 하거나 불분명할 때의 처리 프로세스
                	
                	int responseCode = MARKET_ERROR.getResponse();
                	String errorMessage = "Unusual error";
                	iapResult = new IAPResult(responseCode, errorMessage);
                	IAP.onPurchase(iapResult, null);
                	return;                	
                }
              
              Response sdkRes = ConverterFactory.getConverter().fromJson(response.getContentToString());
              // The converter can return null for content it cannot parse; that case is reported
              // before result is dereferenced.
              if ( sdkRes == null ){
          		int responseCode = MARKET_ERROR.getResponse();
        		iapResult = new IAPResult(responseCode, "onResponse() invalid response data");
        		IAP.onPurchase(iapResult, null);
        		return;
              	
              }
              // On success the market's txid becomes the purchase's tid string, and the product
              // object is kept as its toString form next to the receipt.
              if(sdkRes.result.code.equals("0000")) { // result.code 0000 is ok, others are error
              	iapResult = new IAPResult(RESPONSE_OK);

		            String tid = String.valueOf(sdkRes.result.txid);
		            PurchaseImpl purchase = new PurchaseImpl(TStoreIAP.this.getStoreType().getType(), applicationId, transactionId, productId, tid, sdkRes.result.product.toString(), sdkRes.result.receipt);
		            
		            // The transaction is saved before IAP.onPurchase runs, so
		            // getRemainTransactions already returns it by the time the caller is notified.
		            saveTransaction( purchase );

                	IAP.onPurchase(iapResult, purchase);
              }
              else
              {
            	  // error
            	  int responseCode = MARKET_ERROR.getResponse();
              iapResult = new IAPResult(responseCode, sdkRes.result.message);
              IAP.onPurchase(iapResult, null);
              return;                	
				}
            }

            @Override
            public void onError(String requestId, String errorCode, String errorMessage) {
            	int responseCode = MARKET_ERROR.getResponse();

            	StringBuffer sBuffer = new StringBuffer();
            	sBuffer.append(requestId);
            	sBuffer.append(" : ");
            	sBuffer.append(errorCode);
            	sBuffer.append(" : ");
            	sBuffer.append(errorMessage);
            	
            	IAPResult iapResult = new IAPResult(responseCode, sBuffer.toString());
	            IAP.onPurchase(iapResult, null);
            }

        });

		if ( null == params ){
        	int responseCode = MARKET_ERROR.getResponse();
        	IAPResult iapResult = new IAPResult(responseCode, "request failure");
	        IAP.onPurchase(iapResult, null);
        }
        else{
		//구매 요청이 되었음
		//처리 결과는 requestCallback을 통해 받게됨      
			mRequestId = params.getString("req.id");
	    	// A bundle without a usable req.id is handled like a refused request; result stays
	    	// false.
	    	if(null == mRequestId || 0 == mRequestId.length())
	    	{
	    		// 오류
	    		int responseCode = MARKET_ERROR.getResponse();
	    		IAPResult iapResult = new IAPResult(responseCode, "request failure");
	    		IAP.onPurchase(iapResult, null);
	    	}
	    	else
	    	{
	    		result = true;
	    	}
        }
	
	return result;
	}
	
	////////////////////////////////////////////////////////////////////////
	
	private void saveTransaction(Purchase purchase) {
		// Uses the application context, so the saved data does not depend on the lifetime of this
		// short-lived activity.
		DataManager.saveTransaction(this.getApplicationContext(), purchase);
	}
	
	////////////////////////////////////////////////////////////////////////
	// IIAP methods
	@Override
	public StoreType getStoreType() {
		return StoreType.TStore;
	}

	@Override
	public void initialize(Context context, String applicationId, OnInitializeListener listener) {
		IAPResult result = null;

		// Null and empty ids both give PARAMETER_INVALIDATE and leave the stored id unchanged; the
		// listener is called in every case.
		if( applicationId == null ) {
			result = new IAPResult(PARAMETER_INVALIDATE);
		} else if( applicationId.length() == 0 ) {
			result = new IAPResult(PARAMETER_INVALIDATE);
		} else {
			this.applicationId = applicationId;
			result = new IAPResult(RESPONSE_OK);
		}

		listener.onInitialize(result);
	}

	@Override
	public void purchase(Activity activity, long transactionId, String productId, OnPurchaseListener listener) {
		IAPResult error = null;
		
		// Either failed check sets the same error. Errors go to IAP.onPurchase, not to the
		// listener passed in.
		if (0 == transactionId) {
      		error = new IAPResult(PARAMETER_INVALIDATE);
		}
		if (productId == null || productId.length() == 0) {
      		error = new IAPResult(PARAMETER_INVALIDATE);
		}
		if( error != null ) {
			IAP.onPurchase(error, null);
			return;
		}
		
		// The started activity is a separate instance, so its only link to this object's state is
		// the extras. If no application id was ever stored, appid is null and onCreate rejects it.
		Intent intent = new Intent( activity, TStoreIAP.class );
		intent.putExtra("appid", this.applicationId);
		intent.putExtra("transactionId", transactionId);
		intent.putExtra("pid", productId);
		activity.startActivity(intent);
	}

	@Override
	public void purchase(Activity activity, String params, long transactionId, OnPurchaseListener listener) {
		ItemInfomation info = null;

		try{
			// params must be JSON that ItemInfomation can parse; a parse error ends the call with
			// PARAMETER_INVALIDATE.
			info = new ItemInfomation(params);
		}catch( JSONException e ){
			e.printStackTrace();
			IAP.onPurchase(new IAPResult(PARAMETER_INVALIDATE), null);
			return;
		}

		// An application id already stored takes precedence; the one in params is used only when
		// none is set.
		if( this.applicationId == null || this.applicationId.length() <= 0 ) {
			this.applicationId = info.getApplicationId();
		}

		IAPResult error = null;
		
		String productId = info.getProductId();
		
		if (0 == transactionId) {
      		error = new IAPResult(PARAMETER_INVALIDATE);
		}
		if (productId == null || productId.length() == 0) {
      		error = new IAPResult(PARAMETER_INVALIDATE);
		}
		if( error != null ) {
			IAP.onPurchase(error, null);
			return;
		}

		Intent intent = new Intent( activity, TStoreIAP.class );
		intent.putExtra("appid", this.applicationId);
		intent.putExtra("transactionId", transactionId);
		intent.putExtra("pid", productId);
		activity.startActivity(intent);
	}

	@Override
	public void consumeItems(Context context, List<Purchase> purchases, OnConsumeItemsListener listener) {
		// A null or empty list reports NO_DATA and passes the same list back.
		if (purchases == null || purchases.size() <= 0) {
			IAP.onConsumeItems( new IAPResult(NO_DATA), purchases );
			return;
		}

		// The transactions are removed from local storage before the command is sent, so they are
		// gone even if the market later reports an error.
		savedPurchase = DataManager.removeTransactions(context, purchases);

		{
			String str = "";

			// Same mode selection as purchase(), but the plugin is created with the caller's
			// context.
			if(!IAP.getZone().equalsIgnoreCase("none")) {
				if(IAP.getZone().equalsIgnoreCase("dev"))
					str = "development";
				else
					str = "release";
			} else {
				if(IAP.getDebuggable())
					str = "development";
				else
					str = "release";
			}

			mPlugin = IapPlugin.getPlugin(context, str);
		}

        StringBuffer sBuffer = new StringBuffer();
        // Joins product ids with single commas; ids "a", "b", "c" become "a,b,c", which
        // makeRequestCommandItemUse splits again.
        for(int i = 0; i < purchases.size(); i++){
                String param = purchases.get(i).getProductId();
                if (0 == i)
                {
                        sBuffer.append(param);
                }
                else
                {
                        sBuffer.append(",");
                        sBuffer.append(param);
                }
        }

        String params = makeRequestCommandItemUse(sBuffer.toString());
        requestCommandConsumeItems(params, listener);
		// Like the payment path, the plugin is exited right after the request call returns, and
		// results arrive through the callbacks.
		mPlugin.exit();
	}

	@Override
	public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
		// Returns whatever DataManager has stored, always with RESPONSE_OK, even when nothing is
		// stored.
		List<Purchase> purchases = DataManager.loadTransactions(context);

		IAP.onGetRemainTransactions(new IAPResult(RESPONSE_OK), purchases);
	}
}
