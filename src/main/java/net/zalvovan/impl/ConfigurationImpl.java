/*
 * Holds the SDK's runtime configuration as a lazily created singleton. The first getInstance call
 * builds it from res/xml/nmconfiguration.xml, read through whichever Context is available at that
 * moment. Setters and checkDynamicConfiguration can later overwrite values; the dynamic path reads
 * a stored "key=value&key=value" string. checkConfiguration validates the loaded values in a fixed
 * chain: game code, zone, market, the Google Play services meta-data, the CO SDK meta-data, then
 * the manifest permissions. The shared context field feeds every check, the XML load and the
 * language accessors, so each of those returns early or logs an error when it is null.
 */
package net.zalvovan.impl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.util.Utils;

import org.xmlpull.v1.XmlPullParser;

/**
 * Values loaded from XML stay in effect until a setter or a dynamic configuration entry replaces
 * them.
 */
public class ConfigurationImpl {
	public final static String TAG = ConfigurationImpl.class.getCanonicalName();
	/**
	 * gameCode and zone remain null unless the XML or a setter supplies them, and
	 * checkConfiguration fails while either is empty.
	 */
	private String gameCode;
	private String zone;
	private String market;
	private String gmc2Url;
	
	private boolean useLog = false;
	/**
	 * Stays at 15 seconds when the XML omits httpTimeOutSec or supplies a value that is not a
	 * positive digit string.
	 */
	private int httpTimeOutSec = 15;
	private boolean usePush = true;
	private boolean useFixedPlayerID = false;
	
	/**
	 * Chosen once in initWithXml; stays null if neither the session activity nor the SDK context
	 * existed at construction.
	 */
	private Context context;
	
	public static int latencyChance = 0;
	
	/**
	 * Kept as a string and never validated, so any value, including null, is returned as given.
	 */
	private String localizedLevel = "1";
	
	// 싱글톤 생성자 : xml 에서 읽기
	private ConfigurationImpl(){
		// Set before the XML is parsed, so a file without a market tag leaves "google" in place.
		market = "google";
		initWithXml();
	}
	
	@Override
	public String toString() {
		return	"ConfigurationImpl{" +
	            "GameCode=" + gameCode + 
	            ", Zone=" + zone +
	            ", Market=" + market +
	            ", UseLog=" + useLog +
	            ", HttpTimeOutSec=" + httpTimeOutSec +
	            ", UsePush=" + usePush +
	            ", UseFixedPlayerID=" + useFixedPlayerID +
	            ", GMC2Url=" + gmc2Url +
	            '}';
	}
	
	/**
	 * Logs the SDK versions first, then a subset of the fields; httpTimeOutSec, usePush and
	 * gmc2Url are omitted here but included in toString.
	 */
	public void print(){
		Log.i("ZalvovanS", "ZalvovanS SDK version " + Configuration.getSDKVersion());
		Utils.printFacebookSDK("ZalvovanS");
		Utils.printGooglePlaySDK(context, "ZalvovanS");
		Utils.printKakaoSDK("ZalvovanS");
		Utils.printNaverSDK("ZalvovanS");
		Utils.printMSDK("ZalvovanS");
		Utils.printCOSDK("ZalvovanS");
		
		StringBuffer configText = new StringBuffer();
		configText.append("<<< Configuration Start >>>\n");
		configText.append("    GameCode : ");
		configText.append(gameCode);
		configText.append("\n");
		configText.append("    Zone : ");
		configText.append(zone);
		configText.append("\n");
		configText.append("    Market : ");
		configText.append(market);
		configText.append("\n");
		configText.append("    UseLog : ");
		configText.append(useLog);
		configText.append("\n");
		configText.append("    UseFixedPlayerID : ");
		configText.append(useFixedPlayerID);
		configText.append("\n");
		configText.append("<<< Configuration End >>>\n");
		Log.i("ZalvovanS", configText.toString());
	}
	
