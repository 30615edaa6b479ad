// Stand-in for the Naver login SDK's com.nhn.android.naverlogin.OAuthLogin (the class Utils.checkSDK probes for Naver):
// a login signs in at once, without UI, as the local account (local.LocalAccount) and keeps its access token
// in SharedPreferences "naver.oauth" until logout. requestApi answers the profile API from the local account,
// as Naver's XML; it blocks like a network call, so callers use it off the main thread.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.UUID;

import local.LocalAccount;

public class OAuthLogin {
    public static final String PROFILE_API_URL = "https://openapi.naver.com/v1/nid/getUserProfile.xml";

    private static final String PREFERENCES = "naver.oauth";
    private static final OAuthLogin instance = new OAuthLogin();

    private String clientId;

    public static OAuthLogin getInstance() {
        return instance;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        this.clientId = clientId;
    }

    public void startOauthLoginActivity(Activity activity, final OAuthLoginHandler handler) {
        final boolean success = clientId != null && clientId.length() > 0;
        if (success) {
            preferences(activity).edit().putString("access_token", UUID.randomUUID().toString().replace("-", "")).commit();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.run(success);
            }
        });
    }

    public String getAccessToken(Context context) {
        return preferences(context).getString("access_token", null);
    }

    public void logout(Context context) {
        preferences(context).edit().remove("access_token").commit();
    }

    public String requestApi(Context context, String accessToken, String url) {
        String savedToken = getAccessToken(context);
        if (savedToken == null || !savedToken.equals(accessToken)) {
            return result("024", "Authentication failed", "");
        }
        if (!PROFILE_API_URL.equals(url)) {
            return result("404", "Not found", "");
        }

        JSONObject account = LocalAccount.get();
        String id = account.optString("id");
        StringBuilder response = new StringBuilder();
        response.append("<response>");
        response.append(element("email", account.optString("email")));
        response.append(element("nickname", account.optString("name")));
        response.append(element("enc_id", Integer.toHexString((clientId + id).hashCode())));
        response.append(element("profile_image", account.optString("profileImage")));
        response.append(element("gender", account.optString("gender")));
        response.append(element("id", id));
        response.append("</response>");
        return result("00", "success", response.toString());
    }

    private static String result(String resultCode, String message, String response) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><data><result>"
                + element("resultcode", resultCode) + element("message", message)
                + "</result>" + response + "</data>";
    }

    private static String element(String name, String value) {
        String escaped = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + escaped + "</" + name + ">";
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, 0);
    }
}
