// Stand-in for the Facebook Android SDK 3.x Session (the real SDK is not available here).
// Signs in at once, without UI, as the local account of local.LocalAccount; the access token and
// granted permissions are kept in SharedPreferences like the SDK's token cache, so a session opens
// again without UI after a restart. State changes reach the callbacks on the main looper.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import local.LocalAccount;

public class Session {
    private static final String TAG = "FacebookSession";
    private static final String PREFS = "com.facebook.Session.tokenCache";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_USER = "user_id";
    static final String APPLICATION_ID_META_DATA = "com.facebook.sdk.ApplicationId";

    private static Session activeSession;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class NewPermissionsRequest {
        final Activity activity;
        final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }
    }

    private final Context context;
    private final String applicationId;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state;
    private String accessToken;
    private String userId;
    private List<String> permissions = new ArrayList<String>();

    private Session(Context context) {
        this.context = context.getApplicationContext();
        this.applicationId = readApplicationId(this.context);
        this.state = SessionState.CREATED;

        SharedPreferences prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token != null) {
            accessToken = token;
            userId = prefs.getString(KEY_USER, null);
            permissions = readPermissions(prefs.getString(KEY_PERMISSIONS, "[]"));
            state = SessionState.CREATED_TOKEN_LOADED;
        }
    }

    private static String readApplicationId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object value = info.metaData.get(APPLICATION_ID_META_DATA);
                if (value != null) {
                    return value.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "no application info", e);
        }
        return null;
    }

    private static List<String> readPermissions(String json) {
        List<String> list = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            Log.w(TAG, "bad cached permissions " + json);
        }
        return list;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        return openActiveSession(activity, allowLoginUI, new ArrayList<String>(), callback);
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
        Session session = new Session(activity);
        if (SessionState.CREATED_TOKEN_LOADED == session.state || allowLoginUI) {
            activeSession = session;
            if (callback != null) {
                session.addCallback(callback);
            }
            session.open(permissions);
            return session;
        }
        // No cached token and no login allowed: nothing is opened.
        return null;
    }

    private void open(List<String> requestedPermissions) {
        if (SessionState.CREATED_TOKEN_LOADED == state) {
            Log.d(TAG, "open from token cache, user " + userId);
            changeState(SessionState.OPENED, null);
            return;
        }
        if (LocalAccount.cancelled()) {
            Log.d(TAG, "login canceled by the user");
            changeState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("User canceled log in."));
            return;
        }
        // A random token that the Graph API would not accept.
        accessToken = "local-fb-" + UUID.randomUUID().toString();
        userId = LocalAccount.get().optString("id");
        permissions = new ArrayList<String>();
        if (requestedPermissions != null) {
            for (String permission : requestedPermissions) {
                if (!permissions.contains(permission)) {
                    permissions.add(permission);
                }
            }
        }
        if (!permissions.contains("public_profile")) {
            permissions.add("public_profile");
        }
        saveTokenCache();
        Log.d(TAG, "logged in as " + userId + " with " + permissions);
        changeState(SessionState.OPENED, null);
    }

    private void saveTokenCache() {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_TOKEN, accessToken)
                .putString(KEY_USER, userId)
                .putString(KEY_PERMISSIONS, new JSONArray(permissions).toString())
                .commit();
    }

    private void changeState(SessionState newState, Exception exception) {
        state = newState;
        final List<StatusCallback> targets;
        synchronized (callbacks) {
            targets = new ArrayList<StatusCallback>(callbacks);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (StatusCallback callback : targets) {
                    callback.call(Session.this, newState, exception);
                }
            }
        });
    }

    public boolean isOpened() {
        return SessionState.OPENED == state || SessionState.OPENED_TOKEN_UPDATED == state;
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    String getUserId() {
        return userId;
    }

    public void addCallback(StatusCallback callback) {
        synchronized (callbacks) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void removeCallback(StatusCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!isOpened()) {
            throw new UnsupportedOperationException("Session: an attempt was made to request new permissions for a session that is not currently open.");
        }
        if (LocalAccount.cancelled()) {
            Log.d(TAG, "permission request canceled by the user");
            changeState(state, new FacebookOperationCanceledException("User canceled the permission request."));
            return;
        }
        for (String permission : request.permissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        saveTokenCache();
        Log.d(TAG, "permissions granted " + permissions);
        changeState(SessionState.OPENED_TOKEN_UPDATED, null);
    }

    public void closeAndClearTokenInformation() {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        accessToken = null;
        userId = null;
        permissions = new ArrayList<String>();
        changeState(SessionState.CLOSED, null);
    }

    /**
     * Always false, where the SDK returns true for a result of its own login or permission
     * activity.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Log in and permission requests complete at once without an activity, so no result is awaited.
        return false;
    }

    @Override
    public String toString() {
        return "{Session state:" + state + ", token:" + (accessToken == null ? "null" : "ACCESS_TOKEN_REMOVED")
                + ", appId:" + applicationId + ", permissions:" + permissions + "}";
    }
}
