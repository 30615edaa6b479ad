/*
 * Connects the billing interface to the store's NIAPHelper library and reports every outcome
 * through static IAP callbacks. A purchase call checks its arguments and starts this same class as
 * an Activity, passing the application id, transaction number and product id as Intent extras.
 * That Activity initializes the helper if needed, requests payment, saves the purchase locally,
 * reports the result and closes itself. Consuming an item chains a local lookup, a store purchase
 * lookup, a product-type check and the consume call. Listing remaining transactions fills the
 * shared remainList, then filters it by product type. Only the static mContext is shared between
 * instances; the lazily created niapHelper is per instance.
 */
package net.zalvovan.m.billing.raven.impl.kr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.naver.android.appstore.iap.InvalidProduct;
import com.naver.android.appstore.iap.NIAPHelper;
import com.naver.android.appstore.iap.NIAPHelper.ConsumeListener;
import com.naver.android.appstore.iap.NIAPHelper.GetProductDetailsListener;
import com.naver.android.appstore.iap.NIAPHelper.GetPurchasesListener;
import com.naver.android.appstore.iap.NIAPHelper.GetSinglePurchaseListener;
import com.naver.android.appstore.iap.NIAPHelper.OnInitializeFinishedListener;
import com.naver.android.appstore.iap.NIAPHelper.RequestPaymentListener;
import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Product;
import com.naver.android.appstore.iap.Product.ProductType;

import java.util.ArrayList;
import java.util.Iterator;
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

/**
 * One instance serves as the interface object that callers hold, and a separate instance is
 * created by the system when purchase starts this Activity, so instance fields such as
 * applicationId do not carry over between them; only the static mContext and the Intent extras do.
 */
public class NStoreIAP extends Activity implements IIAP {
	private static final String TAG = "NStore";

	/**
	 * Passed with each payment request; onActivityResult gives every result to the helper, which
	 * decides whether it belongs to that request.
	 */
	private static final int NIAP_REQUEST_CODE = 100;
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	/**
	 * Built on first use by either getHelper overload and released in onDestroy; a later getHelper
	 * call builds a fresh helper, which then needs initializing again.
	 */
	private NIAPHelper niapHelper = null; // NIAPHelper 객체
	/**
	 * Static, so the interface instance and the Activity it launches see the same value; onCreate
	 * and initialize overwrite it, while getHelper(Context) only fills it when it is still null.
	 */
	private static Context mContext = null;
	private String applicationId = null;
	/**
	 * Zero means missing in checkingIntentData and both purchase overloads. It is sent to the
	 * store as a decimal string, and the success handlers read a purchase's developer payload back
	 * with Long.parseLong, so a non-numeric payload ends in their catch blocks.
	 */
	private long transactionId = 0;
	private String productId = null;

	/**
	 * Filled by getPurchasesListener and searched by getRemainDataByProductCode while product
	 * details arrive, so the two callbacks must run in that order on the same instance.
	 */
	private List<Purchase> remainList = new ArrayList<Purchase>();

	/**
	 * Copies the three extras into fields even when they turn out invalid, then checks them in
	 * order and logs only the first problem. Bundle.getLong returns 0 for an absent key, so a
	 * missing transactionId fails like an explicit 0: appid "a", pid "p" and no transactionId give
	 * false.
	 */
	private boolean checkingIntentData(Bundle extras) {
		boolean success = false;

		applicationId = extras.getString("appid");
		transactionId = extras.getLong("transactionId");
		productId = extras.getString("pid");

		if (null == applicationId || 0 == applicationId.length()) {
			IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");
		} else if (0 == transactionId) {
			IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
		} else if (null == productId || 0 == productId.length()) {
			IAP.logIAP(TAG, "Product ID is empty. Close this Activity.");
		} else {
			success = true;
		}

		return success;
	}

	/**
	 * The first non-null context is kept until onCreate or initialize replaces it, and the helper
	 * is always built from mContext rather than from the argument; a later context has no effect
	 * once a helper exists.
	 */
	private NIAPHelper getHelper(Context context) {
		NIAPHelper helper;

		if (null != context && null == mContext) {
			mContext = context;
		}

		if (null == niapHelper) {
			niapHelper = new NIAPHelper(mContext, BASE64_PUBLIC_KEY);
		}

		helper = niapHelper;

		return helper;
	}

