// Stand-in for the GCM client library's com.google.android.gcm.GCMBaseIntentService (Google Cloud Messaging):
// an IntentService that turns the intents GCMBroadcastReceiver hands on into onRegistered / onUnregistered /
// onError (REGISTRATION) and onMessage (RECEIVE).
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class GCMBaseIntentService extends IntentService {
    private static final String TAG = "GCMBaseIntentService";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + (senderIds == null ? "" : android.text.TextUtils.join(",", senderIds)));
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
            String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
            String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
            Log.d(TAG, "handleRegistration: registrationId = " + registrationId + ", error = " + error + ", unregistered = " + unregistered);
            if (registrationId != null) {
                onRegistered(context, registrationId);
            } else if (unregistered != null) {
                GCMRegistrar.clearRegistrationId(context);
                onUnregistered(context, unregistered);
            } else {
                onError(context, error);
            }
        } else if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(action)) {
            onMessage(context, intent);
        } else {
            Log.w(TAG, "Unknown action: " + action);
        }
    }
}
