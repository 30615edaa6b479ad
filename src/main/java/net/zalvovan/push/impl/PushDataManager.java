/*
 * Stores push settings in one private SharedPreferences file, so each configured zone keeps its
 * own values. Every setter opens an editor, writes, and commits. Every getter returns a fixed
 * default when the key is absent or the preferences object is null. Allow flags are keyed per
 * player or per player and world. Local-notification usage is kept as a JSON array string of
 * objects holding notificationID and isUse. Saving it reads that string, parses it, updates or
 * appends one entry, and writes the whole array back.
 */
package net.zalvovan.push.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;
import java.util.Set;

import net.zalvovan.Configuration;
import net.zalvovan.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushDataManager {
	@SuppressWarnings("unused")
	private final String TAG = "PushDataManager";
	
	private SharedPreferences preference;
	
	/**
	 * The file name is the fixed prefix, the fixed language code and the zone joined by dots, so a
	 * zone Z gives "marblePush.ko_Kr.Z".
	 */
	public PushDataManager(Context context) {
		String baseName = "marblePush.";
    	String languageCode = "ko_Kr";
    	baseName += languageCode + ".";
    	baseName += Configuration.getZone();
    	
    	preference = context.getSharedPreferences(baseName, Context.MODE_PRIVATE);
	}
	
	/**
	 * Returns false until saveMigrate has stored a value.
	 */
	public boolean loadMigrate() {
		Boolean isMigrate = false;
		
		if (preference != null) {
			isMigrate = preference.getBoolean("migration", false);
		}
		
		return isMigrate;
	}
	
	public void saveMigrate(boolean isMigrate) {
		if (preference != null) {
			SharedPreferences.Editor editor = preference.edit();
			
			editor.putBoolean("migration", isMigrate);
	        // commit writes synchronously and blocks the calling thread until the value is on
	        // disk.
	        editor.commit();
		}
	}
	
	public String loadPushInfo() {
		if (preference != null) {
			return preference.getString("pushInfo", null);
		} else {
			return null;
		}
	}
	
	public void savePushInfo(String pushInfo) {
		if (preference != null) {
			SharedPreferences.Editor editor = preference.edit();
			
			editor.putString("pushInfo", pushInfo);
	        editor.commit();
		}
	}
	
	public String loadRegistrationId() {
		if (preference != null) {
			return preference.getString("registrationId", null);
		} else {
			return null;
		}
	}
	
	public void saveRegistrationId(String registrationId) {
		if (preference != null) {
			SharedPreferences.Editor editor = preference.edit();
			
			// A null id removes the key rather than storing null, so loadRegistrationId falls back
			// to its null default again.
			if (registrationId == null) {
				editor.remove("registrationId");
			} else {
				editor.putString("registrationId", registrationId);
			}
	        editor.commit();
		}
	}
	
	/**
	 * Defaults to true, so a device counts as first-time until saveIsFirstPushRegistration(false)
	 * is called.
	 */
	public boolean isFirstPushRegistration() {
		if (preference != null) {
			return preference.getBoolean("isFirstPushRegistration", true);
		} else {
			return true;
		}
	}
	
	public void saveIsFirstPushRegistration(boolean isFirstPushRegistration) {
		if (preference != null) {
			SharedPreferences.Editor editor = preference.edit();
			
			editor.putBoolean("isFirstPushRegistration", isFirstPushRegistration);
	        editor.commit();
		}
	}
		
	/**
	 * Lets callers tell a stored flag apart from the default that loadPushAllowFlag returns for a
	 * missing key.
	 */
	public boolean isContainPushAllowFlag(String playerID) {
		return preference.contains("pushAllowFlag_" + playerID);
	}
	
	/**
	 * Player p1 in world w1 uses key "pushAllowFlag_p1_w1", which is separate from the player-only
	 * key "pushAllowFlag_p1".
	 */
	public boolean isContainPushAllowFlag(String playerID, String worldID) {
		return preference.contains("pushAllowFlag_" + playerID + "_" + worldID);
	}
	
	public int loadPushAllowFlag(String playerID) {
		// Both loadPushAllowFlag overloads return this value when nothing is stored for the key.
		final int DEFAULT_PUSH_ALLOW_FLAG = 1000110;
		if (preference != null) {
			return preference.getInt("pushAllowFlag_" + playerID, DEFAULT_PUSH_ALLOW_FLAG);
		} else {
			return DEFAULT_PUSH_ALLOW_FLAG;
		}
	}
	
	public int loadPushAllowFlag(String playerID, String worldID) {
		final int DEFAULT_PUSH_ALLOW_FLAG = 1000110;
		
		if (preference != null) {
			return preference.getInt("pushAllowFlag_" + playerID + "_" + worldID, DEFAULT_PUSH_ALLOW_FLAG);
		} else {
			return DEFAULT_PUSH_ALLOW_FLAG;
		}
	}
	
	public void savePushAllowFlag(String playerID, int pushAllowFlag) {
		if (preference != null) {
			SharedPreferences.Editor editor = preference.edit();
			
			editor.putInt("pushAllowFlag_" + playerID, pushAllowFlag);
	        editor.commit();
		}
	}
	
	public void savePushAllowFlag(String playerID, String worldID, int pushAlowFlag) {
		if (preference != null) {
			SharedPreferences.Editor editor = preference.edit();
			
			// A negative flag deletes the world entry, so later loads return the default and
			// isContainPushAllowFlag reports false.
			if (pushAlowFlag < 0) {
				editor.remove("pushAllowFlag_" + playerID + "_" + worldID);
			} else {
				editor.putInt("pushAllowFlag_" + playerID + "_" + worldID, pushAlowFlag);
			}
	        editor.commit();
		}
	}
	
	/**
	 * All worlds are written with one commit. Each map value is cast to Integer, so a value of any
	 * other type throws before commit and nothing is saved.
	 */
	public void savePushAllowFlag(String playerID, Map<String, Object> allowMap) {
		if (preference != null) {
			SharedPreferences.Editor editor = preference.edit();
			
			Set<String> worldAllowKeys = allowMap.keySet();
			for (String worldID : worldAllowKeys) {
				editor.putInt("pushAllowFlag_" + playerID + "_" + worldID, (Integer) allowMap.get(worldID));
			}
			editor.commit();
		}
	}
	
	/**
	 * Returns 0 until an id has been saved.
	 */
	public int loadCurrentLocalNotificationID() {
		if (preference != null) {
			return preference.getInt("localNotificationID", 0);
		} else {
			return 0;
		}
	}
	
	public void saveCurrentLocalNotificationID(int localNotificationID) {
		if (preference != null) {
			SharedPreferences.Editor editor = preference.edit();
			
			editor.putInt("localNotificationID", localNotificationID);
	        editor.commit();
		}
	}
	
	public String loadUseLocalNotifications() {
		if (preference != null) {
			return preference.getString("useNotificationIDs", null);
		} else {
			return null;
		}
	}
	
	/**
	 * Scans linearly for the first entry with this notificationID and updates its isUse in place;
	 * if none matches, it appends a new entry. For example, with
	 * [{"notificationID":3,"isUse":true}], (false, 3) flips isUse to false, while (true, 5)
	 * appends {"isUse":true,"notificationID":5}. The same array object is returned, already
	 * mutated.
	 */
	private JSONArray checkExistNotificationID(JSONArray jsonArray, boolean use, int notificationID) {
		try {
			boolean isChange = false;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				
				int savedNotificationID = jsonObject.getInt("notificationID");
				if (savedNotificationID == notificationID) {
					Log.v("PushDataManager", "Already saved notifitionID : " + notificationID);
					
					boolean savedIsUse = jsonObject.getBoolean("isUse");
					if (savedIsUse == use) {
						Log.v("PushDataManager", "Same value : " + use);
					} else {
						jsonObject.put("isUse", use);
					}
					
					// Set on any match, even when isUse was unchanged, so a matched id is never
					// appended a second time.
					isChange = true;
					break;
				}
			}
			
			if (isChange == false) {
				// 저장된 로컬 푸시가 존재하지 않는 경우
				JSONObject jsonObject = new JSONObject();
				
				jsonObject.put("isUse", use);
				jsonObject.put("notificationID", notificationID);
				
				jsonArray.put(jsonObject);
				Log.v("PushDataManager", "New notificationID saved. notificationID : " + notificationID);
			}
			
			return jsonArray;
		} catch (JSONException e) {
			e.printStackTrace();
			// If an entry lacks notificationID or isUse, the array is returned as it stands, with
			// no new entry.
			return jsonArray;
		}
	}
	
	/**
	 * An empty or null string gives an empty array. Unparseable stored text is also replaced by an
	 * empty array, and saving that overwrites the old entries.
	 */
	private JSONArray makeJSonArray(String savedLocalNotificaitons) {
		JSONArray jsonArray;
		
		if (TextUtils.isEmpty(savedLocalNotificaitons)) {
			// 저장된 로컬 푸시가 없는 경우
			jsonArray = new JSONArray();
		} else {
			try {
				jsonArray = new JSONArray(savedLocalNotificaitons);
			} catch (JSONException e) {
				e.printStackTrace();
				
				Log.e("PushDataManager", "wrong data format delete data");
				jsonArray = new JSONArray();
			}
		}
		
		return jsonArray;
	}
	
	/**
	 * Reads, merges and rewrites the whole stored array for each call, so every id's previous
	 * state is carried forward.
	 */
	public void saveUseLocalNotifications(boolean use, int notificationID) {
		if (preference != null) {
			String savedLocalNotificaitons = loadUseLocalNotifications();
			JSONArray jsonArray = makeJSonArray(savedLocalNotificaitons);
			
			jsonArray = checkExistNotificationID(jsonArray, use, notificationID);
			
			SharedPreferences.Editor editor = preference.edit();
			
			editor.putString("useNotificationIDs", jsonArray.toString());
			editor.commit();
		}
	}
}
