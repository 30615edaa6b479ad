// Stand-in for Google Cloud Messaging's servers (the client library's stand-in, com.google.android.gcm,
// plays the device's side): a message reaches the app on this device (the one device here) as GCM delivers
// it, a RECEIVE broadcast on the main thread whose extras are the message's data as strings.
package platform;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.Iterator;

public final class GcmServer {
    private GcmServer() {
    }

    /** Sends data to a registration id (every id reaches this device); false for none. */
    public static boolean send(String registrationId, JSONObject data) {
        System.out.println("[gcm] to " + registrationId + ": " + data);
        return !TextUtils.isEmpty(registrationId) && deliver(data);
    }

    /** Hands data to the app as GCM would. */
    public static boolean deliver(JSONObject data) {
        final Context context = RuntimeEnvironment.getApplication();
        final Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        for (Iterator<String> keys = data.keys(); keys.hasNext();) {
            String key = keys.next();
            intent.putExtra(key, String.valueOf(data.opt(key)));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
        return true;
    }
}
