/*
 * Static helpers that build requests for push-service endpoints and run them through
 * HttpAsyncTask, handing the caller's listener straight through so responses reach the caller. GET
 * calls pass a string map of parameters. POST and DELETE calls build JSON bodies. When building
 * that JSON throws, the listener is called at once with a Result holding code 196613 and the
 * exception message, and no request is made. Images are fetched through a cache in the app files
 * directory, named by the last URL path segment.
 */
package net.zalvovan.push.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.Push;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNetwork {
	/**
	 * Result code 0 means a bitmap was obtained, and -1 means the download failed with a null
	 * bitmap.
	 */
	public interface GetBitmapListener {
		public void onGet(int resultCode, Bitmap bitmap);
	}

	/**
	 * Sends GET to {pushURL}/v1/push/allow with the configured game code as serviceCode, plus
	 * registrationId and userKey.
	 */
	public static void getAllowPush(final String pushURL, String registrationId, String userKey, HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("serviceCode", Configuration.getGameCode());
		params.put("registrationId", registrationId);
		params.put("userKey", userKey);
		
		final String url = String.format("%s/v1/push/allow", pushURL);
		HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "GET");
		httpAsyncTask.addHeader("Accept", "application/json");
		
		Log.d("ZalvovanS.Push", "getAllowPush");
		httpAsyncTask.execute(params, httpAsyncTaskListener);
	}
	
	/**
	 * Here channelCode is the string "100", while the JSON-body calls below send the number 100.
	 */
	public static void getDevicesV3(String pushUrl, String deviceKey, HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceKey", deviceKey);
		params.put("serviceCode", Configuration.getGameCode());
		params.put("channelCode", "100");
		
		final String url = String.format("%s/v3/devices", pushUrl);
		final HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "GET");
        httpAsyncTask.addHeader("Accept", "application/json");
        
		Log.d("ZalvovanS.Push", "getDevicesV3");
        httpAsyncTask.execute(params, httpAsyncTaskListener);
	}
	
	/**
	 * Targets the same path as getDevicesV3, but the identifying fields go in a JSON body nested
	 * under "pushInformation".
	 */
	public static void deleteDevicesV3(String pushUrl, String deviceKey, HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {
		JSONObject jsonObject = new JSONObject();
		JSONObject pushInformation = new JSONObject();
		
		try {
			pushInformation.put("serviceCode", Configuration.getGameCode());
			pushInformation.put("channelCode", 100);
			pushInformation.put("deviceKey", deviceKey);
			
			jsonObject.put("pushInformation", pushInformation);
		} catch (JSONException e) {
			e.printStackTrace();
			
			Result result = new Result (196613, e.getMessage());
			// The listener gets a null response along with the failed Result.
			httpAsyncTaskListener.onReceive(result, null);
			
			return;
		}
		
		final String url = String.format("%s/v3/devices", pushUrl);
		final HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "DELETE");
        httpAsyncTask.addHeader("Content-Type", "application/json");
        
		Log.d("ZalvovanS.Push", "deleteDevicesV3");
        httpAsyncTask.execute(jsonObject, httpAsyncTaskListener);
	}
	
	/**
	 * Each setting left as NONE is omitted from the body. ON becomes true and any other value
	 * becomes false, so the body carries only the settings the caller chose.
	 */
	public static void postAllowPush(String pushURL, String registrationId, Push.AllowPushNotification allowNoticePush, 
			Push.AllowPushNotification allowGamePush, Push.AllowPushNotification allowNightNoticePush, String userKey, String gameToken, String gameVersion, HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {
		JSONObject params = new JSONObject();
		try {
			params.put("serviceCode", Configuration.getGameCode());
			params.put("registrationId", registrationId);
			params.put("userKey", userKey);
			if (Push.AllowPushNotification.NONE != allowNoticePush) {
				params.put("allowNoticePush", allowNoticePush == Push.AllowPushNotification.ON);
			}
			if (Push.AllowPushNotification.NONE != allowGamePush) {
				params.put("allowGamePush", allowGamePush == Push.AllowPushNotification.ON);
			}
			if (Push.AllowPushNotification.NONE != allowNightNoticePush) {
				params.put("allowNightNoticePush", allowNightNoticePush == Push.AllowPushNotification.ON);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			
			Result result = new Result (196613, e.getMessage());
			httpAsyncTaskListener.onReceive(result, null);
			
			return;
		}
		
		final String url = String.format("%s/v1/push/allow", pushURL);
		final HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "POST");
        httpAsyncTask.addHeader("Content-Type", "application/json");
        // Unlike the GET for this path, the POST carries the game token and game version as
        // headers.
        httpAsyncTask.addHeader("gameToken", gameToken);
        httpAsyncTask.addHeader("gameVersion", gameVersion);
        
		Log.d("ZalvovanS.Push", "postAllowPush");
        httpAsyncTask.execute(params, httpAsyncTaskListener);
	}
	
	/**
	 * The game code is part of the path and deviceOs is fixed to "A".
	 */
	public static void getWorldAllowPush(String columbusPushURL, String registrationId, HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("registrationId", registrationId);
		params.put("deviceOs", "A");
		
		final String url = String.format("%s/device/v1/pushAllow/world/%s", columbusPushURL, Configuration.getGameCode());
		HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "GET");
		httpAsyncTask.addHeader("Accept", "application/json");
		
		Log.d("ZalvovanS.Push", "getWorldAllowPush");
		httpAsyncTask.execute(params, httpAsyncTaskListener);
	}
	
	public static void postWorldsAllowPush(String columbusPushURL, String registrationId, Map<String, Object> allowMap, HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {
		// The allow map becomes the JSON body via Utils.toJSON, and the result is cast to
		// JSONObject, so allowMap must convert to an object.
		JSONObject allowsJson = (JSONObject) Utils.toJSON(allowMap);
		
		// registrationId and deviceOs go in the query string here rather than in the body.
		final String url = String.format("%s/device/v1/pushAllow/world/%s?deviceOs=A&registrationId=%s", columbusPushURL, Configuration.getGameCode(), registrationId);
		HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");
        
		Log.d("ZalvovanS.Push", "postWorldsAllowPush");
		httpAsyncTask.execute(allowsJson, httpAsyncTaskListener);
	}

	/**
	 * Registers or updates a device with pushServiceType fixed at 0. pushAllowFlag and operateType
	 * are passed through unchanged inside "pushInformation".
	 */
	public static void postDevicesV3(String pushUrl, String registrationId, String deviceKey, int pushAllowFlag, 
			String userKey, String gameToken, String gameVersion, final String operateType, HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {
		JSONObject jsonObject = new JSONObject();
		JSONObject pushInformation = new JSONObject();
		
		try {
			pushInformation.put("serviceCode", Configuration.getGameCode());
			pushInformation.put("channelCode", 100);
			pushInformation.put("deviceKey", deviceKey);
			pushInformation.put("pushServiceType", 0);
			pushInformation.put("pushAllowFlag", pushAllowFlag);
			pushInformation.put("pushRegistrationID", registrationId);
			pushInformation.put("userKey", userKey);
			pushInformation.put("operateType", operateType);
			
			jsonObject.put("pushInformation", pushInformation);
		} catch (JSONException e) {
			e.printStackTrace();
			
			Result result = new Result (196613, e.getMessage());
			httpAsyncTaskListener.onReceive(result, null);
			
			return;
		}

		final String url = String.format("%s/v3/devices", pushUrl);
		final HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "POST");
        httpAsyncTask.addHeader("Content-Type", "application/json");
        httpAsyncTask.addHeader("gameToken", gameToken);
        httpAsyncTask.addHeader("gameVersion", gameVersion);
        
        Log.d("ZalvovanS.Push", "postDevicesV3");
        httpAsyncTask.execute(jsonObject, httpAsyncTaskListener);
	}
	
	/**
	 * Only the optional keys present in params are copied, and gameCode is supplied by the caller
	 * rather than read from Configuration.
	 */
	public static void postMessagesInGame(String pushUrl, String gameCode, Map<String, Object> params, String gameToken, HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("senderType", 0);
			jsonObject.put("channelCode", 100);
			jsonObject.put("serviceCode", gameCode);
			
			if (params.containsKey("userKey")) {
				jsonObject.put("userKey", params.get("userKey"));
			}
			
			if (params.containsKey("message")) {
				// "message" must be a string holding a JSON object. Invalid JSON throws
				// JSONException and ends in the 196613 listener path.
				JSONObject jsonmessage = new JSONObject((String)params.get("message"));
				jsonObject.put("payload", jsonmessage); 
			}
			
			if (params.containsKey("to")) {
				// The comma-separated recipient string has every space removed before splitting,
				// so "a, b,c" becomes ["a","b","c"].
				String toUserList = (String)params.get("to");
				toUserList = toUserList.replace(" ", "");
				String[] toList = toUserList.split(",");
				JSONArray jsonArray = new JSONArray();
				for (String item: toList) {
	                jsonArray.put(item);
	            }
	            jsonObject.put("targetUserList", jsonArray);
			}
			
			if (params.containsKey("reserveDate")) {
				jsonObject.put("reserveDate", params.get("reserveDate"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			
			Result result = new Result (196613, e.getMessage());
			httpAsyncTaskListener.onReceive(result, null);
			
			return;
		}
		
		final String url = String.format("%s/v2/messages/ingame", pushUrl);
		final HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "POST");
	    httpAsyncTask.addHeader("Content-Type", "application/json");
	    httpAsyncTask.addHeader("gameToken", gameToken);
	    
	    Log.d("ZalvovanS.Push", "postMessagesInGame");
	    httpAsyncTask.execute(jsonObject, httpAsyncTaskListener);
	}
	
	/**
	 * Writes PNG at quality 100, which PNG ignores since it is lossless. Any failure is printed
	 * and swallowed, so the caller still receives the bitmap even when caching fails.
	 */
	private static void saveBitmapToFile(Context context, String filename, Bitmap bitmap) {
		try {
        	File f = new File(context.getFilesDir(), filename);
            OutputStream fos = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        	
        } catch(Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * The file is saved before the listener runs, so a later getBitmap for the same URL finds it
	 * in the cache.
	 */
	private static void requestBitmap(final Context context, final String url, final GetBitmapListener getBitmapListener) {
		final HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "GET");
        
		httpAsyncTask.executeBitmap(new HttpAsyncTask.HttpAsyncTaskBitmapListener() {
			@Override
			public void onReceive(Result result, Bitmap bitmap) {
				if (result.isSuccess() == true) {
					int idx = url.lastIndexOf('/');
					String filename = url.substring(idx + 1);
					
					saveBitmapToFile(context, filename, bitmap);
    				
        			getBitmapListener.onGet(0, bitmap);
				} else {
					getBitmapListener.onGet(-1, null);
				}
			}
		});
	}
	
	public static void getBitmap(final Context context, final String url, GetBitmapListener getBitmapListener) {
		// A URL ending in "/img/icon.png" uses the cache file "icon.png". A URL with no '/' uses
		// the whole string.
		int idx = url.lastIndexOf('/');
		String filename = url.substring(idx + 1);
		
		File file = new File(context.getFilesDir(), filename);
		
		if (file == null || file.exists() == false) {
			requestBitmap(context, url, getBitmapListener);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
	        // Decodes synchronously on the caller's thread. If the file cannot be decoded, the
	        // listener still gets code 0, with a null bitmap.
	        Bitmap bitmap = BitmapFactory.decodeFile(context.getFilesDir() + "/" + filename, options);
	        
	        getBitmapListener.onGet(0, bitmap);
		}
	}
}