	/**
	 * Builds the helper from the stored context as it stands and never records a new one.
	 */
	private NIAPHelper getHelper() {
		NIAPHelper helper;

		if (null == niapHelper) {
			niapHelper = new NIAPHelper(mContext, BASE64_PUBLIC_KEY);
		}

		helper = niapHelper;

		return helper;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		IAP.logIAP(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// The helper's return value says whether it consumed the result of its payment request;
		// anything else goes to the default Activity handling.
		if (null != getHelper()) {
			if (!getHelper().handleActivityResult(requestCode, resultCode, data)) {
				IAP.logIAP(TAG, "NIAP Helper does not handle onActivityResult");
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				IAP.logIAP(TAG, "NIAP Helper handles onActivityResult");
			}
		}

	}

	@Override
	public void initialize(Context context, String applicationId, OnInitializeListener listener) {
		IAPResult result = null;

		// Only checks and stores the id and context; store initialization happens later, inside
		// the purchase, consume and remaining-transaction flows.
		if (null == applicationId) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		} else {
			if (0 == applicationId.length()) {
				result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
			} else {
				mContext = context;
				// Stored so the overload purchase(Activity, long, String, ...) can pass it on;
				// that overload rejects the call while no id is stored.
				this.applicationId = applicationId;
				result = new IAPResult(IAPResponse.RESPONSE_OK);
			}
		}

		listener.onInitialize(result);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		IAP.logIAP(TAG, "NStoreIAP onCreate");
		super.onCreate(savedInstanceState);

		// The running Activity replaces any stored context, so a helper built afterwards uses this
		// Activity.
		mContext = this;
		Bundle extras = getIntent().getExtras();

		if (null != extras) {
			// Valid extras start the payment; otherwise the failure is reported with no purchase
			// and onBackPressed closes the Activity.
			if (true == checkingIntentData(extras)) {
				this.purchase();
			} else {
				// Intent가 올바르지 않을경우.
				IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
				onBackPressed();
			}
		} else {
			// Intent가 올바르지 않을경우.
			IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
			onBackPressed();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (null != niapHelper) {
			IAP.logIAP(TAG, "release helper");
			niapHelper.terminate();
			niapHelper = null;
		}
	}

	/**
	 * Second step of the payment when the helper was not yet initialized: success issues the same
	 * payment request as purchase(), and failure is reported and closes the Activity.
	 */
	OnInitializeFinishedListener onInitializeFinishedListener = new OnInitializeFinishedListener() {
		@Override
		public void onSuccess() {
			try {
				IAP.logIAP(TAG, "start payment_1 : " + productId + ", " + transactionId);
				getHelper().requestPayment(NStoreIAP.this, productId, Long.toString(transactionId), NIAP_REQUEST_CODE,
						requestPaymentListener);
			} catch (Exception e) {
				IAP.onPurchase(
						new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "productdetail call fail"), null);
				onBackPressed();
			}
		}

		@Override
		public void onFail(NIAPHelperErrorType error) {
			IAPResult result = null;

			// A missing or outdated store app gets its own message; every other error becomes a
			// plain INITIALIZE_FAIL.
			if (error == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE) {
				IAP.logIAP(TAG, "If user does not install NAVER APPSTORE APP or has old version, induce user to install. : " + error);
				result = new IAPResult(IAPResponse.INITIALIZE_FAIL.getResponse(), "Does not install NAVER APPSTORE APP or has old version");
			}else {
				IAP.logIAP(TAG, "initialize fail. : " + error);
				result = new IAPResult(IAPResponse.INITIALIZE_FAIL);
			}

			IAP.onPurchase(result, null);
			onBackPressed();
		}
	};
	
