/*
 * Keeps the process-wide push state (sender id, registration id, push URL) in one instance created
 * on first use, and runs the push flows against it: setup checks and GCM registration, device and
 * consent updates, consent queries, in-game sends and local alarm notifications. Most server calls
 * follow the same shape. They check the usePush setting, the push URL, the context and their other
 * inputs in a fixed order and report the first failure to the listener as a Result code; otherwise
 * they post through PushNetwork and parse the JSON reply in an HttpAsyncTaskListener. initialize
 * must get far enough to store the push URL, and setRegistrationId must be called, before the
 * update calls reach the server; until then they answer "Not initialized" or "registrationId is
 * null". Consent is cached through PushDataManager as an encoded allow flag per player or per
 * player and world, built by generateAllowCode and decoded by createWorldAllowPushNotification.
 */
package net.zalvovan.push.impl;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.Push;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.impl.ZalvovanLog;
import net.zalvovan.impl.SessionImpl;
import net.zalvovan.push.LocalPushService;
import net.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushImpl {
	public static final String TAG = "ZalvovanS.Push";
	
	// the allow flag with every push off (1000000, plus 100 notice, 10 game and 1 night notice for each on)
	private final static int	PUSH_CONFIG_OFF	= 1000000;
	
	/**
	 * Registration id sent with device and consent requests. In this class it is assigned only
	 * through setRegistrationId, and requestUpdateAllowPush, requestUpdateWorldsAllowPush,
	 * updatePushInfo and the server-side setUsePushNotification refuse to run while it is empty.
	 */
	private String registrationId;
	/**
	 * Sender id passed to GCMRegistrar.register. It is filled from the net.zalvovan.push.senderId
	 * meta-data only while empty, so a value given to setSenderId before initialize takes
	 * precedence.
	 */
	private String senderId;
	
	/**
	 * Base URL for push server calls, read from the session in init. Every call guarded by
	 * isExistPushUrl fails with "Not initialized" until init has stored a non-empty URL; the world
	 * calls use columbusPushUrl instead.
	 */
	private String	pushUrl;
	/**
	 * When true, updatePushInfo posts even if the stored fingerprint and the world flag state both
	 * match.
	 */
	private boolean isForceUpdate = false;
	/**
	 * Only stored and returned by this class; it defaults to true.
	 */
	private boolean isUsePushUi = true;
	/**
	 * Set through setIgnoreTime, which keeps each hour in 0..24; this class only stores and
	 * returns them.
	 */
	private int ignoreStartHour = 0;
	private int ignoreEndHour = 0;
	
	/**
	 * Initialization-on-demand holder: the JVM creates the single instance when getInstance first
	 * touches this class, without explicit locking.
	 */
	private static class PushImplHolder {
		static final PushImpl instance = new PushImpl();
	}

	private PushImpl() {
	}
	
	public static PushImpl getInstance() {
		return PushImplHolder.instance;
	}
	
	/**
	 * Replaced on each initialize that reaches init. init calls it only on failure, so after a GCM
	 * register call is started it stays here for getInitializeListener to read.
	 */
	private InitializeListener initializeListener;
	
	/**
	 * Clears the stored listener, so getInitializeListener returns null afterwards.
	 */
	public void setDefaultInitializeListener() {
		initializeListener = null;
	}
	
	public InitializeListener getInitializeListener() {
		return initializeListener;
	}
	
	/**
	 * Runs only after checkPermission passes. It reads the app's meta-data, resolves senderId,
	 * loads pushUrl, then starts GCM registration. Each failed step calls the listener once and
	 * stops; a step that already succeeded, such as storing pushUrl, is not undone when a later
	 * step fails.
	 */
	private void init(final Context context, final InitializeListener listener) {
		this.initializeListener = listener;
		
		ApplicationInfo applicationInfo = null;
		try {
			applicationInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(
					context.getApplicationContext().getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// A failed getApplicationInfo leaves this null; it is reported with the same code as a
		// missing sender id. The listener is non-null here because initialize returns earlier when
		// it is null.
		if (applicationInfo == null) {
			Result initResult = new Result(65537, "applicationInfo is null");
			listener.onInitialized(initResult);
			return;
		}
		
		// A sender id already set through setSenderId or checkSenderId skips the meta-data lookup.
		if (TextUtils.isEmpty(this.senderId)) {
			// metaData is null when the manifest declares no meta-data at all, hence the guard
			// before getString.
			this.senderId = applicationInfo.metaData != null
					? applicationInfo.metaData.getString("net.zalvovan.push.senderId") : null;
			if (TextUtils.isEmpty(senderId)) {
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append("senderId is null\n");
				stringBuffer.append("please check your AndroidManifest.xml\n");
				stringBuffer.append("<meta-data\n");
				stringBuffer.append("android:name=\"net.zalvovan.push.senderId\"\n");
				stringBuffer.append("android:value=\"@string/senderId\"/>\n");
				Log.e(PushImpl.TAG, stringBuffer.toString());
				
				Result initResult = new Result(65537, "Initialize failure - senderId is null");
				listener.onInitialized(initResult);
				return;
			}
		}
		
		// Stored before the GCM checks, so it stays set even if GCM setup fails; every later call
		// guarded by isExistPushUrl depends on it.
		this.pushUrl = SessionImpl.getInstance().getUrl("pushUrl");
		if (TextUtils.isEmpty(this.pushUrl)) {
			Result initResult = new Result(65537, "push_url is null");
			listener.onInitialized(initResult);
			return;
		}
		
		// checkDevice and checkManifest throw for an unsupported device or an incomplete manifest,
		// and both exception types map to the same code with the library's message. register only
		// starts an asynchronous registration, so no success Result is produced here.
		try {
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			
			GCMRegistrar.register(context, senderId);
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
			
			Result initResult = new Result(65538, e.getMessage());
			listener.onInitialized(initResult);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			
			Result initResult = new Result(65538, e.getMessage());
			listener.onInitialized(initResult);
		}
	}
	
	/**
	 * Checks every permission before deciding, so one log lists all the missing entries. The
	 * message is logged only when a required permission is missing, so a missing
	 * SYSTEM_ALERT_WINDOW on its own is not logged.
	 */
	private boolean checkPermission(Context context) {
		boolean ret = true;
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("You are not setting uses-permission\n");
		stringBuffer.append("please check your AndroidManifest.xml\n");
		
		boolean checkResult = Utils.checkPermission(context, Manifest.permission.ACCESS_NETWORK_STATE);
		if (checkResult == false) {
			stringBuffer.append("<uses-permission android:name=\"android.permission.ACCESS_NETWORK_STATE\" />\n");
			ret = false;
		}
		
		checkResult = Utils.checkPermission(context, Manifest.permission.INTERNET);
		if (checkResult == false) {
			stringBuffer.append("<uses-permission android:name=\"android.permission.INTERNET\" />\n");
			ret = false;
		}
		
		checkResult = Utils.checkPermission(context, Manifest.permission.WAKE_LOCK);
		if (checkResult == false) {
			stringBuffer.append("<uses-permission android:name=\"android.permission.WAKE_LOCK\" />\n");
			ret = false;
		}
		
		// SYSTEM_ALERT_WINDOW is only reported, it does not fail the check
		checkResult = Utils.checkPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW);
		if (checkResult == false) {
			stringBuffer.append("<uses-permission android:name=\"android.permission.SYSTEM_ALERT_WINDOW\" />\n");
		}
		
		checkResult = Utils.checkPermission(context, "com.google.android.c2dm.permission.RECEIVE");
		if (checkResult == false) {
			stringBuffer.append("<uses-permission android:name=\"com.google.android.c2dm.permission.RECEIVE\" />\n");
			ret = false;
		}
		
		// The C2D_MESSAGE permission name depends on the package: com.example.game needs
		// com.example.game.permission.C2D_MESSAGE.
		String packageName = context.getPackageName();
		checkResult = Utils.checkPermission(context, packageName + ".permission.C2D_MESSAGE");
		if (checkResult == false) {
			stringBuffer.append("<uses-permission android:name=\"");
			stringBuffer.append(packageName);
			stringBuffer.append(".permission.C2D_MESSAGE\" />\n");
			ret = false;
		}
		
		if (ret == false) {
			Log.e(PushImpl.TAG, stringBuffer.toString());
		}
		
		return ret;
	}
	
	/**
	 * Push 시작하는 method.
	 * 실행되면  
	 * 1. gcm 사용할 준비를 한다. (permission확인)
	 * 2. gcm 서버에 등록을 요청한다.
	 */
	public void initialize(Context context, InitializeListener initializeListener) {
		// Checks run in this order: context, listener, permissions. A null context is reported to
		// the listener if there is one; a null listener is only logged, because there is nothing
		// to report to.
		if (context == null) {
			String errorMessage = "Context is null";
			Log.e(PushImpl.TAG, errorMessage);
			
			if (initializeListener != null) {
				Result initResult = new Result(196610, errorMessage);
				initializeListener.onInitialized(initResult);
			}
			
			return ;
		}
		
		if (initializeListener == null) {
			String errorMessage = "initializeListener is null";
			Log.e(PushImpl.TAG, errorMessage);
			
			return ;
		}
		
		boolean isPassPermission = checkPermission(context);
		if (isPassPermission == false) {
			String errorMessage = "Permission is required";
			Log.e(PushImpl.TAG, errorMessage);
			
			if (initializeListener != null) {
				Result initResult = new Result(196612, errorMessage);
				initializeListener.onInitialized(initResult);
			}
			
			return ;
		}
		
		// Only this call reaches init, so the permission check always comes before GCM
		// registration.
		init(context, initializeListener);
	}
	
	/**
	 * GCM 등록 상태이면 GCMRegistrar.onDestroy 를 호출한다.
	 */
	public void destroy(Context context) {
		// Any exception from the GCM calls is printed and swallowed, so no exception escapes
		// destroy to its caller.
		try {
			if (GCMRegistrar.isRegistered(context) == true) {
				GCMRegistrar.onDestroy(context);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Delivers update results on the UI thread of the session's current activity. Without an
	 * activity it calls back at once on the calling thread, and a null listener drops the result.
	 */
	private void responseOnUpdate(final UpdatePushListener listener, final Result result2) {
		if (listener != null) {
			Activity activity = SessionImpl.getInstance().getActivity();
			if (activity == null) {
				Log.e(TAG, "activity is null");
				listener.onUpdated(result2);
				return ;
			}
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.onUpdated(result2);
				}
			});
		}
	}
	
	/**
	 * Sends the three consent choices for userKey to the push server and stores the merged allow
	 * flag locally only after the server reports success. Checks fail fast in this order: usePush
	 * setting, push URL, context, gameToken, registrationId, then all three choices NONE, which
	 * would request no change.
	 */
	public void requestUpdateAllowPush(final Context context, final String userKey, 
			final Push.AllowPushNotification notice,
			final Push.AllowPushNotification game, 
			final Push.AllowPushNotification nightNotice, 
			String gameToken, final Push.SetAllowPushNotificationListener listener) {
		boolean usePush = Configuration.getUsePush();
		if (usePush == false) {
			String errorMessage = "usePush is false. If you use this API, set usePush true first";
			Log.e(PushImpl.TAG, errorMessage);
			
			Result result = new Result(196611, errorMessage);
			listener.onSet(result);
			return;
		}
		
		boolean isExistURL = this.isExistPushUrl();
		if (isExistURL == false) {
			String errorMessage = "Not initialized";
			Log.e(PushImpl.TAG, errorMessage);
			
			Result initResult = new Result(65537, errorMessage);
			listener.onSet(initResult);
			
			return ;
		}
		
		if (context == null) {
			String errorMessage = "Context is null";
			Log.e(PushImpl.TAG, errorMessage);
			
			Result initResult = new Result(196610, errorMessage);
			listener.onSet(initResult);
			
			return ;
		}
		
		// Only null is rejected here; an empty token passes to the server.
		if (gameToken == null) {
			String errorMessage = "gameToken is null";
			Log.e(PushImpl.TAG, errorMessage);
			
			Result result = new Result(196609, errorMessage);
			listener.onSet(result);
			
			return ;
		}
		
		if (TextUtils.isEmpty(this.registrationId)) {
			String errorMessage = "registrationId is null";
			Log.e(PushImpl.TAG, errorMessage);
			
			Result result = new Result(65538, errorMessage);
			listener.onSet(result);
			
			return ;
		}

		if (Push.AllowPushNotification.NONE == notice && 
				Push.AllowPushNotification.NONE == game && 
				Push.AllowPushNotification.NONE == nightNotice) {
			String errorMessage = "Notice push, game push, night notice push is none";
			Log.e(PushImpl.TAG, errorMessage);
			
			Result result = new Result(65538, errorMessage);
			listener.onSet(result);
			
			return ;
		}
		
		// A transport failure, a reply with success false, and unparsable JSON each map to their
		// own Result; only success true writes local state.
		HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String responseString) {
				if (result.isSuccess() == false) {
					Result result2 = new Result(65538, "Push update error " + result);
					listener.onSet(result2);
					return ;
				}
				
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					boolean success = jsonObject.optBoolean("success");
					if (success) {
						// The merge happens after the reply, so NONE digits are taken from the
						// flag stored for the session's player id, while the result is saved under
						// userKey; the two match only when userKey is that player id.
						int allowFlag = generateAllowCode(notice, game, nightNotice);
						
						PushDataManager sharedPreferencesStorage = new PushDataManager(context.getApplicationContext());
						sharedPreferencesStorage.savePushAllowFlag(userKey, allowFlag);
						
						listener.onSet(result);
					} else {
						int errorCode = jsonObject.optInt("errorCode", -1);
						Result result2 = new Result(65538, "Push update error code : " + errorCode);
						listener.onSet(result2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Result result2 = new Result(196613, e.getMessage());
					listener.onSet(result2);
				}
			}
		};
		
		PushNetwork.postAllowPush(this.pushUrl, this.registrationId, notice, game, nightNotice, 
				userKey, gameToken, Utils.getAppVersion(context), httpAsyncTaskListener);
	}
	
	/**
	 * Overload for the player-wide flag, with no world.
	 */
	public int generateAllowCode(Push.AllowPushNotification notice, 
			Push.AllowPushNotification game, 
			Push.AllowPushNotification nightNotice) {
		return generateAllowCode(null, notice, game, nightNotice);
	}
	
	/**
	 * Builds a flag from three choices. ON sets that digit to 1, OFF adds nothing, and NONE copies
	 * the digit from the stored flag (player-wide when worldID is empty, otherwise for that world)
	 * or from 111 when nothing is stored. Example: stored 1000101 with notice NONE, game ON, night
	 * OFF gives last 101, then 100 + 10 + 0, returning 1000110. With nothing stored and all three
	 * NONE, the result is 1000111.
	 */
	public int generateAllowCode(String worldID, 
			Push.AllowPushNotification notice, 
			Push.AllowPushNotification game, 
			Push.AllowPushNotification nightNotice) {
		int lastAllowCode = 111;
		int defaultCode = 1000000;
		
		SessionImpl sessionImpl = SessionImpl.getInstance();
		// Requires the session to already hold an application context.
		PushDataManager sharedPreferencesStorage = new PushDataManager(sessionImpl.getApplicationContext().getApplicationContext());
		if (TextUtils.isEmpty(worldID)) {
			boolean isContain = sharedPreferencesStorage.isContainPushAllowFlag(sessionImpl.getPlayerID());
			if (isContain == true) {
				// Stored flags carry the 1000000 base; subtracting it leaves the three digits, so
				// 1000010 becomes 10.
				lastAllowCode = sharedPreferencesStorage.loadPushAllowFlag(sessionImpl.getPlayerID()) - defaultCode;
			} else {
				lastAllowCode = 111;
			}
		} else {
			boolean isContain = sharedPreferencesStorage.isContainPushAllowFlag(sessionImpl.getPlayerID(), worldID);
			if (isContain == true) {
				lastAllowCode = sharedPreferencesStorage.loadPushAllowFlag(sessionImpl.getPlayerID(), worldID) - defaultCode;
			} else {
				lastAllowCode = 111;
			}
		}

		int value = 0;
		
		// 공지사항
		if (Push.AllowPushNotification.NONE == notice) {
			// (last / 10) / 10 is the hundreds digit: 101 gives 1, contributing 100.
			value = ((lastAllowCode / 10) / 10) * 100;
		} else if (Push.AllowPushNotification.ON == notice) {
			value = 100;
		}
		
		// 게임 이벤트
		if (Push.AllowPushNotification.NONE == game) {
			// Tens digit: 110 / 10 = 11 and 11 % 10 = 1, so 10 is added.
			value += ((lastAllowCode / 10) % 10) * 10;
		} else if (Push.AllowPushNotification.ON == game) {
			value += 10;
		}
		
		// 야간 수신 동의
		if (Push.AllowPushNotification.NONE == nightNotice) {
			// Ones digit, the night notice choice: 101 % 10 = 1.
			value += lastAllowCode % 10;
		} else if (Push.AllowPushNotification.ON == nightNotice) {
			value += 1;
		}
		
		// Re-adding the base keeps the result in the same form as the stored flags.
		return value + defaultCode;
	}
	
	/**
	 * Reads the server's consent for userKey and reports it as three ON/OFF values. Every failure,
	 * whether from an early check or from the server, reports OFF for all three.
	 */
	public void requestAllowPush(final Context context, final String userKey, 
			final Push.GetAllowPushNotificationListener listener) {
		boolean usePush = Configuration.getUsePush();
		if (usePush == false) {
			String errorMessage = "usePush is false. If you use this API, set usePush true first";
			Log.e(PushImpl.TAG, errorMessage);
			
			if (listener != null) {
				Push.AllowPushNotification isUse = Push.AllowPushNotification.OFF;
				Result result = new Result(196611, errorMessage);
				listener.onGet(result, isUse, isUse, isUse);
			}
			
			return ;
		}
		
		boolean isExistURL = this.isExistPushUrl();
		if (isExistURL == false) {
			String errorMessage = "Not initialized";
			Log.e(PushImpl.TAG, errorMessage);
			
			if (listener != null) {
				Push.AllowPushNotification isUse = Push.AllowPushNotification.OFF;
				Result initResult = new Result(65537, errorMessage);
				listener.onGet(initResult, isUse, isUse, isUse);
			}
			
			return ;
		}
		
		if (context == null) {
			String errorMessage = "Context is null";
			Log.e(PushImpl.TAG, errorMessage);

			if (listener != null) {
				Push.AllowPushNotification isUse = Push.AllowPushNotification.OFF;
				Result initResult = new Result(196610, errorMessage);
				listener.onGet(initResult, isUse, isUse, isUse);
			}
			
			return ;
		}
		
		SessionImpl sessionImpl = SessionImpl.getInstance();
		String deviceKey = Utils.getAndroidID(context);
		if (TextUtils.isEmpty(deviceKey)) {
			Log.w(PushImpl.TAG, "requestAllowPush. AndroidID is null");
			deviceKey = sessionImpl.getDeviceKey();
		}
		
		HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String responseString) {
				if (result.isSuccess() == false) {
					Push.AllowPushNotification isUse = Push.AllowPushNotification.OFF;
					listener.onGet(result, isUse, isUse, isUse);
					return ;
				}
				
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					boolean success = jsonObject.optBoolean("success");
					if (success) {
						// A missing or false field in resultData maps to OFF; only true gives ON.
						JSONObject resultData = jsonObject.optJSONObject("resultData");
						
						Push.AllowPushNotification notice = Push.AllowPushNotification.OFF;
						if (resultData.optBoolean("allowNoticePush")) {
							notice = Push.AllowPushNotification.ON;
						}
						Push.AllowPushNotification game = Push.AllowPushNotification.OFF;
						if (resultData.optBoolean("allowGamePush")) {
							game = Push.AllowPushNotification.ON;
						}
						Push.AllowPushNotification night = Push.AllowPushNotification.OFF;
						if (resultData.optBoolean("allowNightNoticePush")) {
							night = Push.AllowPushNotification.ON;
						}
						
						listener.onGet(result, notice, game, night);
					} else {
						int errorCode = jsonObject.optInt("errorCode");
						Result result2 = new Result(65538, "get allow push server error. errorCode : " + errorCode);
						Push.AllowPushNotification isUse = Push.AllowPushNotification.OFF;
						listener.onGet(result2, isUse, isUse, isUse);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Result result2 = new Result(196613, e.getMessage());
					Push.AllowPushNotification isUse = Push.AllowPushNotification.OFF;
					listener.onGet(result2, isUse, isUse, isUse);
				}
			}
		};
		PushNetwork.getAllowPush(this.pushUrl, this.registrationId, userKey, httpAsyncTaskListener);
	}
	
	/**
	 * Fetches per-world consent from the columbusPushUrl endpoint, which is read from the session
	 * on each call rather than set by init. This call therefore depends on that session URL, not
	 * on pushUrl. Each world's flag is cached locally and returned decoded.
	 */
	public void requestWorldsAllowPush(Context context, 
			final Push.GetWorldsAllowPushNotificationListener listener) {
		String configPushUrl = SessionImpl.getInstance().getUrl("columbusPushUrl");
		boolean usePush = Configuration.getUsePush();
		if (usePush == false) {
			String errorMessage = "usePush is false. If you use this API, set usePush true first";
			Log.e(PushImpl.TAG, errorMessage);
			
			if (listener != null) {
				Result result = new Result(196611, errorMessage);
				listener.onGet(result, null);
			}
			
			return ;
		}
		
		if (TextUtils.isEmpty(configPushUrl)) {
			String errorMessage = "Not initialized";
			Log.e(PushImpl.TAG, errorMessage);
			
			if (listener != null) {
				Result result = new Result(65537, errorMessage);
				listener.onGet(result, null);
			}
			
			return ;
		}
		
		if (context == null) {
			String errorMessage = "Context is null";
			Log.e(PushImpl.TAG, errorMessage);
			
			if (listener != null) {
				Result result = new Result(196610, errorMessage);
				listener.onGet(result, null);
			}
			
			return ;
		}
		
		// Created before the request so the reply handler can write through it.
		final PushDataManager sharedPreferencesStorage = new PushDataManager(context.getApplicationContext());
		
		HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String responseString) {
				if (result.isSuccess() == false) {
					Result result2 = new Result(65538, "Push request error " + result);
					listener.onGet(result2, null);
					return ;
				}
				
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					boolean success = jsonObject.optBoolean("success");
					if (success) {
						JSONObject worlds = jsonObject.optJSONObject("resultData");
						Map<String, Object> lists = Utils.toMap(worlds); 
						
						List<Push.WorldAllowPushNotification> worldAllowPushNotifications = new ArrayList<Push.WorldAllowPushNotification>();
						Set<String> keys = lists.keySet();
						for (String key : keys) {
							// A world with no value, or 0, falls back to the player's global flag.
							// Example: with global 1000110 and reply {w1: 0, w2: 1000101}, w1 gets
							// 1000110 (notice ON, game ON, night OFF) and w2 gets 1000101 (ON,
							// OFF, ON).
							int value = sharedPreferencesStorage.loadPushAllowFlag(SessionImpl.getInstance().getPlayerID());
							if (lists.get(key) != null && ((Integer)lists.get(key)).intValue() != 0) {
								value = (Integer)lists.get(key);
							}
							
							Push.WorldAllowPushNotification worldAllowPushNotification = 
									createWorldAllowPushNotification(key, value);
							worldAllowPushNotifications.add(worldAllowPushNotification);
							
							// The chosen value, including a fallback, is written back, so later
							// generateAllowCode calls for this world find a stored flag.
							sharedPreferencesStorage.savePushAllowFlag(SessionImpl.getInstance().getPlayerID(), key, value);
						}
						
						listener.onGet(result, worldAllowPushNotifications);
					} else {
						String errorMessages = jsonObject.optString("resultData");
						Result result2 = new Result(65538, errorMessages);
						listener.onGet(result2, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Result result2 = new Result(196613, e.getMessage());
					listener.onGet(result2, null);
				}
			}
		};
		
		PushNetwork.getWorldAllowPush(configPushUrl, this.registrationId, httpAsyncTaskListener);
	}
	
	/**
	 * Inverse of generateAllowCode: it strips the base and tests each digit for non-zero. Example:
	 * 1000101 gives 101; hundreds 1 means notice ON, tens 0 means game OFF, ones 1 means night ON.
	 */
	private Push.WorldAllowPushNotification createWorldAllowPushNotification(String worldID, int pushAllowFlag) {
		int defaultValue = 1000000;
		int value = pushAllowFlag - defaultValue;
		
		Push.AllowPushNotification notice = Push.AllowPushNotification.OFF;
		if (((value / 10) / 10) != 0) {
			notice = Push.AllowPushNotification.ON;
		}
		
		Push.AllowPushNotification game = Push.AllowPushNotification.OFF;
		if (((value / 10) % 10) != 0) {
			game = Push.AllowPushNotification.ON;
		}
		
		Push.AllowPushNotification nightNotice = Push.AllowPushNotification.OFF;
		if ((value % 10) != 0) {
			nightNotice = Push.AllowPushNotification.ON;
		}
		
		return new Push.WorldAllowPushNotification(worldID, notice, game, nightNotice);
	}
	
	/**
	 * Pushes per-world consent choices to the columbusPushUrl endpoint and, on success, stores the
	 * sent flags per world. Each world's flag is merged through generateAllowCode before sending,
	 * so NONE keeps that world's stored digit.
	 */
	public void requestUpdateWorldsAllowPush(Context context, 
			final List<Push.WorldAllowPushNotification> worldAllowPushNotifications, 
			final Push.SetWorldsAllowPushNotificationListener listener) {
		String configPushUrl = SessionImpl.getInstance().getUrl("columbusPushUrl");
		boolean usePush = Configuration.getUsePush();
		if (usePush == false) {
			String errorMessage = "usePush is false. If you use this API, set usePush true first";
			Log.e(PushImpl.TAG, errorMessage);
			
			Result result = new Result(196611, errorMessage);
			listener.onSet(result);
			
			return ;
		}
		
		if (TextUtils.isEmpty(configPushUrl)) {
			String errorMessage = "Not initialized";
			Log.e(PushImpl.TAG, errorMessage);
			
			if (listener != null) {
				Result result = new Result(65537, errorMessage);
				listener.onSet(result);
			}
			
			return ;
		}
		
		if (context == null) {
			String errorMessage = "Context is null";
			Log.e(PushImpl.TAG, errorMessage);
			
			Result result = new Result(196610, errorMessage);
			listener.onSet(result);
			
			return ;
		}
		
		if (TextUtils.isEmpty(this.registrationId)) {
			String errorMessage = "registrationId is null";
			Log.e(PushImpl.TAG, errorMessage);
			
			Result result = new Result(65538, errorMessage);
			listener.onSet(result);
			
			return ;
		}
		
		// An empty list is rejected, but a list whose entries all have empty world ids passes the
		// check and posts an empty map.
		if (worldAllowPushNotifications == null || worldAllowPushNotifications.size() == 0) {
			String errorMessage = "worldAllowPushNotifications is null or empty";
			Log.e(PushImpl.TAG, errorMessage);
			
			Result result = new Result(196610, errorMessage);
			listener.onSet(result);
			
			return ;
		}
		
		// Keyed by world id, so a repeated id keeps only the last entry's flag.
		final Map<String, Object> allowMap = new HashMap<String, Object>();
		Iterator<Push.WorldAllowPushNotification> iterator = worldAllowPushNotifications.iterator();
		while (iterator.hasNext() == true) {
			Push.WorldAllowPushNotification worldAllowPushNotification = iterator.next();
			
			String worldID = worldAllowPushNotification.getWorldID();
			if (TextUtils.isEmpty(worldID) == true) {
				Log.e(PushImpl.TAG, "worldID is null or empty. skip...");
				continue;
			}
			
			Push.AllowPushNotification notice = worldAllowPushNotification.getNotice();
			Push.AllowPushNotification game = worldAllowPushNotification.getGame();
			Push.AllowPushNotification nightNotice = worldAllowPushNotification.getNightNotice();
			
			int allowFlag = generateAllowCode(worldID, notice, game, nightNotice);
			allowMap.put(worldID, allowFlag);
		}
		
		final PushDataManager sharedPreferencesStorage = new PushDataManager(context.getApplicationContext());
		
		HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String responseString) {
				if (result.isSuccess() == false) {
					Result result2 = new Result(65538, "Push update error " + result);
					listener.onSet(result2);
					return ;
				}
				
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					boolean success = jsonObject.optBoolean("success");
					if (success) {
						// The map saved is the one that was sent, so the local cache matches what
						// the server accepted.
						sharedPreferencesStorage.savePushAllowFlag(SessionImpl.getInstance().getPlayerID(), allowMap);
						
						listener.onSet(result);
					} else {
						String errorMessages = jsonObject.optString("resultData");
						Result result2 = new Result(65538, errorMessages);
						listener.onSet(result2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Result result2 = new Result(196613, e.getMessage());
					listener.onSet(result2);
				}
			}
		};
		
		PushNetwork.postWorldsAllowPush(configPushUrl, this.registrationId, allowMap, httpAsyncTaskListener);
	}
	
	/**
	 * 서버의 update를 호출한다. 서버 등록이 완료되면 등록정보를 SharedPreferences에 기록한다.
	 * 만약 SharedPreference에 기록된 정보와 새로운 정보의 값이 동일하다면 서버에 update를 요청하지 않는다
	 */
	public void updatePushInfo(Context context, List<String> admins, String userKey, int pushAllowFlag, 
			String deviceKey, String gameToken, UpdatePushListener updatePushListener) {
		// Delegates with operateType "U".
		updatePushInfo(context, admins, userKey, pushAllowFlag, deviceKey, gameToken, "U", updatePushListener);
	}
	/**
	 * Registers this device for userKey on the push server. operateType "U" and "D" are the only
	 * values acted on locally; any other value still posts but changes no world flag.
	 */
	public void updatePushInfo(final Context context, final List<String> admins, final String userKey, final int pushAllowFlag, 
			String deviceKey, String gameToken, final String operateType, final UpdatePushListener updatePushListener) {
		boolean usePush = Configuration.getUsePush();
		if (usePush == false) {
			String errorMessage = "usePush is false. If you use this API, set usePush true first";
			Log.e(PushImpl.TAG, errorMessage);
			
			Result result = new Result(196611, errorMessage);
			responseOnUpdate(updatePushListener, result);
			
			return ;
		}
		
		boolean isExistURL = this.isExistPushUrl();
		if (isExistURL == false) {
			String errorMessage = "Not initialized";
			Log.e(PushImpl.TAG, errorMessage);
			
			Result initResult = new Result(65537, errorMessage);
			responseOnUpdate(updatePushListener, initResult);
			
			return ;
		}
		
		if (context == null) {
			String errorMessage = "Context is null";
			Log.e(PushImpl.TAG, errorMessage);
			
			Result initResult = new Result(196610, errorMessage);
			responseOnUpdate(updatePushListener, initResult);
			
			return ;
		}
		
		if (gameToken == null) {
			String errorMessage = "gameToken is null";
			Log.e(PushImpl.TAG, errorMessage);
			
			Result result = new Result(196609, errorMessage);
			responseOnUpdate(updatePushListener, result);
			
			return ;
		}
		
		if (TextUtils.isEmpty(this.registrationId)) {
			String errorMessage = "registrationId is null";
			Log.e(PushImpl.TAG, errorMessage);
			
			Result result = new Result(65538, errorMessage);
			responseOnUpdate(updatePushListener, result);
			
			return ;
		}
		
		// 기존 등록된 값과 신규 등록값이 모두 일치하면 등록 하지 않는다.
		// SharedPreferences로 확인
		boolean isEquals = false;
		SessionImpl sessionImpl = SessionImpl.getInstance();
		
		// Fingerprint of what the registration depends on. If any part changes, for example the
		// default locale moving from en_US to ko_KR, the string no longer equals the stored one
		// and the update is sent. Adding a part changes the string for every device, so each one
		// posts once after such a change.
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("SDKVersion=");
		stringBuilder.append(Configuration.getSDKVersion());
		stringBuilder.append(",PlayerID=");
		stringBuilder.append(userKey);
		stringBuilder.append(",RegistrationID=");
		stringBuilder.append(this.registrationId);
		stringBuilder.append(",AppVersion=");
		stringBuilder.append(Utils.getAppVersion(context));
		stringBuilder.append(",Locale=");
		stringBuilder.append(java.util.Locale.getDefault().toString());
		stringBuilder.append(",CountryCode=");
		stringBuilder.append(sessionImpl.getCountryCode());
		stringBuilder.append(",JoinedCountryCode=");
		stringBuilder.append(sessionImpl.getJoinedCountryCode());
		stringBuilder.append(",Region=");
		stringBuilder.append(sessionImpl.getRegion());
		stringBuilder.append(",TimeZone=");
		stringBuilder.append(Utils.getTimeZoneOnLog());
		final String pushInfo = stringBuilder.toString();
		final PushDataManager sharedPreferencesStorage = new PushDataManager(context.getApplicationContext());
		String registedPushInfo = sharedPreferencesStorage.loadPushInfo();
		// An empty stored value never counts as equal, so the first call on a device always posts.
		if (TextUtils.isEmpty(registedPushInfo) != true && pushInfo.equals(registedPushInfo)) {
			isEquals = true;
		}
		
		final String worldID = sessionImpl.getWorld();
		boolean isPushAllowDataEquals = true;
		// With a current world, "U" expects a stored world flag and "D" expects none; otherwise
		// the world state is out of step and the update is sent even when the fingerprint matches.
		// Without a world, this check passes.
		if (worldID != null)
		{
			if(operateType.equalsIgnoreCase("U"))
			{
				if(!sharedPreferencesStorage.isContainPushAllowFlag(userKey, worldID))
				{
					isPushAllowDataEquals = false;
				}
			}
			else if(operateType.equalsIgnoreCase("D"))
			{
				if(sharedPreferencesStorage.isContainPushAllowFlag(userKey, worldID))
				{
					isPushAllowDataEquals = false;
				}
				
			}
		}
		
		
		// Posting is skipped only when force is off, the fingerprint matches and the world state
		// agrees; then Success with code 0 is reported without any request.
		if (this.isForceUpdate == true || isEquals == false || isPushAllowDataEquals == false) {
			HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
				@Override
				public void onReceive(Result result, String responseString) {
					if (result.isSuccess() == false) {
						Result result2 = new Result(65538, "Push update error " + result);
						responseOnUpdate(updatePushListener, result2);
						return ;
					}
					
					try {
						JSONObject jsonObject = new JSONObject(responseString);
						// errorCode 0 means success; a missing errorCode reads as -1 and becomes
						// an error Result.
						int errorCode = jsonObject.optInt("errorCode", -1);
						Result result2 = null;
						String errorMessages = null;
						if (errorCode == 0) {
							// Saved only on success, so a failed post leaves the old fingerprint
							// and the next call retries.
							sharedPreferencesStorage.saveRegistrationId(registrationId);
							sharedPreferencesStorage.savePushInfo(pushInfo);
							
							if(operateType.equalsIgnoreCase("U"))
							{
								// Seeds a world flag only when none exists, so an existing choice
								// is kept.
								if(!sharedPreferencesStorage.isContainPushAllowFlag(userKey, worldID))
								{
									// notice ON, game ON, night notice OFF
									sharedPreferencesStorage.savePushAllowFlag(userKey, worldID, 1000110);
								}
							}
							else if(operateType.equalsIgnoreCase("D"))
							{
								if(sharedPreferencesStorage.isContainPushAllowFlag(userKey, worldID))
								{
									// Overwrites an existing world flag with -1 instead of
									// deleting the entry.
									sharedPreferencesStorage.savePushAllowFlag(userKey, worldID, -1);
								}
								
							}
							
							// The original successful Result is forwarded, and only then is the
							// update logged.
							responseOnUpdate(updatePushListener, result);
							
							ZalvovanLog.updatePush();
							
							return ;
						}
						
						errorMessages = "Push update error code : " + errorCode;
						result2 = new Result(65538, errorMessages);
						
						responseOnUpdate(updatePushListener, result2);
					} catch (JSONException e) {
						e.printStackTrace();
						
						Result result2 = new Result(196613, e.getMessage());
						responseOnUpdate(updatePushListener, result2);
					}
				}
			};
			
			// pushAllowFlag and deviceKey go to the server as given; this method never stores
			// pushAllowFlag locally.
			PushNetwork.postDevicesV3(this.pushUrl, this.registrationId, deviceKey, pushAllowFlag, 
					userKey, gameToken, Utils.getAppVersion(context), operateType, httpAsyncTaskListener);
		} else {
			String infoMessage = pushInfo + "\n" + "all data is equals. not updated";
			Log.v(PushImpl.TAG, infoMessage);
			
			Result result = new Result(0, "Success");
			responseOnUpdate(updatePushListener, result);
		}
	}
	
	/**
	 * 서버에 등록된 등록정보를 조회.
	 */
	public void getPushInfo(Context context, final GetRegistedDataListener getRegistedDataListener) {
		// Same guard order as the update calls, but without the gameToken and registrationId
		// checks.
		boolean usePush = Configuration.getUsePush();
		if (usePush == false) {
			String errorMessage = "usePush is false. If you use this API, set usePush true first";
			Log.e(PushImpl.TAG, errorMessage);
			
			if (getRegistedDataListener != null) {
				Result result = new Result(196611, errorMessage);
				getRegistedDataListener.onReceived(result, null);
			}
			
			return ;
		}
		
		boolean isExistURL = this.isExistPushUrl();
		if (isExistURL == false) {
			String errorMessage = "Not initialized";
			Log.e(PushImpl.TAG, errorMessage);
			
			if (getRegistedDataListener != null) {
				Result initResult = new Result(65537, errorMessage);
				getRegistedDataListener.onReceived(initResult, null);
			}
			
			return ;
		}
		
		if (context == null) {
			String errorMessage = "Context is null";
			Log.e(PushImpl.TAG, errorMessage);			

			if (getRegistedDataListener != null) {
				Result initResult = new Result(196610, errorMessage);
				getRegistedDataListener.onReceived(initResult, null);
			}
			
			return ;
		}
		
		SessionImpl sessionImpl = SessionImpl.getInstance();
		// The device is looked up by Android ID, falling back to the session's device key when the
		// ID is empty.
		String deviceKey = Utils.getAndroidID(context);
		if (TextUtils.isEmpty(deviceKey)) {
			Log.w(PushImpl.TAG, "getPushInfo. AndroidID is null");
			deviceKey = sessionImpl.getDeviceKey();
		}
		
		HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String responseString) {
				if (result.isSuccess() == false) {
					getRegistedDataListener.onReceived(result, null);
					return ;
				}
				
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					int errorCode = jsonObject.optInt("errorCode", -1);
					Result result2 = null;
					String errorMessages = null;
					if (errorCode == 0) {
						// The device object is passed as is; optJSONObject yields null if the
						// reply has none.
						JSONObject pushInfo = jsonObject.optJSONObject("device");
						
						Log.i(PushImpl.TAG, "pushInfo : " + pushInfo);
						
						getRegistedDataListener.onReceived(result, pushInfo);
						
						return ;
					}
					
					errorMessages = "get push data server error. errorCode : " + errorCode;
					result2 = new Result(65538, errorMessages);
					
					getRegistedDataListener.onReceived(result2, null);
				} catch (JSONException e) {
					e.printStackTrace();
					
					Result result2 = new Result(196613, e.getMessage());
					getRegistedDataListener.onReceived(result2, null);
				}
			}
		};
		
		PushNetwork.getDevicesV3(this.pushUrl, deviceKey, httpAsyncTaskListener);
	}
	
	/**
	 * 푸시 전송
	 */
	public void sendPush(Context context, 
			final String pushMessage, 
			final List<String> toPlayerIDList, 
			final Map<String, Object> extras, 
			final Push.SendPushNotificationListener sendPushNotificationListener) {
		// Same guard order as the other calls, then it requires the session's gameToken, a
		// non-empty message and at least one recipient.
		boolean usePush = Configuration.getUsePush();
		if (usePush == false) {
			String errorMessage = "usePush is false. If you use this API, set usePush true first";
			Log.e(PushImpl.TAG, errorMessage);
			
			if (sendPushNotificationListener != null) {
				Result result = new Result(196611, errorMessage);
				sendPushNotificationListener.onSend(result);
			}
			
			return ;
		}
		
		boolean isExistURL = this.isExistPushUrl();
		if (isExistURL == false) {
			String errorMessage = "Not initialized";
			Log.e(PushImpl.TAG, errorMessage);
			
			if (sendPushNotificationListener != null) {
				Result initResult = new Result(65537, errorMessage);
				sendPushNotificationListener.onSend(initResult);
			}
			
			return ;
		}
		
		if (context == null) {
			String errorMessage = "Context is null";
			Log.e(PushImpl.TAG, errorMessage);
			
			if (sendPushNotificationListener != null) {
				Result initResult = new Result(196610, errorMessage);
				sendPushNotificationListener.onSend(initResult);
			}
			
			return ;
		}
		
		SessionImpl sessionImpl = SessionImpl.getInstance();
		// The token comes from the session here, not from a parameter as in the update calls.
		String gameToken = sessionImpl.getGameToken();
		
		if (gameToken == null) {
			String errorMessage = "gameToken is null";
			Log.e(PushImpl.TAG, errorMessage);
			
			if (sendPushNotificationListener != null) {
				Result result = new Result(196609, errorMessage);
				sendPushNotificationListener.onSend(result);
			}
			
			return ;
		}
		
		if (TextUtils.isEmpty(pushMessage)) {
			String errorMessage = "pushMessage is null or size 0";
			Log.e(PushImpl.TAG, errorMessage);
			
			if (sendPushNotificationListener != null) {
				Result result = new Result(196610, errorMessage);
				sendPushNotificationListener.onSend(result);
			}
			
			return ;
		}
		
		if (toPlayerIDList == null || toPlayerIDList.size() == 0) {
			String errorMessage = "toPlayerIDList is null or size 0";
			Log.e(PushImpl.TAG, errorMessage);
			
			if (sendPushNotificationListener != null) {
				Result result = new Result(196610, errorMessage);
				sendPushNotificationListener.onSend(result);
			}
			
			return ;
		}
		
		final Map<String, Object> params = new HashMap<String, Object>();
		
		// alert carries the message and extras are added after it, so an extras key named alert
		// replaces the message. A JSONException stops adding extras, but the request is still sent
		// with whatever was added.
		JSONObject messageJsonObject = new JSONObject();
		try {
			messageJsonObject.put("alert", pushMessage);
			if (extras != null) {
				Set<String> keys = extras.keySet();
				for (String key : keys) {
					Object value = extras.get(key);
					messageJsonObject.put(key, value);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Recipients are joined with commas, so [p1, p2] becomes "p1,p2".
		StringBuffer stringBuffer = new StringBuffer();
		Iterator<String> iterator = toPlayerIDList.iterator();
		while (iterator.hasNext() == true) {
			String toPlayerID = (String) iterator.next();
			
			if (stringBuffer.length() != 0) {
				stringBuffer.append(",");
			}
			stringBuffer.append(toPlayerID);
		}
		
		// userKey is the sender, the session's player id.
		params.put("userKey", sessionImpl.getPlayerID());
		params.put("to", stringBuffer.toString());
		params.put("message", messageJsonObject.toString());
		
		HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String responseString) {
				if (result.isSuccess() == false) {
					sendPushNotificationListener.onSend(result);
					return ;
				}
				
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					int errorCode = jsonObject.optInt("errorCode", -1);
					String errorMessages = jsonObject.optString("errorMessage");
					Result result2 = null;
					if (errorCode == 0) {
						sendPushNotificationListener.onSend(result);
						
						// log 처리
						String logUserKey = (String) params.get("to");
						// Spaces are stripped before splitting, so "p1, p2" logs p1 and p2 once
						// each. This logging runs only after the listener has been told of
						// success.
						logUserKey = logUserKey.replace(" ", "");
						String[] logUserKeys = logUserKey.split(",");
						for (String string : logUserKeys) {
							ZalvovanLog.sendPush(string);
						}
						
						return ;
					} 
					
					errorMessages = "send push error. erorrCode : " + errorCode + ", erorMessage : " + errorMessages;
					result2 = new Result(65538, errorMessages);
					
					sendPushNotificationListener.onSend(result2);
				} catch (JSONException e) {
					e.printStackTrace();
					
					Result result2 = new Result(196613, e.getMessage());
					sendPushNotificationListener.onSend(result2);
				}
			}
		};
		
		PushNetwork.postMessagesInGame(this.pushUrl, Configuration.getGameCode(), params, gameToken, httpAsyncTaskListener);
	}
	
	/*
	 * GoogleProjectID
	 */
	public String getSenderID() {
		// Loads the sender id lazily from meta-data through the session's application context. If
		// neither meta-data nor setSenderId supplies one, whatever is held is returned.
		if (TextUtils.isEmpty(senderId)) {
			SessionImpl sessionImpl = SessionImpl.getInstance();
			Context context = sessionImpl.getApplicationContext();
			
			if (context != null) {
				checkSenderId(context);
			} else {
				Log.e(TAG, "context is null");
			}
		}
	
		return senderId;
	}
	
	/**
	 * Fills senderId only while it is empty, so it never replaces a value set through setSenderId.
	 */
	public void checkSenderId(Context context) {
		if (TextUtils.isEmpty(senderId)) {
			senderId = Utils.getMetaDataString(context, "net.zalvovan.push.senderId");
		}
	}
	
	/**
	 * Overrides any held value; it affects registration only if called before initialize reaches
	 * init.
	 */
	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}
	
	
	public void setIsForceUpdate(boolean isForceUpdate) {
		this.isForceUpdate = isForceUpdate;
	}
	
	public void setIsUsePushUi(boolean isUsePushUi) {
		this.isUsePushUi = isUsePushUi;
	}
	
	public boolean getIsUsePushUi() {
		return this.isUsePushUi;
	}
	
	public String getRegistrationId() {
		return registrationId;
	}
	
	/**
	 * The only place in this class that sets registrationId; the update calls need it non-empty.
	 */
	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}
	
	/**
	 * Each hour outside 0..24 is replaced with 0 independently, and 24 is accepted. Example: (-1,
	 * 25) stores 0 and 0, while (22, 6) is stored as is.
	 */
	public void setIgnoreTime(int startHour, int endHour) {
		if (startHour < 0 || 24 < startHour) {
			Log.e(TAG, "Wrong value ignoreStartHour : " + startHour + "\nset ignoreStartHour 0");
			startHour = 0;
		}
		
		if (endHour < 0 || 24 < endHour) {
			Log.e(TAG, "Wrong value ignoreEndHour : " + endHour + "\nset ignoreEndHour 0");
			endHour = 0;
		}
		
		this.ignoreStartHour = startHour;
		this.ignoreEndHour = endHour;
		
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("setIgnoreTime Called");
		stringBuffer.append("\nignoreStartHour : ");
		stringBuffer.append(startHour);
		stringBuffer.append("\nignoreEndHour : ");
		stringBuffer.append(endHour);
		
		Log.i(PushImpl.TAG, stringBuffer.toString());
	}
	
	public int getIgnoreStartHour() {
		return this.ignoreStartHour;
	}
	
	public int getIgnoreEndHour() {
		return this.ignoreEndHour;
	}
	
	private boolean isExistPushUrl() {
		if (TextUtils.isEmpty(this.pushUrl)) {
			return false;
		}
		
		return true;
	}
	
	
	/**
	 * Receives the server's device record, or null together with a failure Result.
	 */
	public interface GetRegistedDataListener {
		public void onReceived(Result result, JSONObject jsonObject);
	}
	
	/*
	 * Local Notification
	 */
	private int generateLocalNotificationID(Context context) {
		PushDataManager sharedPreferencesStorage = new PushDataManager(context);
		int currentNotificationID = sharedPreferencesStorage.loadCurrentLocalNotificationID();
		
		int resultID = 0;
		if (Integer.MAX_VALUE <= currentNotificationID) {
			Log.d(PushImpl.TAG, "Saved current Local Notification ID is max value. set default");
		} else {
			resultID = currentNotificationID;
		}
		
		if (20140626 == resultID) {
			resultID = 20140627;
			
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("Saved current Local Notification ID is already defined value. set another value.");
			stringBuffer.append("\ncurrent value : ");
			stringBuffer.append(resultID);
			stringBuffer.append("\nchanged value : ");
			stringBuffer.append(resultID);
			
			Log.d(PushImpl.TAG, stringBuffer.toString());
		}
		
		++resultID;
		
		Log.d(PushImpl.TAG, "Generate localNotificationID : " + resultID);
		
		sharedPreferencesStorage.saveCurrentLocalNotificationID(resultID);
		return resultID;
	}
	
	/**
	 * Parses the stored JSON array of {isUse, notificationID} entries. An empty store gives an
	 * empty list; a parse error keeps the entries read before it and drops the rest.
	 */
	private static List<Push.UsePush> getUsePushList(Context context) {
		PushDataManager sharedPreferencesStorage = new PushDataManager(context);
		String savedJsonString = sharedPreferencesStorage.loadUseLocalNotifications();
		
		List<Push.UsePush> usePushList = new ArrayList<Push.UsePush>();
		
		if (TextUtils.isEmpty(savedJsonString) == true) {
			return usePushList;
		}
		
		try {
			JSONArray jsonArray = new JSONArray(savedJsonString);
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				
				// getBoolean and getInt throw on a missing field, which ends parsing at that
				// entry.
				boolean isUse = jsonObject.getBoolean("isUse");
				int notificationID = jsonObject.getInt("notificationID");
				
				Push.UsePush usePush = new Push.UsePush(notificationID, isUse);
				usePushList.add(usePush);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return usePushList;
	}
	
	/**
	 * Blocks a local notification only when a stored entry for that id has isUse false. Ids with
	 * no entry, and an empty store, are allowed.
	 */
	public static boolean isCanUseLocalNotification(Context context, int notificationId) {
		List<Push.UsePush> usePushList = getUsePushList(context);
		for (Push.UsePush usePush : usePushList) {
			int savedNotificationID = usePush.getNotificationID();
			if (savedNotificationID != notificationId) {
				continue;
			}
			
			boolean isUse = usePush.isUse();
			if (isUse == false) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Reads the player's stored flag and refuses only when it equals PUSH_CONFIG_OFF exactly, with
	 * all three consents off; 1000100, for example, is still allowed.
	 */
	public static boolean isCanUseNotification(Context context) {
		// 서버로 부터 받은 값
		PushDataManager sharedPreferencesStorage = new PushDataManager(context);
		SessionImpl sessionImpl = SessionImpl.getInstance();
		int onPush = sharedPreferencesStorage.loadPushAllowFlag(sessionImpl.getPlayerID());
		
		boolean isCanUse = true;
		if (PUSH_CONFIG_OFF == onPush) {
			isCanUse = false;
		}
		
		return isCanUse;
	}
	
	/**
	 * Schedules a one-shot alarm that starts the local push service after delaySeconds, carrying
	 * the message, id, sound name and userData as extras. It returns the generated local
	 * notification id for cancelLocalNotification, or -1 when the saved setting blocks it or the
	 * trigger time would be in the past.
	 */
	public int setLocalNotification(Context context, int delaySeconds, String message, 
			int notificationId, String soundResourceName, Map<String, Object> userData) {
		boolean isCanUse = isCanUseLocalNotification(context, notificationId);
		if (isCanUse == false) {
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("Can not excute setLocalNotification. cause of setting.");
			stringBuffer.append("\nnotificationId=");
			stringBuffer.append(notificationId);
			stringBuffer.append(", isUse=false");
			Log.d(PushImpl.TAG, stringBuffer.toString());
			
			return -1;
		}
		
		// broadcast 등록 시작 - delaySeconds 거리에 push 발생함.
		String serviceName = Utils.getMetaDataString(context, "net.zalvovan.local.push.custom");
		Intent intent = null;
		if (TextUtils.isEmpty(serviceName)) {
			intent = new Intent(context, LocalPushService.class);
		} else {
			try {
				intent = new Intent(context, Class.forName(serviceName));
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				Log.e(PushImpl.TAG, "set Zalvovan LocalPushService");
				intent = new Intent(context, LocalPushService.class);
			}
		}
		
		intent.putExtra("message", message);
		intent.putExtra("notificationId", notificationId);
		intent.putExtra("soundFileName", soundResourceName);

		// String, Integer, Long and Boolean keep their types. Anything else is stored as its
		// String.valueOf text, so 1.5 becomes "1.5" and null becomes "null".
		if (userData != null) {
			Set<String> keys = userData.keySet();
			for (String key : keys) {
				Object value = userData.get(key);
				if (value instanceof String) {
					intent.putExtra(key, (String)value);
				} else if (value instanceof Integer) {
					intent.putExtra(key, (int) (Integer) value);
				} else if (value instanceof Long) {
					intent.putExtra(key, (long) (Long) value);
				} else if (value instanceof Boolean) {
					intent.putExtra(key, (boolean) (Boolean) value);
				} else {
					intent.putExtra(key, String.valueOf(value));
				}
			}
		}
		
		// The id is generated before the time check, so a rejected call still consumes an id.
		int localNotificationID = generateLocalNotificationID(context);
		
		// The id is the request code, so each call gets its own PendingIntent and alarm;
		// FLAG_UPDATE_CURRENT would refresh the extras if a code were reused.
		PendingIntent pendingIntent = 
				PendingIntent.getService(context, localNotificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		long now = System.currentTimeMillis();
		// 1000L forces long arithmetic, so a large int delay cannot overflow. The target falls
		// before now only for a negative delay: -5 gives now - 5000.
		long target = now + (delaySeconds * 1000L);
		
		// trigger time before now: log it and do not schedule
		if (now > target) {
			Log.e(PushImpl.TAG, "Can not excute setLocalNotification. cause of paramter[sec]. sec is too big.");
			return -1;
		}
		
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP
		alarmManager.set(AlarmManager.RTC_WAKEUP, target, pendingIntent);

		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("alarmManager setting.");
		stringBuffer.append("\ncurrentTimeMillis : ");
		stringBuffer.append(now);
		stringBuffer.append("\ntriggerAtMillis : ");
		stringBuffer.append(target);
		stringBuffer.append("\nlocalNotificationID : ");
		stringBuffer.append(localNotificationID);
		
		Log.d(PushImpl.TAG, stringBuffer.toString());
		
		return localNotificationID;
	}
	
	/**
	 * Rebuilds a PendingIntent with the same request code and LocalPushService as its target,
	 * which is what AlarmManager matches when cancelling. It reports true without checking whether
	 * an alarm existed.
	 */
	public boolean cancelLocalNotification(Context context, int localNotificationID) {
		Intent intent = new Intent(context, LocalPushService.class);
		PendingIntent pendingIntent 
			= PendingIntent.getService(context, localNotificationID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		
		Log.v(PushImpl.TAG, "Cancel local notification success");
		
		return true;
	}
	
	/**
	 * Clears every notification this app has posted, local or remote.
	 */
	public void deleteAllNotification(Context context) {
		NotificationManager notificationManager 
			= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}
	
	/**
	 * 서버에 등록된 수신동의 값을 갱신하는 method. 
	 * 서버에 등록된 값을 그대로 덮어 쓴다.
	 */
	public void setUsePushNotification(Context context, 
			String userKey, int allowFlag, String deviceKey, String gameToken, 
			UpdatePushListener updatePushListener) {
		// Unlike updatePushInfo, this skips the fingerprint comparison and writes nothing locally;
		// operateType is fixed to "U".
		boolean usePush = Configuration.getUsePush();
		if (usePush == false) {
			String errorMessage = "usePush is false. If you use this API, set usePush true first";
			Log.e(PushImpl.TAG, errorMessage);
			
			Result result = new Result(196611, errorMessage);
			responseOnUpdate(updatePushListener, result);
			
			return ;
		}
		
		boolean isExistURL = this.isExistPushUrl();
		if (isExistURL == false) {
			String errorMessage = "Not initialized";
			Log.e(PushImpl.TAG, errorMessage);
			
			Result initResult = new Result(65537, errorMessage);
			responseOnUpdate(updatePushListener, initResult);
			
			return ;
		}
		
		if (context == null) {
			String errorMessage = "Context is null";
			Log.e(PushImpl.TAG, errorMessage);
			
			Result initResult = new Result(196610, errorMessage);
			responseOnUpdate(updatePushListener, initResult);
			
			return ;
		}
		
		if (gameToken == null) {
			String errorMessage = "gameToken is null";
			Log.e(PushImpl.TAG, errorMessage);
			
			Result result = new Result(196609, errorMessage);
			responseOnUpdate(updatePushListener, result);
			
			return ;
		}
		
		if (TextUtils.isEmpty(this.registrationId)) {
			String errorMessage = "registrationId is null";
			Log.e(PushImpl.TAG, errorMessage);
			
			Result result = new Result(65538, errorMessage);
			responseOnUpdate(updatePushListener, result);
			
			return ;
		}
		
		final UpdatePushListener listener = updatePushListener;
		HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String responseString) {
				if (result.isSuccess() == false) {
					Result result2 = new Result(65538, "Push update error " + result);
					responseOnUpdate(listener, result2);
					return ;
				}
				
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					int errorCode = jsonObject.optInt("errorCode", -1);
					Result result2 = null;
					String errorMessages = null;
					if (errorCode == 0) {
						responseOnUpdate(listener, result);
						
						ZalvovanLog.updatePush();
						
						return ;
					}
					
					errorMessages = "Push update error code : " + errorCode;
					result2 = new Result(65538, errorMessages);
					
					responseOnUpdate(listener, result2);
				} catch (JSONException e) {
					e.printStackTrace();
					
					Result result2 = new Result(196613, e.getMessage());
					responseOnUpdate(listener, result2);
				}
			}
		};
		
		PushNetwork.postDevicesV3(this.pushUrl, this.registrationId, deviceKey, allowFlag, userKey, gameToken, 
				Utils.getAppVersion(context), "U", httpAsyncTaskListener);
	}
	
	/**
	 * 단말 로컬에 저장된 수신동의 값을 갱신한다.
	 * 모든 단말 로컬 푸시는 이 값을 참조하여 발송 여부를 결정해야 한다.
	 */
	public void setUsePushNotification(Context context, 
			boolean use, int notificationID, 
			Push.SetUsePushNotificationListener setUsePushNotificationListener) {
		// Stores the use flag for notificationID, which isCanUseLocalNotification reads before
		// scheduling. The listener is called at once, so it must not be null.
		PushDataManager sharedPreferencesStorage = new PushDataManager(context);
		sharedPreferencesStorage.saveUseLocalNotifications(use, notificationID);
		
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("Saved usePushNotification use : ");
		stringBuffer.append(use);
		stringBuffer.append(", notificationID : ");
		stringBuffer.append(notificationID);
		Log.d(PushImpl.TAG, stringBuffer.toString());
		
		Result result2 = new Result(0, "Success");
		setUsePushNotificationListener.onSet(result2);
	}

	/**
	 * 로컬에 저장된 수신동의 List 를 얻는다.
	 */
	public void getUsePushNotificationList(Context context, 
			Push.GetUsePushNotificationListListener getUsePushNotificationListListener) {
		// Reports the parsed list synchronously; the list is empty when nothing is stored.
		List<Push.UsePush> usePushList = getUsePushList(context);
		
		Result result2 = new Result(0, "Success");
		getUsePushNotificationListListener.onGet(result2, usePushList);
	}
	
	public interface InitializeListener {
		public void onInitialized(Result result);
	}
	
	public interface UpdatePushListener {
		public void onUpdated(Result result);
	}
	
	public interface MigratePushListener {
		void onMigrated();
	}
	
	/**
	 * Completes once per install: a saved migrate flag, or no saved registration id, ends it
	 * immediately. Otherwise it asks the server for the player's consent through requestAllowPush
	 * and stores it as the player-wide flag. Only a successful reply saves the migrate flag, so a
	 * failure still calls onMigrated but lets the next call try again.
	 */
	public void migratePush(final MigratePushListener listener) {
		SessionImpl sessionImpl = SessionImpl.getInstance();
		final PushDataManager sharedPreferencesStorage = new PushDataManager(
				sessionImpl.getApplicationContext());
		
		boolean isMigrate = sharedPreferencesStorage.loadMigrate();
		if (isMigrate == true) {
			listener.onMigrated();
			return ;
		}
		
		String registeredID = sharedPreferencesStorage.loadRegistrationId();
		if (TextUtils.isEmpty(registeredID) == true) {
			sharedPreferencesStorage.saveMigrate(true);
			
			listener.onMigrated();
			return ;
		}
		
		Context context = sessionImpl.getApplicationContext();
		final String userKey = sessionImpl.getPlayerID();
		Push.GetAllowPushNotificationListener getAllowPushNotificationListener = 
				new Push.GetAllowPushNotificationListener() {
			@Override
			public void onGet(Result result, 
					Push.AllowPushNotification notice, 
					Push.AllowPushNotification game, 
					Push.AllowPushNotification nightNotice) {
				if (result.isSuccess() == true) {
					// requestAllowPush reports only ON or OFF, so generateAllowCode copies no
					// stored digits here.
					int allowFlag = generateAllowCode(notice, game, nightNotice);
					sharedPreferencesStorage.savePushAllowFlag(userKey, allowFlag);
					sharedPreferencesStorage.saveMigrate(true);
					
					listener.onMigrated();
				} else {
					listener.onMigrated();
				}
			}
		};
		// Needs pushUrl from initialize; before that, requestAllowPush answers "Not initialized"
		// and migration is retried later. The request uses the in-memory registrationId, not the
		// saved one checked above.
		requestAllowPush(context, userKey, getAllowPushNotificationListener);
	}
}
