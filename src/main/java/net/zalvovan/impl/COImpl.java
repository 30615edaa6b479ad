package net.zalvovan.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cosdk.global.COSDK;

import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.util.Utils;

public class COImpl {
    private static final String TAG = COImpl.class.getName();

    private static final String META_DATA_GLOBAL_APP_ID = "cosdk.global.app.id";
    private static final String META_DATA_GLOBAL_APP_KEY = "cosdk.global.app.key";
    private static final String META_DATA_GLOBAL_APP_SECRET = "cosdk.global.app.secret";

    public interface SignInCallback {
        void onSignIn(Result result, String userKey, String accessToken);
    }

    public interface SignOutCallback {
        void onSignOut(Result result);
    }

    private COImpl() {
    }

    private static class COImplHolder {
        static final COImpl instance = new COImpl();
    }

    public static COImpl getInstance() {
        return COImplHolder.instance;
    }

    public String getGlobalAppID(Context context) {
        return Utils.getMetaDataString(context, META_DATA_GLOBAL_APP_ID);
    }

    public String getAppSecret(Context context) {
        return Utils.getMetaDataString(context, META_DATA_GLOBAL_APP_SECRET);
    }

    public void initialize(Activity activity) {
        String appID = getGlobalAppID(activity);
        String appKey = Utils.getMetaDataString(activity, META_DATA_GLOBAL_APP_KEY);
        Log.v(TAG, "initialize. cosdk.global.app.id : " + appID);

        COSDK.getInstance().init(activity, appID, appKey);
    }

    private COSDK.LoginListener getLoginListener(final SignInCallback callback, final int failCode) {
        return new COSDK.LoginListener() {
            @Override
            public void onLoginSuccess(String openId, String accessToken) {
                Log.d(TAG, "CO login success. openId : " + openId);
                callback.onSignIn(new Result(0, "Success"), openId, accessToken);
            }

            @Override
            public void onLoginFail(int errorCode, String errorMessage) {
                Log.d(TAG, "CO login fail. errorCode : " + errorCode + ", errorMessage : " + errorMessage);
                callback.onSignIn(new Result(failCode, "COSDK errorCode : " + errorCode + ", errorMessage : " + errorMessage), null, null);
            }
        };
    }

    public void signIn(SignInCallback callback) {
        COSDK.getInstance().login(getLoginListener(callback, 65538));
    }

    public void autoSignIn(SignInCallback callback) {
        COSDK.getInstance().autoLogin(getLoginListener(callback, 131074));
    }

    public void signOut(SignOutCallback callback) {
        COSDK.getInstance().logout();
        Log.d(TAG, "CO logout success");

        if (callback != null) {
            callback.onSignOut(new Result(0, "Success"));
        }
    }

    /*
     * The CO SDK signs in without screens of its own: the lifecycle and activity results are only logged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult requestCode : " + requestCode + ", resultCode : " + resultCode);
    }

    public void onResume() {
        Log.v(TAG, "onResume");
    }

    public void onPause() {
        Log.v(TAG, "onPause");
    }

    public void onStop() {
        Log.v(TAG, "onStop");
    }

    public void onDestroy() {
        Log.v(TAG, "onDestroy");
    }
}
