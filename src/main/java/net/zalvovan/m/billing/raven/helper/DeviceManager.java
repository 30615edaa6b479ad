/*
 * Gathers device facts from Android system services, the build and the locale configuration, and
 * derives a hashed device key from a MAC address string. getDeviceInfo is the main path: it reads
 * telephony values only when the OS predates runtime permissions or READ_PHONE_STATE is granted,
 * and otherwise leaves them as empty strings. It then fills a DeviceInfo through its protected
 * setters, together with locale, tablet and Wi-Fi state. All methods are static and keep no state
 * between calls, though getMacAddress may briefly switch Wi-Fi on and back off while it polls.
 */
package net.zalvovan.m.billing.raven.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Locale;

/**
 * 
 * 디바이스 관련 정보 조회용 클래스
 * 
 *
 */
public class DeviceManager {

	
	/**
	 * 
	 * DeviceKey 생성
	 * 
	 * @param context
	 * @param macKey
	 * @return
	 * @throws InvalidParameterException
	 * @throws NullPointerException
	 */
	public static String generateDeviceKey( Context context, String macKey ) throws InvalidParameterException, NullPointerException {
		
		// ret stays null if SHA-256 or UTF-8 is unavailable, because both exceptions are only
		// printed, so callers get null in that case.
		String ret = null;
		
		if ( null == macKey ) {
			throw new NullPointerException("'macAddress' is null. checking your parameter.");
		}
		
		if ( true == macKey.equals("") ) {
			throw new InvalidParameterException("'macAddress' is invalid. checking your parameter.");
		}
		
		// The fixed suffix is part of the hashed input, so the same MAC string always yields the
		// same key, and that key differs from a hash of the MAC alone.
		macKey += "ZalvovanMobileHashKeyGenerate";
		
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(macKey.getBytes("UTF-8"));
			
			byte byteData[] = md.digest();
			StringBuffer sb = new StringBuffer();
			
			for (int i = 0; i < byteData.length; i++) {
				// Adding 0x100 forces a three-digit hex string and substring(1) drops the leading
				// 1, leaving two lowercase digits per byte: 0x0A becomes 266, then "10a", then
				// "0a". The 32 digest bytes give 64 characters.
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
			}
			ret = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return ret;
	}
	
	/**
	 * 
	 * 안드로이드의 디바이스 정보 획득
	 * 
	 * 
	 * @param context
	 * @return
	 */
	public static DeviceInfo getDeviceInfo(Context context) {

		String mDeviceUDID			= "";
		String mFirmwareVersion		= "";
		String _mSimOperatorName	= "";
		String mNetworkOperatorName	= "";
		String _mSimContryIso		= "";
		String mNetworkCountryIso	= "";
		
		// On Android 6.0 (M) and later without READ_PHONE_STATE granted, the telephony calls are
		// skipped and every telephony field stays an empty string.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
		
			mDeviceUDID			= "";
			mFirmwareVersion	= "";
			_mSimOperatorName	= "";
			mNetworkOperatorName= "";
			_mSimContryIso		= "";
			mNetworkCountryIso	= "";
			
		} else {
			
			// Any exception here, such as a SecurityException, is printed; values read before it
			// are kept and the rest stay "". Telephony getters can also return null, which is
			// stored unchanged.
			try {
	
				TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				mDeviceUDID = mTelephonyMgr.getDeviceId();
	
				mFirmwareVersion = mTelephonyMgr.getDeviceSoftwareVersion();
	
				// getSimOperator yields the operator's numeric MCC+MNC code, and that code is what
				// setSimOperatorName receives.
				_mSimOperatorName = mTelephonyMgr.getSimOperator();
				mNetworkOperatorName = mTelephonyMgr.getNetworkOperatorName();
	
				_mSimContryIso = mTelephonyMgr.getSimCountryIso();
				mNetworkCountryIso = mTelephonyMgr.getNetworkCountryIso();
	
			} catch (Exception e) {
				
				e.printStackTrace();
				
			}
		
		}
		
		

		DeviceInfo info = new DeviceInfo();

		info.setDeviceUDID(mDeviceUDID);
		info.setFirmwareVersion(mFirmwareVersion);
		info.setModelName(Build.MODEL);
		info.setOsVersion(Build.VERSION.RELEASE);

		info.setSimOperatorName(_mSimOperatorName);
		info.setNetworkOperatorName(mNetworkOperatorName);

		info.setSimContryIso(_mSimContryIso);
		info.setNetworkContryIso(mNetworkCountryIso);

