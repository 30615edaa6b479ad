// Stand-in for the GCM client library's com.google.android.gcm.GCMRegistrar (Google Cloud Messaging),
// which cannot be had here. It plays the messaging service too: register makes up a registration id,
// remembers it, and hands it to the app as a REGISTRATION broadcast, as the service would.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

public final class GCMRegistrar {
    private static final String TAG = "GCMRegistrar";

    static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String PROPERTY_SENDER_IDS = "senderIds";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
        }
    }

    public static void checkManifest(Context context) {
        String permissionName = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            context.getPackageManager().getPermissionInfo(permissionName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Application does not define permission " + permissionName);
        }
    }

    public static void register(Context context, String... senderIds) {
        String senders = TextUtils.join(",", senderIds);
        SharedPreferences prefs = getPreferences(context);
        String regId = prefs.getString(PROPERTY_REG_ID, "");
        if (TextUtils.isEmpty(regId) || !senders.equals(prefs.getString(PROPERTY_SENDER_IDS, ""))) {
            regId = senders + ":" + UUID.randomUUID().toString();
            prefs.edit().putString(PROPERTY_REG_ID, regId).putString(PROPERTY_SENDER_IDS, senders).commit();
        }
        Log.v(TAG, "Registering app " + context.getPackageName() + " of senders " + senders + " : " + regId);

        Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        context.sendBroadcast(intent);
    }

    public static boolean isRegistered(Context context) {
        return !TextUtils.isEmpty(getPreferences(context).getString(PROPERTY_REG_ID, ""));
    }

    public static synchronized void onDestroy(Context context) {
        // the stand-in keeps no receiver or other resource between calls: nothing to release
        Log.v(TAG, "onDestroy");
    }

    static void clearRegistrationId(Context context) {
        getPreferences(context).edit().remove(PROPERTY_REG_ID).remove(PROPERTY_SENDER_IDS).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
