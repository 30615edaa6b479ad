/*
 * Contract for a store-specific billing backend. It reports its StoreType and is initialized with
 * an item list string. It starts purchases, queries remaining transactions and consumes purchases.
 * Every operation except getStoreType returns nothing and reports through its listener.
 */
package net.zalvovan.m.billing.raven;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.refer.StoreType;

public interface IIAP {
	public StoreType getStoreType();
	
	public void consumeItems(Context context, List<Purchase> purchaseList, OnConsumeItemsListener listener);
	
	public void initialize(Context context, String billingItemList, OnInitializeListener listener);
	
	public void purchase(Activity activity, long serialNo, String itemId, OnPurchaseListener listener);
	
	/**
	 * Differs from the overload above only in argument order, with the String before the long, so
	 * Java picks the overload from where the String and long sit in the call.
	 */
	public void purchase(Activity activity, String productId, long serialNo, OnPurchaseListener listener); 
	
	public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener);
	
}
