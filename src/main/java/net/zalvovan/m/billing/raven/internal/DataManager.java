/*
 * Persists purchase records as one JSON array string under a single key in a private
 * SharedPreferences file, with lookup, append and removal built on top of it. Every operation
 * loads the whole array through loadTransactions and works on the resulting list in memory.
 * Changes are written back through saveTransactions, which rewrites the entire array rather than
 * patching one entry. The preferences handle is created lazily by createPreference and shared by
 * all methods through a static field.
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
	public static final String SETTING_FILENAME = "Preference";
	public static final String TRANSACTIONS = "transactions";

	/**
	 * Cached for the process: the first Context passed to createPreference opens the file, and
	 * every later call reuses this handle.
	 */
	private static SharedPreferences preference = null;
	
	public static void createPreference(Context context) {
		if (preference == null) {
			preference = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		}
	}

	/**
	 * Returns the first stored entry whose transaction id equals id, or null when context is null,
	 * nothing is stored, the stored text fails to parse or no id matches. saveTransaction does not
	 * reject duplicates, so later entries with the same id are never returned here.
	 */
	public static Purchase findTransaction(final Context context, long id) {
		Purchase purchase = null;
		if (context == null)
			return purchase;
		
		createPreference(context);

		List<Purchase> purchases = loadTransactions(context);
		if (purchases != null && purchases.size() != 0) {

			for(Purchase modelData : purchases)	{
				if (modelData.getTransactionId() == id) {
					purchase = modelData;
					break;
				}
			}
		}
		return purchase;
	}

	/**
	 * Runs the same scan as findTransaction but reports only whether a match exists.
	 */
	public static boolean haveTransaction(final Context context, long id) {
		boolean result = false;
		if (context == null)
			return result;
		
		createPreference(context);

		List<Purchase> purchases = loadTransactions(context);
		if (purchases != null && purchases.size() != 0) {

			for(Purchase modelData : purchases)	{
				if (modelData.getTransactionId() == id) {
					result = true;
					break;
				}
			}
		}
		return result;
	}
	

	/**
	 * Returns null rather than an empty list both when nothing is stored and when parsing fails,
	 * so callers must check for null; a stored "[]" yields an empty list.
	 */
	public static List<Purchase> loadTransactions(final Context context) {
		createPreference(context);
		List<Purchase> result = null;

		String json = preference.getString(TRANSACTIONS, "");
		if (json.length() != 0) {
			try {
				// only hand out the list once the whole array parsed
				List<Purchase> purchases = new ArrayList<Purchase>();
				JSONArray array = new JSONArray(json);
				for (int i=0; i<array.length(); ++i) {
					JSONObject object = array.getJSONObject(i);
					Purchase modelData = new PurchaseImpl(object);
					if (modelData != null) {
						purchases.add(modelData);
					}
				}
				result = purchases;
			} catch (JSONException e) {
			}
		}
		return result;
	}

	/**
	 * Removes only the first entry with the same transaction id as purchase and returns a new
	 * PurchaseImpl rebuilt from that entry's JSON. It returns null if nothing matched or the copy
	 * failed, and the list is saved back even when no entry matched.
	 */
	public static Purchase removeTransaction(final Context context, Purchase purchase) {
		Purchase result = null;
		if (context == null)
			return result;
		
		createPreference(context);
		List<Purchase> purchases = loadTransactions(context);
		if (purchases != null && purchases.size() != 0) {
			long transId = purchase.getTransactionId(); 
			for(Purchase modelData : purchases)	{
				if (modelData.getTransactionId() != transId)
					continue;
				try {
					result = new PurchaseImpl(PurchaseImpl.getJSONObject(modelData));
				} catch (JSONException e) {
					result = null;
					e.printStackTrace();
				}
				// The break right after remove stops the for-each iterator from advancing over the
				// changed list, which would throw ConcurrentModificationException.
				purchases.remove(modelData);
				break;
			}

			saveTransactions(context, purchases);
		}
		return result;
	}
	
	/**
	 * For each requested purchase, removes the first stored entry with its id, then saves once.
	 * The return value is the copy of the last entry removed, so earlier removals are not
	 * reported, and it is null when none matched.
	 */
	public static Purchase removeTransactions(final Context context, List<Purchase> removePurchases) {
		Purchase purchase = null;
		if (context == null)
			return purchase;
		
		createPreference(context);
		List<Purchase> purchases = loadTransactions(context);
		if (purchases != null && purchases.size() != 0) {
			for (Purchase removePurchase : removePurchases) {
				long transId = removePurchase.getTransactionId(); 
				for(Purchase modelData : purchases)	{
					if (modelData.getTransactionId() != transId)
						continue;
					try {
						purchase = new PurchaseImpl(PurchaseImpl.getJSONObject(modelData));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					purchases.remove(modelData);
					break;
				}
			}
			saveTransactions(context, purchases);
		}
		return purchase;
	}

	/**
	 * Appends without checking for an entry with the same id. It starts a new list when nothing is
	 * stored or the stored text is unreadable, so saving replaces unreadable text.
	 */
	public static void saveTransaction(final Context context, Purchase modelData) {
		if (context == null)
			return;
		
		createPreference(context);

		List<Purchase> purchases = loadTransactions(context);
		if (purchases == null) 
			purchases = new ArrayList<Purchase>();

		purchases.add(modelData);

		saveTransactions(context, purchases);
	}

	public static void saveTransactions(final Context context, List<Purchase> purchases) {
		if (context == null)
			return;
		if (purchases == null)
			return;
		
		createPreference(context);

		// Entries whose serialization throws JSONException are silently left out of the saved
		// array.
		JSONArray array = new JSONArray();
		for (Purchase modelData : purchases) {
			JSONObject object = null;
			try {
				object = PurchaseImpl.getJSONObject(modelData);
				array.put(object);
			}  catch (JSONException e) {
			}
		}

		String jsonStr = array.toString();

		SharedPreferences.Editor editor = preference.edit();
		editor.putString(TRANSACTIONS, jsonStr);
		// commit writes synchronously and blocks until the file is written; its boolean result is
		// ignored.
		editor.commit();
	}

}