	// cosdk.global.app.id, cosdk.global.app.key, cosdk.global.app.secret config 확인
	private boolean checkCOSDKConfig(){
		// Starts true, so the result is true when the CO SDK is absent. The three meta-data keys
		// are checked in order, and the first missing one stops the chain, so only one error is
		// logged per call.
		boolean isOk = true;
		final boolean isIncludedCOSDK = Utils.checkSDK(Channel.CO);
		if(isIncludedCOSDK == false){
			net.zalvovan.Log.v(TAG, "COSDK not included");
		} else {
			// cosdk.global.app.id 확인
			String globalAppID = Utils.getMetaDataString(context, "cosdk.global.app.id");
			if(TextUtils.isEmpty(globalAppID)){
				StringBuffer text = new StringBuffer();
				text.append("cosdk.global.app.id not found\n");
				text.append("please check your AndroidManifest.xml\n");
				text.append("<meta-data\n");
				text.append("android:name=\"cosdk.global.app.id\"\n");
				text.append("android:value=\"@string/cosdkGlobalAppID\"/>\n");
				net.zalvovan.Log.e(TAG, text.toString());
				isOk = false;
			} else {
				// cosdk.global.app.key 확인
				String globalAppKey = Utils.getMetaDataString(context, "cosdk.global.app.key");
				if(TextUtils.isEmpty(globalAppKey)){
					StringBuffer text = new StringBuffer();
					text.append("cosdk.global.app.key not found\n");
					text.append("please check your AndroidManifest.xml\n");
					text.append("<meta-data\n");
					text.append("android:name=\"cosdk.global.app.key\"\n");
					text.append("android:value=\"@string/cosdkGlobalAppKey\"/>\n");
					net.zalvovan.Log.e(TAG, text.toString());
					isOk = false;
				} else {
					// cosdk.global.app.secret 확인
					String globalAppSecret = Utils.getMetaDataString(context, "cosdk.global.app.secret");
					if(TextUtils.isEmpty(globalAppSecret)){
						StringBuffer text = new StringBuffer();
						text.append("cosdk.global.app.secret not found\n");
						text.append("please check your AndroidManifest.xml\n");
						text.append("<meta-data\n");
						text.append("android:name=\"cosdk.global.app.secret\"\n");
						text.append("android:value=\"@string/cosdkGlobalAppSecret\"/>\n");
						net.zalvovan.Log.e(TAG, text.toString());
						isOk = false;
					} else {
						net.zalvovan.Log.v(TAG, "configuraion is setted.");
					}
				}
			}
		}
		return isOk;
	}
	
	private boolean checkIncludeGooglePlayServiceLibrary(){
		// Returns false both when the library is absent and when the version meta-data reads 0.
		// checkConfiguration ignores the result, so neither case blocks configuration.
		boolean isOk = false;
		final boolean isIncludedGooglePlay = Utils.checkSDK(Channel.GooglePlus);
		if(isIncludedGooglePlay == false){
			net.zalvovan.Log.w(TAG, "google-play-services-library not included");
		} else {
			// com.google.android.gms.version 확인
			int version = Utils.getMetaDataInteger(context, "com.google.android.gms.version");
			net.zalvovan.Log.v(TAG, "com.google.android.gms.version : " + version);
			// A version of 0 is treated as the meta-data being absent from the manifest.
			if(version == 0){
				StringBuffer text = new StringBuffer();
				text.append("com.google.android.gms.version not found\n");
				text.append("please check your AndroidManifest.xml\n");
				text.append("<meta-data\n");
				text.append("android:name=\"com.google.android.gms.version\"\n");
				text.append("android:value=\"@integer/google_play_services_version\"/>\n");
				net.zalvovan.Log.e(TAG, text.toString());
			} else {
				isOk = true;
			}
		}
		
		return isOk;
	}
	
