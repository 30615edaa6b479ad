/*
 * Handles the Play Store install-referrer broadcast and the referral data that goes with it.
 * onReceive first forwards the intent to the other INSTALL_REFERRER receivers in this package, at
 * most once while the SessionImpl flag stays set. It then URL-decodes the referrer and splits it
 * into key/value pairs. When an adKey is present, it stores it and calls sendInstall if the
 * session is already initialized. A second path keeps referral fields in a private
 * SharedPreferences file: saveReferralData stores them and arms the start and login flags, and
 * sendStartLog and sendLoginLog each send one platform log through sendReferralLog and then disarm
 * their flag.
 */
package net.zalvovan.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.impl.LogImpl;
import net.zalvovan.impl.SessionDataManager;
import net.zalvovan.impl.SessionImpl;

public class ReferralReceiver extends BroadcastReceiver {
	static  final String TAG                                 =  "REFERRER";					
	/**
	 * Name of the private preferences file shared by saveReferralData, sendStartLog and
	 * sendLoginLog.
	 */
	private static final String REFERRAL_RECEIVER_PREF       =  "referral_receiver_data";	
	
	/**
	 * Preference keys that hold the start and login send states, stored as NONE, BEFORE or AFTER.
	 */
	private static final String START                        =  "start";						
	private static final String LOGIN                        =  "login";						
	
	/**
	 * Fields copied from preferences into the start and login logs; service is not listed, so
	 * sendReferralLog falls back to serviceName on that path.
	 */
	private static final  String EXPECTED_PARAMETERS[]       =  {                                     "serviceName",  "serviceVersion",  "serviceLocale",
                                                                         "category",  "key",  "referralGameCode",  "installGameCode" };
	/**
	 * Send states: NONE is the default for a missing key, BEFORE means the data is stored but not
	 * yet sent, and AFTER means it has been handled.
	 */
	private static final int NONE                            =  0;
	private static final int BEFORE                          =  1;
	private static final int AFTER                           =  2;
	
    /**
     * Log type and detail ids passed to sendPlatformLog; the detail id tells install, start and
     * login apart.
     */
    static final int PROMOTION                               =  102;		
    static final int INSTALL_DETAIL_ID                       =  10;			
    static final int START_DETAIL_ID                         =  11;			
    static final int LOGIN_DETAIL_ID                         =  12;						
	
    /**
     * referrer 가 들어올경우 다른 receiver 가 있는지 알아보고 있으면 전달해 준다.
     */
    private void sendOtherBroadcastReceiver(Context context, Intent intent)
    {
    	// 이미 호출되었으면 다시 처리 안함
    	SessionImpl sessionImpl = SessionImpl.getInstance();
    	// The flag is set before the context check, so a null context still counts as sent and
    	// later calls return here.
    	if(sessionImpl.isSendOtherBroadcastReceiver())
    	{
    		Log.v(TAG, "already sent.");
    		return;
    	}
    	sessionImpl.setSendOtherBroadcastReceiver(true);
    	
		Log.v(TAG, "sendOtherBroadcastReceiver. start");
		if(context == null)
		{
			Log.e(TAG, "sendOtherBroadcastReceiver. context is null");
			return;
		}
		
		// Queries the package manager for every receiver of the referrer action on the device; the
		// filter below keeps only this app's receivers.
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(new Intent("com.android.vending.INSTALL_REFERRER"), 0);		
		
		if(receivers != null)
		{
			for(ResolveInfo receiver : receivers)
			{
				String action = intent.getAction();
				// Forwards only when the receiver belongs to this package, the incoming action is
				// the referrer action, and the target class is not this class, which would
				// otherwise call itself.
				if(receiver.activityInfo.packageName.equals(context.getPackageName()) &&
				   "com.android.vending.INSTALL_REFERRER".equals(action) &&
				   !getClass().getName().equals(receiver.activityInfo.name))
				{
					Log.v(TAG, "trigger onReceive: class: " + receiver.activityInfo.name);
					
					try
					{
						// Each target is built through its no-argument constructor and called
						// directly on this thread; any Throwable, including a failed class lookup,
						// is logged so the remaining receivers still run.
						BroadcastReceiver instance = (BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance();
				
						instance.onReceive(context, intent);
					}
					catch (Throwable e)
					{
						Log.e(TAG, "error in BroadcastReceiver " + receiver.activityInfo.name + e);
					}
				}
			}
		}
		else
		{
			Log.v(TAG, "sendOtherBroadcastReceiver. receivers is null");
			return;
		}
		Log.v(TAG, "sendOtherBroadcastReceiver. end");
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
		if(Configuration.getContext() == null)
		{
			android.util.Log.w(TAG, "Configuration.getContext is null");
			Configuration.setContext(context);
		}
		
		Log.d(TAG, "ReferralReceiver onReceive. start");		
		
		// 같은 앱의 다른 referrer receiver 에도 전달
		sendOtherBroadcastReceiver(context, intent);
		
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			Log.d(TAG, "empty data");
			return;
		}
		
		Log.d(TAG, "ReferralReceiver onReceive : " + bundle);
		
		if (!intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
			Log.d(TAG, "this is not the right intent");
			return;
		}
		
		String referrer = bundle.getString("referrer");
		if (referrer == null || referrer.length() == 0) {
			Log.d(TAG, "empty referrer");
			return;
		}
		
		try {
			// The referrer arrives percent-encoded, matching the URLEncoder.encode done in
			// makeReferralUrl; a malformed escape such as a lone % throws IllegalArgumentException
			// and ends processing.
			referrer = URLDecoder.decode(referrer, "UTF-8");
			Log.d(TAG, "referrer data : "+referrer);
		} catch (UnsupportedEncodingException e) {
			Log.d(TAG, e.getMessage());
			return;
		} catch (IllegalArgumentException e) {
			Log.d(TAG, "invalid referrer encoding");
			return;
		}
		
		// Only referrers that contain the service marker string are parsed; any other referrer is
		// logged and ignored.
		if (referrer.contains("netmarbles")) {
			Map<String, String> referralParams = new HashMap<String, String>();
			
			// Pairs are split on & and then on =; a pair without = is skipped, a later duplicate
			// key overwrites an earlier one, and only the text up to a second = is kept, so a=b=c
			// stores a with value b.
			String data[] = referrer.split("&");
			for (String r : data) {
				String[] kv = r.split("=");
				if (kv.length < 2) {
					continue;
				}
				referralParams.put(kv[0], kv[1]);
			}
			
			if(referralParams.containsKey("adKey")){
				String adKey = referralParams.get("adKey");
				Log.d(TAG,"adKey contains. adKey : " + adKey);
				// The adKey is stored before the session checks, so it is kept even when the
				// status below is null and the method returns early.
				SessionDataManager.setAdKey(context,adKey);
				
				SessionImpl sessionImpl = SessionImpl.getInstance();				
				SessionImpl.SessionStatus sessionStatus = sessionImpl.getStatus();
				if(sessionStatus==null)
				{
					Log.e(TAG, "sessionStatus is null.");
					return;
				}
				else
				{
					Log.v(TAG, "sessionStatus : " + sessionStatus);
					
					// initialize 후에 referrer가 호출되면 sendInstall() 호출
					if(sessionStatus.getValue() >= SessionImpl.SessionStatus.INITIALIZED.getValue())
					{
						Log.v(TAG, "sessionStatus is initialized. sendInstall");
						// Statuses compare by getValue, so any status at or past INITIALIZED sends
						// the install now; for an earlier status only the stored adKey is left
						// behind.
						sessionImpl.sendInstall();
					}
				
				}
				
				
			}
			
			Log.d(TAG, "ReferralReceiver onReceive. end");
			return;
		} else {
			Log.d(TAG, "is not ZalvovanS game");
		}
		
	}
	
