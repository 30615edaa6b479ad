/*
 * Runs one process-wide session: it loads a server constants map, signs the player in at its auth
 * URL, links external sign-in channels to that player and answers identity, cipher, OTP and world
 * requests from the stored results. initialize() moves sessionStatus from NONE through
 * INITIALIZING to INITIALIZED, and signIn calls that arrive earlier wait in the runnable queue
 * until the constants response replays them. Sign-in fills gameToken, cipherKeyList, hmacInfoList
 * and player, which later calls read. connectToChannel runs a channel login, asks the auth server
 * how the channel ID and current player are mapped, then maps it directly or returns
 * ChannelConnectOption choices for selectChannelConnectOption.
 */
package net.zalvovan.impl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookServiceException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Request.Callback;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import net.zalvovan.Channel;
import net.zalvovan.Cipher;
import net.zalvovan.CipherType;
import net.zalvovan.Configuration;
import net.zalvovan.Facebook;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.Session;
import net.zalvovan.Session.ChannelConnectOption;
import net.zalvovan.Session.ChannelConnectOptionType;
import net.zalvovan.Session.ChannelSignInListener;
import net.zalvovan.Session.ConnectToChannelListener;
import net.zalvovan.Session.CopyPlayerIDWithOTPListener;
import net.zalvovan.Session.DisconnectFromChannelListener;
import net.zalvovan.Session.IssueOTPListener;
import net.zalvovan.Session.OTPAuthenticationHistory;
import net.zalvovan.Session.OTPInfo;
import net.zalvovan.Session.RequestOTPInfoListener;
import net.zalvovan.Session.RestrictOTPInput;
import net.zalvovan.Session.SelectChannelConnectOptionListener;
import net.zalvovan.Session.SignInListener;
import net.zalvovan.attribution.AttributionNetwork;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.core.HttpAsyncTask.HttpAsyncTaskListener;
import net.zalvovan.customersupport.impl.CustomerSupportImpl;
import net.zalvovan.extension.ExtensionLibrary;
import net.zalvovan.extension.ExtensionLibraryContext;
import net.zalvovan.impl.SessionNetwork.GetGMC2Listener;
import net.zalvovan.impl.SessionNetwork.OTPIssueInfos;
import net.zalvovan.impl.SessionNetwork.OTPRequestInfos;
import net.zalvovan.impl.SessionNetwork.OTPVerifyInfos;
import net.zalvovan.impl.SessionNetwork.SignInInfos;
import net.zalvovan.impl.log.LogManager;
import net.zalvovan.popup.impl.PopupImpl;
import net.zalvovan.push.impl.PushDataManager;
import net.zalvovan.push.impl.PushImpl;
import net.zalvovan.uiview.UiViewImpl;
import net.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SessionImpl Controls all services by using the information obtained when
 * signIn
 * 
 */
@SuppressLint("DefaultLocale")
public class SessionImpl {

	/**
	 * Log tag
	 */
	private final static String TAG = SessionImpl.class.getName();
	
	/**
	 * onActivityResult compares incoming request codes with these three values to decide whether
	 * the EveryZalvovan, Kakao or Naver helper receives the result; a code matching none of them
	 * still reaches the helpers that take every result.
	 */
	private final int REQUEST_CODE_EVERYNETMARBLE_LOGIN = 20140724;
	private final int REQUEST_CODE_KAKAO_DEFAULT_ACTIVITY_CODE = 17797;
	private final int REQUEST_CODE_NAVER_LOGIN = 20141210;
	
	/**
	 * NETMARBLES URL type
	 */
	public static final String[] NETMARBLES_URLS = { 
		"achievementViewUrl", "attributionUrl", "achievementUrl",
		"applicationSignUrl", "authUrl", "consultUrl", "couponUrl",
		"gameInfoUrl", "imageUploadServerUrl", "loginUrl",
		"logUrl", "marblePopUrl", "noticeUrl", "pushUrl",
		"reviewInfoUrl", "reviewUrl", "taskStatementUrl", "webviewUrl",
		"freeChargeUrl", "cafeUrl", "latencyUrl", "columbusPushUrl" };

	/**
	 * Security URL type
	 */
	public static final String[] SECURITY_URLS = { "iv", "key", "salt" };

	/**
	 * Push's operate type
	 */
	public static final String NM_PUSH_OPERATE_TYPE_UPDATE = "U";
	/**
	 * Operate type passed by removeWorld; the two-argument updatePush always sends the update type
	 * instead.
	 */
	public static final String NM_PUSH_OPERATE_TYPE_DELETE = "D";
	
	/**
	 * Session's status
	 *
	 */
	public enum SessionStatus {
		
		/**
		 * Nothing status
		 */
		NONE(0), 
		
		/**
		 * Session is initializing
		 */
		INITIALIZING(1), 
		
		/**
		 * Session is initialized
		 */
		INITIALIZED(2), 
		
		/**
		 * Completed user's sign in
		 */
		SIGNIN_COMPLETE(3);
		
		/**
		 * Ordering key for compare. checkSessionStatus relies on NONE < INITIALIZING < INITIALIZED
		 * < SIGNIN_COMPLETE, so renumbering these values changes which sign-in calls are queued or
		 * refused.
		 */
		int value;

		SessionStatus(int value) {
			this.value = value;
		}
		
		public int getValue() {
			return value;
		}
		
		/**
		 * Compares the other SessionStatus's value
		 * @param status SessionStatus object for compare
		 * @return 1 : this object's value is bigger. -1 : other object's value is bigger. 0 : equal.
		 */
		public int compare(SessionStatus status) {
			// Compares by the numeric value, not by ordinal. Example: INITIALIZING (1) compared
			// with INITIALIZED (2) gives -1, which checkSessionStatus treats as not yet
			// initialized; SIGNIN_COMPLETE (3) compared with INITIALIZED gives 1.
			return (value > status.getValue()) 
					? 1 : (value < status.getValue()) 
					? -1 : 0;
		}
	}

	/**
	 * Session's status
	 */
	private volatile SessionStatus sessionStatus;
	
	/**
	 * Callback sent by channelSigInListener If a listener is assigned, send it
	 * every time the channel's sign in is complete.
	 */
	private volatile ChannelSignInListener channelSignInListener;
	
	/**
	 * One-shot listener set by channelLoginByForce while it waits for a channel auto sign-in;
	 * responseChannelSignIn calls it once, directly on the calling thread, and then clears it, so
	 * only the next channel sign-in result reaches it.
	 */
	private volatile ChannelSignInListener selectChannelConnectOptionChannelSignInListener;
	
	/**
	 * Raised by the sign-in response whenever any channel produces connect options, and lowered by
	 * channelLoginByForce after it uses it to run that channel's auto sign-in before attaching the
	 * channel.
	 */
	private boolean isProceedAutoChannelSignIn;
	
	/**
	 * Channel ID mapped to the current player, kept while a forced channel connection is pending
	 */
	private String savedChannelIDAtForce;
	
	/**
	 * Worker pool for logs, attribution and advertising-ID lookups. With ThreadPoolExecutor,
	 * threads beyond the 8 core ones start only after the 128-slot queue is full, and once 32
	 * threads are busy and the queue is full, execute rejects further tasks under its default
	 * policy.
	 */
	private ThreadPoolExecutor threadPool = null;
	private ArrayBlockingQueue<Runnable> blockingQueue = null;
	
	/**
	 * Function queue
	 * it is used to execute process depends on sign in.
	 */
	private volatile Queue<Runnable> queue = new LinkedList<Runnable>();
	
	/**
	 * It indicates that app is foreground or background
	 */
	private volatile boolean isBackGround;
	
	/**
	 * object of user's information obtain from ZalvovanS
	 */
	private JSONObject player;

	/**
	 * constants's objects on the Netmarbles
	 */
	private Map<String, String> constants;

	/**
	 * Token issued by the server when signing in to ZalvovanS
	 */
	private String gameToken;

	/**
	 * A JSON object containing the encryption information of the targets
	 * required in the game.
	 */
	private JSONObject cipherKeyList;

	/**
	 * A JSON object containing the hamc information of the targets required in
	 * the game.
	 */
	private JSONObject hmacInfoList;

	/**
	 * user's guid. It is used as game's playerID.
	 */
	private String playerID;

	/**
	 * Application's activity
	 */
	private volatile Activity activity;

	/**
	 * isCalledSignIn
	 */
	private volatile boolean isCalledSignIn;
	
	/**
	 * Plain flag with a getter and setter; nothing else in this class reads it.
	 */
	private boolean isSendOtherBroadcastReceiver;
	
	/**
	 * Busy flag for connectToChannel; responseOnConnect clears it whenever a connect result is
	 * delivered, and onResume clears it for a pending WeChat connect.
	 */
	private volatile boolean isCalledConnectToChannel;
	
	/**
	 * Marks that the connect in flight is for WeChat, so onResume can lower both connect flags.
	 */
	private volatile boolean isCalledConnectToChannelWeChat;

	/**
	 * Filled by getExtentionLibrary from the app's XML resources; each entry gets onSignIn after a
	 * successful sign-in response. Stays null until that method finds the app's R.xml class.
	 */
	private List<ExtensionLibrary> extensionLibraryList;
	
	/**
	 * Private so the holder below creates the only instance. The executor is built here, so the
	 * pool exists before any method can submit to it.
	 */
	private SessionImpl() {
		threadPool = null;
		blockingQueue = null;
		sessionStatus = SessionStatus.NONE;
		isProceedAutoChannelSignIn = false;
		isBackGround = false;
		isCalledSignIn = false;
		isCalledConnectToChannel = false;
		isCalledConnectToChannelWeChat = false;
		isSendOtherBroadcastReceiver = false;
		
		// Pool sizing: 8 core threads, up to 32 threads, idle extras kept 20 seconds;
		// getThreadPool repeats the same numbers when it rebuilds a terminated pool.
		int poolSize = 8;
		int maxPoolSize = 32;
		long keepAliveTime = 20;
		blockingQueue = new ArrayBlockingQueue<Runnable>(128);
		threadPool = new ThreadPoolExecutor(poolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, blockingQueue);
	}

	/**
	 * Initialization-on-demand holder: the JVM creates the instance on the first getInstance call,
	 * and class initialization guarantees a single construction even with concurrent callers.
	 */
	private static class SessionImplHolder {
		final static SessionImpl instance = new SessionImpl();
	}

	/**
	 * Returns SessionImpl object instance
	 * 
	 * @return SessionImpl object instance
	 */
	public static SessionImpl getInstance() {
		return SessionImplHolder.instance;
	}
	
	public boolean isSendOtherBroadcastReceiver() {		
		return isSendOtherBroadcastReceiver;
	}
		
	public void setSendOtherBroadcastReceiver(boolean isSendOtherBroadcastReceiver) {
		this.isSendOtherBroadcastReceiver = isSendOtherBroadcastReceiver;
	}
	
	/**
	 * Returns the live queue, not a copy; runnables added here are run by the constants callback
	 * in initialize when it drains the queue.
	 */
	public Queue<Runnable> getQueue() {
		return queue;
	}
	
	/**
	 * Returns SessionImpl thread pool
	 * 
	 * @return SessionImpl thread pool
	 */
	public ThreadPoolExecutor getThreadPool() {
		// Rebuilds the executor once it has terminated, reusing the same blocking queue. Methods
		// that use the threadPool field directly do not pass through this check.
		if (threadPool.isTerminated()) {
			threadPool = null;
			threadPool = new ThreadPoolExecutor(8, 32, 20,
					TimeUnit.SECONDS, blockingQueue);
		}
		return threadPool;
	}

	public SessionStatus getStatus() {
		return sessionStatus;
	}
	
	/**
	 * Returns the URL parsed from ZalvovanS server
	 * 
	 * @param urlType URL type to use Session.Netmarbles
	 * @return URL parsed from ZalvovanS server
	 */
	public String getUrl(String urlType) {
		// Returns null before initialize has stored the constants and for any key the server did
		// not send, so callers must handle null.
		return (constants != null && constants.containsKey(urlType)) ? constants.get(urlType) : null;
	}

	/**
	 * Returns player info JSON object of the user's information
	 * 
	 * @return JSON object of the user's information
	 */
	public JSONObject getPlayer() {
		return player;
	}

	/**
	 * Set the running Application's activity instance
	 * 
	 * @param activity Application's activity instance
	 */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Returns the running Application's activity instance
	 * 
	 * @return Application's activity instance
	 */	
	public Activity getActivity() {
		return activity;
	}
	
	/**
	 * Return ApplicationContext
	 * @return ApplicationContext
	 */	
	public Context getApplicationContext() {
		// Falls back to the context held by Configuration when no activity has been set, so
		// storage helpers still work before setActivity.
		return activity != null ? activity.getApplicationContext() : Configuration.getContext();
	}

	/**
	 * Updates push information to Netmarbles Push Infor.
	 * @param playerId user's PlayerID
	 */
	private void updatePush(String playerId, String gameToken) {
		updatePush(playerId, gameToken, NM_PUSH_OPERATE_TYPE_UPDATE);
	}
	
	
	/**
	 * Updates push information to Netmarbles Push Infor.
	 * @param playerId user's PlayerID 
	 * @param gameToken token obtained when login to ZalvovanS
	 * @param operateType operate's type
	 */
	private void updatePush(String playerId, String gameToken, String operateType) {
		// Stops here when push is disabled in Configuration, before any device key lookup or
		// network call.
		boolean usePush = Configuration.getUsePush();
		if (!usePush) {
			Log.v(TAG, "try to updatePush. but usePush is false");
			return;
		}				
		
		final String updatePushDeviceKey;
		
		// Prefers the Android ID; when it is empty, getDeviceKey supplies the stored key, creating
		// and persisting one if none exists yet.
		String deviceKey = Utils.getAndroidID(getApplicationContext());
		if (TextUtils.isEmpty(deviceKey)) {
			Log.w(TAG, "updatePush. AndroidID is null");
			deviceKey = getDeviceKey();			
		}		
		updatePushDeviceKey = deviceKey;
		
		final String AppID = playerId;		
		final String UserToken = gameToken; 
		final String OperateType = operateType;
		
		final PushImpl pushImpl = PushImpl.getInstance();
		
		// Push info is sent only after migratePush reports completion, and the allow flag is
		// loaded for the player ID current at that moment, which can differ from the playerId
		// argument if the player changed meanwhile.
		pushImpl.migratePush(new PushImpl.MigratePushListener() {
			
			@Override
			public void onMigrated() {		
				PushDataManager sharedPreferencesStorage = new PushDataManager(getApplicationContext());
				int allowCode = sharedPreferencesStorage.loadPushAllowFlag(getPlayerID());
				pushImpl.updatePushInfo(getApplicationContext(), null, AppID, allowCode, updatePushDeviceKey, UserToken, OperateType, 
						new PushImpl.UpdatePushListener() {					
					@Override
					public void onUpdated(Result result) {
						Log.v(TAG, "updatePushInfo " + result);										
					}
				});
			}
		});	
	}

	/**
	 * Verify Netmarbles's constants info
	 * 
	 * @param constants Netmarbles's constants information gotten from sign -in
	 *            to SessionImpl
	 * @param serviceCode type to use Netmarbles's service
	 * @return Returns true if all required urls are contained, false otherwise
	 */
	public boolean checkConstants(Map<String, String> constants,
			String serviceCode) {
		// result stays false unless a known service code is checked, so an empty or unknown
		// serviceCode returns false without reading constants.
		boolean isPass = true;
		boolean result = false;
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("Required url not contains");
		// serviceCode is matched ignoring case, while URL keys must match exactly. Example:
		// "Security" checks iv, key and salt; a map lacking "salt" logs the missing-key message
		// ending in " :salt" and returns false.
		if (!TextUtils.isEmpty(serviceCode)) {
			String urls[] = null;
			if (serviceCode.equalsIgnoreCase("netmarbles")) {
				urls = NETMARBLES_URLS;
			} else if (serviceCode.equalsIgnoreCase("security")) {
				urls = SECURITY_URLS;
			} else {
				Log.e(TAG, "Invalid serviceCode : " + serviceCode);
				return result;
			}

			// Every key is checked even after a miss, so the error log lists all absent keys at
			// once.
			for (String url : urls) {
				if (!constants.containsKey(url)) {
					stringBuffer.append("\n :" + url);
					isPass = false;
				} else {
					String value = constants.get(url);
					Log.v(TAG, url + " : " + value);
				}
			}

			if (!isPass) {
				Log.e(TAG, stringBuffer.toString());
			}

			result = isPass;
		} else {
			Log.e(TAG, "serviceCode is null or empty");
		}

		return result;

	}

	/**
	 * Starts push setup when Configuration enables it; the first push info update happens in the
	 * init callback with whatever playerID and gameToken hold at that time.
	 */
	private void initializeComponent() {		
		
		boolean usePush = Configuration.getUsePush();
		if (usePush) {
			
			// Initialize push asynchronously. Update push info when it succeeds.
			Log.v(TAG, "usePush is true. start push initialize...");
			final PushImpl pushImpl = PushImpl.getInstance();
			pushImpl.initialize(getApplicationContext(), new PushImpl.InitializeListener() {

				@Override
				public void onInitialized(Result result) {
					if (result.isSuccess()) {						
						// gameToken can still be null here if sign-in has not finished; the
						// sign-in response sends its own push update once the token is known.
						updatePush(playerID, gameToken);
					}
				}
			});
		} else {
			Log.v(TAG, "usePush is false. could not push initialized");
		}


	}