		// Locale.getDefault() feeds both deviceLocale and cultureCode, while country and language
		// come from the resources configuration locale, which can differ from the default locale.
		info.setDeviceLocale(Locale.getDefault().toString());
		info.setDeviceContry(context.getResources().getConfiguration().locale.getCountry());
		info.setDeviceLanguage(context.getResources().getConfiguration().locale.getLanguage());

		info.setCultureCode(Locale.getDefault().toString());

		info.setTablet(isTablet(context));
		info.setWifi(isWifiEnabled(context));
		
		return info;
	}	
	
	
	/**
	 * 
	 * 디바이스 로케일 정보만 파싱
	 * 
	 * @param context
	 * @return
	 */
	public static DeviceInfo getDeviceLocaleInfo(Context context) {
		
		// Only the four locale fields are set; every other DeviceInfo field stays null and both
		// booleans stay false.
		DeviceInfo info = new DeviceInfo();
		info.setDeviceLocale(Locale.getDefault().toString());
		info.setDeviceContry(context.getResources().getConfiguration().locale.getCountry());
		info.setDeviceLanguage(context.getResources().getConfiguration().locale.getLanguage());
		info.setCultureCode(Locale.getDefault().toString());
		
		return info;
	}
	

	/**
	 * 
	 * 로컬 디바이스 IP 주소 획득 
	 * 
	 * @return
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress instanceof Inet4Address) {
							return inetAddress.getHostAddress();
						}
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return "0.0.0.0";
	}

	
	/**
	 * 
	 * Get Mac Address
	 * 
	 * @param context
	 * @return
	 */
	public static String getMacAddress(Context context) {
		
		// The first read happens once; only a null or empty result leads into the polling path
		// below.
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiMgr = wifiMan.getConnectionInfo();
		String ret = wifiMgr.getMacAddress();
		long startTime = System.currentTimeMillis();
		
		// 가끔 제대로 가져오지 못함.
		if (null == ret || true == ret.equals("")) {
			
			// Records whether this call switched Wi-Fi on, so that only a radio this method
			// enabled is switched back off afterwards.
			boolean temporaryTurnOnWifi = false;
			if (false == wifiMan.isWifiEnabled()) {
				wifiMan.setWifiEnabled(true);
				temporaryTurnOnWifi = true;
			}
			
			// Polls every 100 ms, checking the elapsed time after each read, so the loop gives up
			// after about 10 seconds (roughly 100 attempts). The calling thread is blocked the
			// whole time.
			while (ret == null || true == ret.equals("")) {
				wifiMgr = wifiMan.getConnectionInfo();
				ret = wifiMgr.getMacAddress();
				
				if (System.currentTimeMillis() - startTime > 10 * 1000) {
					break;
				}
				SystemClock.sleep(100);
			}
			
			if (true == temporaryTurnOnWifi) {
				wifiMan.setWifiEnabled(false);
			}
		}

		// Normalizes the result so callers see either a non-empty address or null, never "".
		if ( null == ret ) {
			ret = null;
		}
		else if ( true == ret.equals("") ) {
			ret = null;
		}
		
		return ret;
	}

	
	/**
	 * 
	 * 태블릿 여부 조회
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isTablet(Context context) {

		boolean isTablet = false;
		
		// Without READ_PHONE_STATE on M and later, the device is reported as a tablet without
		// querying telephony.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
			return true;
		} 
		
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A device with no phone radio (PHONE_TYPE_NONE) counts as a tablet, and any other phone
		// type counts as a phone.
		int type = manager.getPhoneType();
		if (type == TelephonyManager.PHONE_TYPE_NONE) {
			isTablet = true;
		} else {
			isTablet = false;
		}

		return isTablet;
	}

	
	/**
	 * 
	 * 태블릿 여부 조회
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isTabletDevice(Context context) {

		// Unlike isTablet, this goes by screen size: only the XLARGE size bucket passes, and then
		// the density must be one of the listed values.
		boolean isTablet = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;

		if (isTablet) {

			// The context must be an Activity here, or the cast throws ClassCastException; this
			// matters only when the screen is XLARGE.
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

			int nDensity = dm.densityDpi;
			if (nDensity == DisplayMetrics.DENSITY_MEDIUM || nDensity == DisplayMetrics.DENSITY_HIGH
					|| nDensity == DisplayMetrics.DENSITY_MEDIUM || nDensity == DisplayMetrics.DENSITY_XHIGH) {
				return true;
			}
		}

		return false;
	}

	
	/**
	 * 
	 * 와이파이 활성화 상태 확인
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isWifiEnabled(Context context) {
		
		// Returns false if the Wi-Fi service lookup or the query throws.
		boolean isWifi = false;
		
		try {
			
			WifiManager mWifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			isWifi = mWifiMgr.isWifiEnabled();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return isWifi;
	}
	
}
