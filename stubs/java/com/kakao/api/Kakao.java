// Stand-in for the Kakao SDK's com.kakao.api.Kakao (the real SDK is not available here).
// Logs in at once, without UI, as the local account of local.LocalAccount (with system property
// "signin.cancel" set the log in fails instead); its API calls answer from that account: localUser,
// friends (all of the account's friends as app friends), sendLinkMessage (to a friend), unregister.
// Tokens go to the token listener, which keeps them (the app stores them and hands them back with
// setTokens), so hasTokens works across a restart. startPostStoryActivity starts the given activity
// for result. startPaymentActivity starts the stand-in payment screen KakaoPaymentActivity.
// Answers reach the handlers on the main looper.
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.UUID;

import local.LocalAccount;

public class Kakao {
    private static final String TAG = "Kakao";
    private static final int ACTIVITY_REQUEST_CODE = 17797;
    static final int PAYMENT_REQUEST_CODE = 2001;

    public interface KakaoTokenListener {
        void onSetTokens(String accessToken, String refreshToken);
    }

    private final String clientId;
    private String redirectUri;
    private KakaoTokenListener tokenListener;
    private String accessToken;
    private String refreshToken;

    public Kakao(Activity activity, String clientId, String clientSecret, String redirectUri) {
        this(activity, clientId, clientSecret);
        this.redirectUri = redirectUri;
    }

    public Kakao(Context context, String clientId, String clientSecret) {
        if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)) {
            throw new IllegalArgumentException("clientId and clientSecret are required");
        }
        this.clientId = clientId;
    }

    public void setTokenListener(KakaoTokenListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    public void setTokens(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public boolean hasTokens() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken);
    }

    private void changeTokens(String newAccessToken, String newRefreshToken) {
        setTokens(newAccessToken, newRefreshToken);
        if (tokenListener != null) {
            tokenListener.onSetTokens(newAccessToken, newRefreshToken);
        }
    }

    private static JSONObject status(int status, String message) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", status);
            result.put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private boolean checkTokens(KakaoResponseHandler handler) {
        if (!hasTokens()) {
            handler.deliverError(401, -401, status(-401, "not logged in"));
            return false;
        }
        return true;
    }

    public void login(Activity activity, KakaoResponseHandler handler) {
        if (LocalAccount.cancelled()) {
            Log.d(TAG, "login canceled by the user");
            handler.deliverError(401, -400, status(-400, "user canceled the login"));
            return;
        }
        changeTokens("local-kakao-" + UUID.randomUUID().toString(), "local-kakao-refresh-" + UUID.randomUUID().toString());
        Log.d(TAG, "logged in as " + LocalAccount.get().optString("id") + " (client " + clientId + ", redirect " + redirectUri + ")");
        handler.deliverComplete(tokens());
    }

    private JSONObject tokens() {
        JSONObject result = new JSONObject();
        try {
            result.put("access_token", accessToken);
            result.put("refresh_token", refreshToken);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    public void authorize(KakaoResponseHandler handler) {
        if (checkTokens(handler)) {
            handler.deliverComplete(tokens());
        }
    }

    public void logout(KakaoResponseHandler handler) {
        changeTokens(null, null);
        Log.d(TAG, "logged out");
        handler.deliverComplete(status(0, "success"));
    }

    public void unregister(KakaoResponseHandler handler) {
        if (checkTokens(handler)) {
            changeTokens(null, null);
            Log.d(TAG, "unregistered " + LocalAccount.get().optString("id") + " from client " + clientId);
            handler.deliverComplete(status(0, "success"));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, KakaoResponseHandler handler) {
        // The log in completes at once without an activity, so no log in result is awaited here.
        Log.v(TAG, "onActivityResult " + requestCode + ", " + resultCode);
    }

    private static String hash(String id) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = digest.digest(id.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject user(JSONObject person) throws JSONException {
        String id = person.optString("id");
        JSONObject user = new JSONObject();
        try {
            user.put("user_id", Long.parseLong(id));
        } catch (NumberFormatException e) {
            user.put("user_id", id);
        }
        user.put("nickname", person.optString("name"));
        user.put("profile_image_url", person.optString("profileImage"));
        user.put("hashed_talk_user_id", hash(id));
        user.put("message_blocked", false);
        user.put("supported_device", true);
        return user;
    }

    public void localUser(KakaoResponseHandler handler) {
        if (checkTokens(handler)) {
            try {
                handler.deliverComplete(user(LocalAccount.get()));
            } catch (JSONException e) {
                handler.deliverError(500, -500, status(-500, e.getMessage()));
            }
        }
    }

    public void friends(KakaoResponseHandler handler) {
        if (checkTokens(handler)) {
            try {
                JSONArray appFriends = new JSONArray();
                JSONArray friends = LocalAccount.get().optJSONArray("friends");
                if (friends != null) {
                    for (int i = 0; i < friends.length(); i++) {
                        appFriends.put(user(friends.getJSONObject(i)));
                    }
                }
                JSONObject result = new JSONObject();
                result.put("app_friends_info", appFriends);
                result.put("friends_info", new JSONArray());
                handler.deliverComplete(result);
            } catch (JSONException e) {
                handler.deliverError(500, -500, status(-500, e.getMessage()));
            }
        }
    }

    public void sendLinkMessage(Context context, KakaoResponseHandler handler, String receiverId, String templateId, Map<String, Object> metaInfo) {
        if (!checkTokens(handler)) {
            return;
        }
        if (TextUtils.isEmpty(templateId)) {
            handler.deliverError(400, -2, status(-2, "templateId is required"));
            return;
        }
        JSONArray friends = LocalAccount.get().optJSONArray("friends");
        boolean isFriend = false;
        if (friends != null) {
            for (int i = 0; i < friends.length(); i++) {
                JSONObject friend = friends.optJSONObject(i);
                if (friend != null && friend.optString("id").equals(receiverId)) {
                    isFriend = true;
                }
            }
        }
        if (!isFriend) {
            handler.deliverError(400, -2, status(-2, "receiver " + receiverId + " is not a friend"));
            return;
        }
        Log.d(TAG, "link message sent to " + receiverId + ", template " + templateId + ", meta " + metaInfo);
        handler.deliverComplete(status(0, "success"));
    }

    public void startPostStoryActivity(KakaoResponseHandler handler, Activity activity, Class<?> postStoryActivity, Bitmap image, String message) {
        if (!checkTokens(handler)) {
            return;
        }
        Intent intent = new Intent(activity, postStoryActivity);
        intent.putExtra("image", image);
        intent.putExtra("message", message);
        activity.startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
    }

    public void startPaymentActivity(Activity activity, String applicationId, String applicationKey, String accessToken,
            String productId, String transactionId, String userNo, String itemKind) {
        Intent intent = new Intent(activity, KakaoPaymentActivity.class);
        intent.putExtra("applicationId", applicationId);
        intent.putExtra("applicationKey", applicationKey);
        intent.putExtra("accessToken", accessToken);
        intent.putExtra("productId", productId);
        intent.putExtra("transactionId", transactionId);
        intent.putExtra("userNo", userNo);
        intent.putExtra("itemKind", itemKind);
        activity.startActivityForResult(intent, PAYMENT_REQUEST_CODE);
    }
}