	/**
	 * Final stage of getRemainTransactions. Each returned product is matched against remainList by
	 * code, and that lookup also saves the record locally. A ONE_OFF or MANAGED match is reported
	 * and ends the loop, so at most one purchase is returned. Records of any other type are
	 * removed from local storage again. Example: products [subscription "a", ONE_OFF "b", ONE_OFF
	 * "c"], all in remainList: "a" is saved then removed, "b" is returned, and "c" is never
	 * visited.
	 */
	GetProductDetailsListener getRemainProductDetailsListener = new GetProductDetailsListener() {
		@Override
		public void onSuccess(List<Product> products, List<InvalidProduct> invalidProducts) {
			IAPResult result = null;
			List<net.zalvovan.m.billing.raven.Purchase> list = new ArrayList<net.zalvovan.m.billing.raven.Purchase>();

			if (0 < products.size()) {
				result = new IAPResult(IAPResponse.RESPONSE_OK);

				try {

					for (Product product : products) {
						IAP.logIAP(TAG, "productCode : " + product.getProductCode());
						IAP.logIAP(TAG, "productType : " + product.getProductType().name());

						net.zalvovan.m.billing.raven.Purchase data = getRemainDataByProductCode(product
								.getProductCode());

						if (null != data) {
							if (product.getProductType() == ProductType.ONE_OFF
									|| product.getProductType() == ProductType.MANAGED) {
								list.add(data);
								break;
							} else {
								DataManager.removeTransaction(mContext, data);
							}
						}
					}
				} catch (Exception e) {
					// Whatever was added to list before the exception is still passed on, together
					// with the error result.
					result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE.getResponse(), "requestpayment call fail");
				}

			} else {
				// An empty product list means none of the requested codes was known to the store.
				result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE.getResponse(), "invalid productid");
			}

