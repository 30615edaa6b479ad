package net.zalvovan.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import net.zalvovan.Channel;
import net.zalvovan.impl.SessionImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static final String TAG = "Utils";

    // format of "reservedDate" in a reserved push
    private static final String RESERVED_DATE_FORMAT = "yyyyMMddHHmmss";

    private static final String[] EVERY_ZALVOVAN_COOKIE_DOMAINS = {
            "zalvovan.net", ".zalvovan.net",
            "zalvovan.com", ".zalvovan.com",
            "zalvovan.com.cn", ".zalvovan.com.cn"
    };

    // region resources
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        return getResourceId(context, "id", name);
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, "layout", name);
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceId(context, "drawable", name);
    }

    public static int getStringId(Context context, String name) {
        return getResourceId(context, "string", name);
    }

    public static int getIconResourceID(Context context) {
        return context.getApplicationInfo().icon;
    }

    public static String getApplicationName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getApplicationLabel(context.getApplicationInfo()).toString();
    }
    // endregion resources

    // region SDKs, permissions, manifest
    /**
     * @return true when the channel's SDK class is on the class path
     */
    public static boolean checkSDK(Channel channel) {
        String className = channel.getPackageName();
        if (TextUtils.isEmpty(className)) {
            return false;
        }

        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * @return true when AndroidManifest.xml requests the permission
     */
    public static boolean checkPermission(Context context, String permission) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                for (String requestedPermission : packageInfo.requestedPermissions) {
                    if (requestedPermission.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static Bundle getMetaData(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMetaDataString(Context context, String key) {
        Bundle metaData = getMetaData(context);
        if (metaData == null) {
            return null;
        }

        Object value = metaData.get(key);
        return (value == null) ? null : String.valueOf(value);
    }

    public static int getMetaDataInteger(Context context, String key) {
        Bundle metaData = getMetaData(context);
        if (metaData == null) {
            return 0;
        }
        return metaData.getInt(key, 0);
    }

    public static boolean getMetaDataBoolean(Context context, String key) {
        Bundle metaData = getMetaData(context);
        if (metaData == null) {
            return false;
        }
        return metaData.getBoolean(key, false);
    }

    public static boolean isInstalledPackage(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAvailableIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<?> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities != null && activities.size() > 0;
    }

    private static void printSDK(String tag, Channel channel, String sdkName) {
        if (checkSDK(channel)) {
            Log.i(tag, sdkName + " SDK included");
        } else {
            Log.i(tag, sdkName + " SDK not included");
        }
    }

    public static void printFacebookSDK(String tag) {
        if (checkSDK(Channel.Facebook)) {
            Log.i(tag, "Facebook SDK version " + com.facebook.Settings.getSdkVersion());
        } else {
            Log.i(tag, "Facebook SDK not included");
        }
    }

    public static void printGooglePlaySDK(Context context, String tag) {
        if (checkSDK(Channel.GooglePlus)) {
            int resId = getResourceId(context, "integer", "google_play_services_version");
            if (resId == 0) {
                Log.i(tag, "Google Play services included. google_play_services_version not found");
            } else {
                Log.i(tag, "Google Play services version " + context.getResources().getInteger(resId));
            }
        } else {
            Log.i(tag, "Google Play services not included");
        }
    }

    public static void printKakaoSDK(String tag) {
        printSDK(tag, Channel.Kakao, "Kakao");
    }

    public static void printNaverSDK(String tag) {
        printSDK(tag, Channel.Naver, "Naver");
    }

    public static void printMSDK(String tag) {
        printSDK(tag, Channel.QQ, "MSDK");
    }

    public static void printCOSDK(String tag) {
        printSDK(tag, Channel.CO, "CO");
    }
    // endregion SDKs, permissions, manifest

    // region device
    public static String getAndroidID(Context context) {
        String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return (androidID == null) ? "" : androidID;
    }

    /**
     * Reads the advertising ID through Google Play services (when present). Do not call on the main thread.
     * @return advertising ID, or "" when it can't be read
     */
    public static String getAdvertisingId(Context context) {
        try {
            Class<?> clientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getInfo = clientClass.getMethod("getAdvertisingIdInfo", Context.class);
            Object info = getInfo.invoke(null, context);
            Object id = info.getClass().getMethod("getId").invoke(info);
            return (id == null) ? "" : id.toString();
        } catch (Exception e) {
            Log.w(TAG, "advertising ID not available : " + e);
        }
        return "";
    }

    /**
     * @return a player ID derived from this device (same format as a generated one)
     */
    public static String getFixedPlayerID(Context context) {
        return makeFixedKey(context, "playerID");
    }

    /**
     * @return a device key derived from this device (same format as a generated one)
     */
    public static String getFixedDeviceKey(Context context) {
        return makeFixedKey(context, "deviceKey");
    }

    private static String makeFixedKey(Context context, String kind) {
        String seed = context.getPackageName() + ":" + kind + ":" + getAndroidID(context);
        UUID uuid = UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8")));
        return uuid.toString().replace("-", "").toUpperCase(Locale.ENGLISH);
    }

    public static String getDeviceModelName() {
        return Build.MODEL;
    }

    public static String getScreenSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
    }

    /**
     * @return type of the active network ("WIFI", "MOBILE", ...) or "NONE"
     */
    public static String getNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = (connectivityManager == null) ? null : connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            return "NONE";
        }
        return networkInfo.getTypeName().toUpperCase(Locale.ENGLISH);
    }

    public static String getNetworkOperater(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        return telephonyManager.getNetworkOperatorName();
    }

    public static String getMobileNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getLine1Number();
    }

    /**
     * @return the app's versionName, or "" when it has none
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo.versionName != null) {
                return packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getClipData(Activity activity) {
        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null || !clipboardManager.hasPrimaryClip()) {
            return "";
        }

        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData == null || clipData.getItemCount() == 0) {
            return "";
        }

        CharSequence text = clipData.getItemAt(0).coerceToText(activity);
        return (text == null) ? "" : text.toString();
    }

    public static boolean isExistFile(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName).exists();
    }

    /**
     * Removes the EveryZalvovan sign-in cookies (the platform's domains and the login page's).
     */
    public static void clearEveryZalvovanCookies(Activity activity) {
        for (String domain : EVERY_ZALVOVAN_COOKIE_DOMAINS) {
            CookieHelper.clearCookiesForDomain(activity, domain);
        }

        String loginUrl = SessionImpl.getInstance().getUrl("loginUrl");
        if (!TextUtils.isEmpty(loginUrl)) {
            CookieHelper.clearCookiesForDomain(activity, loginUrl);
        }
    }
    // endregion device

    // region time
    /**
     * @return ID of the default time zone ("Asia/Seoul")
     */
    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * @return current offset of the default time zone from UTC ("+09:00")
     */
    public static String getTimeZoneOnLog() {
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 1000);
        String sign = (offsetMinutes < 0) ? "-" : "+";
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "%s%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    /**
     * @param date local time as "yyyyMMddHHmmss"
     * @return milliseconds since the epoch, or 0 when the date can't be read
     */
    public static long getTime(String date) {
        SimpleDateFormat format = new SimpleDateFormat(RESERVED_DATE_FORMAT, Locale.US);
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            Log.e(TAG, "wrong date : " + date);
        }
        return 0;
    }
    // endregion time

    // region JSON
    public static Map<String, Object> toMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJSON(jsonObject.get(key)));
        }
        return map;
    }

    public static List<Object> toList(JSONArray jsonArray) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(fromJSON(jsonArray.get(i)));
        }
        return list;
    }

    private static Object fromJSON(Object value) throws JSONException {
        if (value == JSONObject.NULL) {
            return null;
        } else if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return value;
    }

    /**
     * @return JSONObject for a Map, JSONArray for a Collection or an array, JSONObject.NULL for null, else the value
     */
    public static Object toJSON(Object object) {
        if (object == null) {
            return JSONObject.NULL;
        } else if (object instanceof Map) {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
                try {
                    jsonObject.put(String.valueOf(entry.getKey()), toJSON(entry.getValue()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return jsonObject;
        } else if (object instanceof Collection) {
            JSONArray jsonArray = new JSONArray();
            for (Object item : (Collection<?>) object) {
                jsonArray.put(toJSON(item));
            }
            return jsonArray;
        } else if (object.getClass().isArray()) {
            JSONArray jsonArray = new JSONArray();
            int length = java.lang.reflect.Array.getLength(object);
            for (int i = 0; i < length; i++) {
                jsonArray.put(toJSON(java.lang.reflect.Array.get(object, i)));
            }
            return jsonArray;
        }
        return JSONObject.wrap(object);
    }
    // endregion JSON
}
