// Stand-in for Google Cloud Messaging's servers (the client library's stand-in, com.google.android.gcm,
// plays the device's side): a message sent to a registration id reaches the app that registered it as GCM
// delivers it, a RECEIVE broadcast on the main thread whose extras are the message's data as strings.
package platform;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.Iterator;

public final class GcmServer {
    private GcmServer() {
    }

    /** Sends data to the registration id; false when no app on this device holds that id. */
    public static boolean send(String registrationId, JSONObject data) {
        final Context context = RuntimeEnvironment.getApplication();
        if (registrationId == null || !registrationId.equals(GCMRegistrar.getRegistrationId(context))) {
            System.out.println("[gcm] " + registrationId + " not registered");
            return false;
        }
        final Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        for (Iterator<String> keys = data.keys(); keys.hasNext();) {
            String key = keys.next();
            intent.putExtra(key, String.valueOf(data.opt(key)));
        }
        System.out.println("[gcm] to " + registrationId + ": " + data);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(intent);
            }
        });
        return true;
    }
}