			IAP.onGetRemainTransactions(result, list);
		}

		@Override
		public void onFail(NIAPHelperErrorType error) {
			IAP.logIAP(TAG, "error has occurred on getProductDetails. : " + error);
			IAPResult result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE.getResponse(),
					"error has occurred on getProductDetails");
			IAP.onGetRemainTransactions(result, null);
		}
	};
	


	/**
	 * Pays at once when the helper is already initialized; otherwise it initializes, and
	 * onInitializeFinishedListener issues the same request. Any exception is reported as a
	 * purchase failure and closes the Activity.
	 */
	private void purchase() {
		try {
		    // NIAPHelper 객체의 isInitialized() 메소드를 사용하여 초기화 여부 확인
			if (getHelper().isInitialized()) {
			    // 이미 초기화 되어있는 경우에는 결제 로직 실행
				IAP.logIAP(TAG, "start payment_0 : " + productId + ", " + transactionId);
				getHelper().requestPayment(this, productId, Long.toString(transactionId), NIAP_REQUEST_CODE,
						requestPaymentListener);
			} else {
			    // NIAPHelper 객체의 초기화 메소드를 통해 NIAPHelper 초기화
				getHelper().initialize(onInitializeFinishedListener);
			}
		} catch (Exception e) {
			IAP.onPurchase(new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "initialize call fail"), null);
			onBackPressed();
		}
	}

	RequestPaymentListener requestPaymentListener = new RequestPaymentListener() {

		@Override
		public void onSuccess(com.naver.android.appstore.iap.Purchase purchase) {
			PurchaseImpl purchaseImpl = null;
			IAPResult result = null;

			try {
				String purchaseData = purchase.getOriginalPurchaseAsJsonText();
				long developerPayload = Long.parseLong(purchase.getDeveloperPayload());
				String signature = purchase.getSignature();
				String productId = purchase.getProductCode();
				String transactionIdOnMarket = purchase.getPaymentSeq();

				purchaseImpl = new PurchaseImpl(getStoreType().getType(), applicationId,
						developerPayload, productId, transactionIdOnMarket, purchaseData,
						signature);

				saveTransaction(purchaseImpl);

				// Compares against the product id this Activity was started with; the local
				// productId above shadows the field, hence NStoreIAP.this.
				if (purchase.getProductCode().equals(NStoreIAP.this.productId)) {
					result = new IAPResult(IAPResponse.RESPONSE_OK);
				} else {
					result = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "Item Id missmatch!!");
					purchaseImpl = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
				result = new IAPResult(IAPResponse.EXCEPTION_OCCURE);
			}

			IAP.onPurchase(result, purchaseImpl);

			onBackPressed();
		}

		@Override
		public void onFail(NIAPHelperErrorType error) {
			IAPResult result = null;

			// Signature failures map to EXCEPTION_OCCURE; the other errors map to MARKET_ERROR,
			// with a specific message for three known cases.
			if (error == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR) {
				IAP.logIAP(TAG, "Purchase signature verification has been failed : " + error);
				result = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "Purchase signature verification has been failed");
			} else {
				if (error == NIAPHelperErrorType.PURCHASE_PROCESS_NOT_WORKED) {
					result = new IAPResult(IAPResponse.MARKET_ERROR.getResponse(), "There is some problem on NAVER APPSTORE.");
					IAP.logIAP(TAG, "There is some problem on NAVER APPSTORE. : " + error);
				} else if (error == NIAPHelperErrorType.NETWORK_ERROR) {
					result = new IAPResult(IAPResponse.MARKET_ERROR.getResponse(), "There is some network problem on purchasing. Please retry.");
					IAP.logIAP(TAG, "There is some network problem on purchasing. Please retry. : " + error);
				} else if (error == NIAPHelperErrorType.PRODUCT_ALREADY_OWNED) {
					result = new IAPResult(IAPResponse.MARKET_ERROR.getResponse(), "You already owned same product.");
					IAP.logIAP(TAG, "You already owned same product. : " + error);
				} else {
					result = new IAPResult(IAPResponse.MARKET_ERROR);
					IAP.logIAP(TAG, "requestPayment fail. : " + error);
				}
			}
			
			IAP.onPurchase(result, null);

			onBackPressed();
		}

		@Override
		public void onCancel() {
			IAP.logIAP(TAG, "Purchase has been canceled.");
			IAP.onPurchase(new IAPResult(IAPResponse.PURCHASE_CANCELD), null);
			onBackPressed();
		}
	};

	/**
	 * Prefers the application context. When this instance has no base context, as with an
	 * interface object created with new, getApplicationContext throws NullPointerException; the
	 * catch and the finally both fall back to the shared mContext.
	 */
	private void saveTransaction(net.zalvovan.m.billing.raven.Purchase purchase) {
		Context context = null;
		try {
			context = this.getApplicationContext();
			if (null == context) {
				context = mContext;
			}
		} catch (NullPointerException e) {
			context = mContext;
		} finally {
			if (null == context) {
				context = mContext;
			}
		}

		DataManager.saveTransaction(context, purchase);
	}

	/**
	 * Only the first purchase in the list is handled. Its transactionId is used to find the
	 * locally saved record, and that record's market transaction id is used to fetch the purchase
	 * from the store. getPurchaseListener continues the flow. A null or empty list is reported as
	 * NO_DATA, and a missing local record as EXCEPTION_OCCURE; both pass back the original list.
	 */
	private void consume(final Context context, final List<net.zalvovan.m.billing.raven.Purchase> purchases,
			final OnConsumeItemsListener listener) {

		if (null != purchases && 0 < purchases.size()) {
			// 로컬에서 transactionId 가져오기.
			net.zalvovan.m.billing.raven.Purchase purchase = purchases.get(0);
			purchase = DataManager.findTransaction(context, purchase.getTransactionId());

			if (null != purchase) {
				getHelper(context).getSinglePurchaseAsync(purchase.getTransactionIdOnMarket(), getPurchaseListener);
			} else {
				IAP.onConsumeItems(new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "Find local consume data fail"), purchases);
			}
		} else {
			IAP.onConsumeItems(new IAPResult(IAPResponse.NO_DATA), purchases);
		}

	}
	
	/**
	 * Looks up the fetched purchase's product type before consuming. ONE_OFF and MANAGED purchases
	 * go to consumeAsync, and consumeListener reports that result. Any other type is reported as
	 * RESPONSE_OK without consuming.
	 */
	GetSinglePurchaseListener getPurchaseListener = new GetSinglePurchaseListener() {
		@Override
		public void onSuccess(final com.naver.android.appstore.iap.Purchase purchase) {

			if (null != purchase) {
				try {
					// 산 제품의 Id를 이용해 해당 제품의
					// 상세 내용을 가져오기 위해 목록을 만든다.
					List<String> skuList = new ArrayList<String>();
					skuList.add(purchase.getProductCode());

					// SKU목록의 상세 데이터를 얻어온다.

					getHelper().getProductDetailsAsync(skuList, new GetProductDetailsListener() {
						@Override
						public void onSuccess(List<Product> products, List<InvalidProduct> invalidProducts) {
							IAPResult result = null;

							if (0 < products.size()) {
								try {
									Product skuInfo = products.get(0);

									IAP.logIAP(TAG, "productCode : " + skuInfo.getProductCode());
									IAP.logIAP(TAG, "productType : " + skuInfo.getProductType().name());

									// 산 제품의 상세 데이터를 대상으로 Consumable여부 적용.
									if (skuInfo.getProductType() == ProductType.ONE_OFF
											|| skuInfo.getProductType() == ProductType.MANAGED) {
										// Consumable Product로 산 경우. 실제 컨슘 로직 실행.
										getHelper().consumeAsync(purchase, consumeListener);
									} else {
										// subscription으로 구매한 경우. 어차피 처리대상이 아님.
										// 강제적으로 정상이라고 보내자.
										result = new IAPResult(IAPResponse.RESPONSE_OK);
									}

								} catch (Exception e) {
									result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE.getResponse(),
											"getProductDetailsAsync call fail");
								}
							} else {
								result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE.getResponse(),
										"invalid productid");
							}

							// result stays null only after consumeAsync was called, so this check
							// keeps the outcome from being reported twice.
							if (null != result) {
								IAP.onConsumeItems(result);
							}
						}

						@Override
						public void onFail(NIAPHelperErrorType error) {
							IAP.logIAP(TAG, "error has occurred on getProductDetails. : " + error);
							IAPResult result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE.getResponse(),
									"error has occurred on getProductDetails");
							IAP.onConsumeItems(result);
						}
					});
				} catch (Exception e) {
					IAP.onConsumeItems(new IAPResult(IAPResponse.EXCEPTION_OCCURE));
				}
			} else {
				IAP.onConsumeItems(new IAPResult(IAPResponse.EXCEPTION_OCCURE));
			}
		}

		@Override
		public void onFail(NIAPHelperErrorType error) {
			// Every error here maps to EXCEPTION_OCCURE; only the message differs for the four
			// recognised cases.
			IAPResult result = null;

			if (error == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR) {
				IAP.logIAP(TAG, "Purchase signature verification has been failed :" + error);
				result = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "Purchase signature verification has been failed");

			} else if (error == NIAPHelperErrorType.USER_NOT_LOGGED_IN) {
				IAP.logIAP(TAG, "getSinglePurchaseListener - Please login NAVER APPSTORE. : " + error);
				result = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "getSinglePurchaseListener - Please login NAVER APPSTORE.");
			} else if (error == NIAPHelperErrorType.NON_EXISTENT_PURCHASE) {
				IAP.logIAP(TAG, "There is no purchase informaion for that paymentSeq. : " + error);
				result = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "There is no purchase informaion for that paymentSeq.");
			} else if (error == NIAPHelperErrorType.ALREADY_CONSUMED) {
				IAP.logIAP(TAG, "Target purchase had been already consumed. : " + error);
				result = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "Target purchase had been already consumed.");
			} else {
				IAP.logIAP(TAG, "getSinglePurchaseAsync fail : " + error);
				result = new IAPResult(IAPResponse.EXCEPTION_OCCURE);
			}

			IAP.onConsumeItems(result);

		}
	};
	
	/**
	 * Turns every owned store purchase into a record keyed by this app's package name, collects
	 * their product codes, and asks for product details, which getRemainProductDetailsListener
	 * handles. With no purchases it reports RESPONSE_OK and the empty remainList at once.
	 */
	GetPurchasesListener getPurchasesListener = new GetPurchasesListener() {
		@Override
		public void onSuccess(List<com.naver.android.appstore.iap.Purchase> purchases) {

			PurchaseImpl purchaseImpl = null;

			// Cleared on every success so records from an earlier call cannot be matched by the
			// product-detail callback.
			remainList.clear();

			if (null != purchases && 0 < purchases.size()) {
				// 산 제품의 Id를 이용해 해당 제품의
				// 상세 내용을 가져오기 위해 목록을 만든다.
				List<String> skuList = new ArrayList<String>();

				try {
					for (com.naver.android.appstore.iap.Purchase purchase : purchases) {

						String purchaseData = purchase.getOriginalPurchaseAsJsonText();
						long developerPayload = Long.parseLong(purchase.getDeveloperPayload());
						String signature = purchase.getSignature();
						String productId = purchase.getProductCode();
						String transactionIdOnMarket = purchase.getPaymentSeq();
						String packageName = (null != mContext ? mContext.getPackageName() : "");

						IAP.logIAP(TAG, "developerPayload : " + developerPayload);

						purchaseImpl = new PurchaseImpl(getStoreType().getType(), packageName, developerPayload,
								productId, transactionIdOnMarket, purchaseData, signature);

						remainList.add(purchaseImpl);
						skuList.add(productId);
					}

					// SKU목록의 상세 데이터를 얻어온다.
					getHelper().getProductDetailsAsync(skuList, getRemainProductDetailsListener);

				} catch (Exception e) {
					e.printStackTrace();
					// remainList may still hold the purchases converted before the failure; it is
					// cleared again on the next successful listing.
					IAP.onGetRemainTransactions(new IAPResult(IAPResponse.EXCEPTION_OCCURE), null);
				}
			} else {
				IAP.onGetRemainTransactions(new IAPResult(IAPResponse.RESPONSE_OK), remainList);
			}

		}

		@Override
		public void onFail(NIAPHelperErrorType error) {
			IAPResult result = null;

			if (error == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR) {
				IAP.logIAP(TAG, "Purchase signature verification has been failed : " + error);
				result = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "Purchase signature verification has been failed.");
			} else if (error == NIAPHelperErrorType.USER_NOT_LOGGED_IN) {
				IAP.logIAP(TAG, "getPurchasesListener - Please login NAVER APPSTORE. : " + error);
				result = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "getPurchasesListener - Please login NAVER APPSTORE.");
			} else {
				IAP.logIAP(TAG, "getPurchasesAsync failed : " + error);
				result = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "getPurchasesAsync failed.");
			}
			
			IAP.onGetRemainTransactions(result, null);
		}
	};

	ConsumeListener consumeListener = new ConsumeListener() {
		@Override
		public void onSuccess(com.naver.android.appstore.iap.Purchase purchase) {
			IAPResult result = new IAPResult(IAPResponse.RESPONSE_OK);
			String packageName = (null != mContext ? mContext.getPackageName() : "");

			List<net.zalvovan.m.billing.raven.Purchase> list = new ArrayList<net.zalvovan.m.billing.raven.Purchase>();
			PurchaseImpl impl = new PurchaseImpl(getStoreType().getType(),
					packageName, Long.parseLong(purchase.getDeveloperPayload()), purchase.getProductCode(),
					purchase.getPaymentSeq());

			list.add(impl);

			net.zalvovan.m.billing.raven.Purchase removed = DataManager.removeTransactions(mContext, list);

			IAP.onConsumeItems(result, removed);

		}

		@Override
		public void onFail(NIAPHelperErrorType error) {
			IAPResult result = null;
			// Not owning the product gets its own message; every other consume error is reported
			// with the bare EXCEPTION_OCCURE code.
			if (error == NIAPHelperErrorType.PRODUCT_NOT_OWNED) {
				IAP.logIAP(TAG, "Can not consume because user does not have product. : " + error);
				result = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse(), "Can not consume because user does not have product.");
			} else {
				IAP.logIAP(TAG, "If error occurred while consuming, logging it. : " + error);
				result = new IAPResult(IAPResponse.EXCEPTION_OCCURE.getResponse());
			}
			IAP.onConsumeItems(result);
		}
	};



	@Override
	public void purchase(Activity activity, String itemInfoText, long transactionNo, OnPurchaseListener listener) {
		ItemInfomation iteminfo = null;
		try {
			iteminfo = new ItemInfomation(itemInfoText);
		} catch (JSONException e) {
			e.printStackTrace();
			IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
			return;
		}

		if(null == applicationId || 0 >= applicationId.length()){
			applicationId = iteminfo.getApplicationId();
		}
		final String productId = iteminfo.getProductId();
		
		IAPResult result = null;

		// The checks do not stop at the first failure, but each one assigns the same
		// PARAMETER_INVALIDATE, so the outcome is the same.
		if (0 == transactionNo) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		} 
		if (null == applicationId || 0 >= applicationId.length()) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}
		if (null == productId || 0 == productId.length()) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}

		if (null != result) {
			IAP.onPurchase(result, null);
		} else {
			// The extra keys must match those read in checkingIntentData, and the number is put as
			// a long so getLong reads it back; the launched Activity runs the payment.
			Intent intent = new Intent(activity, NStoreIAP.class);
			intent.putExtra("appid", applicationId);
			intent.putExtra("transactionId", transactionNo);
			intent.putExtra("pid", productId);
			activity.startActivity(intent);
		}
	}

	@Override
	public void purchase(Activity activity, long transactionId, String productId, OnPurchaseListener listener) {
		IAPResult result = null;

		if (0 == transactionId) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		} 
		if (null == applicationId || 0 >= applicationId.length()) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}
		if (null == productId || 0 == productId.length()) {
			result = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}

		if (null != result) {
			IAP.onPurchase(result, null);
		} else {
			Intent intent = new Intent(activity, NStoreIAP.class);
			intent.putExtra("appid", applicationId);
			intent.putExtra("transactionId", transactionId);
			intent.putExtra("pid", productId);
			activity.startActivity(intent);
		}
	}

	@Override
	public void consumeItems(Context context, List<net.zalvovan.m.billing.raven.Purchase> purchases,
			final OnConsumeItemsListener listener) {

		// Final copies let the anonymous initialize listener below reach the arguments.
		final Context cx = context;
		final List<net.zalvovan.m.billing.raven.Purchase> purchaseDatas = purchases;

		try {

			// An initialized helper consumes at once; otherwise consume runs only after
			// initialization succeeds. Initialization and other failures are reported together
			// with the original list.
			if (getHelper(context).isInitialized()) {
				// 얻어온 아이템 데이터가 있다면 해당 데이터를 사용하여 소비함.
				consume(context, purchaseDatas, listener);
			} else {
				getHelper(context).initialize(new NIAPHelper.OnInitializeFinishedListener() {
					@Override
					public void onSuccess() {
						consume(cx, purchaseDatas, listener);
					}

					@Override
					public void onFail(NIAPHelperErrorType error) {
						IAPResult result = null;

						if (error == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE) {
							result = new IAPResult(IAPResponse.INITIALIZE_FAIL.getResponse(), "Does not install NAVER APPSTORE APP or has old version");
						} else {
							result = new IAPResult(IAPResponse.INITIALIZE_FAIL);
						}
						IAP.onConsumeItems(result, purchaseDatas);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
			IAP.onConsumeItems(new IAPResult(IAPResponse.EXCEPTION_OCCURE), purchaseDatas);
		}

	}

	@Override
	public void getRemainTransactions(final Context context, final OnGetRemainTransactionsListener listener) {

		try {
			// Initializes the helper on every call, whether or not it is already initialized. On
			// success getPurchasesListener and then getRemainProductDetailsListener finish the
			// flow. Each failure is reported with a null list.
			getHelper(context).initialize(new NIAPHelper.OnInitializeFinishedListener() {
				@Override
				public void onSuccess() {
					getHelper(context).getPurchasesAsync(getPurchasesListener);
				}

				@Override
				public void onFail(NIAPHelperErrorType error) {
					IAPResult result = null;
					if (error == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE) {
						result = new IAPResult(IAPResponse.INITIALIZE_FAIL.getResponse(),
								"Does not install NAVER APPSTORE APP or has old version");
					} else {
						result = new IAPResult(IAPResponse.INITIALIZE_FAIL);
					}
					IAP.onGetRemainTransactions(result, null);
				}
			});
		} catch (Exception e) {
			IAP.onGetRemainTransactions(new IAPResult(IAPResponse.EXCEPTION_OCCURE), null);
		}
	}

	@Override
	public StoreType getStoreType() {
		// Written as the store type into each purchase record built here.
		return StoreType.NStore;
	}
	
	/**
	 * Returns the first remainList entry whose product id matches the code, ignoring case, or null
	 * when none does. The match is saved locally before the caller decides whether to keep or
	 * remove it.
	 */
	private Purchase getRemainDataByProductCode(String productCode) {
		net.zalvovan.m.billing.raven.Purchase resultData = null;
		
		Iterator<Purchase> itr = remainList.iterator();
		while (itr.hasNext()) {
			net.zalvovan.m.billing.raven.Purchase data = itr.next();

			if (data.getProductId().equalsIgnoreCase(productCode)) {
				resultData = data;
				saveTransaction(data);
				break;
			}
		}

		return resultData;
	}

}