	/**
	 *  "push_icon" 이미지 존재 여부 알림
	 *  targetSdkVersion 21 이상에서 확인
	 */
	private void checkPushIcon() {
		if(context == null){
			net.zalvovan.Log.e(TAG, "context is null");
			return;
		}
		
		// The check runs only for targetSdkVersion 21 or above. A missing "push_icon" drawable
		// produces a warning, and a failed package lookup only prints a stack trace.
		PackageManager packageManager = context.getPackageManager();
		String packgageName = context.getPackageName();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(packgageName, PackageManager.GET_META_DATA);
			if(applicationInfo.targetSdkVersion >= 21){
				int id = Utils.getDrawableId(context, "push_icon");
				if(id == 0){
					net.zalvovan.Log.w(TAG, "\"push_icon\" is not contations at res. please check your resources");
				} else {
					net.zalvovan.Log.v(TAG, "\"push_icon\" founded");
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
	
	private boolean checkPermission(){
		// Starts true and is cleared by any missing required permission. The first three checks,
		// SYSTEM_ALERT_WINDOW and the two C2DM ones, only warn and never change the result.
		boolean isOk = true;
		
		if(context == null){
			net.zalvovan.Log.e(TAG, "context is null");
			return false;
		}
		
		// alter drawer permission 확인
		final boolean isAlterDrawerPermission = Utils.checkPermission(context, "android.permission.SYSTEM_ALERT_WINDOW");
		if(isAlterDrawerPermission == false){
			net.zalvovan.Log.w(TAG, "\"android.permission.SYSTEM_ALERT_WINDOW\" permission denied");
		}
		
		// RECEIVE permission
		final boolean isReceiveMessagePermission = Utils.checkPermission(context, "com.google.android.c2dm.permission.RECEIVE");
		if(isReceiveMessagePermission == false){
			net.zalvovan.Log.w(TAG, "com.google.android.c2dm.permission.RECEIVE\" permission denied");
		}
		
		// C2D_MESSAGE permission
		final boolean isReceiveMessagePermission2 = Utils.checkPermission(context, context.getPackageName() + ".permission.C2D_MESSAGE");
		if(isReceiveMessagePermission2 == false){
			net.zalvovan.Log.w(TAG, context.getPackageName() + ".permission.C2D_MESSAGE permission denied");
		}
		
		// Reached only when context is non-null, so the push icon check is skipped whenever the
		// permission check bails out early.
		checkPushIcon();
		
		// Collects one uses-permission line per missing permission, building a manifest snippet to
		// copy. For example, with only INTERNET missing and neither QQ nor CO included, it holds
		// that single line and the method returns false.
		StringBuffer text = new StringBuffer();
		text.append("Check AndroidManifest.xml\n");
		text.append("<manifest>\n   <application>\n");
		
		{
			final boolean isPermission = Utils.checkPermission(context, "android.permission.ACCESS_NETWORK_STATE");
			if(isPermission == false){
				text.append("       <uses-permission android:name=\"android.permission.ACCESS_NETWORK_STATE\" />\n");
				isOk = false;
			}
		}

		{
			final boolean isPermission = Utils.checkPermission(context, "android.permission.INTERNET");
			if(isPermission == false){
				text.append("       <uses-permission android:name=\"android.permission.INTERNET\" />\n");
				isOk = false;
			}
		}

		{
			final boolean isPermission = Utils.checkPermission(context, "android.permission.VIBRATE");
			if(isPermission == false){
				text.append("       <uses-permission android:name=\"android.permission.VIBRATE\" />\n");
				isOk = false;
			}
		}

		{
			final boolean isPermission = Utils.checkPermission(context, "android.permission.WAKE_LOCK");
			if(isPermission == false){
				text.append("       <uses-permission android:name=\"android.permission.WAKE_LOCK\" />\n");
				isOk = false;
			}
		}

		{
			final boolean isPermission = Utils.checkPermission(context, "android.permission.GET_TASKS");
			if(isPermission == false){
				text.append("       <uses-permission android:name=\"android.permission.GET_TASKS\" />\n");
				isOk = false;
			}
		}

		{
			// Channel.QQ 추가 권한 : 추가적으로 필요하다 명시된 권한
			boolean sdkExist = false;
			// These extra permissions are required only when the QQ SDK is detected; otherwise the
			// whole block is skipped.
			sdkExist = Utils.checkSDK(Channel.QQ);
			if (sdkExist) {
				{
					final boolean isPermission = Utils.checkPermission(context, "android.permission.ACCESS_WIFI_STATE");
					if(isPermission == false){
						text.append("       <uses-permission android:name=\"android.permission.ACCESS_WIFI_STATE\" />\n");
						isOk = false;
					}
				}

				{
					final boolean isPermission = Utils.checkPermission(context, "android.permission.ACCESS_FINE_LOCATION");
					if(isPermission == false){
						text.append("       <uses-permission android:name=\"android.permission.ACCESS_FINE_LOCATION\" />\n");
						isOk = false;
					}
				}

				{
					final boolean isPermission = Utils.checkPermission(context, "android.permission.CHANGE_WIFI_STATE");
					if(isPermission == false){
						text.append("       <uses-permission android:name=\"android.permission.CHANGE_WIFI_STATE\" />\n");
						isOk = false;
					}
				}

				{
					final boolean isPermission = Utils.checkPermission(context, "android.permission.READ_PHONE_STATE");
					if(isPermission == false){
						text.append("       <uses-permission android:name=\"android.permission.READ_PHONE_STATE\" />\n");
						isOk = false;
					}
				}

				{
					final boolean isPermission = Utils.checkPermission(context, "android.permission.RESTART_PACKAGES");
					if(isPermission == false){
						text.append("       <uses-permission android:name=\"android.permission.RESTART_PACKAGES\" />\n");
						isOk = false;
					}
				}

				{
					// Not queried again; the earlier SYSTEM_ALERT_WINDOW result is reused, so here
					// a denial makes the check fail instead of only warning.
					if(isAlterDrawerPermission == false){
						text.append("       <uses-permission android:name=\"android.permission.SYSTEM_ALERT_WINDOW\" />\n");
						isOk = false;
					}
				}

				{
					final boolean isPermission = Utils.checkPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE");
					if(isPermission == false){
						text.append("       <uses-permission android:name=\"android.permission.WRITE_EXTERNAL_STORAGE\" />\n");
						isOk = false;
					}
				}

				{
					final boolean isPermission = Utils.checkPermission(context, "android.permission.BLUETOOTH");
					if(isPermission == false){
						text.append("       <uses-permission android:name=\"android.permission.BLUETOOTH\" />\n");
						isOk = false;
					}
				}

				{
					final boolean isPermission = Utils.checkPermission(context, "android.permission.BLUETOOTH_ADMIN");
					if(isPermission == false){
						text.append("       <uses-permission android:name=\"android.permission.BLUETOOTH_ADMIN\" />\n");
						isOk = false;
					}
				}

				{
					final boolean isPermission = Utils.checkPermission(context, "android.permission.RECEIVE_BOOT_COMPLETED");
					if(isPermission == false){
						text.append("       <uses-permission android:name=\"android.permission.RECEIVE_BOOT_COMPLETED\" />\n");
						isOk = false;
					}
				}

				{
					final boolean isPermission = Utils.checkPermission(context, "android.permission.BROADCAST_STICKY");
					if(isPermission == false){
						text.append("       <uses-permission android:name=\"android.permission.BROADCAST_STICKY\" />\n");
						isOk = false;
					}
				}

				{
					final boolean isPermission = Utils.checkPermission(context, "android.permission.WRITE_SETTINGS");
					if(isPermission == false){
						text.append("       <uses-permission android:name=\"android.permission.WRITE_SETTINGS\" />\n");
						isOk = false;
					}
				}

				{
					final boolean isPermission = Utils.checkPermission(context, "android.permission.KILL_BACKGROUND_PROCESSES");
					if(isPermission == false){
						text.append("       <uses-permission android:name=\"android.permission.KILL_BACKGROUND_PROCESSES\" />\n");
						isOk = false;
					}
				}
			}
		}

		{
			// Channel.CO 추가권한 : 추가적으로 필요하다 명시된 권한
			boolean sdkExist = false;
			// When both QQ and CO are included, ACCESS_WIFI_STATE and READ_PHONE_STATE are checked
			// twice and, if missing, appear twice in the snippet.
			sdkExist = Utils.checkSDK(Channel.CO);
			if (sdkExist) {
				{
					final boolean isPermission = Utils.checkPermission(context, "android.permission.ACCESS_WIFI_STATE");
					if(isPermission == false){
						text.append("       <uses-permission android:name=\"android.permission.ACCESS_WIFI_STATE\" />\n");
						isOk = false;
					}
				}

				{
					final boolean isPermission = Utils.checkPermission(context, "android.permission.READ_PHONE_STATE");
					if(isPermission == false){
						text.append("       <uses-permission android:name=\"android.permission.READ_PHONE_STATE\" />\n");
						isOk = false;
					}
				}
			}
		}

		// The closing tags and the log call happen only on failure; when everything is granted,
		// nothing is logged here.
		if(isOk == false){
			text.append("   </application>\n");
			text.append("</manifest>");
			net.zalvovan.Log.e(TAG, text.toString());
		}
		
		return isOk;
	}

	public boolean checkConfiguration(){
		// The checks form one if/else chain, so the first failure ends it. The result is true only
		// if gameCode is non-empty, zone is one of the four names, the CO meta-data is complete
		// and every required permission is granted.
		boolean isOk = false;
		
		// game code
		if(TextUtils.isEmpty(gameCode)){
			StringBuffer text = new StringBuffer();
			text.append("gameCode is not setting.\n");
			text.append("<!-- set your issued gameCode -->\n");
			text.append("<gameCode>banana</gameCode>");
			net.zalvovan.Log.e(TAG, text.toString());
		} else 
		
		// zone
		if(TextUtils.isEmpty(zone)){
			StringBuffer text = new StringBuffer();
			text.append("zone is not setting.\n");
			text.append("<!-- dev, real -->\n");
			text.append("<zone>real</zone>");
			net.zalvovan.Log.e(TAG, text.toString());
		} else {
			net.zalvovan.Log.v(TAG, "check zone");
			// check zone
			if(!(zone.equalsIgnoreCase("dev") || zone.equalsIgnoreCase("beta") || zone.equalsIgnoreCase("alpha") || zone.equalsIgnoreCase("real"))){
				// The comparison ignores case, so "REAL" passes, but the field keeps the text
				// exactly as given.
				net.zalvovan.Log.e(TAG, "zone is wrong : " + zone);
			} else {
				// market
				if(TextUtils.isEmpty(market)){
					StringBuffer text = new StringBuffer();
					text.append("nmconfiguration.xml is wrong.\n");
					text.append("market is not setting.\n");
					text.append("<!-- google, tStore, olleh, nStore, uPlus -->\n");
					text.append("<market>google</market>");
					net.zalvovan.Log.w(TAG, text.toString());
					// An empty market only triggers a warning and is replaced with "google"; it
					// does not fail the check.
					market = "google";
				}
				
				// include에 따라 확인해야 하므로 체크여부를 저장하지 않는다.
				checkIncludeGooglePlayServiceLibrary();
				
				// checkPermission runs only after the CO meta-data passes, so a CO problem hides
				// any permission errors until it is corrected.
				final boolean isOkCOSDKConfig = checkCOSDKConfig(); // 하나라도 통과를 못한다면 false 반환
				if(isOkCOSDKConfig){
					isOk = checkPermission();
				}
			}
		}
		
		return isOk;
	}
	
	/**
	 * 동적으로 로드된 value 를 처리한다.
	 * @param key
	 * @param value
	 */
	private void setDynamicConfiguration(String key, String value){
		// Only zone, useLog and useTraceLog are recognised, with names matched ignoring case. An
		// empty value is rejected, so an entry cannot clear a setting. parseBoolean yields false
		// for anything except "true" in any case, so "yes" turns logging off.
		if(TextUtils.isEmpty(key)){
			Log.w(TAG, "key is null or empty");
		} else if(TextUtils.isEmpty(value)){
			Log.w(TAG, "value is null or empty");
		} else {
			if(key.equalsIgnoreCase("zone")) {
				zone = value;
				Log.d(TAG, "Set custom configuration. " + key + " : " + value);
			} else if(key.equalsIgnoreCase("useLog")){
				useLog = Boolean.parseBoolean(value);
				Log.d(TAG, "Set custom configuration. " + key + " : " + value);
			} else if(key.equalsIgnoreCase("useTraceLog")) {
				boolean isOn = Boolean.parseBoolean(value);
				Log.d(TAG, "set " + key  + " : " + value);
				net.zalvovan.Log.useTraceLog = isOn;
			} else {
				Log.w(TAG, "Wrong key name key : " + key + ", value : " + value);
			}
		}
	}
	
	/**
	 * "key=value&key=value" 형식의 값을 파싱하여 적용한다.
	 * @param dynamicConfigurationValue
	 */
	private void initDynamicConfigurationValue(String dynamicConfigurationValue){
		// A null or empty string changes nothing, and values applied earlier remain in place.
		Log.v(TAG, "initDynamicConfigurationValue : " + dynamicConfigurationValue);
		if(TextUtils.isEmpty(dynamicConfigurationValue)){
			return;
		}
		
		// Given "zone=dev&useLog=true", this splits into two pairs and applies zone "dev" and
		// useLog true. An empty segment, as in "a&&b", yields an empty key, which only logs a
		// warning.
		String[] columns = dynamicConfigurationValue.split("&");
		for(String column : columns){
			String[] keyValue = column.split("=");
			String key = keyValue[0]; // ex) zone=real
			// "zone" with no "=" gives a null value, which is warned and skipped. "a=b=c" keeps
			// only "b", dropping everything after the second "=".
			String value = keyValue.length > 1 ? keyValue[1] : null;
			setDynamicConfiguration(key, value);
		}
	}
	
	/**
	 * 동적으로 설정한 Custom Configuration 를 새로고침 한다.
	 */
	public void checkDynamicConfiguration(){
		// Needs the context captured at construction; if it was null, the stored custom
		// configuration can never be applied.
		if(context == null){
			net.zalvovan.Log.w(TAG, "context is null");
			return;
		}
		
		// Each call reapplies the stored string over the current values, so it overrides the XML
		// and any earlier setter calls for the keys it names.
		String customConfiguration = SessionDataManager.getCustomConfiguration(context);
		initDynamicConfigurationValue(customConfiguration);
	}
	
	private void initWithXml(){
		// The session activity is taken first; a non-null Configuration context then replaces it,
		// so the SDK context wins when both exist.
		Activity activity = SessionImpl.getInstance().getActivity();
		if(activity != null){
			// SessionImpl 에서 사용하는 activity 를 사용하자
			context = activity;
		}
		
		Context sdkContext = Configuration.getContext();
		if(sdkContext != null){
			context = sdkContext;
		}
		
		if(context == null){
			Log.e(TAG, "context is null");
		} else {
			// The resource is looked up by name in the app package; an id of 0 means the file does
			// not exist, and the defaults remain.
			int resID = context.getResources().getIdentifier("nmconfiguration", "xml", context.getPackageName());
			if(resID == 0){
				net.zalvovan.Log.e(TAG, "res/xml/nmconfiguration.xml file is not found.");
			} else {
				XmlResourceParser parser = context.getResources().getXml(resID);
				loadXml(parser);
			}
		}
	}
	
	/**
	 * tag remembers the most recent start tag, and each TEXT event is routed by that name. Any
	 * exception, including a TEXT event before the first start tag, ends parsing but keeps the
	 * fields already read.
	 */
	private void loadXml(XmlPullParser xpp) {
        try {
        	String tag = null;
            while(true) {
            	int eventType = xpp.getEventType();
            	if(eventType == XmlPullParser.START_TAG){
            		tag = xpp.getName();
        		} else if(eventType == XmlPullParser.TEXT){
        			if (tag.equalsIgnoreCase("gameCode")) {
        				this.gameCode = xpp.getText();
        			} else if (tag.equalsIgnoreCase("zone")) {
        				this.zone = xpp.getText();
        			}  else if (tag.equalsIgnoreCase("market")) {
        				this.market = xpp.getText();
        			} else if (tag.equalsIgnoreCase("useLog")) {
        				this.useLog = Boolean.parseBoolean(xpp.getText());
        			} else if (tag.equalsIgnoreCase("httpTimeOutSec")) {
        				String value = xpp.getText();
        				// isDigitsOnly rejects "-5" and "1.5", while "0" passes it but fails the
        				// positive check. A digit string too large for int makes parseInt throw,
        				// which stops the entire parse through the outer catch.
        				if(!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)){
        					int sec = Integer.parseInt(value);
        					if(sec > 0){
        						this.httpTimeOutSec = sec;
        					} else {
        						net.zalvovan.Log.e(TAG, "httpTimeOutSec <= 0");
        					}
        				} else {
        					net.zalvovan.Log.e(TAG, "httpTimeOutSec is null or empty or not digits");
        				}
        			} else if (tag.equalsIgnoreCase("usePush")) {
        				this.usePush = Boolean.parseBoolean(xpp.getText());
        			} else if (tag.equalsIgnoreCase("useFixedPlayerID")) {
        				this.useFixedPlayerID = Boolean.parseBoolean(xpp.getText());
        			} else if (tag.equalsIgnoreCase("gmc2Url")) {
        				this.gmc2Url = xpp.getText();
        			}
        		} else if(eventType == XmlPullParser.END_DOCUMENT){
        			break;
        		}
            	// Advancing at the end of every iteration means getEventType at the loop top sees
            	// each event once; END_DOCUMENT breaks before next is called again.
            	xpp.next();
            }
        } catch (Exception e) {
        	net.zalvovan.Log.w(TAG, "nmconfiguration.xml file parsing fail.");
            e.printStackTrace();
        }
    }
	
	/**
	 * initialization-on-demand holder idiom 패턴(지연 초기화) 사용
	 */
	private static class ConfiguraionImplHolder{
		final static ConfigurationImpl instance = new ConfigurationImpl();
	}
	
	public static ConfigurationImpl getInstance(){
		return ConfiguraionImplHolder.instance;
	}

	public String getGameCode() {
		return gameCode;
	}
	
	public void setGameCode(String gameCode) {
		this.gameCode = gameCode;
	}

	public String getZone() {
		return zone;
	}
	
	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getMarket() {
		return market;
	}
	
	public void setMarket(String market) {
		// Recognised names are stored in a canonical case; for example, "TSTORE" becomes "tStore".
		// Empty input falls back to "google", and an unknown name is stored as given after a
		// warning.
		if(TextUtils.isEmpty(market)){
			this.market = "google";
		} else if(market.equalsIgnoreCase("nStore")){
			this.market = "nStore";
		} else if(market.equalsIgnoreCase("olleh")){
			this.market = "olleh";
		} else if(market.equalsIgnoreCase("tStore")){
			this.market = "tStore";
		} else if(market.equalsIgnoreCase("google")){
			this.market = "google";
		} else {
			net.zalvovan.Log.w(TAG, "Undefined value. " + market);
			this.market = market;
		}
	}
	
	public void setUsePush(boolean usePush){
		this.usePush = usePush;
	}

	public boolean getUsePush(){
		return usePush;
	}

	public boolean getUseLog() {
		return useLog;
	}

	public void setUseLog(boolean useLog) {
		this.useLog = useLog;
	}
	
	public int getHttpTimeOutSec() {
		return httpTimeOutSec;
	}

	public void setHttpTimeOutSec(int httpTimeOutSec) {
		// Zero or negative values are logged and ignored, so the previous timeout stays in force.
		if(httpTimeOutSec <= 0){
			net.zalvovan.Log.e(TAG, "httpTimeOutSec >= 0");
		} else {
			this.httpTimeOutSec = httpTimeOutSec;
		}
	}
	
	public boolean getUseFixedPlayerID() {
		return useFixedPlayerID;
	}
	
	public void setUseFixedPlayerID(boolean useFixedPlayerID) {
		this.useFixedPlayerID = useFixedPlayerID;
	}
	
	public String getGMC2Url() {
		return gmc2Url;
	}
	
	public void setGMC2Url(String gmc2Url) {
		this.gmc2Url = gmc2Url;
	}
	
	/**
	 * 사용하지 않습니다.
	 * @return 0
	 */
	public int getUpdateGMC2DataIntervalHour() {
		return 0;
	}
	
	/**
	 * The argument is discarded; no field stores it.
	 */
	public void setUpdateGMC2DataIntervalHour(int updateGMC2DataIntervalHour) {
	}
	
	public String getLanguage(){
		// Reads the language from SessionDataManager using the context captured at construction.
		return SessionDataManager.getLanguage(context);
	}
	
	public void setLanguage(String language){
		// The language is stored first, and SessionImpl.setLanguage then takes no argument, so the
		// new value reaches it only through the stored data.
		SessionDataManager.setLanguage(context, language);
		net.zalvovan.Log.d(TAG, "Save language : " + language);
		SessionImpl sessionImpl = SessionImpl.getInstance();
		sessionImpl.setLanguage();
	}
	
	public void setLocalizedLevel(String level) {
		// Stored without validation; getLocalizedLevel returns "1" until this is called.
		localizedLevel = level;
	}
	
	public String getLocalizedLevel() {
		return localizedLevel;
	}
}
