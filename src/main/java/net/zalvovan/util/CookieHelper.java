/*
 * Writes and clears Android WebView cookies for a domain through CookieManager and flushes each
 * change with CookieSyncManager.sync(). The static isStart flag records whether the sync manager
 * has been created and started. setCookie, setCookies and clearCookiesForDomain call start first
 * when needed, because CookieSyncManager.getInstance() only works after createInstance has run.
 * Every cookie is written URL-encoded with path "/", the given domain and a sessionOnly attribute.
 */
package net.zalvovan.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("deprecation")
public class CookieHelper {
	private static final String TAG = "CookieHelper";
	
	/**
	 * Shared by all methods; start sets it after createInstance, and stop clears it so a later
	 * start creates and starts the sync manager again.
	 */
	private static boolean isStart = false;
	
	public static void start(Context context){
		if(!isStart){
			CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
			syncManager.startSync();
			isStart = true;
		}
	}
	
	public static void stop(){
		if(isStart){
			CookieSyncManager syncManager = CookieSyncManager.getInstance();
			syncManager.stopSync();
			isStart = false;
		}
	}
	
	public static void setCookie(Context context, String domain, String key, String value) {
		if(context==null){
			Log.e(TAG, "context is null");
			return;
		}
		// Needed before the sync() call below, which uses getInstance and relies on createInstance
		// having run.
		if(!isStart){
			start(context);
		}
		
		try {
			CookieManager cookieManager = CookieManager.getInstance();
			// Example: key "sid", value "a b", domain "example.com" gives "sid=a+b; path=/;
			// domain=example.com; sessionOnly=TRUE;", since URLEncoder turns a space into '+'.
			String cookieStr = String.format("%s=%s; path=/; domain=%s; sessionOnly=TRUE;", key, URLEncoder.encode(value, "UTF-8"), domain);
			cookieManager.setCookie(domain, cookieStr);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		
		// Runs even when encoding or setCookie threw, because the exceptions above are only
		// printed.
		CookieSyncManager.getInstance().sync();
	}
	
	public static void setCookies(Context context, String domain, Map<String, String> cookies) {
		if(context==null){
			Log.e(TAG, "context is null");
			return;
		}
		if(!isStart){
			start(context);
		}
		
		// A null map is replaced so the language cookie below is still written. A non-null map is
		// changed in place by the put.
		if ( cookies == null) {
			cookies = new HashMap<String, String>();
		}
		// Adds the default locale's string form, for example "en_US", under NS_Lang and overwrites
		// any caller value for that key.
		cookies.put("NS_Lang", Locale.getDefault().toString());
		
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		
		Set<String> keyset = cookies.keySet();
		for( String key: keyset) {
			String value = cookies.get(key);
			// A null or empty value becomes "", so the cookie is written with an empty value
			// instead of making encode fail on null.
			if ( TextUtils.isEmpty(value)) {
				value = new String();
			}
			try {
				value = URLEncoder.encode(value, "UTF-8");
				String cookieStr = String.format("%s=%s; path=/; domain=%s; sessionOnly=TRUE;", key, value, domain);
				cookieManager.setCookie(domain, cookieStr);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		
		CookieSyncManager.getInstance().sync();
	}
	
	public static void clearCookiesForDomain(Context context, String domain) {
		if(!isStart){
			start(context);
		}
		
		CookieManager cookieManager = CookieManager.getInstance();
		// Returns a header-style string such as "a=1; b=2", or null when the domain has no
		// cookies, in which case nothing is removed or synced.
		String cookies = cookieManager.getCookie(domain);
		
		if (cookies != null) {
			String[] temp = cookies.split(";");
			for (String ar1 : temp ) {
				// Only the part before the first '=' is kept as the cookie name, so values that
				// contain '=' are handled correctly.
				String[] temp1 = ar1.split("=");
				if ( temp1.length > 0 ) {
					String ckeyStr = temp1[0].trim();
					ckeyStr += "=;expires=Sat, 1 Jan 2000 00:00:01 UTC;";
					cookieManager.setCookie(domain, ckeyStr);
					// The name is written twice with a past expiry, once without and once with
					// path and domain, so it matches the cookie whichever way it was first set.
					cookieManager.setCookie(domain, ckeyStr + " path=/; domain=" + domain + ";");
				}
			}
			
			cookieManager.removeExpiredCookie();
			CookieSyncManager.getInstance().sync();
		}
	}


}