	/**
	 * Sends the start log at most once per saveReferralData call: only state BEFORE passes, and
	 * the state becomes AFTER even when sendReferralLog returns early for a missing field. With no
	 * saved data, the flag reads NONE and nothing is sent.
	 */
	public static void sendStartLog(Context context) {
		SharedPreferences pref = context.getSharedPreferences(REFERRAL_RECEIVER_PREF, Context.MODE_PRIVATE);
		int check = pref.getInt(START, 0);
		if (BEFORE == check) {
			Map<String, String> referralParams = new HashMap<String, String>();
			for (String param : EXPECTED_PARAMETERS) {
				String value = pref.getString(param, null);
				if(value!=null){
					referralParams.put(param, value);
				}
			}
			sendReferralLog(context, START_DETAIL_ID, referralParams);
			
			SharedPreferences.Editor editPref = pref.edit();
			editPref.putInt(START, AFTER);
			// commit writes synchronously, so the AFTER state is persisted before this method
			// returns.
			editPref.commit();
		}
	}
	
	/**
	 * Same once-only pattern as sendStartLog, but with its own LOGIN flag and LOGIN_DETAIL_ID, so
	 * start and login are tracked independently.
	 */
	public static void sendLoginLog(Context context) {
		SharedPreferences pref = context.getSharedPreferences(REFERRAL_RECEIVER_PREF, Context.MODE_PRIVATE);
		int check = pref.getInt(LOGIN, 0);
		if (BEFORE == check) {
			Map<String, String> referralParams = new HashMap<String, String>();
			for (String param : EXPECTED_PARAMETERS) {
				String value = pref.getString(param, null);
				if(value!=null){
					referralParams.put(param, value);
				}
			}
			sendReferralLog(context, LOGIN_DETAIL_ID, referralParams);
			
			SharedPreferences.Editor editPref = pref.edit();
			editPref.putInt(LOGIN, AFTER);
			editPref.commit();
		}
	}
	
