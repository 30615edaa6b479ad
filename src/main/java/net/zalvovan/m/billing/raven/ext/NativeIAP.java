/*
 * Bridges Unity to the IAP facade. Each public method takes arguments from Unity, calls the
 * matching IAP static method, and reports back with UnitySendMessage to the given target object
 * and callback name, as a JSON string holding at least code and msg. Asynchronous calls build an
 * anonymous listener that serializes the IAPResult, plus purchases or SKUs on success, when IAP
 * calls back; createIAP and getVersion reply at once. The setters only forward configuration to
 * IAP or LogManager and send nothing. Every method catches all exceptions and only prints them, so
 * a failure before the IAP call produces no reply.
 */
package net.zalvovan.m.billing.raven.ext;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.impl.google.googleplay.Base64;
import net.zalvovan.m.billing.raven.internal.LogManager;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.PurchaseData;
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeIAP extends Activity {
	private static final String TAG = "NativeIAP";	
	
	/**
	 * Keys read from the CPPurchase JSON in purchase(). All three must be present, since getString
	 * throws JSONException on a missing key and the request is then dropped without a reply.
	 */
	private static final String KEY_PLATFORM_ID = "platformId";
	private static final String KEY_PLATFORM_CD = "platformCode";
	private static final String KEY_SERVER_RESP = "serverResponse";
	
	/**
	 * Keys of the JSON object sent to Unity. The code and msg keys are in every reply; version,
	 * purchase, purchases and skulist appear only in the reply of the matching call.
	 */
	private static final String RES_CODE = "code";
	private static final String RES_MSG = "msg";
	private static final String RES_VER = "version";
	private static final String RES_PURCHASE = "purchase";
	private static final String RES_PURCHASES = "purchases";
	private static final String RES_SKULIST = "skulist";
	
	
	/**
	 * Turns a JSON array of purchase objects into PurchaseImpl instances and asks IAP to consume
	 * them. The reply carries only code and msg. An empty array still reaches IAP.consumeItems, as
	 * an empty list.
	 */
	public void consumeItems(Activity Activity, String purchasesJson, final String targetName, final String callBackName)
	{
		// JSON형식의 권한 반환 목록을 Purchase List 객체로 변경
		
		try {
			// The listener is built before parsing but runs only when IAP finishes consuming,
			// possibly after this method has returned.
			OnConsumeItemsListener onConsumeItemsListener=new OnConsumeItemsListener()
			{
				@Override
				public void onConsumeItems(IAPResult result) {
					JSONObject resultJson = new JSONObject();
					
					int code = result.getResponse();
					String msg = result.getMessage();
					try {
						resultJson.put(RES_CODE, code);
						resultJson.put(RES_MSG, msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					IAP.logIAP(TAG,"Android sendmessage : " + resultJson.toString());
					UnityPlayer.UnitySendMessage(targetName, callBackName,
							resultJson.toString());	
					
				}
			};

			
			// Text that is not a JSON array, such as a single {...} object, throws here; the outer
			// catch then ends the call and Unity gets no callback.
			JSONArray jsonPurchaseList = new JSONArray(purchasesJson);
			List<Purchase> purchaseList = new ArrayList<Purchase>();
			for(int i=0; i<jsonPurchaseList.length(); i++)
			{
				PurchaseImpl purchase = new PurchaseImpl(jsonPurchaseList.getJSONObject(i));
				purchaseList.add(purchase);
			}
			IAP.consumeItems(Activity, purchaseList, onConsumeItemsListener);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the store backend synchronously and replies at once. The code starts as RESPONSE_OK
	 * and becomes INITIALIZE_FAIL's code and message only when IAP.createIAP returns false.
	 */
	public void createIAP(String storeTypeString, boolean launchingMode, final String targetName, final String callBackName)
	{
		try {
			JSONObject resultJson = new JSONObject();
	
			int responseCode  = IAPResult.IAPResponse.RESPONSE_OK.getResponse();
			String responseMessage  = IAPResult.IAPResponse.RESPONSE_OK.getMessage();
			
			boolean createResult = IAP.createIAP(StoreType.getType(storeTypeString), launchingMode);
			
			if (!createResult) {
				responseCode  = IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse();
				responseMessage  = IAPResult.IAPResponse.INITIALIZE_FAIL.getMessage();
			}
			
			try {
				resultJson.put(RES_CODE, responseCode);
				resultJson.put(RES_MSG, responseMessage);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			IAP.logIAP(TAG,"Android sendmessage : " + resultJson.toString());
			UnityPlayer.UnitySendMessage(targetName, callBackName,
					resultJson.toString());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks IAP for the purchases it still holds and replies with code, msg and a purchases array
	 * of flattened purchase objects.
	 */
	public void getRemainTransactions(Activity Activity, final String targetName, final String callBackName)
	{
		try {
			OnGetRemainTransactionsListener onGetRemainTransactionsListener=new OnGetRemainTransactionsListener()
			{
				@Override
				public void onGetRemainTransactions(IAPResult result,List<Purchase> purchases) {
					JSONObject resultJson = new JSONObject();
					JSONArray purchasesJson = new JSONArray();
					
					int code = result.getResponse();
					String msg = result.getMessage();
					
					// On failure or a null list the purchases array stays empty, yet it is still
					// attached below, so Unity gets purchases as [] rather than no key.
					if(result.isSuccess() && purchases!=null)
					{
						for(int i = 0; i < purchases.size(); i++)
						{
							Purchase purchase = purchases.get(i);
							// Null entries are skipped, so the array can be shorter than the list,
							// e.g. 3 entries with one null give 2 objects.
							if(purchase==null)
								continue;
							// The try is per entry, so a purchase whose conversion throws is
							// dropped while the remaining ones are still sent.
							try {

								JSONObject purchaseJson = new JSONObject();
								purchaseJson.put("transactionId", purchase.getTransactionId());
								purchaseJson.put("storeType",purchase.getStoreType());
								purchaseJson.put("applicationId", purchase.getApplicationId());
								// Both itemId and productId are filled from getProductId().
								purchaseJson.put("itemId", purchase.getProductId());
								purchaseJson.put("productId", purchase.getProductId());
								purchaseJson.put("marketTID", purchase.getTransactionIdOnMarket());
								
								purchaseJson.put("currencyCodeOnMarket", purchase.getCurrencyCodeOnMarket());

								purchaseJson.put("amountMicrosOnMarket", purchase.getAmountMicrosOnMarket());

								purchaseJson.put("ipaddr", purchase.getIpaddr());
								// The purchase data is sent Base64-encoded from its bytes in the
								// platform default charset, while the signature and receipt are
								// sent as returned.
								purchaseJson.put("purchaseData", Base64.encode(purchase
												.getPurchaseData().getBytes()));
								purchaseJson.put("signature", purchase.getSignature());
								purchaseJson.put("receiptData", purchase.getReceipt());
								purchaseJson.put("promoFlag", purchase.getPromoFlag());
								purchaseJson.put("adid", purchase.getAdid());
								purchaseJson.put("platformId", purchase.getPlatformId());
								purchaseJson.put("nmDeviceKey", purchase.getNMDeviceKey());
								
								purchasesJson.put(purchaseJson);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					
					}
									
					try {
						resultJson.put(RES_CODE, code);
						resultJson.put(RES_MSG, msg);
						
						IAP.logIAP(TAG,"getRemainTransactions : " + purchasesJson.toString());
						resultJson.putOpt(RES_PURCHASES, purchasesJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					IAP.logIAP(TAG,"Android sendmessage : " + resultJson.toString());
					UnityPlayer.UnitySendMessage(targetName, callBackName,
							resultJson.toString());
				}
			};

			IAP.getRemainTransactions(Activity, onGetRemainTransactionsListener);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// get Version
	public void getVersion(final String targetName, final String callBackName)
	{
		// The reply always carries RESPONSE_OK, with IAP.getVersion()'s string under the version
		// key.
		try {
			JSONObject resultJson = new JSONObject();

			int responseCode  = IAPResult.IAPResponse.RESPONSE_OK.getResponse();
			String responseMessage  = IAPResult.IAPResponse.RESPONSE_OK.getMessage();
			
			String version = IAP.getVersion();
			
			try {
				resultJson.put(RES_CODE, responseCode);
				resultJson.put(RES_MSG, responseMessage);
				resultJson.put(RES_VER, version);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			IAP.logIAP(TAG,"Android sendmessage : " + resultJson.toString());
			UnityPlayer.UnitySendMessage(targetName, callBackName,
					resultJson.toString());
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The item list JSON is forwarded unparsed to IAP.initialize. The listener relays only code
	 * and msg once initialization finishes.
	 */
	public void initialize(Activity Activity, String billingItemListJson, final String targetName, final String callBackName)
	{
		try {
			OnInitializeListener onInitializeListener=new OnInitializeListener()
			{
				public void onInitialize(IAPResult result) {
				
					JSONObject resultJson = new JSONObject();
					
					int code = result.getResponse();
					String msg = result.getMessage();
					try {
						resultJson.put(RES_CODE, code);
						resultJson.put(RES_MSG, msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					IAP.logIAP(TAG,"Android sendmessage : " + resultJson.toString());
					UnityPlayer.UnitySendMessage(targetName, callBackName,
							resultJson.toString());
				}
					
			};
			
			IAP.initialize(Activity, billingItemListJson,onInitializeListener);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a PurchaseData from the platformId, platformCode and serverResponse strings of
	 * CPPurchase and starts the purchase. A successful reply also carries the purchase.
	 */
	public void purchase(Activity Activity, final String CPPurchase, final long serialNo, final String targetName, final String callBackName)
	{
		try {
			OnPurchaseListener onPurchaseListener=new OnPurchaseListener()
			{
				@Override
				public void onPurchase(IAPResult result, Purchase purchase) {
					JSONObject resultJson = new JSONObject();
					
					int code = result.getResponse();
					String msg = result.getMessage();
					try {
						resultJson.put(RES_CODE, code);
						resultJson.put(RES_MSG, msg);
						
						// The purchase is attached only when the result succeeded and a purchase
						// came back; otherwise the reply holds code and msg alone.
						if(result.isSuccess() && purchase!=null)
						{
							// The purchase goes in as a JSON string, not a nested object, so Unity
							// has to parse the purchase value a second time.
							IAP.logIAP(TAG,"purchase : " + purchase.toJSONString());
							// JSONObject (Purchase)
							resultJson.put(RES_PURCHASE, (PurchaseImpl.getJSONObject(purchase)).toString());
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					IAP.logIAP(TAG,"Android sendmessage : " + resultJson.toString());
					UnityPlayer.UnitySendMessage(targetName, callBackName,
							resultJson.toString());
				}
				
			};
			
			// CPPurchase must be a JSON object with the three KEY_ fields as strings; a parse
			// failure here means IAP.purchase is never called.
			JSONObject CP_Purchase_Json = new JSONObject(CPPurchase);			
			PurchaseData purchaseData = new PurchaseData(CP_Purchase_Json.getString(KEY_PLATFORM_ID),CP_Purchase_Json.getString(KEY_PLATFORM_CD),CP_Purchase_Json.getString(KEY_SERVER_RESP));
			IAP.purchase(Activity, purchaseData, onPurchaseListener);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the URL LogManager uses; nothing is sent back to Unity.
	 */
	public void setNmsLogUrl(String url)
	{
		try	{
			LogManager.setUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Like the other setters, it only hands the value to IAP and sends no reply.
	 */
	public void setSkuZone(String zone)
	{
		try {
			IAP.setSkuZone(zone);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setUseNmsLog(boolean useNmsLog)
	{
		try {
			IAP.setUseNmsLog(useNmsLog);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setZone(String zone)
	{
		try {
			IAP.setZone(zone);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the SKU list for zone and replies with code, msg and a skulist array. Its objects
	 * use upper-case keys, e.g. the item id under PRODUCT_NO and the market id under
	 * STORE_PRODUCT_NO.
	 */
	public void skuList(Activity Activity, String zone, final String targetName, final String callBackName)
	{
		try {
			OnSkuListener onSkuListener=new OnSkuListener()
			{
				@Override
				public void onSkuList(IAPResult result,List<IAPSku> skulist) {
					JSONObject resultJson = new JSONObject();
					JSONArray skulistJson = new JSONArray();
					
					int code = result.getResponse();
					String msg = result.getMessage();
					
					// The skulist array stays empty on failure or a null list but is still
					// attached below.
					if(result.isSuccess() && skulist!=null)
					{
						for(int i = 0; i < skulist.size(); i++)
						{
							IAPSku sku = skulist.get(i);
							if(sku==null)
								continue;
							// The try is per SKU, so an exception while reading one SKU or its
							// rewards drops only that SKU.
							try {
								JSONObject skuJson = new JSONObject();								
								skuJson.put("PRODUCT_NO", sku.getItemId());
								skuJson.put("STORE_PRODUCT_NO", sku.getMarketId());
								skuJson.put("AMOUNT", sku.getAmount());
								skuJson.put("CURRENCY_CD", sku.getCurrencyCd());
								skuJson.put("CURRENCY_SYMBOL", sku.getCurrencySymbol());
								skuJson.put("DISP_AMOUNT", sku.getDispAmount());
								skuJson.put("PRODUCT_NAME", sku.getDispName());
								skuJson.put("PRODUCT_NOTE", sku.getDispNote());
								skuJson.put("IMG_URL", sku.getImgUrl());
								skuJson.put("DISCOUNT_RATE", sku.getDsntRate());
								skuJson.put("SOURCE", sku.getSource());
								
								// Each reward contributes its own getJSONObject() form, and a SKU
								// with no rewards gets REWARD_ITEM as [].
								JSONArray rewardItemJson = new JSONArray();
								
								for(IAPSku.Reward reward : sku.getRewards()) {
									rewardItemJson.put(reward.getJSONObject());
								}
								
								skuJson.put("REWARD_ITEM", rewardItemJson);
							
								skulistJson.put(skuJson);
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					
					}
									
					try {
						resultJson.put(RES_CODE, code);
						resultJson.put(RES_MSG, msg);
						
						IAP.logIAP(TAG,"skuList : " + skulistJson.toString());
						resultJson.putOpt(RES_SKULIST, skulistJson);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					IAP.logIAP(TAG,"Android sendmessage : " + resultJson.toString());
					UnityPlayer.UnitySendMessage(targetName, callBackName,
							resultJson.toString());
				}
			    
			};

			IAP.skuList(Activity, zone, onSkuListener);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
