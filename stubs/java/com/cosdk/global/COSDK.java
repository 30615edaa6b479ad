// Stand-in for the CO SDK's com.cosdk.global.COSDK (the class Utils.checkSDK probes for CO):
// a login signs in at once, without UI, as the local account (local.LocalAccount); the session (open id,
// access token) is kept in SharedPreferences "cosdk.session" so an auto login restores it until logout.
// Listeners are told on the main looper.
package com.cosdk.global;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import local.LocalAccount;

public class COSDK {
    public static final int ERROR_NOT_INITIALIZED = 1;
    public static final int ERROR_NO_SESSION = 2;

    private static final String PREFERENCES = "cosdk.session";
    private static final COSDK instance = new COSDK();

    public interface LoginListener {
        void onLoginSuccess(String openId, String accessToken);

        void onLoginFail(int errorCode, String errorMessage);
    }

    private Context context;
    private String appId;

    public static COSDK getInstance() {
        return instance;
    }

    public void init(Activity activity, String appId, String appKey) {
        this.context = activity.getApplicationContext();
        this.appId = appId;
    }

    public void login(LoginListener listener) {
        if (context == null || appId == null || appId.length() == 0) {
            notifyFail(listener, ERROR_NOT_INITIALIZED, "COSDK is not initialized");
            return;
        }
        String openId = LocalAccount.get().optString("id");
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        preferences().edit().putString("open_id", openId).putString("access_token", accessToken).commit();
        notifySuccess(listener, openId, accessToken);
    }

    public void autoLogin(LoginListener listener) {
        if (context == null) {
            notifyFail(listener, ERROR_NOT_INITIALIZED, "COSDK is not initialized");
            return;
        }
        String openId = preferences().getString("open_id", null);
        String accessToken = preferences().getString("access_token", null);
        if (openId == null || accessToken == null) {
            notifyFail(listener, ERROR_NO_SESSION, "no saved session");
        } else {
            notifySuccess(listener, openId, accessToken);
        }
    }

    public void logout() {
        if (context != null) {
            preferences().edit().clear().commit();
        }
    }

    private void notifySuccess(final LoginListener listener, final String openId, final String accessToken) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLoginSuccess(openId, accessToken);
            }
        });
    }

    private void notifyFail(final LoginListener listener, final int errorCode, final String errorMessage) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLoginFail(errorCode, errorMessage);
            }
        });
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, 0);
    }
}
