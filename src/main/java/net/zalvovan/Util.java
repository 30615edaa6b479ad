package net.zalvovan;

import android.content.Context;

import net.zalvovan.impl.SessionImpl;
import net.zalvovan.util.Utils;

public class Util {

    /**
     * The full class name is used here, unlike the simple names in QQ and WeChat.
     */
    private static final String TAG = Util.class.getName();

    /***
     * This method is used for get timeZone.
     * @return Returns the time zone.
     */
    public static String getTimeZone() {
        String api_name = "String Util.getTimeZone()";
        Log.APICalled(api_name, null);

        // Returned unchanged; only the log line gets the "timeZone : " prefix.
        String timeZone = Utils.getTimeZoneOnLog();

        String ret = "timeZone : " + timeZone;
        Log.d(TAG, ret);
        Log.APIReturn(api_name, ret);
        return timeZone;
    }

    /**
     * This method is used for get Device Key.
     * @return Returns device key. If you call this method before Zalvovan SDK initialization, it returns null.
     */
    public static String getNMDeviceKey() {
        String api_name = "String Util.getNMDeviceKey()";
        Log.APICalled(api_name, null);

        SessionImpl session = SessionImpl.getInstance();
        Context context = session.getApplicationContext();
        String NMDeviceKey = null;

        // The application context only exists after session creation. Before that, this returns
        // null and logs the null return.
        if(context == null) {
            Log.e(TAG, "context is null");
            Log.w(TAG, "Maybe Session.createSession(Activity activity) not called");
            Log.APIReturn(api_name, null);
        } else {
            NMDeviceKey = Utils.getAndroidID(context);
            String ret = "NMDeviceKey : " + NMDeviceKey;
            Log.d(TAG, ret);
            Log.APIReturn(api_name, ret);
        }

        return NMDeviceKey;
    }
}
