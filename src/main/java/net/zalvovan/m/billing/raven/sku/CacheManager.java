/*
 * Caches, per store code, a product (SKU) list in a SharedPreferences file named after that code.
 * The list is stored as one JSON string under the "skulist" key, with version, timestamp and list
 * fields. saveSkuList writes that record and updates an in-memory version/timestamp entry.
 * getVersion and getTimestamp read that entry, filling it from storage on first use through
 * loadInformation, while loadSkuList and isSkuList parse the stored record on every call. Every
 * method is static and synchronized on the class, so the methods here touch the two static maps
 * only under that lock.
 */
package net.zalvovan.m.billing.raven.sku;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.zalvovan.m.billing.raven.refer.IAPSku;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheManager {

	public static final String TAG = "CacheManager";
	public static final String SKULIST = "skulist";
	public static final String VERSION = "version";
	public static final String TIMESTAMP = "timestamp";
	public static final String LIST = "list";
	
	/**
	 * One preferences handle per store code, opened on first request and reused afterwards.
	 */
	public static final HashMap<String, SharedPreferences> preferences = new HashMap<String, SharedPreferences>();
	/**
	 * Version and timestamp per store code; a store with nothing valid stored gets a default entry
	 * with a null version and timestamp 0.
	 */
	public static final HashMap<String, VerInfo> verinfos = new HashMap<String, VerInfo>();

	public static synchronized SharedPreferences createPreference(final Context context, final String storeCode) {
		SharedPreferences pref = null;

		if (preferences.containsKey(storeCode)) {
			pref = preferences.get(storeCode);
		} else {
			pref = context.getSharedPreferences(storeCode, Context.MODE_PRIVATE);
			preferences.put(storeCode, pref);
		}
		return pref;
	}

	public static synchronized long getTimestamp(final Context context, final String storeCode) {
		return getVerInfo(context, storeCode).timestamp;
	}

	/**
	 * On a cache miss it tries storage first; if that fails, the default entry is cached, so later
	 * calls return null and 0 without rereading storage until setVerInfo replaces it.
	 */
	private static synchronized VerInfo getVerInfo(final Context context, final String storeCode) {
		VerInfo verInfo = null;
		if (verinfos.containsKey(storeCode)) {
			verInfo = verinfos.get(storeCode);
		} else {
			if (loadInformation(context, storeCode)) {
				verInfo = verinfos.get(storeCode);
			} else {
				verInfo = new CacheManager().new VerInfo();
				verinfos.put(storeCode, verInfo);
			}
		}
		return verInfo;
	}

	public static synchronized String getVersion(final Context context, final String storeCode) {
		return getVerInfo(context, storeCode).version;
	}

	public static synchronized boolean isSkuList(final Context context, final String storeCode) {
		boolean result = false;
		final SharedPreferences pref = createPreference(context, storeCode);
		String listStr = pref.getString(SKULIST, "");
		if (listStr.length() != 0) {
			try {
				final JSONObject skuList = new JSONObject(listStr);
				// getJSONArray throws when "list" is missing or is not an array, so such records
				// land in the catch and give false.
				JSONArray skuArray = skuList.getJSONArray(LIST);
				if (skuArray != null) {
					result = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static synchronized boolean loadInformation(final Context context, final String storeCode) {
		boolean result = false;
		final SharedPreferences pref = createPreference(context, storeCode);
		String skuListStr = pref.getString(SKULIST, "");
		// Empty or unparsable records, or ones lacking version or timestamp, return false without
		// logging and leave the cache untouched.
		if (skuListStr.length() != 0) {
			try {
				final JSONObject verInfo = new JSONObject(skuListStr);
				setVerInfo(storeCode, verInfo.getString(VERSION), verInfo.getLong(TIMESTAMP));
				result = true;
			} catch (JSONException e) {
			}
		}
		return result;
	}

	public static synchronized List<IAPSku> loadSkuList(final Context context, final String storeCode) {
		List<IAPSku> result = null;
		final SharedPreferences pref = createPreference(context, storeCode);
		String skuString = pref.getString(SKULIST, "");
		if (skuString.length() != 0) {
			try {
				final JSONObject skuList = new JSONObject(skuString);
				// Items collect in a temporary list, so a parse failure midway returns null rather
				// than a partial list.
				List<IAPSku> tempList = new ArrayList<IAPSku>();
				JSONArray skuArray = skuList.getJSONArray(LIST);
				for (int i=0; i<skuArray.length(); ++i) {
					JSONObject skuInfo = skuArray.getJSONObject(i);
					tempList.add(new IAPSku(skuInfo));
				}
				result = tempList;
			} catch (JSONException e) {
				e.printStackTrace();		
			}
		}
		return result;
	}
	
	private static synchronized String loadSkuString(final Context context, final String storeCode) {
		String result = null;
		final SharedPreferences pref = createPreference(context, storeCode);
		String skuString = pref.getString(SKULIST, "");
		if (skuString.length() != 0) {
			try {
				final JSONObject skuList = new JSONObject(skuString);
				// Returns only the list array, reserialized, which updateTimestamp feeds back into
				// saveSkuList.
				result = skuList.getJSONArray(LIST).toString();
			} catch (JSONException e) {
				e.printStackTrace();		
			}
		}
		return result;
	}

	public static synchronized void saveSkuList(final Context context, final String storeCode, final String version, final String listString) {
		if (context == null || listString == null) {
			return;
		}

		SharedPreferences pref = createPreference(context, storeCode);
		// Milliseconds since the epoch at save time; this is the value getTimestamp later reports.
		final long timestamp = (new Date()).getTime();

		JSONObject skuList = new JSONObject();
		try {
			// The cache is updated before the list string is parsed, so if listString is not a
			// JSON array the method returns with the cache holding the new version and time while
			// storage keeps the previous record.
			setVerInfo(storeCode, version, timestamp);
			skuList.put(VERSION, version);
			skuList.put(TIMESTAMP, timestamp);
			skuList.put(LIST, new JSONArray(listString));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		final String saveString = skuList.toString();
		final SharedPreferences.Editor editor = pref.edit();
		editor.putString(SKULIST, saveString);
		// commit writes synchronously, so the record is on disk when this returns.
		editor.commit();
	}

	private static synchronized void setVerInfo(final String storeCode, final String version, final long timestamp) {
		if (verinfos.containsKey(storeCode)) {
			verinfos.remove(storeCode);
		}
		VerInfo verInfo = new CacheManager().new VerInfo();
		verInfo.version = version;
		verInfo.timestamp = timestamp;
		verinfos.put(storeCode, verInfo);
	}

	public static synchronized void updateTimestamp(final Context context, final String storeCode) {
		// Rewrites the stored record with its current version and a fresh timestamp; if nothing
		// valid is stored, listString is null and saveSkuList returns without writing.
		loadInformation(context, storeCode);
		String listString = loadSkuString(context, storeCode);
		saveSkuList(context, storeCode, getVerInfo(context, storeCode).version, listString);
	}

	/**
	 * An inner, non-static class, which is why instances are created through a throwaway
	 * CacheManager instance.
	 */
	class VerInfo {
		public String version;
		public long timestamp;

		public VerInfo() {
			version = null;
			timestamp = 0;
		}
	}
}
