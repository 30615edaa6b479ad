/*
 * Persists login, device, locale and advertising values in one private SharedPreferences file
 * through static get/set pairs, each keyed by one of the constants below. Every accessor calls
 * createPreference before touching the file, so no setup call is needed first, but the Context
 * passed on the very first call is the one used to open it. Setters write through an Editor and
 * commit synchronously; most treat a null or empty value as a request to remove the key, while a
 * few ignore such input instead. Service constants are kept as a raw JSON array string under a
 * composite key, parsed into a map on load, and hashed with a salt into a hex SHA-256 checksum.
 */
package net.zalvovan.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import net.zalvovan.Channel;
import net.zalvovan.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionDataManager {
	/**
	 * Tag passed to Log for the warning and verbose messages written by the setters below.
	 */
	static final String TAG = "SessionDataManager";
	/**
	 * Name of the preferences file, opened with MODE_PRIVATE in createPreference.
	 */
	public static final String SETTING_FILENAME = "ZalvovanS.Auth";
	
	public static final String KEY_PLAYER_ID = "ZalvovanS.PlayerID";
	/**
	 * Prefix only: the channel methods append the channel's getValue() result, so each channel
	 * keeps a separate entry.
	 */
	public static final String KEY_CHANNEL_ID = "ZalvovanS.ChannelID";
	/**
	 * Prefix only, completed per channel exactly like KEY_CHANNEL_ID.
	 */
	public static final String KEY_CHANNEL_TOKEN = "ZalvovanS.ChannelToken";
	public static final String KEY_DEVICEKEY = "ZalvovanS.DeviceKey";
	public static final String KEY_TRACKING_ID = "ZalvovanS.TrackingID";
	public static final String KEY_COUNTRYCODE = "ZalvovanS.CountryCode";
	public static final String KEY_JOINED_COUNTRYCODE = "ZalvovanS.JoinedCountryCode";
	public static final String KEY_CLIENT_IP = "ZalvovanS.ClientIP";
	public  static final String KEY_ADVERTISING_ID = "ZalvovanS.AdvertisingID";
	public  static final String KEY_IS_LIMIT_ADTRAKING_ENABLED = "ZalvovanS.isLimitAdTrackingEnabled";
	public  static final String KEY_GMC2_REGION = "ZalvovanS.GMC2.Region";
	public  static final String KEY_GMC2_TIME = "ZalvovanS.GMC2Time";
	public  static final String KEY_REGION = "ZalvovanS.Region";
	public  static final String KEY_WORLD = "ZalvovanS.World";
	public static final String KEY_LATENCY_LOG = "ZalvovanS.LatencyLog";
	public static final String KEY_LATENCY_LOG_PERCENT = "ZalvovanS.LatencyLogPercent";
	public static final String KEY_LANGUAGE = "ZalvovanS.Language";
	public static final String KEY_DEFAULT_LANGUAGE = "ZalvovanS.DefaultLanguage";
	public static final String KEY_ATTROBUTION_AD_KEY = "ZalvovanS.Attribution.Adkey";
	public static final String KEY_ATTRIBUTION_LAUNCH = "ZalvovanS.Launch";
	public static final String KEY_CUSTOM_CONFIGURATION = "ZalvovanS.Custom.Configuration";
	public static final String KEY_EMA_PERSISTENT_TOKEN = "ZalvovanS.EveryZalvovan.persistentToken";
	public static final String KEY_CITY = "ZalvovanS.City";
	
	/**
	 * Shared handle for the whole class; null until the first createPreference call, then reused
	 * by every method.
	 */
	private static SharedPreferences preference = null;
	
	/**
	 * Opens the file only while the handle is still null; later calls return at once and reuse
	 * that handle whatever Context they pass.
	 */
	public static void createPreference(Context context) {
		if (preference == null) {
			preference = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
		}
	}
	
	/**
	 * A null Context makes this a no-op. A null or empty playerID removes the entry rather than
	 * storing "", so getPlayerID then returns null.
	 */
	public static void setPlayerID(Context context, String playerID) {
		if (context == null) {
			return;
		}
		
		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		if (TextUtils.isEmpty(playerID)) {
			editor.remove(KEY_PLAYER_ID);
		} else {
			editor.putString(KEY_PLAYER_ID, playerID);
		}
		editor.commit();
	}
	
	/**
	 * Returns null both for a null Context and when no player ID has been stored.
	 */
	public static String getPlayerID(Context context) {
		String playerID = null;
		if (context == null) {
			return playerID;
		}
				
		createPreference(context);
		if (preference.contains(KEY_PLAYER_ID) == true) { 
			playerID = preference.getString(KEY_PLAYER_ID, null);
		}

		return playerID;
	}	
	
	/**
	 * A null channel, like a null Context, makes the call a no-op; an empty channelID removes only
	 * this channel's entry and leaves other channels untouched.
	 */
	public static void setChannelID(Context context, Channel authChannel, String channelID) {
		if (context == null || authChannel == null) {
			return;
		}
		
		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		String key = KEY_CHANNEL_ID + authChannel.getValue();
		if (TextUtils.isEmpty(channelID)) {
			editor.remove(key);
		} else {
			editor.putString(key, channelID);
		}
		editor.commit();
	}
	
	/**
	 * Reads the per-channel key built the same way as in setChannelID, so both must keep the same
	 * prefix and getValue() suffix.
	 */
	public static String getChannelID(Context context, Channel authChannel) {
		String channelID = null;
		if (context == null || authChannel == null) {
			return channelID;
		}
				
		createPreference(context);
		String key = KEY_CHANNEL_ID + authChannel.getValue();
		if (preference.contains(key) == true) { 
			channelID = preference.getString(key, null);
		}

		return channelID;
	}	
	
	/**
	 * Same per-channel pattern as setChannelID: an empty token removes this channel's entry.
	 */
	public static void setChannelToken(Context context, Channel authChannel, String channelToken) {
		if (context == null || authChannel == null) {
			return;
		}
		
		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		String key = KEY_CHANNEL_TOKEN + authChannel.getValue();
		if (TextUtils.isEmpty(channelToken)) {
			editor.remove(key);
		} else {
			editor.putString(key, channelToken);
		}
		editor.commit();
	}	
	
	public static String getChannelToken(Context context, Channel authChannel) {
		String channelToken = null;
		if (context == null || authChannel == null) {
			return channelToken;
		}
				
		createPreference(context);
		String key = KEY_CHANNEL_TOKEN + authChannel.getValue();
		if (preference.contains(key) == true) {
			channelToken = preference.getString(key, null);
		}
			
		return channelToken;
	}

	/**
	 * A null or empty deviceKey is ignored rather than removed, so once a device key is stored
	 * this setter can only overwrite it, never clear it.
	 */
	public static void setDeviceKey(Context context, String deviceKey) {
		if (context == null || TextUtils.isEmpty(deviceKey)) {
			return;
		}
		
		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(KEY_DEVICEKEY, deviceKey);
		editor.commit();
	}
	
	public static String getDeviceKey(Context context) {
		String deviceKey = null;
		if (context == null) {
			return deviceKey;
		}
			
		createPreference(context);
		deviceKey = preference.getString(KEY_DEVICEKEY, null);
		
		return deviceKey;
	}		

	/**
	 * Like setDeviceKey, empty input is ignored, so the stored tracking ID cannot be cleared
	 * through this setter.
	 */
	public static void setTrackingID(Context context, String trackingID) {
		if (context == null || TextUtils.isEmpty(trackingID)) {
			return;
		}
		
		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(KEY_TRACKING_ID, trackingID);
		editor.commit();
	}
	
	public static String getTrackingID(Context context) {
		String trackingID = null;
		if (context == null) {
			return trackingID;
		}
			
		createPreference(context);
		trackingID = preference.getString(KEY_TRACKING_ID, null);
			
		return trackingID;
	}	
		
	/**
	 * The key is serviceID, the channel value and version joined with no separator; a missing
	 * entry yields "" rather than null.
	 */
	private static String loadConstantsJSONString(Context context, String serviceID, String authChannelValue, String version) {
		createPreference(context);
		return preference.getString(serviceID + authChannelValue + version, "");
	}
	
	/**
	 * Expects a JSON array of objects, each with "key" and "value" strings. Example:
	 * [{"key":"a","value":"1"},{"value":"2"}] yields {a=1}, because the second entry has no key.
	 * The returned map is never null; with nothing stored it is empty.
	 */
	public static Map<String, String> loadConstants(Context context, String serviceID, String authChannelValue, String version) {
		createPreference(context);
		
		Map<String, String> constantsMap = new HashMap<String, String>();

		String constants = loadConstantsJSONString(context, serviceID, authChannelValue, version);
		if (TextUtils.isEmpty(constants) == false) {
            // A JSONException, thrown when the text is not an array or an element is not an
            // object, prints the stack trace and leaves the map with the entries read before the
            // failure.
            try {
                JSONArray jsonToServiceConstantArray = new JSONArray(constants);
                for(int i=0;i<jsonToServiceConstantArray.length();i++) {
                	JSONObject jsonObject = jsonToServiceConstantArray.getJSONObject(i);
                	String key = jsonObject.optString("key", "");
                	// Entries with a missing or empty key are skipped; a missing value becomes "".
                	// When a key repeats, the later entry overwrites the earlier one.
                	if (key.length() == 0) {
                		continue;
                	}
                	
                	String value = jsonObject.optString("value", "");
                	constantsMap.put(key, value);
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return constantsMap;
	}	
	
	/**
	 * Stores the response verbatim, unparsed, under the same composite key that loadConstants and
	 * loadChecksum read, so they see exactly what was saved here.
	 */
	public static void saveConstants(Context context, String serviceID, String authChannelValue, String version, String response) {
		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(serviceID + authChannelValue + version, response);
		editor.commit();		
	}
	
	/**
	 * Appends the fixed salt, hashes the UTF-8 bytes with SHA-256 and returns 64 lowercase hex
	 * characters, or null when the algorithm or encoding is unavailable.
	 */
	private static String makeChecksum(String constantsJsonString) {	
		String result = null;
		String salt = "CheckSumGenerate";
		String checksumOriginal = constantsJsonString + salt;
		byte[] sha256 = null;
		
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			sha256 = md.digest(checksumOriginal.getBytes("UTF-8"));				
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return result;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return result;
		}
		
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < sha256.length; i++) {
			// Adding 0x100 makes each byte a three-digit hex number and substring(1) drops the
			// leading 1, giving two zero-padded digits: byte 0x0A becomes 266, then "10a", then
			// "0a"; byte -1 becomes 511, then "1ff", then "ff".
			hexString.append(Integer.toString((sha256[i] & 0xff) + 0x100, 16).substring(1));
		}
		checksumOriginal = hexString.toString();
		
		result = checksumOriginal;
		return result;
	}
	
	/**
	 * Hashes the stored raw string, not the parsed map, so any difference in spacing or order
	 * changes the checksum. With nothing stored it hashes the salt alone, so the result is still
	 * non-null whenever hashing succeeds.
	 */
	public static String loadChecksum(Context context, String serviceID, String authChannelValue, String version) {
		String result = null;
		
		String constants = loadConstantsJSONString(context, serviceID, authChannelValue, version);
		result = makeChecksum(constants);
		
		return result;
	}	

	/**
	 * A null Context or a null or empty code is ignored, so the stored country code cannot be
	 * cleared here.
	 */
	public static void setCountryCode(Context context, String countryCode) {
		if (context == null) {
			return;
		}
		
		if (TextUtils.isEmpty(countryCode)) {
			return;
		}
		
		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		// "A1", in any letter case, is stored only when no non-empty country code exists yet;
		// otherwise the old value stays, a warning is logged and the opened editor is dropped
		// without a commit.
		if (countryCode.equalsIgnoreCase("A1")) {
			String value = preference.getString(KEY_COUNTRYCODE, null);
			if (!TextUtils.isEmpty(value)) {
				Log.w(TAG, "countryCode is A1. keep " + value);
				return;
			}
		}
		editor.putString(KEY_COUNTRYCODE, countryCode);
		editor.commit();
	}

	public static String getCountryCode(Context context) {
		String countryCode = null;
		if (context == null) {
			return countryCode;
		}
			
		createPreference(context);
		countryCode = preference.getString(KEY_COUNTRYCODE, null);			
			
		return countryCode;
	}
	
	/**
	 * Unlike setCountryCode there is no empty check and no "A1" rule: the value is written exactly
	 * as given.
	 */
	public static void setJoinedCountryCode(Context context, String joinedCountryCode) {
		if (context == null) {
			return;
		}
		
		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(KEY_JOINED_COUNTRYCODE, joinedCountryCode);
		editor.commit();
	}

	public static String getJoinedCountryCode(Context context) {
		String countryCode = null;
		if (context == null) {
			return countryCode;
		}
			
		createPreference(context);
		countryCode = preference.getString(KEY_JOINED_COUNTRYCODE, null);			
			
		return countryCode;
	}
	

	/**
	 * Empty input is ignored, as in setDeviceKey, so a stored client IP is only ever replaced.
	 */
	public static void setClientIP(Context context, String clientIP) {
		if (context == null || TextUtils.isEmpty(clientIP)) {
			return;
		}
		
		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(KEY_CLIENT_IP, clientIP);
		editor.commit();
	}

	public static String getClientIP(Context context) {
		String clientIP = null;
		if (context == null) {
			return clientIP;
		}
			
		createPreference(context);
		clientIP = preference.getString(KEY_CLIENT_IP, null);
			
		return clientIP;
	}

	/**
	 * Empty input is ignored, so the stored advertising ID can be overwritten but not cleared
	 * here.
	 */
	public static void setAdvertisingID(Context context, String advertisingID) {
		if (context == null || TextUtils.isEmpty(advertisingID)) {
			return;
		}
		
		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString(KEY_ADVERTISING_ID, advertisingID);
		editor.commit();
	}
	
	public static String getAdvertisingID(Context context) {
		String advertisingID = null;
		if (context == null) {
			return advertisingID;
		}
			
		createPreference(context);
		advertisingID = preference.getString(KEY_ADVERTISING_ID, null);
		
		return advertisingID;
	}

	/**
	 * An empty region removes the entry, and both outcomes are logged at verbose level; setRegion
	 * and setWorld follow the same rules under their own keys.
	 */
	public static void setGMC2Region(Context context, String region) {
		if (context == null) {
			return;
		}

		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();

		if (TextUtils.isEmpty(region)) {
			editor.remove(KEY_GMC2_REGION);
			Log.v(TAG, "GMC2 region is removed");
		} else {
			editor.putString(KEY_GMC2_REGION, region);
			Log.v(TAG, "GMC2 region was set : " + region);
		}

		editor.commit();
	}

	public static String getGMC2Region(Context context) {
		String region = null;
		if (context == null) {
			return region;
		}

		createPreference(context);
		region = preference.getString(KEY_GMC2_REGION, null);

		return region;
	}

	public static void setRegion(Context context, String region) {
		if (context == null) {
			return;
		}

		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();

		if (TextUtils.isEmpty(region)) {
			editor.remove(KEY_REGION);
			Log.v(TAG, "region is removed");
		} else {
			editor.putString(KEY_REGION, region);
			Log.v(TAG, "region was set : " + region);
		}

		editor.commit();
	}

	public static String getRegion(Context context) {
		String region = null;
		if (context == null) {
			return region;
		}

		createPreference(context);
		region = preference.getString(KEY_REGION, null);

		return region;
	}
	
	/**
	 * The JSON text is stored as a string without parsing or validation; an empty string removes
	 * the stored log.
	 */
	public static void saveLatencyLog(Context context, String json) {
		if (context == null) {
			return;
		}

		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		
		if (TextUtils.isEmpty(json)) {
			editor.remove(KEY_LATENCY_LOG);
		} else {
			editor.putString(KEY_LATENCY_LOG, json);
		}
		
		editor.commit();
	}

	public static String getLatencyLog(Context context) {
		String log = null;
		if (context == null) {
			return log;
		}

		createPreference(context);
		log = preference.getString(KEY_LATENCY_LOG, null);

		return log;
	}
	
	/**
	 * An empty language removes the entry, so getLanguage returns null until a new value is set.
	 */
	public static void setLanguage(Context context, String language) {
		if (context == null) {
			return;
		}

		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();

		if (TextUtils.isEmpty(language)) {
			editor.remove(KEY_LANGUAGE);
		} else {
			editor.putString(KEY_LANGUAGE, language);
		}

		editor.commit();
	}

	public static String getLanguage(Context context) {
		String language = null;
		if (context == null) {
			return language;
		}

		createPreference(context);
		language = preference.getString(KEY_LANGUAGE, null);

		return language;
	}
	

	/**
	 * Kept under a separate key from setLanguage, so clearing one leaves the other untouched.
	 */
	public static void setDefaultLanguage(Context context, String language) {
		if (context == null) {
			return;
		}

		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();

		if (TextUtils.isEmpty(language)) {
			editor.remove(KEY_DEFAULT_LANGUAGE);
		} else {
			editor.putString(KEY_DEFAULT_LANGUAGE, language);
		}

		editor.commit();
	}

	public static String getDefaultLanguage(Context context) {
		String language = null;
		if (context == null) {
			return language;
		}

		createPreference(context);
		language = preference.getString(KEY_DEFAULT_LANGUAGE, null);

		return language;
	}
	
/**
 * An empty token removes the entry; any other value replaces the stored token.
 */
public static void setPersistentToken(Context context, String persistentToken) {
		
	if (context == null) {
		return;
	}
	
	createPreference(context);
	SharedPreferences.Editor editor = preference.edit();
	if (TextUtils.isEmpty(persistentToken)) {
		editor.remove(KEY_EMA_PERSISTENT_TOKEN);
	} else {
		editor.putString(KEY_EMA_PERSISTENT_TOKEN, persistentToken);
	}
	editor.commit();
	}
	
public static String getPersistentToken(Context context) {
	String persistentToken = null;
	if (context == null) {
		return persistentToken;
	}
			
	createPreference(context);
	persistentToken = preference.getString(KEY_EMA_PERSISTENT_TOKEN, null);
	
	return persistentToken;
	}	

	/**
	 * The percentage is stored as an int exactly as given, with no range check.
	 */
	public static void setLatencyLogPercent(Context context, int percent) {
		if (context == null) {
			return;
		}

		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt(KEY_LATENCY_LOG_PERCENT, percent);
		editor.commit();
	}

	public static void setAdKey(Context context, String adKey) {		
		if (context == null) {
			return;
		}
		
		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		if (TextUtils.isEmpty(adKey)) {
			editor.remove(KEY_ATTROBUTION_AD_KEY);
		} else {
			editor.putString(KEY_ATTROBUTION_AD_KEY, adKey);
		}
		
		editor.commit();
	}

	public static String getAdKey(Context context) {
		String adKey = null;
		if (context == null) {
			return adKey;
		}

		createPreference(context);
		adKey = preference.getString(KEY_ATTROBUTION_AD_KEY, null);

		return adKey;
	}

	/**
	 * Stores the flag under its own key; reading it back goes through getSendLaunch.
	 */
	public static void setSendLaunch(Context context, boolean isSent) {		
		if (context == null) {
			return;
		}
		
		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(KEY_ATTRIBUTION_LAUNCH, isSent);
		editor.commit();
	}

	/**
	 * The defaults differ: a null Context returns true, while a valid Context with no stored flag
	 * returns false.
	 */
	public static boolean getSendLaunch(Context context) {
		boolean isSent = true;
		if (context == null) {
			return isSent;
		}

		createPreference(context);
		isSent = preference.getBoolean(KEY_ATTRIBUTION_LAUNCH, false);

		return isSent;
	}
	
	public static void setCustomConfiguration(Context context, String configuration) {		
		if (context == null) {
			return;
		}
		
		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		if (TextUtils.isEmpty(configuration)) {
			editor.remove(KEY_CUSTOM_CONFIGURATION);
		} else {
			editor.putString(KEY_CUSTOM_CONFIGURATION, configuration);
		}
		editor.commit();
	}

	public static String getCustomConfiguration(Context context) {
		String configuration = null;
		if (context == null) {
			return configuration;
		}
		
		createPreference(context);
		configuration = preference.getString(KEY_CUSTOM_CONFIGURATION, null);
		
		return configuration;
	}
	
	public static void setWorld(Context context, String world) {
		if (context == null) {
			return;
		}

		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();

		if (TextUtils.isEmpty(world)) {
			editor.remove(KEY_WORLD);
			Log.v(TAG, "world is removed");
		} else {
			editor.putString(KEY_WORLD, world);
			Log.v(TAG, "world was set : " + world);
		}

		editor.commit();
	}

	public static String getWorld(Context context) {
		String world = null;
		if (context == null) {
			return world;
		}

		createPreference(context);
		world = preference.getString(KEY_WORLD, null);

		return world;
	}

	/**
	 * Stored as a boolean; a null Context and an absent key both read back as false.
	 */
	public static void setIsLimitAdTrackingEnabled(Context context, boolean isLimitAdTrackingEnabled) {
		if (context == null) {
			return;
		}

		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		editor.putBoolean(KEY_IS_LIMIT_ADTRAKING_ENABLED, isLimitAdTrackingEnabled);
		editor.commit();
	}

	public static boolean getIsLimitAdTrackingEnabled(Context context) {
		boolean isLimitAdTrackingEnabled = false;
		if (context == null) {
			return isLimitAdTrackingEnabled;
		}

		createPreference(context);
		isLimitAdTrackingEnabled = preference.getBoolean(KEY_IS_LIMIT_ADTRAKING_ENABLED, false);

		return isLimitAdTrackingEnabled;
	}

	/**
	 * Follows the same rules as setCountryCode under its own key: empty input is ignored and "A1"
	 * never replaces an existing non-empty city.
	 */
	public static void setCity(Context context, String city) {
		if (context == null) {
			return;
		}

		if (TextUtils.isEmpty(city)) {
			return;
		}

		createPreference(context);
		SharedPreferences.Editor editor = preference.edit();
		if (city.equalsIgnoreCase("A1")) {
			String value = preference.getString(KEY_CITY, null);
			if (!TextUtils.isEmpty(value)) {
				Log.w(TAG, "city is A1. keep " + value);
				return;
			}
		}
		editor.putString(KEY_CITY, city);
		editor.commit();
	}

	public static String getCity(Context context) {
		String city = null;
		if (context == null) {
			return city;
		}

		createPreference(context);
		city = preference.getString(KEY_CITY, null);

		return city;
	}

}