	/**
	 * Saves the default language, then sets the language and initializes push
	 * (delayed on a worker thread for old Android versions)
	 */
	private void initializeSessionImpl() {
		
		// Stores the device locale, such as "en_US", as the default language before setLanguage
		// can change Locale's default; setLanguage and getDefaultLocale read it back later.
		Locale locale = Locale.getDefault();
		SessionDataManager.setDefaultLanguage(getApplicationContext(), locale.toString());
				
		int sdkInt = Build.VERSION.SDK_INT;
		// On API level 10 and lower, language and push setup run on the pool after a one-second
		// pause instead of on the calling thread; newer versions run them right away.
		if (sdkInt <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			getThreadPool().execute(new Runnable() {

				@Override
				public void run() {
					
					try {
						// An interrupt only prints the trace; setLanguage and initializeComponent
						// still run.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					Log.v(TAG, "Android sdk version : " + Build.VERSION.SDK_INT);
					setLanguage();
					initializeComponent();
				}
			}); 
		} else {
			setLanguage();
			initializeComponent();
		}		
	}

	/**
	 * Sends the install log when a numeric adKey is saved
	 */
	public synchronized void sendInstall() {
		
		// Runs under the instance lock, as sendAppLaunch does, so concurrent calls proceed one at
		// a time.
		Log.v(TAG, "sendInstall. start");
		String adKeyString = SessionDataManager.getAdKey(getApplicationContext());
		
		final int adKey;
		// The stored adKey must be present and all digits. Example: "1207" sends an install log
		// with 1207; "" or "12a" returns without logging an install.
		if (TextUtils.isEmpty(adKeyString)) {
			Log.v(TAG, "try to sendInstall. but adKey is null. return");
			return;
		} else if (!TextUtils.isDigitsOnly(adKeyString)) {
			Log.w(TAG, "try to sendInstall. but adKey is not digit. return");
			return;
		}
		adKey = Integer.valueOf(adKeyString);

		final String gameCode = Configuration.getGameCode();
		ZalvovanLog.install(getApplicationContext(), adKey, gameCode);
	}

	/**
	 * Sends the app launch to the attribution server once
	 */
	public synchronized void sendAppLaunch() {
		
		Log.v(TAG, "sendAppLaunch. start");
		// The launch flag is persisted only after a successful attribution response, so a failed
		// attempt is retried on the next call, and a sent launch is never repeated while the flag
		// stays set.
		boolean isLaunchLog = SessionDataManager.getSendLaunch(getApplicationContext());
		
		if (isLaunchLog) {
			Log.v(TAG, "try to sendAppLaunch. but alreay sent");
			return;
		}

		final String gameCode = Configuration.getGameCode();
		
		// The Android ID, advertising ID and network call run on the pool; playerID is read when
		// the task runs, not when this method is called.
		threadPool.execute(new Runnable() {

			@Override
			public void run() {
			
				AttributionNetwork.AttributionData attributionData = new AttributionNetwork.AttributionData();
				attributionData.deviceKey = Utils.getAndroidID(getApplicationContext());
				attributionData.gameCode = gameCode;
				attributionData.platformAdId = Utils.getAdvertisingId(getApplicationContext());
				attributionData.channelUserId = playerID;
						
				HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTaskListener() {					
					
					@Override
					public void onReceive(Result result, String response) {
						Log.d(TAG, "launch onReceived result : " + result + ", response : " + response);
						// Flag and launch log are written only on success.
						if (result.isSuccess()) {				
							SessionDataManager.setSendLaunch(getApplicationContext(), true);
							ZalvovanLog.launch(getApplicationContext(), gameCode);
						}			
					}
				};
				
				String attributionUrl = getUrl("attributionUrl");
				AttributionNetwork.launch(getApplicationContext(), attributionUrl, attributionData, httpAsyncTaskListener);
			}
		});
	}

	/**
	 * Starts each optional channel SDK found by Utils.checkSDK. Kakao starts on the calling
	 * thread; Naver, QQ and CO starts are posted to the UI thread, so activity must be set before
	 * initialize whenever those SDKs are present.
	 */
	private void initializeChannelImpl() {

		//check kakao
		boolean isExistKakaoSDK = Utils.checkSDK(Channel.Kakao);
		Log.v(TAG, "isExistKakaoSDK : " + isExistKakaoSDK);
		if (isExistKakaoSDK) {
			KakaoImpl kakaoImpl = KakaoImpl.getInstance();
			kakaoImpl.initialize(activity);
		}
		
		//check naver
		boolean isNaverSDK = Utils.checkSDK(Channel.Naver);
		Log.v(TAG, "isExistNaverSDK : " + isNaverSDK);
		if (isNaverSDK) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					NaverImpl naverImpl = NaverImpl.getInstance();
					naverImpl.initialize(activity);		
				}
			});
		}
		
		//check QQ
		boolean isExistMSDK = Utils.checkSDK(Channel.QQ);
		Log.v(TAG, "isExistMSDK : " + isExistMSDK);
		if (isExistMSDK) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					MSDKImpl msdkImpl = MSDKImpl.getInstance();
					msdkImpl.initialize();		
				}
			});			
		}
		
		//check CO
		boolean isExistCOSDK = Utils.checkSDK(Channel.CO);
		Log.v(TAG, "isExistCOSDK : " + isExistCOSDK);
		if (isExistCOSDK) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					COImpl coImpl = COImpl.getInstance();
					coImpl.initialize(activity);		
				}
			});			
		}
	}
	
	/**
	 * Gets the advertising ID in the background and saves it
	 */
	private void initAdvertisingId() {
		
		// Looks up the advertising ID on the pool and persists it, so getPlatformADID returns the
		// saved value rather than a fresh lookup.
		this.threadPool.execute(new Runnable() {
			
			@Override
			public void run() {					
				String advertisingId = Utils.getAdvertisingId(getApplicationContext());
				Log.v(TAG, "advertisingId : " + advertisingId);
				SessionDataManager.setAdvertisingID(getApplicationContext(), advertisingId);
			}
		});
	}
	
	/**
	 * Notify the current setting information to you when you run the 'dev' zone or set 'UseLog'
	 */
	private void notifySettingInfo() {

		// Shows a short toast only for the "dev" zone, or for the "real" zone with logging on; any
		// other zone value shows nothing.
		if (activity == null) {
			Log.e(TAG, "activity is null");
			return;
		}
		
		String zone = Configuration.getZone();
		if (TextUtils.isEmpty(zone)) {
			Log.e(TAG, "zone is null or empty");
		} else if (zone.equalsIgnoreCase("dev")) {
			activity.runOnUiThread(new Runnable() {						
				@Override
				public void run() {								
					Toast.makeText(activity, "Configuration{zone=dev}", Toast.LENGTH_SHORT).show();
				}
			});
		} else if (zone.equalsIgnoreCase("real")) {
			boolean useLog = Configuration.getUseLog();
			if (useLog) {
				activity.runOnUiThread(new Runnable() {						
					@Override
					public void run() {				
						Toast.makeText(activity, "Configuration{UseLog=true}", Toast.LENGTH_SHORT).show();
					}
				});			
			}
		}
	}

	/**
	 * Reflects on the app's generated R class, named from the package name, and returns its nested
	 * class whose simple name is "xml" ignoring case, or null when R or that class is absent.
	 */
	private Class<?> checkExtentionClass() {
		Class<?> rClass = null;
		Context context = getApplicationContext();
		if (context == null) {
			Log.e(TAG, "context is null");
		} else {

			try {
				String appPackageName = context.getPackageName();
				Class<?> resourceClass = Class.forName(appPackageName + ".R");
				Class<?>[] classes = resourceClass.getClasses();
				for (int i = 0; i < classes.length; i++) {
					Class<?> resourceClaszz = classes[i];
					String resourceType = resourceClaszz.getSimpleName();
					if (resourceType.equalsIgnoreCase("xml")) {
						rClass = resourceClaszz;
						break;
					}
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return rClass;
	}
	
	/**
	 * Builds extensionLibraryList from XML resources whose field name contains
	 * "nmextensionlibrary". Each file's libraryName, packageName and className texts are read, and
	 * packageName + "." + className is created through its no-argument constructor. Example: an
	 * R.xml field "nmextensionlibrary_chat" is loaded, "settings" is skipped.
	 */
	public void getExtentionLibrary() {
		Log.v(TAG, "getExtentionLibrary start");
		
		Context context = getApplicationContext();
		if (context == null) {
			Log.e(TAG, "context is null");
			return;
		}
		
		Class<?> rClass = checkExtentionClass();
		if (rClass != null) {
			// A fresh list on each call, so calling again drops earlier instances.
			extensionLibraryList = new ArrayList<ExtensionLibrary>();
			
			Field[] fields = rClass.getFields();
			for (int i = 0; i < fields.length; i++) {
				String fieldName = fields[i].getName();
				if (fieldName.contains("nmextensionlibrary")) {
					Log.v(TAG, "found : " + fieldName);
					
					int resourceId = context.getResources()
							.getIdentifier(fieldName, "xml", context.getPackageName());
					Log.v(TAG, "resourceId : " + resourceId);
					
					XmlResourceParser xmlParser = context.getResources()
							.getXml(resourceId);
					
					String libraryName = null;
					String packageName = null;
					String className = null;

					try {
						String tagName = null;
						int eventType = xmlParser.getEventType();
						// tagName keeps the most recent start tag, so each TEXT event is
						// attributed to the element opened before it.
						while (eventType != XmlResourceParser.END_DOCUMENT) {
							if (eventType == XmlResourceParser.START_TAG) {
								tagName = xmlParser.getName();
							} else if (eventType == XmlResourceParser.TEXT) {
								if (tagName.equalsIgnoreCase("libraryName")) {
									libraryName = xmlParser.getText();
								} else if (tagName.equalsIgnoreCase("packageName")) {
									packageName = xmlParser.getText();
								} else if (tagName.equalsIgnoreCase("className")) {
									className = xmlParser.getText();
								} 
							}
							eventType = xmlParser.next();
						}
						
						// Any parse, class loading, instantiation or cast failure for one file is
						// printed and that file is skipped; other files are still loaded.
						ExtensionLibrary extensionLibrary = (ExtensionLibrary) Class
								.forName(packageName + "." + className).newInstance();
						Log.v(TAG, libraryName + " add extensionLibrary : " + extensionLibrary);
						extensionLibraryList.add(extensionLibrary);
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Log.v(TAG, "skip xml..." + fieldName);
				}
			}
			Log.v(TAG, "getExtentionLibrary end");
		
		} else {
			Log.v(TAG, "class not found");
		}
	}
	
	/**
	 * Initializes the session and requests the GMC2 constants
	 */
	public void initialize() {
		
		// Apply recent playerID 
		playerID = checkPlayerID();		
				
		// Initialize available Channels
		initializeChannelImpl();

		// Initialize advertisingID
		initAdvertisingId();
		
		// initialize first fixes playerID from storage, starts channel SDKs and the advertising-ID
		// lookup; extension libraries are loaded before the constants request is sent, so the list
		// is ready when a later sign-in response calls their onSignIn.
		getExtentionLibrary();
		
		final String gameCode = Configuration.getGameCode();
		final String zone = Configuration.getZone();

		GetGMC2Listener getGMC2Listener = new GetGMC2Listener() {

			@Override
			public void onGetGMC2(Result result,
					Map<String, String> constants) {
				Log.v(TAG, "onGetGMC2" + result);
				
				// Constants are stored before checking, so getUrl returns them even when the
				// required-key check then fails.
				if (result.isSuccess()) {
					// Saving constants
					SessionImpl.this.constants = constants;

					Log.v(TAG, "get saved contants, check required urls");
					// Checking constants
					boolean isPass = checkConstants(
							SessionImpl.this.constants,
							"netmarbles");
					
					// On a failed key check status drops to NONE before queued tasks run; each
					// queued signIn replays with isRequestAtQueue true, sees a status below
					// INITIALIZED and reports 65538 to its listener. The early return skips the
					// second drain below.
					if (!isPass) {
						Log.e(TAG, "Initialize fail. Required Url is not contained");
						sessionStatus = SessionStatus.NONE;
						while (queue.peek() != null) {
							Log.d(TAG, "queue poll...");
							Runnable runnable = queue.poll();
							if (runnable != null) {
								runnable.run();
							}
						}
						return;
					}
					
					// The remaining start-up steps run only when every required URL is present.
					UiViewImpl.getInstance().requestRewardApply();					
					
					initializeSessionImpl();
					
					// Send gameStart log
					ZalvovanLog.gameStart();
					
					// Send install
					sendInstall();

					// Send app Launch
					sendAppLaunch();

					// Check zone setting
					notifySettingInfo();

					// Reads the optional "localizedLevel" entry from the constants just stored.
					setLocalizedLevel();
					
					// Using FB deferred deep link
					boolean isExistFacebookSDK = Utils.checkSDK(Channel.Facebook);
					if (isExistFacebookSDK) {
						FacebookImpl facebookImpl = FacebookImpl.getInstance();
						facebookImpl.fetchDeferredAppLinkData();
					} else {
						Log.e(TAG, "try to fetchDeferredAppLinkData. but facebook SDK not found");
					}
					
					Log.v(TAG, "initialize succeed");
					
					// Set after all start-up steps, so the drain below replays queued sign-ins
					// against a ready session.
					sessionStatus = SessionStatus.INITIALIZED;
					
				} else {
					// A failed constants request also drains the queue, so queued sign-ins receive
					// 65538 rather than staying queued.
					sessionStatus = SessionStatus.NONE;
					Log.e(TAG, "Fail to get zalvovanS constants");					
				}
				
				// Run the requests queued while initializing
				while (queue.peek() != null) {
					Log.d(TAG, "queue poll...");
					Runnable runnable = queue.poll();
					if (runnable != null) {
						runnable.run();						
					}					
				}
			}
		};
		
		// Status is set before the request so concurrent sign-in calls see INITIALIZING and queue
		// themselves instead of calling initialize again.
		sessionStatus = SessionStatus.INITIALIZING;
		// The log timer below starts right after this request is sent, without waiting for the
		// response.
		SessionNetwork.getGMC2(getApplicationContext(), gameCode, zone, getGMC2Listener, true);
		
		// Start log timer
		LogManager.getInstance().makeLogTimer();
	}
	
	/**
	 * Only a present value is passed to ConfigurationImpl; without the key the existing level
	 * stays.
	 */
	private void setLocalizedLevel() {
		
		String localizedLevel = getUrl("localizedLevel");
		if (localizedLevel != null) {
			ConfigurationImpl.getInstance().setLocalizedLevel(localizedLevel);
		}
	}
	
	/**
	 * Decides whether a sign-in may go to the server now. A replay from the queue fails with 65538
	 * when status is still below INITIALIZED; a direct call while isCalledSignIn is set is refused
	 * with 196614; otherwise the flag is raised and the call either runs (returns true) or is
	 * queued.
	 */
	private boolean checkSessionStatus(SignInListener signInListener, boolean isRequestAtQueue) {
		
		boolean isReady = false;
		
		if (isRequestAtQueue && sessionStatus.compare(SessionStatus.INITIALIZED) < 0) {
			Result result = new Result(65538, "Fail to get Zalvovan constants");
			responseOnSignIn(signInListener, result, null);
			isCalledSignIn = false;
		} else if (!isRequestAtQueue && isCalledSignIn) {
			// This refusal also lowers isCalledSignIn.
			Result result = new Result(196614, "Already API called : signIn");
			responseOnSignIn(signInListener, result, null);
			isCalledSignIn = false;
		} else {
			isCalledSignIn = true;
			
			// NONE: park a replay and start initialize. The replay runs with isRequestAtQueue true
			// and isDeleteChannelInfo false, so the first call's value for that flag is not kept,
			// and a signInWithNewPlayerId call replays as plain signIn.
			if (SessionStatus.NONE == sessionStatus) {
				Log.d(TAG, "not initialized. waiting...");
				final SignInListener fSignInListener = signInListener;
				Runnable runnable = new Runnable() {					
					@Override
					public void run() {					
						signIn(fSignInListener, true, false);					
					}
				};
				queue.add(runnable);					
				// The replay is queued first so it is in place before initialize sends the
				// constants request.
				initialize();
			} else if (SessionStatus.INITIALIZING == sessionStatus) {
				Log.d(TAG, "session initialing.. waiting...");
				final SignInListener fSignInListener = signInListener;
				Runnable runnable = new Runnable() {					
					@Override
					public void run() {						
						signIn(fSignInListener, true, false);						
					}
				};
				// INITIALIZING: initialize is already running, so only the replay is queued.
				queue.add(runnable);	
			
			} else {
				isReady = true;
			}
			
		}
		
		return isReady;
	}
	
	/**
	 * channelSigInListener 세팅
	 * @param channelSignInListener
	 */
	public void setChannelSignInListener(ChannelSignInListener channelSignInListener) {
		// Stores the listener that receives every channel auto sign-in result through
		// responseChannelSignIn; passing null removes the stored one.
		Log.v(TAG, "setChannelSignInListener. channelSignInListener : " + channelSignInListener);
		
		if (channelSignInListener == null) {
			Log.v(TAG, "channelSignInListener is null. try to delete previous channelSingInListenr");
			if (this.channelSignInListener == null) {
				Log.v(TAG, "saved channelSignInListener is null");
			} else {
				this.channelSignInListener = null;
				Log.v(TAG, "saved channelSignInListener is removed");
			}			
		} else {
			Log.v(TAG, "previous channelSignInListener : " + this.channelSignInListener);
			this.channelSignInListener = channelSignInListener;			
			Log.v(TAG, "after channelSignInListener : " + this.channelSignInListener);
			Log.v(TAG, "setChannelSignInListener was set");
		}
	}
	
	/**
	 * Public entry: runs the status gate, and only when the session is ready sends the sign-in
	 * with channel connect options enabled.
	 */
	public void signIn(final SignInListener signInListener, final boolean isRequestAtQueue, final boolean isDeleteChannelInfo) {
		Log.v(TAG, "API called : signIn 1");
		
		boolean isReady = checkSessionStatus(signInListener, isRequestAtQueue);
		if (isReady) {
			signIn(signInListener, isRequestAtQueue, isDeleteChannelInfo, false);
		}
	}
	
	/**
	 * Same gate as signIn, but the server call skips connect options and reports the raw result;
	 * setPlayerIDByForce uses it after switching the player ID.
	 */
	public void signInWithNewPlayerId(final SignInListener signInListener, final boolean isRequestAtQueue, final boolean isDeleteChannelInfo) {
		Log.v(TAG, "API called : signInWithNewPlayerId");
		
		boolean isReady = checkSessionStatus(signInListener, isRequestAtQueue);
		if (isReady) {
			signIn(signInListener, isRequestAtQueue, isDeleteChannelInfo, true);
		
		}
	}
	
	/**
	 * A null listener drops the result. With an activity the callback is posted to its UI thread;
	 * without one it runs on the current thread.
	 */
	private void responseOnSignIn(final SignInListener signInListener, final Result result, final List<ChannelConnectOption> channelConnectOptionList) {
		if (signInListener == null) {
			Log.v(TAG, "responseOnSignIn. listener is null");
			return;
		}
		
		if (activity == null) {
			Log.w(TAG, "responseOnSignIn. activity is null");
			signInListener.onSignIn(result, channelConnectOptionList);
		} else {
			this.activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					signInListener.onSignIn(result, channelConnectOptionList);					
				}
			});
		}
	}

	/**
	 * The connect busy flag is cleared first, even when no listener is given, and a successful
	 * connect is logged for the channel before delivery.
	 */
	private void responseOnConnect(final Channel channel, final ConnectToChannelListener listener, final Result result, final List<ChannelConnectOption> channelConnectOptionList) {
		isCalledConnectToChannel = false;
		if (result.isSuccess()) {
			ZalvovanLog.connecToChannel(channel);
		}
		
		if (listener == null) {
			Log.v(TAG, "responseOnConnect. listener is null");
			return;
		}		
		
		if (activity == null) {
			Log.w(TAG, "responseOnConnect. activity is null");
			listener.onConnect(result, channelConnectOptionList);
		} else {
			this.activity.runOnUiThread(new Runnable() {					
				@Override
				public void run() {
					listener.onConnect(result, channelConnectOptionList);
				}
			});
		}		
	}
	
	/**
	 * Same delivery rule as responseOnConnect, but the connect busy flag is left unchanged.
	 */
	private void responseOnSelect(final Channel channel, final SelectChannelConnectOptionListener listener, final Result result) {
		if (result.isSuccess()) {
			ZalvovanLog.connecToChannel(channel);
		}
		
		if (listener == null) {
			Log.v(TAG, "responseOnSelect. listener is null");
			return;
		}
		
		if (activity == null) {
			Log.w(TAG, "responseOnSelect. activity is null");
			listener.onSelect(result);
		} else {
			this.activity.runOnUiThread(new Runnable() {					
				@Override
				public void run() {
					listener.onSelect(result);
				}
			});
		}		
	}
	
	/**
	 * Delivers a disconnect result; a null listener drops it, and the callback is posted to the UI
	 * thread when an activity is set.
	 */
	private void responseOnDisconenct(final Channel channel, final DisconnectFromChannelListener listener, final Result result) {
		if (listener == null) {
			Log.v(TAG, "responseOnDisconenct. listener is null");
			return;
		}
		
		if (activity == null) {
			Log.w(TAG, "responseOnDisconenct. activity is null");
			listener.onDisconnect(result);
		} else {
			this.activity.runOnUiThread(new Runnable() {					
				@Override
				public void run() {
					listener.onDisconnect(result);
				}
			});
		}		
	}
	
	/**
	 * 실질적인 Zalvovan 로그인 (서버에 요청하는 부분)
	 * signInListener : handler
	 * isDeleteChannelInfo : 재로그인 시 기존 정보 삭제 여부 (delete : true)
	 */
	private void signIn(final SignInListener signInListener, final boolean isRequestAtQueue, final boolean isDeleteChannelInfo, final boolean isNewPlayerId) {
		Log.v(TAG, "API called : signIn 2");
		
		// Handles the auth response. Each path that ends the sign-in lowers isCalledSignIn, and
		// checkGlobalLatency runs after any outcome.
		HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTaskListener() {			
			@Override
			public void onReceive(Result result, String response) {				
				
				// response 성공 여부
				if (result.isSuccess()) {		
	
					JSONObject jsonObject;
					try {
						// An unparsable body is reported as 196613 with the parser's message.
						jsonObject = new JSONObject(response);
											
					} catch (JSONException e) {
						e.printStackTrace();
						Result jsonExceptionResult = new Result(196613, e.getMessage());						
						responseOnSignIn(signInListener, jsonExceptionResult, null);
						isCalledSignIn = false;
						return;
					}
					
					// resultCode defaults to -1 when absent, so a body without it takes the
					// failure path.
					int resultCode = jsonObject.optInt("resultCode", -1);
					String resultMessage = jsonObject.optString("resultMessage");
					
					if (200 != resultCode) {
						
						// 401 with a non-zero player statusCode shows the server's sanctionReason
						// in a dialog whose OK button kills the process; the listener gets no
						// result in that branch.
						if (401 == (resultCode)) {
							JSONObject playerJSONObject = jsonObject.optJSONObject("player");
							int statusCode = playerJSONObject.optInt("statusCode");
							if (statusCode != 0) {
								final String sanctionReason = playerJSONObject.optString("sanctionReason");		
								final String buttonText = activity.getString(Utils.getStringId(activity, "nm_uiview_ok"));
								activity.runOnUiThread(new Runnable() {		
									@Override
									public void run() {
										AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
										
										alertDialog.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {		
											@Override
											public void onClick(DialogInterface dialog, int which) {												
												// Killing the own process ends the app at once; no
												// sign-in result or cleanup follows.
												android.os.Process.killProcess(android.os.Process.myPid());		
											}
										});
										
										alertDialog.setMessage(sanctionReason);
										alertDialog.show();										
									}
								});
							} else {
								// 401 with statusCode 0 is reported as 65538.
								String errorMessage = "expected not 0. but statusCode 0";
								Log.e(TAG, errorMessage);
								Result customServerErrorResult = new Result(65538, errorMessage);
								responseOnSignIn(signInListener, customServerErrorResult, null);
							}
							
							isCalledSignIn = false;
							return;
						}
						
						// Any other non-200 code is reported as 65538 with the server's code and
						// message in the text.
						String errorMessage = "Zalvovan auth server is fail errorCode : " + resultCode + " ,errorMessage : " + resultMessage;
						Result customServerErrorResult = new Result(65538, errorMessage);
						responseOnSignIn(signInListener, customServerErrorResult, null);
						isCalledSignIn = false;
						return;
					}
					
					// Save gameToken, cipherKey, hmacKey
					JSONObject resultDataJsonObject = jsonObject.optJSONObject("resultData");
					// resultData is required; without it the sign-in fails with 65538 and no token
					// is stored.
					if (resultDataJsonObject == null) {
						Result jsonExceptionResult = new Result(65538, "resultData is null : " + jsonObject.toString());						
						responseOnSignIn(signInListener, jsonExceptionResult, null);
						isCalledSignIn = false;
						return;
					}
					
					// A missing gameToken becomes "", which connectToChannel's null check lets
					// through but the OTP calls' empty check rejects.
					gameToken = resultDataJsonObject.optString("gameToken", "");
					Log.d(TAG, "gameToken received : " + !TextUtils.isEmpty(gameToken));

					cipherKeyList = resultDataJsonObject.optJSONObject("cipherKeyList");
					Log.d(TAG, "cipherKeyList received : " + (cipherKeyList != null));

					hmacInfoList = resultDataJsonObject.optJSONObject("hmacInfoList");
					Log.d(TAG, "hmacInfoList received : " + (hmacInfoList != null));
					
					// player is read from the top level of the body, not from resultData; region
					// and joined country code are persisted only when it is present.
					player = jsonObject.optJSONObject("player");
					Log.d(TAG, "player : " + String.valueOf(player));
					if (player != null) {
						String region = player.optString("gameRegion");
						Log.d(TAG, "set region : " + region);
						SessionDataManager.setRegion(getApplicationContext(), region);
						
						String joinedCountryCode = player.optString("joinedCountryCode");
						Log.d(TAG, "set joinedCountryCode : " + joinedCountryCode);
						SessionDataManager.setJoinedCountryCode(getApplicationContext(), joinedCountryCode);
					}
					
					// Collects options from every channel; any channel returning options raises
					// isProceedAutoChannelSignIn for a later channelLoginByForce.
					List<ChannelConnectOption> channelConnectOptionList = new ArrayList<ChannelConnectOption>();
					
					for (Channel channel : Channel.values()) {
						List<ChannelConnectOption> optionList = checkChannelInformation(player, channel, isDeleteChannelInfo);
						if (optionList != null) {
							channelConnectOptionList.addAll(optionList);
							
							if (!isProceedAutoChannelSignIn) {
								Log.v(TAG, "isProceedAutoChannelSignIn was set : true");	
								isProceedAutoChannelSignIn = true;
							}
						}
					}
					
					// A new-player sign-in reports the server result with no options, even when
					// options were collected.
					if (isNewPlayerId) {
						responseOnSignIn(signInListener, result, null);
						isCalledSignIn = false;
					} else {
						
						// No options: plain success. Options found: code 327681 with the options'
						// string form as message, and the list passed so the caller can pick one
						// for selectChannelConnectOption.
						if (channelConnectOptionList.size() == 0) {
							responseOnSignIn(signInListener, result, null);
							isCalledSignIn = false;
						} else {
							Result cancelRequiredResult = new Result(327681, channelConnectOptionList.toString());						
							responseOnSignIn(signInListener, cancelRequiredResult, channelConnectOptionList);					
							isCalledSignIn = false;
						}
					}
					
					// Channel auto sign-in starts after the listener has been notified, for each
					// channel whose server-side ID equals the saved one.
					for (Channel channel : Channel.values()) {
						checkChannelAutoSignIn(player, channel);
					}
					
					// sending sign-in log
					ThreadPoolExecutor threadPool = getThreadPool();
					// After the result is delivered, the sign-in log is sent on the pool, then a
					// push update with the new token, popup setup and extension callbacks follow.
					threadPool.execute(new Runnable() {
						
						@Override
						public void run() {
							ZalvovanLog.signIn(getApplicationContext());							
						}
					});
					
					// Push update
					updatePush(playerID, gameToken);
					
					PopupImpl.getInstance().initialize();
					
					
					// Each extension library gets the activity's application context, in list
					// order, so activity must be set when extensions are loaded.
					if (extensionLibraryList != null && extensionLibraryList.size() > 0) {
						for (ExtensionLibrary extensionLibrary : extensionLibraryList) {
							extensionLibrary.onSignIn(new ExtensionLibraryContext(activity.getApplicationContext()));
						}
					}
					
				} else {
					
					// Transport failure: the HTTP result is passed on unchanged.
					responseOnSignIn(signInListener, result, null);
					isCalledSignIn = false;
				}
				
				// Runs after success or failure alike, so each sign-in response may trigger a
				// latency probe.
				checkGlobalLatency();
			}
		};
		
		
		// constants is non-null here: checkSessionStatus lets a call through only at INITIALIZED
		// or later, and that status is set only after constants are stored.
		String authUrl = constants.get("authUrl");
		SignInInfos signInInfos = new SignInInfos();
		signInInfos.gameCode = Configuration.getGameCode();
		// The request carries both the stored device key (created if absent) and the Android ID,
		// plus the stored country code.
		signInInfos.deviceKey = getDeviceKey();
		signInInfos.playerId = playerID;
		signInInfos.nmDeviceKey = Utils.getAndroidID(getApplicationContext()); 
		signInInfos.countryCode = SessionDataManager.getCountryCode(getApplicationContext());
		SessionNetwork.signIn(authUrl, signInInfos, httpAsyncTaskListener);
	}

	/**
	 * Delivers a channel auto sign-in result to the stored listener, posted to the UI thread when
	 * an activity is set, and then to the one-shot listener from channelLoginByForce.
	 */
	private void responseChannelSignIn(final Result result, final Channel channel) {
		Log.d(TAG, "responseChannelSignInConnnected" + result + ", channel : " + channel);
		
		if (channelSignInListener != null) {			
			if (activity == null) {
				this.channelSignInListener.onChannelSignIn(result, channel);				
			} else {
				this.activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {						
						channelSignInListener.onChannelSignIn(result, channel);					
					}
				});
			}
		}
		
		// The one-shot listener runs directly and is cleared; it continues the forced mapping
		// started in channelLoginByForce.
		if (selectChannelConnectOptionChannelSignInListener != null) {
			selectChannelConnectOptionChannelSignInListener.onChannelSignIn(result, channel);
			selectChannelConnectOptionChannelSignInListener = null;
		}
	}
	
	/**
	 * Each channel signIn function call by using saved previous login information
	 * 
	 * @param channel The channel to use for autoSignIn
	 */
	private void autoSignIn(Channel channel) {
		// Maps a channel to its auto sign-in routine; any channel without one only logs a warning,
		// so its listeners get no result.
		Log.v(TAG, "autoSignIn : " + channel);
		if (Channel.EveryZalvovan == channel) {
			everyZalvovanAutoSignIn();
			
		} else if (Channel.Facebook == channel) {
			facebookAutoSignIn();
		
		} else if (Channel.GooglePlus == channel) {
			googlePlusAutoSignIn();
		
		} else if (Channel.Naver == channel) {
			naverAutoSignIn();
			
		} else if (Channel.Kakao == channel) {
			kakaoAutoSignIn();
			
		} else if (Channel.QQ == channel) {
			QQAutoSignIn();
		} else if (Channel.WeChat == channel) {
			weChatAutoSignIn();
			
		} else if (Channel.CO == channel) {
			COAutoSignIn();
			
		} else {
			Log.w(TAG, "Not implement autoSignIn");
		}		
	}
	
	/**
	 * Each channel logout function call by channel type
	 * 
	 * @param channel channel type to logut
	 */
	private void signOut(Channel channel, DisconnectFromChannelListener listener) {
		// Routes to the channel's logout. A null listener is allowed: the logout still runs and
		// its result is dropped.
		switch (channel) {
		case Facebook:
			facebookChannelLogout(listener);
			break;

		case EveryZalvovan:
			everyZalvovanChannelLogout(listener);
			break;

		case GooglePlus:
			googlePlusChannelLogout(listener);
			break;

		case Kakao:
			kakaoChannelLogout(listener);
			break;

		case Naver:
			naverChannelLogout(listener);
			break;

		case QQ:
			QQChannelLogout(listener);
			break;

		case WeChat:
			weChatChannelLogout(listener);
			break;

		case CO:
			COChannelLogout(listener);
			break;

		// Unsupported channels report 196611, which responseOnDisconenct drops when the listener
		// is null.
		default:
			Result result = new Result(196611, "Not supported API");
			responseOnDisconenct(channel, listener, result);
			break;

		}
	}

	/**
	* Autosign in 시도
	* 
	* @param player user's information obtained by signing in to Netmarbles
	* @param channel channel type
	*/
	private void checkChannelAutoSignIn(JSONObject player, Channel channel) {		
		// Starts auto sign-in only when the channel ID stored on the server for this player equals
		// the one saved locally. Example: server "A7" and saved "A7" runs autoSignIn; saved null
		// or "B2" does nothing here.
		if (player == null) {
			return;
		}

		String idKey = player.optString(channel.getIdKey(), new String()); // Netmarbles에 저장된 채널 아이디

		if (TextUtils.isEmpty(idKey)) {
			// 채널에 ID가 없는 경우
			return;
		}

		String savedID = SessionDataManager.getChannelID(getApplicationContext(), channel);
		if (idKey.equals(savedID)) {
			Log.v(TAG, "try to channelSignIn " + channel);
			autoSignIn(channel);
		}
	}
	
	/**
	 * 채널ID 검증
	 * @param player user's information obtained by signing in to Netmarbles
	 * @param channel channel's type
	 * @param isDeleteChannelInfo whether to sign out the channel when its saved ID differs
	 */
	private List<ChannelConnectOption> checkChannelInformation(JSONObject player, Channel channel, boolean isDeleteChannelInfo) {
		
		// Returns connect options when server-side and saved channel IDs conflict, else null. No
		// server ID: local sign-out. Same ID: nothing. Different with modified-connection support
		// off: sign-out. Different while nothing is saved: nothing. Different while an ID is
		// saved: two options for the current player and region.
		if (player == null) {
			return null;
		}

		Log.v(TAG, "checkChannelInformation : " + channel);
		
		String idKey = player.optString(channel.getIdKey(), "");
		if (idKey.length() == 0) {
			// 채널에 ID가 없는 경우
			signOut(channel, null);
			return null;
		}
		
		String savedID = SessionDataManager.getChannelID(getApplicationContext(), channel);
		
		Log.d(TAG, "idKey : " + idKey);
		Log.d(TAG, "savedID : " + savedID);
		
		// 서버에 저장된 channelID가 저장되어 있는 channelID 값이 다를때
		boolean exist = idKey.equals(savedID);
		if (!exist) {
			
			Log.d(TAG, channel.getValue() + "idKey is different");
			
			// With USE_CHANNEL_CONNECTION_MODIFIED off, any mismatch just signs the local channel
			// out and offers no choice.
			if (!Session.USE_CHANNEL_CONNECTION_MODIFIED) {							
				Log.v(TAG, "USE_CONNECT_CHANNEL_OPTION_CHANNEL_CONNECTION_MODIFIED was set : false");
				signOut(channel, null);
				return null;
			} 
			
			// Example: server "S1", saved "L1" yields Cancel with "S1" and UpdateChannelConnection
			// with "L1"; with isDeleteChannelInfo the local channel session is signed out first,
			// though the options are still returned.
			if (savedID != null) {
				if (isDeleteChannelInfo) {
					signOut(channel, null);
				}
				
				List<ChannelConnectOption> channelConnectOptionList = new ArrayList<ChannelConnectOption>();
				
				String region = getRegion();
				// Set Cancel type manually
				channelConnectOptionList.add(new ChannelConnectOption(ChannelConnectOptionType.Cancel, playerID, channel, idKey, region));
				// Updating savedChannelID
				channelConnectOptionList.add(new ChannelConnectOption(ChannelConnectOptionType.UpdateChannelConnection, playerID, channel, savedID, region));
				
				return channelConnectOptionList;
			}			
		} 
		
		return null;
	}

	/**
	 * Maps the channel to the player on the auth server
	 * @param channel channel's type
	 * @param facebookId Facebook's id
	 * @param playerID user's guid
	 * @param gameToken token obtained by login to Netmarbles
	 */
	private void setChannelId(final Channel channel, final String facebookId, final String playerID, final String gameToken, final ConnectToChannelListener connectToChannelListener) {
		
		// Maps the channel on the auth server for the given player and token. Results: resultCode
		// 200 gives code 0, another resultCode gives 65538, a JSON error 196613, and a transport
		// failure passes through; all reach the connect listener through responseOnConnect.
		final String fPlayerID = playerID;
		final String fGameToken = gameToken;
		final String gameCode = Configuration.getGameCode();
		
		// Uses the access token saved by the channel login that led here.
		String accessToken = SessionDataManager.getChannelToken(getApplicationContext(), channel);
		
		String authUrl = constants.get("authUrl");
		HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTaskListener() {
			
			@Override
			public void onReceive(Result result, String response) {
				if (result.isSuccess()) {
					
					try {
						JSONObject jsonObject = new JSONObject(response);
						int resultCode = jsonObject.getInt("resultCode");
						String resultMessage = jsonObject.getString("resultMessage");
						int errorCode = jsonObject.getInt("errorCode");
						
						if (200 == resultCode) {							
							
							Result channelLoginResult = new Result(0, "Success");							
							responseOnConnect(channel, connectToChannelListener, channelLoginResult, new ArrayList<ChannelConnectOption>());
							
						} else {
							
							String errorMessage = "Zalvovan Auth Server errorCode : " + errorCode +", resultCode : " + resultCode + ", resultMessage : " + resultMessage;
							Result channelLoginResult = new Result(65538, errorMessage);							
							responseOnConnect(channel, connectToChannelListener, channelLoginResult, new ArrayList<ChannelConnectOption>());
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						Result channelLoginResult = new Result(196613, "Fail to JSONException");							
						responseOnConnect(channel, connectToChannelListener, channelLoginResult, new ArrayList<ChannelConnectOption>());
					}
					
				} else {
					
					responseOnConnect(channel, connectToChannelListener, result, new ArrayList<ChannelConnectOption>());
				}
			}
		};
		
		String nmDeviceKey = Utils.getAndroidID(getApplicationContext());
		// The Android ID goes as a second device key alongside the stored one from getDeviceKey,
		// and fPlayerID fills both player fields.
		SessionNetwork.setChannel(getApplicationContext(), authUrl, channel, accessToken, fGameToken, gameCode, fPlayerID, getDeviceKey(), fPlayerID, nmDeviceKey, httpAsyncTaskListener);
	}

	/**
	 * Current ChannelID saved another PlayerID account  
	 * @param channel the channel's type that is to do login
	 * @param playerID The player's id of the authentication destination
	 * @param connectToChannelListener listener that is received the sign result  
	 */
	private void channelIDMappedAnotherPlayerID(final Channel channel, final String playerID, final String channelID, final String playerIDAtChannel, 
			final String gameRegionAtPlayerID, final String gameRegionAtChannel, final ConnectToChannelListener connectToChannelListener) {
		// The channel ID already belongs to another player while the current player has none for
		// this channel. Kakao skips the user choice and applies LoadChannelConnection at once,
		// switching to the channel's player; other channels get 327682 with Cancel,
		// UpdateChannelConnection (move the channel to the current player) and
		// LoadChannelConnection options.
		Log.d(TAG, "ZalvovanS.Auth server info : current channelID saved another playerID");

		if (Channel.Kakao == channel) {
			SelectChannelConnectOptionListener selectChannelConnectOptionListener = new SelectChannelConnectOptionListener() {

				@Override
				public void onSelect(Result result) {
					responseOnConnect(channel, connectToChannelListener, result, new ArrayList<ChannelConnectOption>());
				}
			};
			
			ChannelConnectOption channelConnectOption = new ChannelConnectOption(ChannelConnectOptionType.LoadChannelConnection, playerIDAtChannel, channel, channelID, gameRegionAtChannel);
			selectChannelConnectOption(channel, channelConnectOption, selectChannelConnectOptionListener);
			
		} else {
			
			List<ChannelConnectOption> channelConnectOptionList = new ArrayList<ChannelConnectOption>();
			// Set Cancel type manually
			channelConnectOptionList.add(new ChannelConnectOption(ChannelConnectOptionType.Cancel, playerID, channel, null, gameRegionAtPlayerID));
			// Updating new playerID
			channelConnectOptionList.add(new ChannelConnectOption(ChannelConnectOptionType.UpdateChannelConnection, playerID, channel, channelID, gameRegionAtPlayerID));
			channelConnectOptionList.add(new ChannelConnectOption(ChannelConnectOptionType.LoadChannelConnection, playerIDAtChannel, channel, channelID, gameRegionAtChannel));
			
			Result channelLoginResult = new Result(327682, channelConnectOptionList.toString());
			responseOnConnect(channel, connectToChannelListener, channelLoginResult, channelConnectOptionList);
		}
	}	
	
	/**
	 * Current PlayerId saved another ChannelID account	
	 * @param channel the channel's type that is to do login
	 * @param playerID The player's id of the authentication destination
	 * @param channelID The channel's id of the authentication destination
	 * @param channelIDAtPlayerID Stores the channel ID of the authentication destination to playerID
	 * @param gameRegionAtPlayerID Stores the gameRegion of the authentication destination to playerID
	 * @param gameRegionAtChannel  Stores the gameRegion of the authentication destination to gameRegionAtChannel
	 * @param connectToChannelListener listener that is received the sign result
	 */
	private void channelIDMappedNoPlayerID(final Channel channel, final String playerID, final String channelID, final String channelIDAtPlayerID, 
			final String gameRegionAtPlayerID, final String gameRegionAtChannel, final ConnectToChannelListener connectToChannelListener) {
		// The current player holds a different ID for this channel and the new channel ID belongs
		// to nobody. Kakao applies CreateChannelConnection at once; other channels record the old
		// ID in savedChannelIDAtForce and get 327683 with Cancel, UpdateChannelConnection and
		// CreateChannelConnection options.
		Log.d(TAG, "ZalvovanS.Auth server info : current playerID saved another channelID");
		
		String GMC2Region = SessionDataManager.getGMC2Region(getApplicationContext());
		
		if (Channel.Kakao == channel) {
			SelectChannelConnectOptionListener selectChannelConnectOptionListener = new SelectChannelConnectOptionListener() {

				@Override
				public void onSelect(Result result) {
					responseOnConnect(channel, connectToChannelListener, result, new ArrayList<ChannelConnectOption>());					
				}
			};
			
			// With a null player ID, channelLoginByForce sees the player as differing and, when
			// the channel IDs also differ, issues a new player for the channel.
			ChannelConnectOption channelConnectOption = new ChannelConnectOption(ChannelConnectOptionType.CreateChannelConnection, null, channel, channelID, GMC2Region);
			selectChannelConnectOption(channel, channelConnectOption, selectChannelConnectOptionListener);
			
		} else {

			// channelLoginByForce compares option channel IDs against this value: the Update
			// option carries the new ID, which differs, so it attaches the channel to the current
			// player.
			savedChannelIDAtForce = channelIDAtPlayerID;
			List<ChannelConnectOption> channelConnectOptionList = new ArrayList<ChannelConnectOption>();

			// playerID의 이전 channelID
			channelConnectOptionList.add(new ChannelConnectOption(ChannelConnectOptionType.Cancel, playerID, channel, channelIDAtPlayerID, gameRegionAtPlayerID));

			// 새롭게 channelID 삽입
			channelConnectOptionList.add(new ChannelConnectOption(ChannelConnectOptionType.UpdateChannelConnection, playerID, channel, channelID, gameRegionAtPlayerID));
			// The Create option uses the region saved from the constants response, not the current
			// player's region.
			channelConnectOptionList.add(new ChannelConnectOption(ChannelConnectOptionType.CreateChannelConnection, null, channel, channelID, GMC2Region));

			Result channelLoginResult = new Result(327683, channelConnectOptionList.toString());
			responseOnConnect(channel, connectToChannelListener, channelLoginResult, channelConnectOptionList);			
		}
	}
	
	/**
	 * Both PlayerID and ChannelID account that to be authenticated is mapped the other account.
	 * @param channel the channel's type that is to do login
	 * @param playerID The player's id of the authentication destination
	 * @param channelID The channel's id of the authentication destination
	 * @param playerIDAtChannel Stores the playerID of the authentication destination to channelID
	 * @param channelIDAtPlayerID Stores the channelID of the authentication destination to playerID
	 * @param gameRegionAtPlayerID Stores the gameRegion of the authentication destination to playerID
	 * @param gameRegionAtChannel  Stores the gameRegion of the authentication destination to channelID
	 * @param connectToChannelListener listener that is received the sign result 
	 */
	private void bothChannelIDsMappedPlayerIDs(final Channel channel, final String playerID, final String channelID, final String playerIDAtChannel, 
			final String channelIDAtPlayerID, final String gameRegionAtPlayerID, final String gameRegionAtChannel, final ConnectToChannelListener connectToChannelListener) {
		
		// Both sides are taken: the current player holds another ID for this channel and the new
		// ID belongs to another player. Kakao loads the channel's player at once, passing a null
		// option list to the connect listener; others record the old ID and get 327682 with
		// Cancel, UpdateChannelConnection and LoadChannelConnection options.
		Log.d(TAG, "ZalvovanS.Auth server info : current facebookId saved another playerID");

		if (Channel.Kakao == channel) {
			SelectChannelConnectOptionListener selectChannelConnectOptionListener = new SelectChannelConnectOptionListener() {

				@Override
				public void onSelect(Result result) {
					responseOnConnect(channel, connectToChannelListener, result, null);					
				}
			};
			
			ChannelConnectOption channelConnectOption = new ChannelConnectOption(ChannelConnectOptionType.LoadChannelConnection, playerIDAtChannel, channel, channelID, gameRegionAtChannel);			
			selectChannelConnectOption(channel, channelConnectOption, selectChannelConnectOptionListener);			
		} else {

			savedChannelIDAtForce = channelIDAtPlayerID;
			List<ChannelConnectOption> channelConnectOptionList = new ArrayList<ChannelConnectOption>();

			// playerID의 이전 channelID
			channelConnectOptionList.add(new ChannelConnectOption(ChannelConnectOptionType.Cancel, playerID, channel, channelIDAtPlayerID, gameRegionAtPlayerID));

			// 새롭게 channelID 삽입
			channelConnectOptionList.add(new ChannelConnectOption(ChannelConnectOptionType.UpdateChannelConnection, playerID, channel, channelID, gameRegionAtPlayerID));
			channelConnectOptionList.add(new ChannelConnectOption(ChannelConnectOptionType.LoadChannelConnection, playerIDAtChannel, channel, channelID, gameRegionAtChannel));

			Result channelLoginResult = new Result(327682, channelConnectOptionList.toString());
			responseOnConnect(channel, connectToChannelListener, channelLoginResult, channelConnectOptionList);			
		}
	}
	
	/**
	 * user request to channelID
	 * @param channel The channel's type
	 * @param channelID The channel's Id
	 * @param connectToChannelListener listener that is received the sign result
	 */
	public void requestPlayerInfoByChannelID(final Channel channel, final String channelID, final ConnectToChannelListener connectToChannelListener) {
		
		// Step shared by all channel logins: asks the auth server about the current player and the
		// given channel ID and routes to the matching mapping case. Results reach
		// connectToChannelListener through responseOnConnect, which also lowers the connect busy
		// flag.
		final String gameCode = Configuration.getGameCode(); 
		final String channelCode = channel.getChannelCode();
		final String channelKey = channel.getIdKey();
		
		String authUrl = constants.get("authUrl");
		
		// The request carries the session's gameToken and playerID, so a sign-in must have
		// succeeded first; connectToChannel checks only that the token is not null.
		SessionNetwork.requestPlayerInfoByChannelID(getApplicationContext(), authUrl, gameToken, gameCode, playerID, channelCode, channelID, getDeviceKey(), new HttpAsyncTaskListener() {
		
			@Override
			public void onReceive(Result result, String response) {
				
				if (result.isSuccess()) {
				
					try {
						JSONObject jsonObject = new JSONObject(response);
						int resultCode = jsonObject.getInt("resultCode");
						String resultMessage = jsonObject.getString("resultMessage");
						int errorCode = jsonObject.getInt("errorCode");
						
						if (200 == resultCode) {	
							
							// hasChannelID means the current player holds some ID for this
							// channel, isSameChannelID that it equals the new one, and
							// isChannelIDMappedPID that an entry for the channel's owner exists.
							JSONArray resultData = jsonObject.getJSONArray("resultData");
							
							boolean hasChannelID = false;
							boolean isSameChannelID = false;
							boolean isChannelIDMappedPID = false;
							
							// Fields absent from the response stay empty strings, not null, when
							// passed on.
							String channelIDAtPlayerID = new String();
							String playerIDAtChannel = new String();
							String gameRegionAtPlayerID =  new String();
							String gameRegionAtChannel = new String();
							
							for (int i=0 ; i< resultData.length() ; i++) {
								
								JSONObject resultDataJsonObject = resultData.getJSONObject(i);
								String type = resultDataJsonObject.getString("type");
								
								// Entries of type "playerId", matched ignoring case, describe the
								// current player.
								if (type.equalsIgnoreCase("playerId")) {
									
									JSONObject playerJsonObject = resultDataJsonObject.getJSONObject("player"); 
									Log.d(TAG, "player: " + playerJsonObject.toString());
									
									if (playerJsonObject.has("gameRegion")) {
										gameRegionAtPlayerID = playerJsonObject.optString("gameRegion");
										Log.v(TAG, "gameRegionAtPlayerID: " + gameRegionAtPlayerID);
									}
									
									if (playerJsonObject.has(channelKey)) {
										hasChannelID = true;
										
										String revChannelID = playerJsonObject.optString(channelKey);
										
										if (revChannelID.equals(channelID)) {
											isSameChannelID = true;
														
										} else {
											isSameChannelID = false;														
											channelIDAtPlayerID = revChannelID;
										}
									}
									
								} else {
									// Entries of any other type are taken as the channel owner,
									// and their presence alone sets isChannelIDMappedPID.
									JSONObject playerJsonObject = resultDataJsonObject.getJSONObject("player");
							
									if (playerJsonObject.has("gameRegion")) {
										gameRegionAtChannel = playerJsonObject.optString("gameRegion");
										Log.v(TAG, "gameRegionAtChannel: " + gameRegionAtChannel);
									}
									
									if (playerJsonObject.has("playerId")) {
										playerIDAtChannel = playerJsonObject.optString("playerId");										
									}
									
									isChannelIDMappedPID = true;								
								}
							}
							
							// isSameChannelID can be true only when hasChannelID is, so these six
							// branches cover every reachable combination. Example: the current
							// player holds "X", the channel signs in as "Y", and only a playerId
							// entry returns: has true, same false, mapped false, so
							// channelIDMappedNoPlayerID runs with "X" as the old ID.
							if (!hasChannelID && !isChannelIDMappedPID) {
								/*
								*	호출한 player객체에 호출한 채널정보가 없음
								* 	채널정보는 그 어떤 플레이어에도 없음
								*/
								Log.d(TAG, "ZalvovanS.Auth server info : channelID not exist");
								// Nobody owns the channel ID and the player has none for this
								// channel, so it is mapped directly.
								setChannelId(channel, channelID, playerID, gameToken, connectToChannelListener);
							
							} else if (!hasChannelID && isChannelIDMappedPID) {
								
								// The channelID is mapped to another playerID
								channelIDMappedAnotherPlayerID(channel, playerID, channelID, playerIDAtChannel, gameRegionAtPlayerID, gameRegionAtChannel, connectToChannelListener);
							
							} else if (hasChannelID && isSameChannelID && !isChannelIDMappedPID) {
								
								// The player holds this ID but no entry reports an owner; reported
								// as 65537.
								Log.e(TAG, "Exception ouccure.");
								Result channelLoginResult = new Result(65537, 
										"Current playerID has mapped the authenticated channelID, but this channelID has no mapped playerID. Check authenticate server.");							
								responseOnConnect(channel, connectToChannelListener, channelLoginResult, new ArrayList<ChannelConnectOption>());
							
							} else if (hasChannelID && isSameChannelID && isChannelIDMappedPID) {
								
								// Already mapped to this player: the HTTP success result is passed
								// on.
								Log.d(TAG, "ZalvovanS.Auth server info : already channelID saved");
								responseOnConnect(channel, connectToChannelListener, result, new ArrayList<ChannelConnectOption>());
							
							} else if (hasChannelID && !isSameChannelID && !isChannelIDMappedPID) {
								
								channelIDMappedNoPlayerID(channel, playerID, channelID, channelIDAtPlayerID, gameRegionAtPlayerID, gameRegionAtChannel, connectToChannelListener);
							
							} else if (hasChannelID && !isSameChannelID && isChannelIDMappedPID) {						
								
								bothChannelIDsMappedPlayerIDs(channel, playerID, channelID, playerIDAtChannel, channelIDAtPlayerID, gameRegionAtPlayerID, gameRegionAtChannel, connectToChannelListener);
									
							}	
							
						} else {
							String errorMessage = "Zalvovan Auth Server errorCode : " + errorCode +", resultCode : " + resultCode + ", resultMessage : " + resultMessage;
							Result channelLoginResult = new Result(65538, errorMessage);							
							responseOnConnect(channel, connectToChannelListener, channelLoginResult, new ArrayList<ChannelConnectOption>());
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						Result resultException = new Result(196613, e.getMessage());						
						responseOnConnect(channel, connectToChannelListener, resultException, new ArrayList<ChannelConnectOption>());
					}
					
				} else {
					
					responseOnConnect(channel, connectToChannelListener, result, new ArrayList<ChannelConnectOption>());
				}
			
			}		
		});
	}

	
	/**
	 * Bussiness API 
	 * @param session Facebook's Session object
	 */
	private void requestIDsForBusiness(final com.facebook.Session session, final ConnectToChannelListener connectToChannelListener) {
		
		// Graph callback for /me/ids_for_business: picks the first entry whose app id equals the
		// session's application id, saves that id and the session token as Facebook channel data,
		// and continues with requestPlayerInfoByChannelID. No matching entry falls back to /me; a
		// missing data array or empty response ends the connect with 65538.
		final Callback callback = new Callback() {
	
			@Override
			public void onCompleted(Response response) {
				
				Log.d(TAG, "/me/ids_for_business callback " + response);
				
				if (response != null && response.getGraphObject() != null) {
					
					JSONObject jsonObject = response.getGraphObject().getInnerJSONObject();
					if (jsonObject == null) {
						
						Result channelLoginResult = new Result(65538, "Facebook response is null");
						responseOnConnect(Channel.Facebook, connectToChannelListener, channelLoginResult, new ArrayList<ChannelConnectOption>());
						
					} else {
					
						String applicationId = session.getApplicationId();
	
						boolean isGetMyId = false;
	
						try {
							
							if (jsonObject.has("data")) {
								JSONArray dataJsonObject = jsonObject.getJSONArray("data");
	
								for (int i = 0; i < dataJsonObject.length(); i++) {
	
									JSONObject infoJsonObject = dataJsonObject.getJSONObject(i);
									JSONObject appJObject = infoJsonObject.getJSONObject("app");
									String appId = appJObject.getString("id");
	
									// Only the id for this app is used; entries for other apps are
									// skipped, and the loop stops at the first match.
									if (applicationId.equals(appId)) {
										isGetMyId = true;
	
										String id = infoJsonObject.getString("id");
										String accessToken = session.getAccessToken();
										
										StringBuffer stringBuffer = new StringBuffer();
										stringBuffer.append("Facebook");
										stringBuffer.append("\nchannelID : ");
										stringBuffer.append(id);
										Log.d(TAG, stringBuffer.toString());
										
										// Facebook정보 저장
										SessionDataManager.setChannelID(getApplicationContext(), Channel.Facebook, id);
										SessionDataManager.setChannelToken(getApplicationContext(), Channel.Facebook, accessToken);
										
										requestPlayerInfoByChannelID(Channel.Facebook, id, connectToChannelListener);
										
										break;
										
									}
								}
								
								// The banner marks the /me fallback that follows; the connect
								// continues with the id /me returns.
								if (!isGetMyId) {
									Log.e(TAG, "//////////////////////////////////////////////////////////////////////////////");
									Log.e(TAG, "//                                  ERROR                                   //");
									Log.e(TAG, "// Your application is not set 'Business API'.                            //");
									Log.e(TAG, "// Go to the Facebook developer center, check 'App-Scoped User ID Sharing'. //");
									Log.e(TAG, "//////////////////////////////////////////////////////////////////////////////");
									
									requestFacebookMe(session, connectToChannelListener);
								}								
								
							} else {
								 
								Result channelLoginResult = new Result(65538, "Facebook error \"data\" is empty");
								responseOnConnect(Channel.Facebook, connectToChannelListener, channelLoginResult, new ArrayList<ChannelConnectOption>());
							}
							
						} catch (JSONException e) {
							e.printStackTrace();

							Result channelLoginResult = new Result(196613, "Fail to JSONException");
							responseOnConnect(Channel.Facebook, connectToChannelListener, channelLoginResult, new ArrayList<ChannelConnectOption>());
						}
					}
				} else {
										
					Result channelLoginResult = new Result(65538, "Facebook response is null");
					responseOnConnect(Channel.Facebook, connectToChannelListener, channelLoginResult, new ArrayList<ChannelConnectOption>());
				}

			}
		};	

		// The batch is built and started on the UI thread, with the Configuration HTTP timeout
		// converted from seconds to milliseconds, e.g. 10 becomes 10000.
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				RequestBatch requestBatch = new RequestBatch();
				int httpTimeOutSec = Configuration.getHttpTimeOutSec();
				requestBatch.setTimeout(httpTimeOutSec * 1000);
				
				Request requestForIDs = new Request(session, "/me/ids_for_business", null, HttpMethod.GET, callback);
				requestBatch.add(requestForIDs);
				requestBatch.executeAsync();				
			}
		});
	}

	private void requestFacebookMe(final com.facebook.Session session, final ConnectToChannelListener connectToChannelListener) {
		
		// Fallback reading the /me id; on success it stores the id and token and continues like
		// the business-id path, else reports 65538 or 196613.
		final Callback callback = new Callback() {

			@Override
			public void onCompleted(Response response) {
				Log.d(TAG, "/me callback :" + response);

				JSONObject jsonObject = response.getGraphObject().getInnerJSONObject();
				
				try {
					if (jsonObject.has("id")) {
						String id = jsonObject.getString("id");
						String accessToken = session.getAccessToken();

						SessionDataManager.setChannelID(getApplicationContext(), Channel.Facebook, id);
						SessionDataManager.setChannelToken(getApplicationContext(), Channel.Facebook, accessToken);

						requestPlayerInfoByChannelID(Channel.Facebook, id, connectToChannelListener);
						
					} else {
						
						Result channelLoginResult = new Result(65538, "Facebook error \"id\" is empty");
						responseOnConnect(Channel.Facebook, connectToChannelListener, channelLoginResult, new ArrayList<ChannelConnectOption>());
					}

				} catch (JSONException e) {
					e.printStackTrace();
					
					Result channelLoginResult = new Result(196613, "Fail to JSONException");
					responseOnConnect(Channel.Facebook, connectToChannelListener, channelLoginResult, new ArrayList<ChannelConnectOption>());
				}
			}
		};
		
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				RequestBatch requestBatch = new RequestBatch();
				int httpTimeOutSec = Configuration.getHttpTimeOutSec();
				requestBatch.setTimeout(httpTimeOutSec * 1000);
				
				Request requestForIDs = new Request(session, "/me", null, HttpMethod.GET, callback);
				requestBatch.add(requestForIDs);
				requestBatch.executeAsync();				
			}
		});
	}

	/**
	 * AutoSignIn 요청 처리시 AccessToken 이 유효한지 검증
	 * 
	 * @param session facebook's Session object
	 */
	private void facebookAutoSignInCheckAccessToken(final com.facebook.Session session) {
		
		// Verifies a cached Facebook session during auto sign-in with the same business-id
		// request; results go to responseChannelSignIn instead of a connect listener.
		final Callback callback = new Callback() {

			@Override
			public void onCompleted(Response response) {
				Log.d(TAG, "/me/ids_for_business callback " + response);
				
				if (response == null) {
					Log.d(TAG, "facebook autoSignIn fail");
					Result channelSignInResult = new Result(65538, "Facebook(/me/ids_for_business) response is null");					
					responseChannelSignIn(channelSignInResult, Channel.Facebook);
					return;
				}
				
				GraphObject graphObject = response.getGraphObject(); 
				FacebookRequestError facebookRequestError = response.getError();
				// Failures are checked in order: no response, neither graph object nor error, a
				// request error, then no inner JSON; each reports 65538 to the channel sign-in
				// listeners.
				if (graphObject == null && facebookRequestError == null) {
					Log.d(TAG, "facebook autoSignIn fail");
					String errorMessage = "Facebook(/me/ids_for_business) GraphObject &  FacebookRequestError is null";
					Result channelSignInResult = new Result(65538, errorMessage);
					responseChannelSignIn(channelSignInResult, Channel.Facebook);
					return;
				}
				
				if (facebookRequestError != null) {					
					
					int errorCode = facebookRequestError.getErrorCode();
					// Error code 190 also clears the stored Facebook channel data and closes the
					// session before the failure is reported.
					if (190 == errorCode) {
						Log.v(TAG, "facebook errorCode is EC_INVALID_TOKEN(190). facebook logout");
						facebookChannelLogout(null);
					}
					Log.d(TAG, "facebook autoSignIn fail");
					Result channelSignInResult = new Result(65538, response.getError().toString());					
					responseChannelSignIn(channelSignInResult, Channel.Facebook);					
					return;
				}
				

				JSONObject jsonObject = graphObject.getInnerJSONObject();
				if (jsonObject == null) {
					Log.d(TAG, "facebook autoSignIn fail");
					String errorMessage = "Facebook(/me/ids_for_business) innerJSONObject is null";
					Result channelSignInResult = new Result(65538, errorMessage);					
					responseChannelSignIn(channelSignInResult, Channel.Facebook);
					return;
				}
					
				String applicationId = session.getApplicationId();

				boolean isGetMyId = false;

				try {
					
					if (jsonObject.has("data")) {
						JSONArray dataJsonObject = jsonObject.getJSONArray("data");

						for (int i = 0; i < dataJsonObject.length(); i++) {

							JSONObject infoJsonObject = dataJsonObject.getJSONObject(i);
							JSONObject appJObject = infoJsonObject.getJSONObject("app");
							String appId = appJObject.getString("id");

							if (applicationId.equals(appId)) {
								isGetMyId = true;

								String id = infoJsonObject.getString("id");
								String accessToken = session.getAccessToken();

								StringBuffer stringBuffer = new StringBuffer();
								stringBuffer.append("Facebook");
								stringBuffer.append("\nchannelID : ");
								stringBuffer.append(id);
								Log.d(TAG, stringBuffer.toString());

								SessionDataManager.setChannelID(getApplicationContext(), Channel.Facebook, id);
								SessionDataManager.setChannelToken(getApplicationContext(), Channel.Facebook, accessToken);
								
								Log.d(TAG, "facebook autoSignIn success");
								Result channelSignInResult = new Result(0, "Success");
								responseChannelSignIn(channelSignInResult, Channel.Facebook);
								break;

							}
						}
						
						// There is no /me fallback here, unlike the connect path; without a
						// matching app entry auto sign-in fails with 65538.
						if (!isGetMyId) {							
							String errorMessage = "Your application is not set 'Business API'\ncheck 'App-Scoped User ID Sharing'";
							Log.e(TAG, errorMessage);
							Result channelSignInResult = new Result(65538, errorMessage);
							responseChannelSignIn(channelSignInResult, Channel.Facebook);
						}

					} else {
						
						String errorMessage = "Facebook error \"data\" is empty";
						Log.e(TAG, errorMessage);
						Result channelSignInResult = new Result(65538, errorMessage);
						responseChannelSignIn(channelSignInResult, Channel.Facebook);
					}

				} catch (JSONException e) {
					e.printStackTrace();

					Result channelSignInResult = new Result(196613, e.getMessage());
					responseChannelSignIn(channelSignInResult, Channel.Facebook);
					
				}
			}
		};
		

		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				RequestBatch requestBatch = new RequestBatch();
				int httpTimeOutSec = Configuration.getHttpTimeOutSec();
				requestBatch.setTimeout(httpTimeOutSec * 1000);
				
				Request requestForIDs = new Request(session, "/me/ids_for_business", null, HttpMethod.GET, callback);
				requestBatch.add(requestForIDs);
				requestBatch.executeAsync();				
			}
		});
	}
	
	private void facebookAutoSignIn() {

		// Uses the active session if already open; otherwise it is opened with the allowLoginUI
		// argument false, so only a cached session can open without showing a login screen.
		com.facebook.Session session = com.facebook.Session.getActiveSession();
		Log.v(TAG, "try to facebook autoSignIn : " + session);
		if (session != null && session.isOpened()) {					
			facebookAutoSignInCheckAccessToken(session);
		} else {			
			StatusCallback statusCallback = new StatusCallback() {				

				@Override
				public void call(final com.facebook.Session session, SessionState state, Exception exception) {

					Log.v(TAG, "facebook autoSignIn call. state : " + state + ", exception : " + exception);
					
					// The callback removes itself after an error or an opened session;
					// intermediate states are only logged and keep it registered for the next
					// state change.
					if (exception != null) {
						Result channelSignInResult = null;
						
						if (exception instanceof FacebookOperationCanceledException) {
							
							channelSignInResult = new Result(131073, "Try facebook login. but user canceled");							
							
						} else if (exception instanceof FacebookServiceException) {

							FacebookServiceException facebookServiceException = (FacebookServiceException) exception;
							int errorCode = facebookServiceException.getRequestError().getErrorCode();

							// Service error 4201 is reported with the same code, 131073, as a user
							// cancel; other service errors keep their Facebook error code under
							// the FACEBOOK_DOMAIN result.
							if (4201 == errorCode) {
								
								channelSignInResult = new Result(131073, "Try facebook login. but user canceled");							
								
							} else {
								
								channelSignInResult = new Result("FACEBOOK_DOMAIN", errorCode, "Facebook service error:" + errorCode);
							}

						} else {						
							
							channelSignInResult = new Result(65539, "Facebook network Error");							
						
						}
						
						responseChannelSignIn(channelSignInResult, Channel.Facebook);
						session.removeCallback(this);
						
					} else {
						
						// Opened without error: verify with the business-id request, then stop
						// listening.
						if (session != null && session.isOpened()) {							
							facebookAutoSignInCheckAccessToken(session);
							session.removeCallback(this);
                			
						} else {
							Log.v(TAG, "facebookAutoSignIn facebook state : " + state);
						}
					}
				}
			};			
			
			// Opening takes the activity, so it must be set; the callback above reports the
			// outcome.
			com.facebook.Session.openActiveSession(activity, false, statusCallback);
		}
	}

	private void facebookChannelLogin(final ConnectToChannelListener connectToChannelListener) {
		
		// Without the Facebook SDK the connect ends with 196611; an already open session goes
		// straight to the business-id request.
		boolean isExistFacebookSDK = Utils.checkSDK(Channel.Facebook);
		if (!isExistFacebookSDK) {
			String errorMessage = "Facebook SDK not found"; 
			Log.e(TAG, errorMessage);
			Result channelLoginResult = new Result(196611, errorMessage);
			responseOnConnect(Channel.Facebook, connectToChannelListener, channelLoginResult, new ArrayList<ChannelConnectOption>());
		
		} else {
			
			com.facebook.Session session = com.facebook.Session.getActiveSession();
			if (session != null && session.isOpened()) {
				requestIDsForBusiness(session, connectToChannelListener);
				
			} else {
				
				// Same outcome handling as the auto sign-in path, but every result goes to the
				// connect listener and so also lowers the connect busy flag.
				final StatusCallback statusCallback = new StatusCallback() {
					
					@Override
					public void call(final com.facebook.Session session, SessionState state, Exception exception) {
						
						Log.v(TAG, "session : " + session);
						Log.v(TAG, "state : " + state);
						Log.v(TAG, "exception : " + exception);
						
						if (exception != null) {
							Result channelLoginResult = null;
							
							if (exception instanceof FacebookOperationCanceledException) {
							
								channelLoginResult = new Result(131073, "Try facebook login. but user canceled");							
								responseOnConnect(Channel.Facebook, connectToChannelListener, channelLoginResult, new ArrayList<ChannelConnectOption>());
								
							} else if (exception instanceof FacebookServiceException) {

								FacebookServiceException facebookServiceException = (FacebookServiceException) exception;
								int errorCode = facebookServiceException.getRequestError().getErrorCode();

								if (4201 == errorCode) {
									channelLoginResult = new Result(131073, "Try facebook login. but user canceled");							
									responseOnConnect(Channel.Facebook, connectToChannelListener, channelLoginResult, new ArrayList<ChannelConnectOption>());
									
								} else {
									
									channelLoginResult = new Result("FACEBOOK_DOMAIN", errorCode, "Facebook service error:" + errorCode);
									responseOnConnect(Channel.Facebook, connectToChannelListener, channelLoginResult, new ArrayList<ChannelConnectOption>());																	
								}

							} else {
								
								channelLoginResult = new Result(65539, "Facebook network Error");
								responseOnConnect(Channel.Facebook, connectToChannelListener, channelLoginResult, new ArrayList<ChannelConnectOption>());							
							}

							session.removeCallback(this);
							
						} else {
							
							if (session != null && session.isOpened()) {
								requestIDsForBusiness(session, connectToChannelListener);
								session.removeCallback(this);
	                			
							} else {
								Log.v(TAG, "facebookChannelLogin facebook state : " + state);
							}							
						}
					} 
				};

				// Opens the session with login UI on the UI thread. The list held by
				// Facebook.facebookPermissions is extended in place with "user_friends" and
				// "email" when missing, so later calls see the added entries; a null list is
				// replaced by a local list of those two.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						List<String> permissions = Facebook.facebookPermissions; // facebook provider에 전달할 FB권한정보
						
						if (permissions != null) {
							if (!permissions.contains("user_friends")) {
								permissions.add("user_friends");
							} else {
								Log.v(TAG,"user_friends already included");
							}
							
							if (!permissions.contains("email")) {
								permissions.add("email");
							} else {
								Log.v(TAG,"email already included");
							}
							
						} else {
							Log.v(TAG,"facebookPermissions is null");
							permissions = new ArrayList<String>();
							permissions.add("user_friends");
							permissions.add("email");
						}
						
						Log.v(TAG, "permissions : " + permissions);								
						
						com.facebook.Session.openActiveSession(activity, true, permissions, statusCallback);				
					}
				});
			}
		}
	}
	
	/**
	 * EveryZalvovan auto sign in
	 */
	private void everyZalvovanAutoSignIn() {
		// On success the returned user key and token become the EveryZalvovan channel data; either
		// way the result goes to responseChannelSignIn.
		EveryZalvovanImpl.SignInCallback everyZalvovanSignInCallback = new EveryZalvovanImpl.SignInCallback() {			
			@Override
			public void onSignIn(Result result, String userKey, String accessToken) {
				if (result.isSuccess()) {
					Log.d(TAG, "EveryZalvovan, autoSignIn is succeed.");
					
					SessionDataManager.setChannelID(getApplicationContext(), Channel.EveryZalvovan, userKey);
					SessionDataManager.setChannelToken(getApplicationContext(), Channel.EveryZalvovan, accessToken);				
					
				} else {
					Log.d(TAG, "EveryZalvovan, auto signIn is failed.");				
				}	
				
				responseChannelSignIn(result, Channel.EveryZalvovan);
			}
		};
		
		EveryZalvovanImpl everyZalvovanImpl = EveryZalvovanImpl.getInstance();
		everyZalvovanImpl.autoSignIn(activity, everyZalvovanSignInCallback);
	}
	
	/**
	 * EveryZalvovan sign in
	 */
	private void everyZalvovanChannelLogin(final ConnectToChannelListener connectToChannelListener) {
		// Connect path shared by the channel logins below: a successful channel login saves its
		// user key and token, then requestPlayerInfoByChannelID decides the mapping; a failed
		// login is passed to the connect listener unchanged.
		EveryZalvovanImpl.SignInCallback everyZalvovanSignInCallback = new EveryZalvovanImpl.SignInCallback() {			
			@Override
			public void onSignIn(Result result, String userKey, String accessToken) {
				if (result.isSuccess()) {				
					
					SessionDataManager.setChannelID(getApplicationContext(), Channel.EveryZalvovan, userKey);
					SessionDataManager.setChannelToken(getApplicationContext(), Channel.EveryZalvovan, accessToken);
					
					// The EveryZalvovan user key is the channel ID sent to the auth server.
					requestPlayerInfoByChannelID(Channel.EveryZalvovan, userKey, connectToChannelListener);
					
				} else {
					
					responseOnConnect(Channel.EveryZalvovan, connectToChannelListener, result, new ArrayList<ChannelConnectOption>());					
				}						
			}
		};
		
		EveryZalvovanImpl everyZalvovanImpl = EveryZalvovanImpl.getInstance();
		everyZalvovanImpl.signIn(activity, everyZalvovanSignInCallback);
	}

	/**
	 * googlePlus sign in
	 */
	private void googlePlusAutoSignIn() {
		Log.v(TAG, "googlePlusAutoSignIn");		
				
		// Unlike the other auto sign-ins, success saves only the GooglePlus user key; the saved
		// token is left as it was.
		GooglePlusImpl.SignInCallback googlePlusSignInCallback = new GooglePlusImpl.SignInCallback() {		
	
			@Override
			public void onSignIn(Result result, String userKey, String accessToken) {
				
				if (result.isSuccess()) {			
					Log.d(TAG, "GooglePlus, autoSignIn is succeed.");
					
					SessionDataManager.setChannelID(getApplicationContext(), Channel.GooglePlus, userKey);
					
				} else {
					Log.d(TAG, "GooglePlus, auto signIn is failed.");
				}
				
				responseChannelSignIn(result, Channel.GooglePlus);
			}
		};
		
		GooglePlusImpl googlePlusImpl = GooglePlusImpl.getInstance();
		// The true argument marks auto sign-in; googlePlusChannelLogin passes false for the same
		// call.
		googlePlusImpl.signIn(activity, true, googlePlusSignInCallback);
		
	}
	
	/**
	 * GooglePlus's sign in
	 * @param connectToChannelListener delivered handler of Zalvovan login 
	 */
	private void googlePlusChannelLogin(final ConnectToChannelListener connectToChannelListener) {
		
		GooglePlusImpl.SignInCallback googlePlusSignInCallback = new GooglePlusImpl.SignInCallback() {		
			
			@Override
			public void onSignIn(Result result, String userKey, String accessToken) {
				
				if (result.isSuccess()) {			
					
					SessionDataManager.setChannelID(getApplicationContext(), Channel.GooglePlus, userKey);
					SessionDataManager.setChannelToken(getApplicationContext(), Channel.GooglePlus, accessToken);
					
					requestPlayerInfoByChannelID(Channel.GooglePlus, userKey, connectToChannelListener);
					
				} else {
					
					responseOnConnect(Channel.GooglePlus, connectToChannelListener, result, new ArrayList<ChannelConnectOption>());		
				}
			}
		};
		
		GooglePlusImpl googlePlusImpl = GooglePlusImpl.getInstance();
		googlePlusImpl.signIn(activity, false, googlePlusSignInCallback);
	}

	/**
	 *  Autologin for Kakao
	 */
	private void kakaoAutoSignIn() {
		Log.v(TAG, "kakao auto SignIn start");		
		
		// The user key comes from the callback, but the token is read from KakaoImpl after
		// success.
		final KakaoImpl kakaoImpl = KakaoImpl.getInstance();
		kakaoImpl.persistedSignIn(getApplicationContext(), new KakaoImpl.SignInCallback() {			
			@Override	
			public void onSignIn(Result result, String userKey) {
				
				if (result.isSuccess()) {
					// Save the channelID 
					SessionDataManager.setChannelID(getApplicationContext(), Channel.Kakao, userKey);
					
					String accessToken = kakaoImpl.getAccessToken();
					SessionDataManager.setChannelToken(getApplicationContext(), Channel.Kakao, accessToken);
				}		
				
				responseChannelSignIn(result, Channel.Kakao);
			}
		});
	}
	
	/**
	 * Kakao channel's login
	 * @param connectToChannelListener delivered handler of Zalvovan login
	 */
	private void kakaoChannelLogin(final ConnectToChannelListener connectToChannelListener) {
		
		// Kakao connect path; the token is read from KakaoImpl after login because this callback
		// carries only the user key.
		KakaoImpl.SignInCallback kakaoSignInCallback = new KakaoImpl.SignInCallback() {
			
			@Override
			public void onSignIn(Result result, String userKey) {
				
				// Saves the channelID userKey
				if (result.isSuccess()) {
					
					SessionDataManager.setChannelID(getApplicationContext(), Channel.Kakao, userKey);
					
					String accessToken = KakaoImpl.getInstance().getAccessToken();
					SessionDataManager.setChannelToken(getApplicationContext(), Channel.Kakao, accessToken);
					
					requestPlayerInfoByChannelID(Channel.Kakao, userKey, connectToChannelListener);
					
				} else {
					
					responseOnConnect(Channel.Kakao, connectToChannelListener, result, new ArrayList<ChannelConnectOption>());
				}
			}
		};
		
		KakaoImpl kakaoImpl = KakaoImpl.getInstance();
		kakaoImpl.signIn(activity, kakaoSignInCallback);
	}
	
	/**
	 * Naver Channel Login
	 * 
	 * @param connectToChannelListener
	 *            delivered handler of Zalvovan login
	 */
	private void naverChannelLogin(final ConnectToChannelListener connectToChannelListener) {

		// Naver connect path: the callback supplies key and token, both saved before the mapping
		// request.
		NaverImpl.SignInCallback naverSignInCallback = new NaverImpl.SignInCallback() {

			@Override
			public void onSignIn(Result result, String userKey, String accessToken) {

				// Save ChannelID
				if (result.isSuccess()) {

					SessionDataManager.setChannelID(getApplicationContext(), Channel.Naver, userKey);
					SessionDataManager.setChannelToken(getApplicationContext(), Channel.Naver, accessToken);

					requestPlayerInfoByChannelID(Channel.Naver, userKey, connectToChannelListener);

				} else {

					responseOnConnect(Channel.Naver, connectToChannelListener, result, new ArrayList<ChannelConnectOption>());
				}
			}
		};

		NaverImpl naverImpl = NaverImpl.getInstance();
		naverImpl.signIn(activity, naverSignInCallback);
	}

	/**
	 * Autologin for Naver
	 */
	private void naverAutoSignIn() {

		// Naver auto sign-in stores no channel ID or token here; only the result is forwarded.
		Log.v(TAG, "naverAutoSignIn. activity : " + activity);
		final NaverImpl naverImpl = NaverImpl.getInstance();
		naverImpl.autoSignIn(activity, new NaverImpl.AutoSignInCallback() {
			
			@Override
			public void onSignIn(Result result) {
				Log.v(TAG, "naverAutoSignIn : " + result);				
						
				responseChannelSignIn(result, Channel.Naver);
			}
		});
	}
	
	private void COAutoSignIn() {
		Log.v(TAG, "COAutoSignIn start");		
		
		// Success saves the returned user key and token for Channel.CO before the result is
		// forwarded.
		COImpl coImpl = COImpl.getInstance();
		coImpl.autoSignIn(new COImpl.SignInCallback() {			
			@Override
			public void onSignIn(Result result, String userKey, String accessToken) {
				
				if (result.isSuccess()) {
					
					SessionDataManager.setChannelID(getApplicationContext(), Channel.CO, userKey);
					SessionDataManager.setChannelToken(getApplicationContext(), Channel.CO, accessToken);
				}		
				Log.v(TAG, "COAutoSignIn end : " + result);
				responseChannelSignIn(result, Channel.CO);
			}
		});
	}
	
	private void COChannelLogin(final ConnectToChannelListener connectToChannelListener) {
		
		// Same order for the CO connect: save key and token, then ask the auth server about the
		// mapping.
		COImpl.SignInCallback signInCallback = new COImpl.SignInCallback() {
			
			@Override
			public void onSignIn(Result result, String userKey, String accessToken) {
				if (result.isSuccess()) {					
					
					SessionDataManager.setChannelID(getApplicationContext(), Channel.CO, userKey);
					SessionDataManager.setChannelToken(getApplicationContext(), Channel.CO, accessToken);
					
					requestPlayerInfoByChannelID(Channel.CO, userKey, connectToChannelListener);
					
				} else {
					
					responseOnConnect(Channel.CO, connectToChannelListener, result, new ArrayList<ChannelConnectOption>());
				}
			}
		};
		
		COImpl coImpl = COImpl.getInstance();
		coImpl.signIn(signInCallback);
	}
	
	private void weChatAutoSignIn() {
				
		Log.v(TAG, "WeChatAutoSignIn start");
		// WeChat and QQ auto sign-ins both go through MSDKImpl and store the returned key and
		// token under their own channel on success.
		final MSDKImpl msdkImpl = MSDKImpl.getInstance();
		msdkImpl.weChatAutoSignIn(new MSDKImpl.SignInCallback() {
			
			@Override
			public void onSignIn(Result result, String userKey, String accessToken) {
				Log.v(TAG, "WeChatAutoSignIn end : " + result);
				
				if (result.isSuccess()) {
					SessionDataManager.setChannelID(getApplicationContext(), Channel.WeChat, userKey);
					SessionDataManager.setChannelToken(getApplicationContext(), Channel.WeChat, accessToken);			
				}
				
				responseChannelSignIn(result, Channel.WeChat);
			}
		});
	}
	
	/**
	 * WeChat Channel Login
	 * @param connectToChannelListener 
	 * 			deliverd handler for channel login
	 */
	private void WeChatChannelLogin(final ConnectToChannelListener connectToChannelListener) {
		
		// WeChat connect through MSDKImpl; connectToChannel has already raised
		// isCalledConnectToChannelWeChat for it.
		MSDKImpl.SignInCallback signInCallback = new MSDKImpl.SignInCallback() {
			
			@Override
			public void onSignIn(Result result, String userKey, String accessToken) {
				if (result.isSuccess()) {					
					
					SessionDataManager.setChannelID(getApplicationContext(), Channel.WeChat, userKey);
					SessionDataManager.setChannelToken(getApplicationContext(), Channel.WeChat, accessToken);
					
					requestPlayerInfoByChannelID(Channel.WeChat, userKey, connectToChannelListener);
					
				} else {
					
					responseOnConnect(Channel.WeChat, connectToChannelListener, result, new ArrayList<ChannelConnectOption>());
				}
			}
		};
		
		MSDKImpl msdkImpl = MSDKImpl.getInstance();
		msdkImpl.WeChatSignIn(signInCallback);
	}
	
	private void QQAutoSignIn() {
		Log.v(TAG, "QQAutoSignIn start");		
		
		MSDKImpl msdkImpl = MSDKImpl.getInstance();
		msdkImpl.QQAutoSignIn(new MSDKImpl.SignInCallback() {			
			@Override
			public void onSignIn(Result result, String userKey, String accessToken) {
				Log.v(TAG, "QQAutoSignIn end : " + result);
				
				if (result.isSuccess()) {
					SessionDataManager.setChannelID(getApplicationContext(), Channel.QQ, userKey);
					SessionDataManager.setChannelToken(getApplicationContext(), Channel.QQ, accessToken);					
				}
				
				responseChannelSignIn(result, Channel.QQ);
			}
		});
	}
	
	/**
	 * QQ Channel Login
	 * @param connectToChannelListener 
	 * 			deliverd handler for channel login
	 */
	private void QQChannelLogin(final ConnectToChannelListener connectToChannelListener) {
		
		// QQ connect path through MSDKImpl.QQSignIn, same order as the other logins.
		MSDKImpl.SignInCallback signInCallback = new MSDKImpl.SignInCallback() {
			
			@Override
			public void onSignIn(Result result, String userKey, String accessToken) {
				if (result.isSuccess()) {					
					
					SessionDataManager.setChannelID(getApplicationContext(), Channel.QQ, userKey);
					SessionDataManager.setChannelToken(getApplicationContext(), Channel.QQ, accessToken);

					requestPlayerInfoByChannelID(Channel.QQ, userKey, connectToChannelListener);
					
				} else {
					
					responseOnConnect(Channel.QQ, connectToChannelListener, result, new ArrayList<ChannelConnectOption>());
				}
			}
		};
		
		MSDKImpl msdkImpl = MSDKImpl.getInstance();
		msdkImpl.QQSignIn(signInCallback);
	}

	public void connectToChannel(final Channel channel, final ConnectToChannelListener connectToChannelListener) {
		Log.v(TAG, "API called : connectToChannel");
		
		// Guards run in order: without a listener nothing is reported at all; a null channel gives
		// 196610; a connect already in flight gives 196614.
		if (connectToChannelListener == null) {
			Log.e(TAG, "ChannelLoginListener is null");
			
		} else if (channel == null) {
			String errorMessage = "Channel is null";
			Log.e(TAG, errorMessage);
			Result channelLoginResult = new Result(196610, errorMessage);
			responseOnConnect(channel, connectToChannelListener, channelLoginResult, new ArrayList<ChannelConnectOption>());
		
		} else if (isCalledConnectToChannel) {
			
			Result channelLoginResult = new Result(196614, "Already API called : connectToChannel");
			responseOnConnect(channel, connectToChannelListener, channelLoginResult, new ArrayList<ChannelConnectOption>());
			
		} else {	
			
			// The WeChat flag is raised before the busy flag and before the token check.
			if (channel.equals(Channel.WeChat)) {
				Log.v(TAG, "set isCalledConnectToChannelWeChat true");
				isCalledConnectToChannelWeChat = true;
			}
			
			isCalledConnectToChannel = true;
			
			// Only a null token counts as not signed in (196609); an empty token from a sign-in
			// response passes.
			if (gameToken == null) {
				String errorMessage = "Not authenticated";
				Log.e(TAG, errorMessage);
				Result result = new Result(196609, errorMessage);
				responseOnConnect(channel, connectToChannelListener, result, new ArrayList<ChannelConnectOption>());
			
			} else {
			
				// Each case starts an asynchronous channel login; the busy flag stays raised until
				// responseOnConnect delivers its result.
				switch (channel) {
				case Facebook:
					facebookChannelLogin(connectToChannelListener);
					break;
		
				case EveryZalvovan:
					everyZalvovanChannelLogin(connectToChannelListener);				
					break;
		
				case GooglePlus:
					googlePlusChannelLogin(connectToChannelListener);
					break;
		
				case Kakao:
					kakaoChannelLogin(connectToChannelListener);
					break;
		
				case Naver:
					naverChannelLogin(connectToChannelListener);				
					break;
					
				case QQ:
					QQChannelLogin(connectToChannelListener);	
					break;
					
				case WeChat:
					WeChatChannelLogin(connectToChannelListener);
					break;
					
				case CO:
					COChannelLogin(connectToChannelListener);	
					break;
					
				// Channels without a login routine here end with 196611.
				default:
					Result channelLoginResult = new Result(196611, "Not supported API");							
					responseOnConnect(channel, connectToChannelListener, channelLoginResult, new ArrayList<ChannelConnectOption>());
					break;			
				}
			}
		}
	}

	/**
	 *  
	 * @param channel channel type
	 * @param channelConnectOption The information for which used to decide which branch channel to log in to
	 */
	private void setChannelIdByForce(final Channel channel, final ChannelConnectOption channelConnectOption, final SelectChannelConnectOptionListener selectChannelConnectOptionListener) {
		
		// Attaches the channel to the current player by force. On resultCode 200 the option's
		// player ID is saved as current; savedChannelIDAtForce is cleared after any response.
		final String fPlayerID = channelConnectOption.getPlayerID();
		final String gameCode = Configuration.getGameCode();
		
		// Access token saved by the channel's last login or auto sign-in.
		String accessToken = SessionDataManager.getChannelToken(getApplicationContext(), channel); 
		
		String authUrl = constants.get("authUrl");
		HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTaskListener() {

			@Override
			public void onReceive(Result result, String response) {
				if (result.isSuccess()) {
				
					try {
						JSONObject jsonObject = new JSONObject(response);
						int resultCode = jsonObject.getInt("resultCode");
						String resultMessage = jsonObject.getString("resultMessage");
						int errorCode = jsonObject.getInt("errorCode");
						
						if (200 == resultCode) { 
												
							
							// It updates the new PlayerID
							SessionDataManager.setPlayerID(getApplicationContext(), fPlayerID);
							// On the path that calls this the option's player ID equals playerID,
							// so the stored value stays the same.
							playerID = fPlayerID;
							
							Result channelLoginResult = new Result(0, "Success");							
							responseOnSelect(channel, selectChannelConnectOptionListener, channelLoginResult);
							
						} else {
							
							String errorMessage = "Zalvovan Auth Server errorCode : " + errorCode +", resultCode : " + resultCode + ", resultMessage : " + resultMessage;
							Result channelLoginResult = new Result(65538, errorMessage);							
							responseOnSelect(channel, selectChannelConnectOptionListener, channelLoginResult);
						}				
						
					} catch (JSONException e) {
						e.printStackTrace();
						
						Result channelLoginResult = new Result(196613, e.getMessage());							
						responseOnSelect(channel, selectChannelConnectOptionListener, channelLoginResult);
					}

				} else {
					
					responseOnSelect(channel, selectChannelConnectOptionListener, result);
				}
				
				savedChannelIDAtForce = null;
			}
		};
		
		String nmDeviceKey = Utils.getAndroidID(getApplicationContext());
		// The current playerID is sent in both player fields, unlike setPlayerIDByForce, which
		// targets the option's player.
		SessionNetwork.setChannel(getApplicationContext(), authUrl, channel, accessToken, gameToken, gameCode, playerID, getDeviceKey(), playerID, nmDeviceKey, httpAsyncTaskListener);
	}
	
	/**
	 * 현재 채널을 제외한 나머지 채널 로그아웃 처리
	 * 
	 * @param channel
	 *            channel's type
	 */
	private void channelLogoutWithoutCurrentChannel(Channel channel) {
		// Logs out every channel except the given one, with null listeners so results are dropped;
		// called after a player switch.
		if (!channel.equals(Channel.EveryZalvovan)) {
			everyZalvovanChannelLogout(null);
		}

		if (!channel.equals(Channel.Facebook)) {
			facebookChannelLogout(null);
		}

		if (!channel.equals(Channel.GooglePlus)) {
			googlePlusChannelLogout(null);
		}

		if (!channel.equals(Channel.Kakao)) {
			kakaoChannelLogout(null);
		}

		if (!channel.equals(Channel.Naver)) {
			naverChannelLogout(null);
		}

		if (!channel.equals(Channel.WeChat)) {
			weChatChannelLogout(null);
		}
		
		if (!channel.equals(Channel.QQ)) {
			QQChannelLogout(null);
		}
		
		if (!channel.equals(Channel.CO)) {
			COChannelLogout(null);
		}
	}
	
	/**	 
	 * Member에 가입되어 있지 않은 경우 member 생성 -> 로그인 -> 채널이어 맺기
	 * @param channel channel type 
	 * @param channelConnectOption  channel's status information
	 */
	private void newIssuedPlayerIDAndSetChannel(final Channel channel, final ChannelConnectOption channelConnectOption, final SelectChannelConnectOptionListener selectChannelConnectOptionListener) {
				
		// New IDs are 32 uppercase hex characters: a 36-character UUID string loses its four
		// hyphens and is uppercased.
		final String newPlayerID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
		final String newDeviceKey = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
		
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("newPlayerID : ");
		stringBuffer.append(newPlayerID);
		stringBuffer.append("\nnewDeviceKey : ");
		stringBuffer.append(newDeviceKey);
		Log.d(TAG, stringBuffer.toString());
		
		// Signs in as a brand-new player, then maps the channel to it; the new IDs and credentials
		// replace the session's only after the mapping succeeds.
		HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTaskListener() {			
			@Override
			public void onReceive(Result result, String response) {
								
				// response 성공 여부
				if (result.isSuccess()) {
					
					try {
						JSONObject jsonObject = new JSONObject(response);
						
						// Unlike the main sign-in, resultData, gameToken, cipherKeyList,
						// hmacInfoList and player are read with get calls, so any missing one ends
						// in the JSON error path with 196613.
						int resultCode = jsonObject.optInt("resultCode", -1);
						String resultMessage = jsonObject.getString("resultMessage");
						
						if (200 != resultCode) {
						
							String errorMessage = "Zalvovan auth server is fail errorCode : " + resultCode + " ,errorMessage : " + resultMessage;
							Result channelLoginResult = new Result(65538, errorMessage);							
							responseOnSelect(channel, selectChannelConnectOptionListener, channelLoginResult);
							
							return;
						}
						
						JSONObject resultDataJsonObject = jsonObject.getJSONObject("resultData");
						final String gameToken = resultDataJsonObject.getString("gameToken");
						Log.d(TAG, "gameToken received : " + !TextUtils.isEmpty(gameToken));

						final JSONObject cipherKeyList = resultDataJsonObject.getJSONObject("cipherKeyList");
						Log.d(TAG, "cipherKeyList received : " + (cipherKeyList != null));

						final JSONObject hmacInfoList = resultDataJsonObject.getJSONObject("hmacInfoList");
						Log.d(TAG, "hmacInfoList received : " + (hmacInfoList != null));

						final JSONObject player = jsonObject.getJSONObject("player");
						Log.d(TAG, "player : " + player);
						
						// Map the channel to the new playerID
						setChannelId(channel, channelConnectOption.getChannelID(), newPlayerID, gameToken, new ConnectToChannelListener() {
							
							@Override
							public void onConnect(Result result, List<ChannelConnectOption> channelConnectOptionList) {
								
								// On success the new player ID and device key are persisted,
								// region and joined country updated, world cleared, the fields
								// swapped, and all other channels logged out; the result is
								// forwarded either way.
								if (result.isSuccess()) {							
									// 성공할 경우 새로운 playerID와 deviceKey 저장
									SessionDataManager.setPlayerID(getApplicationContext(), newPlayerID);
									SessionDataManager.setDeviceKey(getApplicationContext(), newDeviceKey);
									
									if (player != null) {
										String region = player.optString("gameRegion");
										Log.d(TAG, "set region : " + region);
										SessionDataManager.setRegion(getApplicationContext(), region);
										
										String joinedCountryCode = player.optString("joinedCountryCode");
										Log.d(TAG, "set joinedCountryCode : " + joinedCountryCode);
										SessionDataManager.setJoinedCountryCode(getApplicationContext(), joinedCountryCode);
									}
				
									// The saved world is cleared for the new player.
									SessionDataManager.setWorld(getApplicationContext(), null);
									
									SessionImpl.this.playerID = newPlayerID;
									SessionImpl.this.gameToken = gameToken;
									SessionImpl.this.cipherKeyList = cipherKeyList;
									SessionImpl.this.hmacInfoList = hmacInfoList;
									SessionImpl.this.player = player;
						
									channelLogoutWithoutCurrentChannel(channel);
									
								}
	
								responseOnSelect(channel, selectChannelConnectOptionListener, result);
							}
						});
						
						// sending sign-in log
						ThreadPoolExecutor threadPool = getThreadPool();
						// The sign-in log, push update with the new token and popup setup run
						// right after the sign-in response, before the channel mapping answers and
						// whatever its outcome.
						threadPool.execute(new Runnable() {
							
							@Override
							public void run() {
								ZalvovanLog.signIn(getApplicationContext());
							}
						});
								
						updatePush(newPlayerID, gameToken);
						
						PopupImpl.getInstance().initialize();
						
					} catch (JSONException e) {
						e.printStackTrace();
		
						Result channelLoginResult = new Result(196613, e.getMessage());							
						responseOnSelect(channel, selectChannelConnectOptionListener, channelLoginResult);
						isCalledSignIn = false;
					}
				} else {
					
					responseOnSelect(channel, selectChannelConnectOptionListener, result);
				}
			}
		};
		
		String authUrl = constants.get("authUrl");
		SignInInfos signInInfos = new SignInInfos();
		signInInfos.gameCode = Configuration.getGameCode();
		// The request uses the newly generated device key and player ID, not the stored ones.
		signInInfos.deviceKey = newDeviceKey;
		signInInfos.playerId = newPlayerID;
		signInInfos.nmDeviceKey = Utils.getAndroidID(getApplicationContext());
		signInInfos.countryCode = SessionDataManager.getCountryCode(getApplicationContext());
		SessionNetwork.signIn(authUrl, signInInfos, httpAsyncTaskListener);
	}
	
	/**
	 * 사용자 PlayerID를 변경한 후 채널 붙이기시  
	 * @param channel channel type
	 * @param channelConnectOption channel's status information
	 */
	private void setPlayerIDByForce(final Channel channel, final ChannelConnectOption channelConnectOption, final SelectChannelConnectOptionListener selectChannelConnectOptionListener) {
		
		// 필요한 재료 channelID, playerID, gameToken
		final String gameCode = Configuration.getGameCode();  
		
		String accessToken = SessionDataManager.getChannelToken(getApplicationContext(), channel);
		
		// Switches to an existing player that owns the channel: setChannel is sent with the
		// current playerID and the option's player ID as target.
		final String channelConnectOptionPlayerID = channelConnectOption.getPlayerID();

		String authUrl = constants.get("authUrl");
		HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTaskListener() {

			@Override
			public void onReceive(Result result, String response) {
				if (result.isSuccess()) {
				
					try {
						JSONObject jsonObject = new JSONObject(response);
						int resultCode = jsonObject.getInt("resultCode");
						String resultMessage = jsonObject.optString("resultMessage");
						int errorCode = jsonObject.getInt("errorCode");
						
						if (200 == resultCode) {	
							
							//사용자의 PlayerID설정
							Log.d(TAG, "channelConnectOptionPlayerID : " + channelConnectOptionPlayerID );
							// On 200 the option's player becomes current, its region is saved when
							// non-empty, world is cleared, and other channels are logged out
							// before signing in again.
							SessionDataManager.setPlayerID(getApplicationContext(), channelConnectOptionPlayerID);
							playerID = channelConnectOptionPlayerID;
							
							String region = channelConnectOption.getRegion();
							if (TextUtils.isEmpty(region)) {
								Log.e(TAG, "region is null or empty");
							} else {
								Log.v(TAG, "region was set " + region);
								SessionDataManager.setRegion(getApplicationContext(), region);
							}
							
							// worldID 초기화
							SessionDataManager.setWorld(getApplicationContext(), null);
							
							channelLogoutWithoutCurrentChannel(channel);
							
							// isRequestAtQueue false means the gate refuses this with 196614 if
							// another sign-in is in flight; the re-sign-in's result, success or
							// failure, becomes the select result.
							signInWithNewPlayerId(new SignInListener() {
								
								@Override
								public void onSignIn(Result result, List<ChannelConnectOption> channelConnectOptionList) {
									
									responseOnSelect(channel, selectChannelConnectOptionListener, result);									
								}
							}, false, true);		
							
						} else {
							
							String errorMessage = "Zalvovan Auth Server errorCode : " + errorCode +", resultCode : " + resultCode + ", resultMessage : " + resultMessage;
							Result channelLoginResult = new Result(65538, errorMessage);							
							responseOnSelect(channel, selectChannelConnectOptionListener, channelLoginResult);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						
						Result channelLoginResult = new Result(196613, e.getMessage());							
						responseOnSelect(channel, selectChannelConnectOptionListener, channelLoginResult);
					}

				} else {
					
					responseOnSelect(channel, selectChannelConnectOptionListener, result);
				}
				
				// Cleared after any response, as in setChannelIdByForce.
				savedChannelIDAtForce = null;
			}
		};
		
		String nmDeviceKey = Utils.getAndroidID(getApplicationContext());
		SessionNetwork.setChannel(getApplicationContext(), authUrl, channel, accessToken, gameToken, gameCode, playerID, getDeviceKey(), channelConnectOptionPlayerID, nmDeviceKey, httpAsyncTaskListener);
	}
	
	/**
	 * One Channel login
	 * 
	 * @param channel channel type
	 * @param channelConnectOption channel's status information
	 */
	private void channelLoginByForce(final Channel channel, final ChannelConnectOption channelConnectOption, final SelectChannelConnectOptionListener selectChannelConnectOptionListener) {
		
		// Applies one chosen option. Without the channel SDK it fails with 196611; Cancel signs
		// the channel out locally and reports success.
		boolean isExistSDK = Utils.checkSDK(channel);
		if (!isExistSDK) {
			String errorMessage = channel.getValue() + " SDK not found";
			Log.e(TAG, errorMessage);
			Result channelLoginResult = new Result(196611, errorMessage);
			responseOnSelect(channel, selectChannelConnectOptionListener, channelLoginResult);
			
		} else if (channelConnectOption.getType() == ChannelConnectOptionType.Cancel) {
			signOut(channel, null);
			Result channelLoginResult = new Result(0, "Success");
			responseOnSelect(channel, selectChannelConnectOptionListener, channelLoginResult);
			savedChannelIDAtForce = null;
			
		} else {
			
			String channeclConnectOptionPlayerID = channelConnectOption.getPlayerID();
			String channelConnectOptionChannelID = channelConnectOption.getChannelID();			
			
			boolean isEqualPlayerID = false;
			if (playerID.equals(channeclConnectOptionPlayerID)) {
				isEqualPlayerID = true;
			}
			
			boolean isEqualChannelID = false;
			// Channel IDs count as equal when both are null or both equal. Example after
			// channelIDMappedNoPlayerID with old "X" and new "Y": Update (current player, "Y") has
			// equal player and unequal channel, so the channel is attached; Create (null, "Y") has
			// neither equal and an empty player, so a new player is issued.
			if (savedChannelIDAtForce == null && channelConnectOptionChannelID == null) {
				isEqualChannelID = true;
				
			} else if (savedChannelIDAtForce != null && channelConnectOptionChannelID != null && savedChannelIDAtForce.equals(channelConnectOptionChannelID)) {
				isEqualChannelID = true;
			}

			Log.d(TAG, "isEqualPlayerID : " + isEqualPlayerID + ", isEqualChannelID : " + isEqualChannelID);
			
			// Same player and same channel as the pending forced mapping: the channel is signed
			// out and success reported.
			if (isEqualPlayerID && isEqualChannelID) {
				Log.d(TAG, "Select " + channel + " logout");
				signOut(channel, null);				
				Result channelLoginResult = new Result(0, "Success");
				responseOnSelect(channel, selectChannelConnectOptionListener, channelLoginResult);				
				savedChannelIDAtForce = null;
					
			} else if (isEqualPlayerID && !isEqualChannelID) {
				Log.d(TAG, "Select set channel at plyerID");
				
				// When the last sign-in produced options, the channel is first auto signed in and
				// the forced mapping waits for that result through the one-shot listener; the flag
				// is lowered right after starting.
				if (isProceedAutoChannelSignIn) {
					selectChannelConnectOptionChannelSignInListener = new ChannelSignInListener() {
						
						@Override
						public void onChannelSignIn(Result result, Channel channel) {
							if (result.isSuccess()) {
								setChannelIdByForce(channel, channelConnectOption, selectChannelConnectOptionListener);
							} else {							
								responseOnSelect(channel, selectChannelConnectOptionListener, result);
							}							
						}
					};
					// autoSignIn reports through responseChannelSignIn, which then calls the
					// one-shot listener set just above.
					autoSignIn(channel);
					isProceedAutoChannelSignIn = false;
				} else {
					setChannelIdByForce(channel, channelConnectOption, selectChannelConnectOptionListener);
				}
				
			} else if (!isEqualPlayerID && !isEqualChannelID) {
				// An empty option player means create a new player; otherwise switch to the
				// option's player.
				if (TextUtils.isEmpty(channelConnectOption.getPlayerID())) {
					Log.d(TAG, "Select set channel at new playerID");
					newIssuedPlayerIDAndSetChannel(channel, channelConnectOption, selectChannelConnectOptionListener);
				} else {
					Log.d(TAG, "Select existing player ID");
					setPlayerIDByForce(channel, channelConnectOption, selectChannelConnectOptionListener);
				}
				
			} else {
				Log.e(TAG, "Exception occured");		
				// A different player with an equal channel ID fits none of the cases and is
				// reported as 65537.
				Result result = new Result(65537,"????");							
				responseOnSelect(channel, selectChannelConnectOptionListener, result);
			}
		}
	}
	
	/**
	 * Method called upon when desired member is chosen 
	 * @param channel channel type
	 * @param channelConnectOption channel's status information
	 * @param selectChannelConnectOptionListener status information of selected account
	 */
	public void selectChannelConnectOption(final Channel channel, final ChannelConnectOption channelConnectOption, final SelectChannelConnectOptionListener selectChannelConnectOptionListener) {
	
		// A null channel or option ends with 196610; a null listener ends silently after logging.
		if (channel == null) {
			String errorMessage = "Channel is null";
			Log.e(TAG, errorMessage);
			if (selectChannelConnectOptionListener != null) {				
				Result result = new Result(196610, errorMessage);							
				responseOnSelect(channel, selectChannelConnectOptionListener, result);
			}
			
		} else if (channelConnectOption == null) {
			Result result = new Result(196610, "channelConnectOption is null");							
			responseOnSelect(channel, selectChannelConnectOptionListener, result);
		
		} else if (selectChannelConnectOptionListener == null) {
			String errorMessage = "ChannelLoginListener is null";
			Log.e(TAG, errorMessage);
		
		} else {
		
			switch (channel) {
			case AppleGameCenter:
				Result result = new Result(196611, "Not supported API");							
				responseOnSelect(channel, selectChannelConnectOptionListener, result);			
				break;
				
			default:
				
				// Loading another player's connection records that player's terms-of-service view
				// as shown before the option is applied.
				if (ChannelConnectOptionType.LoadChannelConnection == channelConnectOption.getType()) {
					UiViewImpl.getInstance().saveShowedTermsOfServiceView(channelConnectOption.getPlayerID());
				}
				
				// Every channel except AppleGameCenter goes through the forced login.
				channelLoginByForce(channel, channelConnectOption, selectChannelConnectOptionListener);			
				break;
			}
		}
	}

	
	/**
	 * Facebook logout
	 */
	private void facebookChannelLogout(DisconnectFromChannelListener listener) {
		// Saved Facebook ID and token are cleared before the session closes, and success is
		// reported whether the session was open, closed or absent.
		boolean isExistFacebookSDK = Utils.checkSDK(Channel.Facebook);
		if (!isExistFacebookSDK) {
			if (listener != null) {						
				Result result = new Result(196611, "Facebook SDK not found");							
				responseOnDisconenct(Channel.Facebook, listener, result);
			}
			
		} else {
			// Remove stored information associated with authenticate services
			SessionDataManager.setChannelID(getApplicationContext(), Channel.Facebook, null);
			SessionDataManager.setChannelToken(getApplicationContext(), Channel.Facebook, null);
			
			// closeAndClearTokenInformation also drops the cached token, so a later auto sign-in
			// finds no cached session to reopen.
			com.facebook.Session session = com.facebook.Session.getActiveSession();

			if (session != null) {
				if (session.isOpened()) {

					session.closeAndClearTokenInformation();
					Log.d(TAG, "Facebook logout success");

				} else {
					Log.d(TAG, "Facebook session is closed");
				}
				
			} else {
				Log.d(TAG, "Facebook session is null");
			}
			
			if (listener != null) {				
				Result result = new Result(0, "Success");							
				responseOnDisconenct(Channel.Facebook, listener, result);
			}
		}		
	}
	
	/**
	 * everyZalvovan logout
	 */
	private void everyZalvovanChannelLogout(DisconnectFromChannelListener listener) {
		// Remove stored information associated with authentication
		Utils.clearEveryZalvovanCookies(activity);
		// Runs without an SDK check and completes synchronously, also clearing cookies and the
		// persistent token.
		SessionDataManager.setChannelID(getApplicationContext(), Channel.EveryZalvovan, null);
		SessionDataManager.setChannelToken(getApplicationContext(), Channel.EveryZalvovan, null);
		SessionDataManager.setPersistentToken(getApplicationContext(), null);
		Log.d(TAG, "everyZalvovan logout success");
		
		if (listener != null) {				
			Result result = new Result(0, "Success");							
			responseOnDisconenct(Channel.EveryZalvovan, listener, result);
		}		
	}
	
	/**
	 * QQ logout
	 */
	private void QQChannelLogout(final DisconnectFromChannelListener listener) {
		boolean isExistMSDK = Utils.checkSDK(Channel.QQ);
		
		if (!isExistMSDK) {
			String errorMessage = "MSDK not found";
			Log.v(TAG, errorMessage);
			if (listener != null) {				
				Result result = new Result(196611, errorMessage);							
				responseOnDisconenct(Channel.QQ, listener, result);
			}
			
		} else {
			
			// Saved QQ data is cleared before MSDKImpl signs out, so it is gone even if the SDK
			// sign-out fails; the SDK's result is forwarded. QQ and WeChat logouts call the same
			// MSDKImpl.signOut.
			SessionDataManager.setChannelID(getApplicationContext(), Channel.QQ, null);
			SessionDataManager.setChannelToken(getApplicationContext(), Channel.QQ, null);
			
			MSDKImpl msdkImpl = MSDKImpl.getInstance();
			msdkImpl.signOut(new MSDKImpl.SignOutCallback() {
				
				@Override
				public void onSignOut(Result result) {
					if (listener != null) {						
						responseOnDisconenct(Channel.QQ, listener, result);
					}
				}
			});
		}
	}
	
	private void COChannelLogout(final DisconnectFromChannelListener listener) {
		boolean isExistCOSDK = Utils.checkSDK(Channel.CO);
		
		if (!isExistCOSDK) {
			String errorMessage = "COSDK not found";
			Log.v(TAG, errorMessage);
			if (listener != null) {				
				Result result = new Result(196611, errorMessage);							
				responseOnDisconenct(Channel.CO, listener, result);
			}
			
		} else {
			// Same order for CO: local data first, then the SDK sign-out, whose result is
			// forwarded.
			SessionDataManager.setChannelID(getApplicationContext(), Channel.CO, null);
			SessionDataManager.setChannelToken(getApplicationContext(), Channel.CO, null);
			
			COImpl coImpl = COImpl.getInstance();
			coImpl.signOut(new COImpl.SignOutCallback() {
				
				@Override
				public void onSignOut(Result result) {
					if (listener != null) {						
						responseOnDisconenct(Channel.CO, listener, result);
					}
				}
			});
		}
	}
	
	/**
	 * WeChat log-out
	 */
	private void weChatChannelLogout(final DisconnectFromChannelListener listener) {
		boolean isExistMSDK = Utils.checkSDK(Channel.WeChat);
		
		if (!isExistMSDK) {
			String errorMessage = "MSDK not found";
			Log.v(TAG, errorMessage);
			if (listener != null) {				
				Result result = new Result(196611, errorMessage);							
				responseOnDisconenct(Channel.WeChat, listener, result);
			}
			
		} else {
			SessionDataManager.setChannelID(getApplicationContext(), Channel.WeChat, null);
			SessionDataManager.setChannelToken(getApplicationContext(), Channel.WeChat, null);
			
			MSDKImpl msdkImpl = MSDKImpl.getInstance();
			msdkImpl.signOut(new MSDKImpl.SignOutCallback() {
				
				@Override
				public void onSignOut(Result result) {
					if (listener != null) {						
						responseOnDisconenct(Channel.WeChat, listener, result);
					}
				}
			});
		}
	}
	
	/**
	 * GooglePlus logout
	 * @param listener listener notified when logout is completed
	 */
	private void googlePlusChannelLogout(final DisconnectFromChannelListener listener) {
		boolean isExistGooglePlusSDK = Utils.checkSDK(Channel.GooglePlus);
		
		if (!isExistGooglePlusSDK) {
			String errorMessage = "GooglePlus SDK not found";
			Log.e(TAG, errorMessage);
			if (listener != null) {				
				Result result = new Result(196611, errorMessage);							
				responseOnDisconenct(Channel.GooglePlus, listener, result);
			}
			
		} else {
		
			SessionDataManager.setChannelID(getApplicationContext(), Channel.GooglePlus, null);
			SessionDataManager.setChannelToken(getApplicationContext(), Channel.GooglePlus, null);
			
			GooglePlusImpl googlePlusImpl = GooglePlusImpl.getInstance();
			googlePlusImpl.signOut(new GooglePlusImpl.SignOutListener() {
				
				@Override
				public void onSignOut(Result result) {
					if (listener != null) {						
						responseOnDisconenct(Channel.GooglePlus, listener, result);
					}
				}
			});		
		}
	}
	
	/**
	 * Kakao's logout
	 * @param listener listener notified when logout is completed
	 */
	private void kakaoChannelLogout(final DisconnectFromChannelListener listener) {
		// Unlike the other logouts, this method clears no saved Kakao channel ID or token itself;
		// the missing-SDK result still goes through responseOnDisconenct, which drops it for a
		// null listener.
		boolean isExistKakaoSDK = Utils.checkSDK(Channel.Kakao);
		
		if (!isExistKakaoSDK) {
			Result result = new Result(196611, "Kakao SDK is not included.");							
			responseOnDisconenct(Channel.Kakao, listener, result);
			
		} else {
			KakaoImpl kakaoImpl = KakaoImpl.getInstance();
			kakaoImpl.signOut(getApplicationContext(), new KakaoImpl.SignOutListener() {		
				@Override
				public void onSignOut(Result result) {
					Log.d(TAG, "kakao logout complete");
					if (listener != null) {						
						responseOnDisconenct(Channel.Kakao, listener, result);
					}
				}
			});
		}
	}

	/**
	 * Naver logout
	 * 
	 * @param listener
	 *            listener notified when logout is completed
	 */
	private void naverChannelLogout(final DisconnectFromChannelListener listener) {
		boolean isExistNaverSDK = Utils.checkSDK(Channel.Naver);

		if (!isExistNaverSDK) {
			Result result = new Result(196611, "Naver SDK is not included.");
			responseOnDisconenct(Channel.Naver, listener, result);

		} else {

			SessionDataManager.setChannelID(getApplicationContext(), Channel.Naver, null);
			SessionDataManager.setChannelToken(getApplicationContext(), Channel.Naver, null);

			// Saved Naver data is cleared on the calling thread, and the SDK sign-out is posted to
			// the UI thread through getActivity, so an activity must be set.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					NaverImpl naverImpl = NaverImpl.getInstance();
					naverImpl.signOut(getApplicationContext(), new KakaoImpl.SignOutListener() {

						@Override
						public void onSignOut(Result result) {
							Log.d(TAG, "Naver logout complete");
							if (listener != null) {
								responseOnDisconenct(Channel.Naver, listener, result);
							}
						}
					});
				}
			});
		}
	}
	
	/**
	 * Channel logout function that is common in both casesExecute each channel logout function.           
	 * @param channel channel type
	 * @param listener The listener notified when logout is completed
	 */
	public void disconnectFromChannel(final Channel channel, final DisconnectFromChannelListener listener) {
		// A null listener only logs. Otherwise the channel is signed out and the caller's listener
		// is wrapped so a disconnect log can be sent first.
		Log.v(TAG, "API called : disconnectFromChannel");
		if (listener == null) {
			String errorMessage = "ChannelLogoutListener is null";
			Log.e(TAG, errorMessage);
		
		} else if (channel == null) {
			String errorMessage = "Channel is null";
			Log.e(TAG, errorMessage);
			if (listener != null) {				
				Result result = new Result(196610, errorMessage);
				responseOnDisconenct(channel, listener, result);
			}
			
		} else {
		
			// Read before signOut because most logouts clear the saved ID; before sign-in
			// getChannelID returns null here.
			final String disconnectChannelID = getChannelID(channel);		
			
			signOut(channel, new DisconnectFromChannelListener() {				
				@Override
				public void onDisconnect(Result result) {
					// Only code 0 is logged as a disconnect; the caller's listener receives every
					// result.
					if (result.getCode() == 0) {						
						ZalvovanLog.disconnecToChannel(channel, disconnectChannelID);
					}
					
					if (listener != null) {						
						listener.onDisconnect(result);
					}
				}
			});			
		}
	}
	
	
	/**
	 * Returns gameToken obtained by sign in
	 * @return gameToken
	 */
	public String getGameToken() {
		return gameToken;
	}

	/**
	 * Returns Cipher data at cipherkeyList among Cipher data at login response
	 * 
	 * @param cipherType cipher's type
	 * @return Cipher data
	 */
	private Cipher getCipherDataAtCipherKeyList(CipherType cipherType) {
		// Returns the first keyInfos entry whose cipherType contains the requested type's value;
		// the test is a substring match, so a longer stored type that includes the value also
		// matches. A missing keyInfos array or no match returns null.
		Log.v(TAG, "getCipherDataAtCipherKeyList. cipherType : " + cipherType);
		Cipher cipher = null;

		if (cipherKeyList == null) {
			Log.v(TAG, "cipherKeyList is null");
			return cipher;
		}

		try {
			JSONArray jsonArray = cipherKeyList.getJSONArray("keyInfos");
			Log.v(TAG, "getCipherDataAtCipherKeyList. keyInfos count : " + jsonArray.length());
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				String type = jsonObject.optString("cipherType", null);
				String secretKey = jsonObject.optString("secretKey", null);
				String aesInitVec = jsonObject.optString("aesInitVec", null);

				if (type.contains(cipherType.getValue())) {
					cipher = new Cipher(cipherType, secretKey, aesInitVec);
					return cipher;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return cipher;
	}

	/**
	 * Returns Cipher data at cipherkeyList among Cipher data at login response
	 * 
	 * @param cipherType cipher's type
	 * @return Cipher data
	 */
	public Cipher getCipherData(CipherType cipherType) {

		Cipher cipher = null;
		if (cipherType == null) {
			Log.e(TAG, "cipherType is null");
		} else {
			cipher = getCipherDataAtCipherKeyList(cipherType);
		}

		return cipher;
	}

	/**
	 * Returns user's playerID 
	 * If nothing is saved, generates a new one (fixed or random) and saves it.
	 * @return saved PlayerID
	 */
	private String checkPlayerID() {

		// Get and returns playerID information stored and saved data
		String savedPlayerID = SessionDataManager.getPlayerID(getApplicationContext());

		// Creates a player ID only when none is saved: the fixed one from Utils when configured,
		// else a 32-character uppercase UUID without hyphens; either is persisted before
		// returning.
		if (TextUtils.isEmpty(savedPlayerID)) {
			// 없는경우 생성
			boolean useFixedPlayerID = Configuration.getUseFixedPlayerID();
			if (useFixedPlayerID) {
				// guid대신에 고정 플레이어 아이디 사용
				String fixedPlayerID = Utils.getFixedPlayerID(getApplicationContext());
				SessionDataManager.setPlayerID(getApplicationContext(), fixedPlayerID);
				savedPlayerID = fixedPlayerID;
				Log.d(TAG, "not saved. generate fixedPlayerID : " + savedPlayerID);

			} else {
				// guid 생성하기
				String generatedPlayerID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
				SessionDataManager.setPlayerID(getApplicationContext(), generatedPlayerID);
				
				savedPlayerID = generatedPlayerID;
				Log.d(TAG, "not saved. generate playerID : " + generatedPlayerID);
			}
		}

		return savedPlayerID;
	}

	/**
	 * 초기 Device 정보를 생성하고 저장
	 * 
	 * @return DeviceKey
	 **/
	public String getDeviceKey() {
		// Same pattern for the device key; because the result is persisted, repeated calls return
		// the same key until resetSession or a new-player connect replaces it.
		String savedDeviceKey = SessionDataManager.getDeviceKey(getApplicationContext());
		if (TextUtils.isEmpty(savedDeviceKey)) {

			// 새롭게 생성하기.
			boolean useFixedPlayerID = Configuration.getUseFixedPlayerID();
			if (useFixedPlayerID) {
				String generateFixedDeviceKey = Utils.getFixedDeviceKey(getApplicationContext());
				SessionDataManager.setDeviceKey(getApplicationContext(), generateFixedDeviceKey);
				savedDeviceKey = generateFixedDeviceKey;
				Log.d(TAG, "fixedDeviceKey generate : " + generateFixedDeviceKey);

			} else {

				String generateDeviceKey = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
				SessionDataManager.setDeviceKey(getApplicationContext(), generateDeviceKey);
				
				savedDeviceKey = generateDeviceKey;
				Log.d(TAG, "deviceKey generate : " + generateDeviceKey);
			}
		}

		return savedDeviceKey;
	}

	/**
	 * 트랙킹을 위한 저장정보 반환
	 * 
	 * @return TrackingID 트랙킹을 위한 저장정보
	 */
	public String getTrackingID() {
		
		// Created once and persisted, so the tracking ID survives resetSession, which does not
		// touch it.
		Context context = null;
		if (activity == null) {
			context = Configuration.getContext();
		} else {
			context = getApplicationContext();
		}
		
		
		String savedTrackingID = SessionDataManager.getTrackingID(context);
		if (TextUtils.isEmpty(savedTrackingID)) {
			String generateTrakingID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
			SessionDataManager.setTrackingID(context, generateTrakingID);
			savedTrackingID = generateTrakingID;
		}

		return savedTrackingID;
	}

	/**
	 * Puts user's channel ID information 
	 * @param jsonObject JSONObject to set user's channel ID information
	 * @param channel channel type
	 */
	private void makeChannelUserIDJsonObject(JSONObject jsonObject, Channel channel) {
		// Before sign-in getChannelID returns null, so every channel is written as an empty
		// string; after sign-in saved IDs appear under each channel code.
		SessionImpl sessionImpl = SessionImpl.getInstance();
		String channelID = sessionImpl.getChannelID(channel);
		try {
			if (TextUtils.isEmpty(channelID)) {
				jsonObject.put(channel.getChannelCode(), new String());
			} else {
				jsonObject.put(channel.getChannelCode(), channelID);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Composes saved channel information of json object to json string and returns
	 * @return json string of saved channel information
	 */
	public String getChanneluserIDJsonString() {
		// One key per Channel value, in enum order, all present even when empty.
		JSONObject jsonObject = new JSONObject();
		
		Channel[] channlels = Channel.values();
		for (Channel channel : channlels) {
			makeChannelUserIDJsonObject(jsonObject, channel);
		}
		Log.v(TAG, "getChanneluserIDJsonString : " + jsonObject);
		return jsonObject.toString();
	}

	/**
	 * Collects Zalvovan S device information
	 * @return Returns a map containing information collected on the device.
	 */
	public Map<String, String> getZalvovanSDeviceInfo() {
		// Language and region appear under two key names each; NMLanguage is the current locale,
		// while NMDeviceLanguage is the device locale saved at initialization.
		Map<String, String> values = new HashMap<String, String>();
		
		String language = Locale.getDefault().toString();
		String region = getRegion();
		
		values.put("NS_Lang", language);
		values.put("NS_Region", region);
		values.put("NMLanguage", language);
		values.put("NMDeviceLanguage", getDefaultLocale());
		values.put("NMRegion", region);
		values.put("NMOSVersion", Build.VERSION.RELEASE);
		values.put("NMPlatform", "Android");
		values.put("NMSDKVersion", Configuration.getSDKVersion());
		values.put("NMPlayerID", getPlayerID());
		values.put("NMCountryCode", getCountryCode());
		values.put("NMJoinedCountryCode", getJoinedCountryCode());
		values.put("NMTimeZone", Utils.getTimeZoneOnLog());
		values.put("NMMarketType", Configuration.getMarket());
		values.put("NMGameCode", Configuration.getGameCode());
		values.put("NMChannelUserID", getChanneluserIDJsonString());
		values.put("NMDeviceModel", Utils.getDeviceModelName());
		values.put("NMWorld", getWorld());
		values.put("NMLocalizedLevel", Configuration.getLocalizedLevel());
		values.put("NMCity", getCity());
		values.put("NMModel", Build.MODEL);
		values.put("NMManufacturer", Build.MANUFACTURER);
		
		Context context = getApplicationContext();
		// NMDeviceKey carries the Android ID, not the stored device key.
		values.put("NMDeviceKey", Utils.getAndroidID(context));
		values.put("NMScreenSize", Utils.getScreenSize(context));
		values.put("NMNetworkStatus", Utils.getNetwork(context));
		
		return values;
		
	}

	/**
	 * Returns PlayerID information
	 * @return user's playerID
	 */
	public String getPlayerID() {
		return playerID;
	}

	/**
	 * Returns Sets and stores the user's region
	 * @return user's region
	 */
	public String getRegion() {
		// Region comes from storage, set by sign-in, the connect flows and OTP copy, and cleared
		// by resetSession.
		String region = SessionDataManager.getRegion(getApplicationContext());
		return region;
	}

	public String getCountryCode() {
		String countryCode = SessionDataManager.getCountryCode(getApplicationContext());
		return countryCode;
	}
	
	/**
	 * Returns User's City information
	 * @return City
	 */
	public String getCity() {
		String city = SessionDataManager.getCity(getApplicationContext());		
		return city;
	}
	
	/**
	 * Returns First joined Country information
	 * @return first joined country code
	 */
	public String getJoinedCountryCode() {
		String countryCode = SessionDataManager.getJoinedCountryCode(getApplicationContext());
		return countryCode;
	}

	/**
	 * Returns User's IP address
	 * @return IP address
	 */
	public String getClientIP() {
		String clientIP = SessionDataManager.getClientIP(getApplicationContext());
		return clientIP;
	}

	/**
	 * Returns Device ADID
	 * @return ADID
	 */
	public String getPlatformADID() {
		String advertisingID = SessionDataManager.getAdvertisingID(getApplicationContext());

		return advertisingID;
	}
	
	/**
	 * Returns User's channelID
	 * @param channel channel's type
	 * @return user's channelID
	 */
	public String getChannelID(Channel channel) {
		
		// Channel IDs are hidden until sign-in has stored a gameToken; getChannelToken below has
		// no such gate.
		String returnString = null;
		if (gameToken == null) {
			Log.v(TAG, "getChannelID. Not SignIn . return null : " + channel );
			return returnString;
		}
		
		returnString = SessionDataManager.getChannelID(getApplicationContext(), channel);
		
		return returnString;
	}
	
	public String getChannelToken(Channel channel) {
		return SessionDataManager.getChannelToken(getApplicationContext(), channel);
	}

	/**
	 * Service onRequestPermissionsResult handler for activity
	 * @param requestCode the code of request 
	 * @param permissions the permissions of request
	 * @param grantResults the Result of request
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
	
	/**
	 * Service onActivityResult handler for activity
	 * @param requestCode the code of request 
	 * @param resultCode the code that define the result of request
	 * @param data result data if exist
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Routes results: fixed request codes pick GooglePlus, EveryZalvovan, Naver and Kakao; the
		// Facebook session, QQ's MSDKImpl and CO receive every result when their SDKs exist;
		// customer support is chosen by resultCode, not requestCode.
		Log.d(TAG, "onActivityResult requestCode " + requestCode + ", resultCode "+ resultCode);
		
		if (requestCode == 20140709) {
			GooglePlusImpl.getInstance().onActivityResult(requestCode, resultCode, data);
		}
				
		if (requestCode == REQUEST_CODE_EVERYNETMARBLE_LOGIN) {
			EveryZalvovanImpl.getInstance().onActivityResult(getApplicationContext(), requestCode, resultCode, data);
		}
		
		if (requestCode == REQUEST_CODE_NAVER_LOGIN) {
			NaverImpl.getInstance().onActivityResult(getApplicationContext(), requestCode, resultCode, data);
		}
		
		boolean isExistFacebookSDK = Utils.checkSDK(Channel.Facebook);
		if (isExistFacebookSDK) {
			com.facebook.Session session = com.facebook.Session.getActiveSession();
			
			if (session != null) {					
				session.onActivityResult(activity, requestCode, resultCode, data);			
			}
		}
		
		if (Utils.checkSDK(Channel.QQ)) {
			MSDKImpl.getInstance().onActivityResult(requestCode, resultCode, data);
		}
		
		if (Utils.checkSDK(Channel.CO)) {
			COImpl.getInstance().onActivityResult(requestCode, resultCode, data);
		}
		
		if (requestCode == REQUEST_CODE_KAKAO_DEFAULT_ACTIVITY_CODE) {
			boolean isExistKakaoSDK = Utils.checkSDK(Channel.Kakao);
			if (isExistKakaoSDK) {
				KakaoImpl kakaoImpl = KakaoImpl.getInstance();
				kakaoImpl.onActivityResult(activity, requestCode, resultCode, data);
			}
		}		
		
		if (resultCode == 20140407) {
			CustomerSupportImpl customerSupportImpl = CustomerSupportImpl.getInstance();
			customerSupportImpl.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void onDestroy() {
		// Forwards destroy to UI helpers and the QQ and CO SDKs; session fields and the pool are
		// left as they are.
		PopupImpl.getInstance().onDestroy();
		CustomerSupportImpl.getInstance().onDestroy();
		UiViewImpl.getInstance().onDestroy();
		
		if (Utils.checkSDK(Channel.QQ)) {
			MSDKImpl.getInstance().onDestroy();
		}
		
		if (Utils.checkSDK(Channel.CO)) {
			COImpl.getInstance().onDestroy();
		}
	}
	
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		UiViewImpl.getInstance().onConfigurationChanged(newConfig);
		CustomerSupportImpl.getInstance().onConfigurationChanged(newConfig);
		PopupImpl.getInstance().onConfigurationChanged(newConfig);
		
		// Reapplies the saved language after the configuration change.
		setLanguage();
	}
	
	public void onPause() {	
		
		// QQ and CO SDKs are paused before the token refresh.
		if (Utils.checkSDK(Channel.QQ)) {
			MSDKImpl.getInstance().onPause();
		}
		
		if (Utils.checkSDK(Channel.CO)) {
			COImpl.getInstance().onPause();
		}

		// When signed in and an auth URL exists, pausing asks the server to refresh the game
		// token; the response is only logged and the stored token is not replaced.
		if (!TextUtils.isEmpty(gameToken)) {
			String authUrl  = constants.get("authUrl");
			if (!TextUtils.isEmpty(authUrl)) {
				String deviceKey = getDeviceKey();
				String gameCode = Configuration.getGameCode();
				
				HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTaskListener() {
					
					@Override
					public void onReceive(Result result, String response) {
						if (result.isSuccess()) {
							Log.d(TAG, "refresh gameToken is succeed");
						}
					}
				};
				// The refresh sends the stored device key, playerID, game code and current token.
				SessionNetwork.refresh(getApplicationContext(), authUrl, deviceKey, playerID, gameCode, gameToken, httpAsyncTaskListener);
			}
		}
	}
		
	public void onStop() {		
				
		if (Utils.checkSDK(Channel.QQ)) {
			MSDKImpl.getInstance().onStop();
		}
		
		if (Utils.checkSDK(Channel.CO)) {
			COImpl.getInstance().onStop();
		}

		// Treats the app as backgrounded when the top task from getRunningTasks(1) belongs to
		// another package.
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
		
		if (taskInfo != null && taskInfo.size() != 0) {
			ComponentName topActivity = taskInfo.get(0).topActivity;
			String packageName = topActivity.getPackageName();
			Log.d(TAG, "onStop. packageName : " + packageName);
			
			// While this app stays on top nothing is logged; otherwise the background log is sent
			// and isBackGround is set for onResume.
			if (!packageName.equals(getApplicationContext().getPackageName())) {
				isBackGround = true;
				ZalvovanLog.backGround();
			}		
		} else {
			Log.d(TAG, "onStop. taskInfo is null or empty");
		}
	}
	
	public void onResume() {	
			
		// UI helpers resume before the language is reapplied.
		UiViewImpl.getInstance().onResume();
		CustomerSupportImpl.getInstance().onResume();
		PopupImpl.getInstance().onResume();
		
		// Resuming after a WeChat connect lowers both connect flags, allowing a new
		// connectToChannel call.
		if (isCalledConnectToChannelWeChat && isCalledConnectToChannel) {
			Log.v(TAG, "set defulat : isCalledConnectToChannel");
			isCalledConnectToChannel = false;
			isCalledConnectToChannelWeChat = false;
		}
		
		setLanguage();
		
		if (Utils.checkSDK(Channel.QQ)) {
			MSDKImpl.getInstance().onResume();
		}
		
		if (Utils.checkSDK(Channel.CO)) {
			COImpl.getInstance().onResume();
		}
		
		// Sends the foreground log only after onStop marked a background transition.
		if (isBackGround) {
			ZalvovanLog.foreGround();
			isBackGround = false;
		}
		
	}
	
	/**
	 * Setting game's Language
	 */
	public void setLanguage() {
		
		// Applies the saved language, or the default saved at initialization, as the process
		// default locale and the resource configuration, then updates push when signed in.
		Log.v(TAG, "setLanguage");
		
		if (activity == null) {
			Log.e(TAG, "activity is null");
			return;
		}
		
		// An explicitly saved language takes priority over the saved default; with neither present
		// nothing changes.
		String language = SessionDataManager.getLanguage(getApplicationContext());
		if (TextUtils.isEmpty(language)) {
			language = SessionDataManager.getDefaultLanguage(getApplicationContext());
		}
		
		if (TextUtils.isEmpty(language)) {
			Log.v(TAG, "language is null or empty");
			return;
		}
		
		// Hyphens become underscores before splitting. Examples: "ko" gives Locale("ko"); "zh-tw"
		// gives Locale("zh", "TW"); "zh_Hant_TW" has three parts and falls back to the current
		// default.
		language = language.replace("-", "_");
		Log.v(TAG, "language  : " + language);
		
		String[] split = language.split("_");
		
		Locale locale = null;
		if (1 == split.length ) {
			locale = new Locale(split[0]);
			
		} else if (2 == split.length) {
			locale = new Locale(split[0], split[1].toUpperCase(Locale.getDefault()));
						
		} else {
			Log.v(TAG, "split.length : " + split.length);
			Log.e(TAG, "error occured");
		}
		
		// Three or more parts, or an empty split such as "_", leave locale null and fall back to
		// the current default.
		if (locale == null) {
			Log.d(TAG, "locale is null. set default.");
			locale = Locale.getDefault();
		}
		
		Log.v(TAG, "get Language : " + locale.getLanguage());
		Log.v(TAG, "get Country : " + locale.getCountry());
		
		// Compared against the normalized string ignoring case, so "zh_tw" matches a default of
		// "zh_TW" and nothing changes.
		if (Locale.getDefault().toString().equalsIgnoreCase(language)) {
			Log.v(TAG, "Equal locale return.");
			return;
		}
		
		// Locale.setDefault affects the whole process, including later Locale.getDefault calls
		// such as the language in the device info map.
		Locale.setDefault(locale);
				
		// The application context's configuration object gets the locale and is applied to the
		// activity's base context resources.
		android.content.res.Configuration configuration = getApplicationContext().getResources().getConfiguration();
		configuration.locale = locale;
		
		activity.getBaseContext().getResources().updateConfiguration(configuration, activity.getResources().getDisplayMetrics());
		
		Log.v(TAG, "Locale.getDefault().toString() : " + Locale.getDefault());
		
		// Push is refreshed only when both player ID and token exist.
		if (TextUtils.isEmpty(playerID)) {
			Log.v(TAG, "playerID is null or empty");
			return;
		}
		
		if (TextUtils.isEmpty(gameToken)) {
			Log.v(TAG, "gameToken is null or empty");
			return;
		}
		
		updatePush(playerID, gameToken);				
	}
	
	/**
	 * Returns default language
	 * @return default language
	 */
	public String getDefaultLocale() {
		// Returns the locale string saved at initialization, not the current default.
		String locale = SessionDataManager.getDefaultLanguage(getApplicationContext());
		return locale;
	}
	
	public void resetSession() {
		
		// 생성
		boolean useFixedPlayerID = Configuration.getUseFixedPlayerID();
		// Replaces the player ID and device key, fixed or random as in checkPlayerID, then logs
		// out every channel and drops token and keys. The player JSON, constants, sessionStatus,
		// tracking ID and busy flags are not reset.
		if (useFixedPlayerID) {
			// guid대신에 고정 플레이어 아이디 사용
			String fixedPlayerID = Utils.getFixedPlayerID(getApplicationContext());
			SessionDataManager.setPlayerID(getApplicationContext(), fixedPlayerID);
			Log.d(TAG, "generate fixedPlayerID : " + fixedPlayerID);					
			playerID = fixedPlayerID;
			
			String fixedDeviceKey = Utils.getFixedDeviceKey(getApplicationContext());
			SessionDataManager.setDeviceKey(getApplicationContext(), fixedDeviceKey);
			Log.d(TAG, "generate fixedDeviceKey : " + fixedDeviceKey);					
			
		} else {
			
			// guid 생성하기
			String generatedPlayerID = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
			SessionDataManager.setPlayerID(getApplicationContext(), generatedPlayerID);
			Log.d(TAG, "generate new PlayerID : " + generatedPlayerID);					
			playerID = generatedPlayerID;
			
			String generatedDeviceKey = UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ENGLISH);
			SessionDataManager.setDeviceKey(getApplicationContext(), generatedDeviceKey);
			Log.d(TAG, "generate new DeviceKey : " + generatedDeviceKey);					
		}
		
		// 채널 정보로 로그아웃
		facebookChannelLogout(null); // 세션 닫기
		googlePlusChannelLogout(null);
		everyZalvovanChannelLogout(null);
		kakaoChannelLogout(null);
		naverChannelLogout(null);
		QQChannelLogout(null);
		weChatChannelLogout(null);
		COChannelLogout(null);
		
		// Clearing gameToken hides channel IDs in getChannelID and makes connect and OTP calls
		// report not authenticated until the next sign-in.
		gameToken = null;
		cipherKeyList = null;
		hmacInfoList = null;
		
		// region 초기화
		SessionDataManager.setRegion(getApplicationContext(), null);
		// world 초기화
		SessionDataManager.setWorld(getApplicationContext(), null);		
	}	
	
	private void checkGlobalLatency() {
		
		// Probes latencyUrl with the percentage chance given by latencyUrlChance; nothing happens
		// before constants are loaded.
		if (constants == null) {
			return;
		}
		
		// Both entries must be present and non-empty, and the chance must be all digits.
		String url = constants.get("latencyUrl");
		String chance = constants.get("latencyUrlChance");
		
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(chance)) {
			
			if (TextUtils.isDigitsOnly(chance)) {				
				
				// The random draw is uniform in 1..100. Example: chance 30 fires for draws 1..30,
				// so 30 of 100; chance 100 or more always fires; 0 is skipped here.
				if (Integer.valueOf(chance).intValue() != 0 ) { 
					// Request the latency url with the given chance (percent)
					int randomNumber = (new Random().nextInt(100)) + 1;
					if (randomNumber <= Integer.valueOf(chance).intValue()) {						
						// The probe is started with no listener attached to its result.
						new HttpAsyncTask(url, "GET").execute(null);
					}
				}
			}
		}
	}
		
	public void issueOTP(final IssueOTPListener listener) {
		
		// Validates configuration first: OTP_LENGTH 8 to 16, OTP_LIFE_CYCLE 180 to 86400 and
		// OTP_HISTORY_PERIOD at least 1, each failure giving 196610, then a non-empty gameToken
		// (196609). The listener is called directly, not posted to the UI thread.
		int length = Session.OTP_LENGTH;
		if (!((8 <= length) && (length <= 16))) {
			Result result = new Result(
									196610, 
									"Session.OTP_LENGTH is invalid(8~16) : " + length);
			listener.onIssue(result, new String(), new ArrayList<OTPAuthenticationHistory>());
		
		} else if (!((180 <= Session.OTP_LIFE_CYCLE) && (Session.OTP_LIFE_CYCLE <= 86400))) {
			Result result = new Result(
									196610, 
									"Session.OTP_LIFE_CYCLE is invalid(180 ~ 86400) : " + Session.OTP_LIFE_CYCLE);
			listener.onIssue(result, new String(), new ArrayList<OTPAuthenticationHistory>());
		
		} else if (Session.OTP_HISTORY_PERIOD < 1) {
			Result result = new Result(
									196610, 
									"Session.OTP_HISTORY_PERIOD is invalid. use 0 < : " + Session.OTP_HISTORY_PERIOD);
			listener.onIssue(result, new String(), new ArrayList<OTPAuthenticationHistory>());
		
		} else if (TextUtils.isEmpty(gameToken)) {
			String errorMessage = "Not authenticated";
			Log.e(TAG, errorMessage);
			Result result = new Result(196609, errorMessage);
			listener.onIssue(result, new String(), new ArrayList<OTPAuthenticationHistory>());
		
		} else {
			// The response handler calls the listener on the thread that delivers the HTTP result.
			HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTaskListener() {			
				@Override
				public void onReceive(Result result, String response) {
					Log.d(TAG, "OTPIssue onReceived" + result + ", response : " + response);
					if (!result.isSuccess()) {
						listener.onIssue(result, new String(), new ArrayList<OTPAuthenticationHistory>());
						
					} else {
						
						try {
							JSONObject jsonObject = new JSONObject(response);
							// resultCode defaults to -1; only 200 yields the OTP and history, and
							// other codes give 65538 with an empty OTP and empty history.
							int resultCoce = jsonObject.optInt("resultCode", -1);
							String resultMessage = jsonObject.optString("resultMessage");
							
							if (200 == resultCoce) {
								
								JSONObject resultData = jsonObject.getJSONObject("resultData");
								String gotOTPCode = resultData.optString("otpCode");
								
								// Each history entry becomes an OTPAuthenticationHistory from
								// gameCode, otpAuthPlayerId and creationDate.
								JSONArray jsonArray = resultData.optJSONArray("otpAuthenticationHistories");
								List<OTPAuthenticationHistory> OTPAuthenticationHistoryList = new ArrayList<OTPAuthenticationHistory>();
								for (int i = 0 ; i < jsonArray.length(); i++) {
									JSONObject otpAuthenticationHistoryObject = jsonArray.getJSONObject(i);
									String gameCode = otpAuthenticationHistoryObject.optString("gameCode");
									String playerID = otpAuthenticationHistoryObject.optString("otpAuthPlayerId");
									String creationDate = otpAuthenticationHistoryObject.optString("creationDate");
									
									OTPAuthenticationHistory otpAuthenticationHistory = new OTPAuthenticationHistory(gameCode, playerID, creationDate);
									OTPAuthenticationHistoryList.add(otpAuthenticationHistory);
								}
								
								// On success the original HTTP result is passed with the OTP and
								// history.
								listener.onIssue(result, gotOTPCode, OTPAuthenticationHistoryList);
								
							} else {
								String errorMessage = "Zalvovan auth server is fail errorCode : " + 
															resultCoce + " ,errorMessage : " + resultMessage;
								Result customServerErrorResult = new Result(65538, errorMessage);
								listener.onIssue(customServerErrorResult, new String(), new ArrayList<OTPAuthenticationHistory>());
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Result jsonExceptionResult = new Result(196613, e.getMessage());						
							listener.onIssue(jsonExceptionResult, new String(), new ArrayList<OTPAuthenticationHistory>());
						}
					}
				}
			};
			
			String authUrl = getUrl("authUrl");
			OTPIssueInfos otpIssueInfos = new OTPIssueInfos();
			otpIssueInfos.playerId = playerID;
			otpIssueInfos.deviceKey = getDeviceKey();
			otpIssueInfos.gameCode = Configuration.getGameCode();
			otpIssueInfos.gameToken = gameToken;
			otpIssueInfos.otpLength = Session.OTP_LENGTH;
			otpIssueInfos.otpLifeCycle = Session.OTP_LIFE_CYCLE;
			otpIssueInfos.period = Session.OTP_HISTORY_PERIOD;
			otpIssueInfos.nmDeviceKey = Utils.getAndroidID(getApplicationContext());
			SessionNetwork.otpIssue(authUrl, otpIssueInfos, httpAsyncTaskListener);
		}
	}
		
	public void requestOTPInfo(final String OTP, final RequestOTPInfoListener listener) {
		
		// Looks up the player behind an OTP. History period, sign-in and a non-empty OTP are
		// checked before any request.
		if (Session.OTP_HISTORY_PERIOD < 1) {
			Result result = new Result(
								196610, 
								"Session.OTP_HISTORY_PERIOD is invalid. use 0 < : " + Session.OTP_HISTORY_PERIOD);
			
			listener.onReceived(result, new OTPInfo(), new RestrictOTPInput());
			
		} else if (TextUtils.isEmpty(gameToken)) {
			String errorMessage = "Not authenticated";
			Log.e(TAG, errorMessage);
			Result result = new Result(196609, errorMessage);
			listener.onReceived(result, new OTPInfo(), new RestrictOTPInput());
			
		} else if (TextUtils.isEmpty(OTP)) {
			Result result = new Result(393217, "wrong OTP(null or empty)");
			listener.onReceived(result, new OTPInfo(), new RestrictOTPInput());
			
		} else {
			
			// The length check and the pattern check give different messages under the same 393217
			// code. matches anchors the whole string, so "AB12cd34" passes while "AB12-cd34" fails
			// on the hyphen.
			int length = OTP.length();
			/* OTP 유효성 검사: 8 ~ 16자리의 영문/숫자 검증 */
			if (!((8 <= length) && (length <= 16))) {
				Result result = new Result(393217, "wrong OTP(length)");				
				listener.onReceived(result, new OTPInfo(), new RestrictOTPInput());
				return;
			}
			
			boolean isMathes = Pattern.matches("^[a-zA-Z0-9]{8,16}", OTP);
			if (!isMathes) {
				Result result = new Result(393217, "wrong OTP(not maches)");
				listener.onReceived(result, new OTPInfo(), new RestrictOTPInput());
				
			} else {
				HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTaskListener() {
					
					@Override
					public void onReceive(Result result, String response) {
						Log.d(TAG, "OTPIssue onReceived" + result + ", response : " + response);
						if (!result.isSuccess()) {					
							listener.onReceived(result, new OTPInfo(), new RestrictOTPInput());
							
						} else {
							
							try {
								JSONObject jsonObject = new JSONObject(response);
								int resultCoce = jsonObject.optInt("resultCode", -1);
								String resultMessage = jsonObject.optString("resultMessage");
								
								if (200 == resultCoce) {
									
									JSONObject resultData = jsonObject.getJSONObject("resultData");
									String inputPlayerId = resultData.optString("playerId");
									String region = resultData.optString("gameRegion");
									
									JSONArray jsonArray = resultData.optJSONArray("otpAuthenticationHistories");
									List<OTPAuthenticationHistory> OTPAuthenticationHistoryList = new ArrayList<OTPAuthenticationHistory>();
									for (int i = 0 ; i < jsonArray.length(); i++) {
										JSONObject otpAuthenticationHistoryObject = jsonArray.getJSONObject(i);
										String gameCode = otpAuthenticationHistoryObject.optString("gameCode");
										String playerID = otpAuthenticationHistoryObject.optString("otpAuthPlayerId");
										String creationDate = otpAuthenticationHistoryObject.optString("creationDate");
										
										OTPAuthenticationHistory otpAuthenticationHistory = new OTPAuthenticationHistory(gameCode, playerID, creationDate);
										OTPAuthenticationHistoryList.add(otpAuthenticationHistory);
									}
									
									OTPInfo OTPCodeInfo = new OTPInfo(OTP, inputPlayerId, region, OTPAuthenticationHistoryList);
									listener.onReceived(result, OTPCodeInfo, new RestrictOTPInput());
									
								} else {
									String errorMessage = "Zalvovan auth server is fail errorCode : " + 
															resultCoce + " ,errorMessage : " + resultMessage;
	
									// Server code mapping: 2001 gives 393219 with the fail count
									// (-1 if absent) and retry time; 404 or 1001 give 393217; 1002
									// gives 393218; any other gives 65538.
									if (2001 == resultCoce) {
										Result customServerErrorResult = new Result(393219, errorMessage);
										JSONObject resultData = jsonObject.getJSONObject("resultData");
										int otpAuthenticationFailCount = resultData.optInt("otpAuthenticationFailCount", -1);
										String retryDatetime = resultData.optString("retryDatetime");
										RestrictOTPInput restrictOTPInput = new RestrictOTPInput(otpAuthenticationFailCount, retryDatetime);
										listener.onReceived(customServerErrorResult, new OTPInfo(), restrictOTPInput);
										
									} else {
										
										Result customServerErrorResult = null;
										
										if ((404 == resultCoce) || (1001 == resultCoce)) {						
											customServerErrorResult = new Result(393217, errorMessage);
											
										} else if (1002 == resultCoce) {
											customServerErrorResult = new Result(393218, errorMessage);
										
										} else {
											customServerErrorResult = new Result(65538, errorMessage);
										}					
										
										listener.onReceived(customServerErrorResult, new OTPInfo(), new RestrictOTPInput());
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Result jsonExceptionResult = new Result(196613, e.getMessage());						
								listener.onReceived(jsonExceptionResult, new OTPInfo(), new RestrictOTPInput());
							}
						}
					}
				};
				
				String authUrl = getUrl("authUrl");
				OTPRequestInfos otpRequestInfos = new OTPRequestInfos();
				otpRequestInfos.playerId = playerID;
				otpRequestInfos.deviceKey = getDeviceKey();
				otpRequestInfos.gameCode = Configuration.getGameCode();
				otpRequestInfos.gameToken = gameToken;
				otpRequestInfos.otpCode = OTP;
				otpRequestInfos.period = Session.OTP_HISTORY_PERIOD;
				otpRequestInfos.nmDeviceKey = Utils.getAndroidID(getApplicationContext());
				SessionNetwork.requestOTPInfo(authUrl, otpRequestInfos, httpAsyncTaskListener);
			}
		}
	}
		
	public void copyPlayerIDWithOTP(String OTP, final CopyPlayerIDWithOTPListener listener) {
	
		// Adopts the player behind an OTP. Same OTP checks as requestOTPInfo, but no
		// history-period check, and the same server code mapping on failure.
		if (TextUtils.isEmpty(gameToken)) {
			String errorMessage = "Not authenticated";
			Log.e(TAG, errorMessage);
			Result result = new Result(196609, errorMessage);
			listener.onCopy(result, new RestrictOTPInput());
			
		} else if (TextUtils.isEmpty(OTP)) {
			Result result = new Result(393217, "wrong OTP(null or empty)");
			listener.onCopy(result, new RestrictOTPInput());
			
		} else {
			
			int length = OTP.length();
			/* OTP 유효성 검사: 8 ~ 16자리의 영문/숫자 검증 */
			if (!((8 <= length) && (length <= 16))) {
				Result result = new Result(393217, "wrong OTP(length)");				
				listener.onCopy(result, new RestrictOTPInput());
				return;
			}
			
			boolean isMathes = Pattern.matches("^[a-zA-Z0-9]{8,16}", OTP);
			if (!isMathes) {
				Result result = new Result(393217, "wrong OTP(not maches)");
				listener.onCopy(result, new RestrictOTPInput());
				
			} else {
				HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTaskListener() {
					
					@Override
					public void onReceive(Result result, String response) {
						Log.d(TAG, "OTPVerify onReceived" + result + ", response : " + response);
						if (!result.isSuccess()) {
							listener.onCopy(result, new RestrictOTPInput());
							
						} else {
							
							try {
								JSONObject jsonObject = new JSONObject(response);
								int resultCoce = jsonObject.optInt("resultCode", -1);
								String resultMessage = jsonObject.optString("resultMessage");
								
								if (200 != resultCoce) {
									String errorMessage = "Zalvovan auth server is fail errorCode : " + 
																resultCoce + " ,errorMessage : " + resultMessage;
									
									if (2001 == resultCoce) {
										Result customServerErrorResult = new Result(393219, errorMessage);
										JSONObject resultData = jsonObject.getJSONObject("resultData");
										int otpAuthenticationFailCount = resultData.optInt("otpAuthenticationFailCount", -1);
										String retryDatetime = resultData.optString("retryDatetime");
										RestrictOTPInput restrictOTPInput = new RestrictOTPInput(otpAuthenticationFailCount, retryDatetime);
										listener.onCopy(customServerErrorResult, restrictOTPInput);
										
									} else {
										Result customServerErrorResult = null;
										
										if ((404 == resultCoce) || (1001 == resultCoce)) {						
											customServerErrorResult = new Result(393217, errorMessage);
											
										} else if (1002 == resultCoce) {
											customServerErrorResult = new Result(393218, errorMessage);
										
										}  else {
											customServerErrorResult = new Result(65538, errorMessage);
										}
										
										listener.onCopy(customServerErrorResult, new RestrictOTPInput());
									}
									
								} else {
									
									// Success without a playerId in resultData is reported as
									// 65538 and nothing changes.
									JSONObject resultData = jsonObject.getJSONObject("resultData");
									final String playerID = resultData.optString("playerId");
									if (TextUtils.isEmpty(playerID)) {
										Result customServerErrorResult = new Result(65538, "response OTPVerify. but playerID is null");
										listener.onCopy(customServerErrorResult, new RestrictOTPInput());
										
									} else {
										
										// Region is updated only when the response carries one.
										final String gameRegion = resultData.optString("gameRegion");
										if (!TextUtils.isEmpty(gameRegion)) {
											Log.d(TAG, "update region");
											SessionDataManager.setRegion(getApplicationContext(), gameRegion);
										}
										
										// The new player ID replaces the current one, every
										// channel is logged out, and token and keys are dropped,
										// so the caller must sign in again before channel IDs or
										// authenticated calls work. Device key and world are kept.
										SessionDataManager.setPlayerID(getApplicationContext(), playerID);
										
										SessionImpl.this.playerID = playerID;
										
										facebookChannelLogout(null);
										googlePlusChannelLogout(null);
										everyZalvovanChannelLogout(null);
										kakaoChannelLogout(null);
										naverChannelLogout(null);
										QQChannelLogout(null);
										weChatChannelLogout(null);
										COChannelLogout(null);
										
										gameToken = null;
										cipherKeyList = null;
										hmacInfoList = null;
										
										// Success passes the HTTP result.
										listener.onCopy(result, new RestrictOTPInput());									
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Result jsonExceptionResult = new Result(196613, e.getMessage());						
								listener.onCopy(jsonExceptionResult, new RestrictOTPInput());
							}
						}
					}
				};
				
				// The request's playerId is the current player, before any switch.
				String authUrl = getUrl("authUrl");
				OTPVerifyInfos otpVerifyInfos = new OTPVerifyInfos();
				otpVerifyInfos.deviceKey = getDeviceKey();
				otpVerifyInfos.gameCode = Configuration.getGameCode();
				otpVerifyInfos.gameToken = gameToken;
				otpVerifyInfos.otpCode = OTP;
				otpVerifyInfos.playerId = playerID;
				otpVerifyInfos.nmDeviceKey = Utils.getAndroidID(getApplicationContext());
				SessionNetwork.otpVerify(authUrl, otpVerifyInfos, httpAsyncTaskListener);
			}
		}
	}
		
	/**
	 * worldID값을 설정합니다. 기존에 없으면 추가, 다른 값으로  동일키로 셋팅하면 교체
	 * @param worldID
	 */
	public void setWorld(String worldID) {
		
		// An empty worldID clears the saved world and reinitializes popups, without a log or push
		// update.
		if (TextUtils.isEmpty(worldID)) {
			Log.i(TAG, "worldID is null");
			SessionDataManager.setWorld(getApplicationContext(), null);
			
			PopupImpl.getInstance().initialize();
			
			return;
		}
		
		// IDs longer than 10 characters are rejected with only a log line; accepted IDs are
		// lowercased, e.g. "Asia01" is saved as "asia01".
		if (worldID.length() > 10) {
			Log.e(TAG, "worldID's length can not be over 10");
			return;
		}
		
		final String lowerCaseWorld = worldID.toLowerCase();
		
		// The saved value is compared with the lowercased input, so "ASIA01" after "asia01" counts
		// as unchanged.
		String savedWorld = SessionDataManager.getWorld(getApplicationContext());
		boolean isDiff = !lowerCaseWorld.equals(savedWorld);
		if (isDiff) {
			SessionDataManager.setWorld(getApplicationContext(), lowerCaseWorld);
			
			// When the world changes but no player or token exists, the method returns after
			// saving and sends no world log; an unchanged world skips push and popup but still
			// sends the log.
			if (TextUtils.isEmpty(playerID)) {
				Log.v(TAG, "playerID is null or empty");
				return;
			}
			
			if (TextUtils.isEmpty(gameToken)) {
				Log.v(TAG, "gameToken is null or empty");
				return;
			}
			
			updatePush(playerID, gameToken);
			
			PopupImpl.getInstance().initialize();			
		}		
		
		// sending setWorld log
		ThreadPoolExecutor threadPool = getThreadPool();
		// The world log goes to the pool with the lowercased ID.
		threadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				ZalvovanLog.sendSetWorldLog(lowerCaseWorld);
			}
		});		
	}
	
	public String getWorld(){
		return SessionDataManager.getWorld(getApplicationContext());		
	}
	
	/**
	 * 등록된 worldID를 삭제합니다.
	 */
	public void removeWorld() {
		// Nothing happens when no world is saved. Otherwise the remove log is queued and a
		// delete-type push update is started before the saved world is cleared.
		final String savedWorld = SessionDataManager.getWorld(getApplicationContext());
		if (TextUtils.isEmpty(savedWorld)) {
			Log.v(TAG, "worldID is null");
			return;
		}
		
		// sending removeWorld log
		ThreadPoolExecutor threadPool = getThreadPool();
		threadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				ZalvovanLog.sendRemoveWorldLog(savedWorld);
			}
		});		
		
		updatePush(playerID, gameToken, NM_PUSH_OPERATE_TYPE_DELETE);
		// Cleared last, after the delete push has been started.
		SessionDataManager.setWorld(getApplicationContext(), null);
	}
}