	/**
	 * @deprecated
	 */
	@Deprecated
	public static String makeReferralUrl(String serviceName, String url, String category, String key, String referralGameCode, String installGameCode, String installGamePackageName) {
		
		// A null url is returned as null, and any url without the market scheme is returned
		// unchanged.
		if(url!=null){			
			if( !url.contains("market://") ) {
				Log.d(TAG, "google market이 아니므로 referrer를 추가하지 않습니다.");
				return url;
			}
			String serviceVersion = Configuration.getSDKVersion();
			SessionImpl sessionImpl = SessionImpl.getInstance();
			
			String serviceLocale = sessionImpl.getCountryCode();
			if(TextUtils.isEmpty(serviceLocale)){
				// Falls back to a fixed locale when the session has no country code, so the
				// serviceLocale field is never empty.
				serviceLocale = "ko_kr";
			}
			
			StringBuilder sb = new StringBuilder();
			sb.append("serviceName=").append("netmarbles");
			sb.append("&serviceVersion="	).append(serviceVersion);
			sb.append("&serviceLocale="		).append(serviceLocale);
			sb.append("&category="			).append(category);
			sb.append("&key="				).append(key);
			sb.append("&referralGameCode="	).append(referralGameCode);
			sb.append("&installGameCode="	).append(installGameCode);
			sb.append("&netmarbles="		).append(installGamePackageName);
			sb.append("&service="			).append(serviceName);
			
			String referrer = sb.toString();
			
			try {
				// Encoding the whole query carries its & and = inside one referrer value; if
				// encoding fails, the unencoded text is used instead.
				referrer = URLEncoder.encode(sb.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// The referrer is joined with &, which assumes the url already has a query part.
			url += "&referrer="+referrer;
			
			Log.d(TAG, "referralUrl : "+url);
		}
		
		return url;
	}
	
	// 구글 마켓 URL 에 adKey referrer 를 붙인다
	public static String makeReferralUrl(String url, int adKey){
		if(url!=null){			
			if( !url.contains("market://") ) {
				Log.d(TAG, "google market이 아니므로 referrer를 추가하지 않습니다.");
				return url;
			}
			
			StringBuffer referrer = new StringBuffer();
			// For adKey 42 the referrer text ends with adKey=42, which encodes to adKey%3D42;
			// onReceive decodes and splits it back into the adKey entry.
			referrer.append("serviceName=netmarbles&adKey=").append(adKey);			
			
			String resultReferrer = referrer.toString();
			
			try {
				resultReferrer = URLEncoder.encode(referrer.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			url = url + "&referrer="+ resultReferrer;
			
			Log.d(TAG, "referralUrl : "+url);
		}
		
		return url;
	}
	
	/**
	 * Stores each non-null value under its own key and arms both flags, so sendStartLog and
	 * sendLoginLog will each send once more.
	 */
	protected static void saveReferralData(Context context, Map<String, String> referralParams) {
		SharedPreferences pref = context.getSharedPreferences(REFERRAL_RECEIVER_PREF, Context.MODE_PRIVATE);
		SharedPreferences.Editor editPref = pref.edit();
		
		Set<String> keys = referralParams.keySet();
		for (String param : keys) {
			String value = referralParams.get(param);
			if(value!=null){
				editPref.putString(param, value);
			}
		}
		
		// Both flags are written in the same commit as the data, so an armed flag always has its
		// fields stored with it.
		editPref.putInt(START, BEFORE);
		editPref.putInt(LOGIN, BEFORE);
		
		editPref.commit();
	}

	
	/**
	 * Returns without logging when any required field is missing; serviceVersion and serviceLocale
	 * are required but are not put into the sent map.
	 */
	protected static void sendReferralLog(Context context, int detailId, Map<String, String> referralParams) {
		
		String serviceName   = referralParams.get("serviceName");
		String service       = referralParams.get("service");
		String version       = referralParams.get("serviceVersion");
		String language      = referralParams.get("serviceLocale");

		if (serviceName == null) {
			Log.d(TAG, "get gmc2 failure : serviceName is null");
			return;
		}
		
		if (version == null) {
			Log.d(TAG, "get gmc2 failure : serviceVersion is null");
			return;
		}
		if (language == null) {
			Log.d(TAG, "get gmc2 failure : serviceLocale is null");
			return;
		}
		// service is absent for data read through EXPECTED_PARAMETERS, so those logs report
		// serviceName here.
		if (service == null) {
			service = serviceName;
		}
		
		String category      = referralParams.get("category");
		String key           = referralParams.get("key");
		String referralGameCode = referralParams.get("referralGameCode");
		String installGameCode = referralParams.get("installGameCode");

		if (category == null) {
			Log.d(TAG, "null params : category is null");
			return;
		}
		if (key == null) {
			Log.d(TAG, "null params : key is null");
			return;
		}
		if (referralGameCode == null) {
			Log.d(TAG, "null params : referralGameCode is null");
			return;
		}
		if (installGameCode == null) {
			Log.d(TAG, "null params : installGameCode is null");
			return;
		}
		
		Map<String, Object> logDesMap = new HashMap<String, Object>();
		logDesMap.put("Service", service);
		logDesMap.put("Category", category);
		logDesMap.put("ServiceKey", key);
		logDesMap.put("ReferralGameCode", referralGameCode);
		logDesMap.put("InstallGameCode", installGameCode);
		// The map keys are the field names of the platform log, and detailId selects the event.
		LogImpl.getInstance().sendPlatformLog(PROMOTION, detailId, logDesMap);
	}
}
