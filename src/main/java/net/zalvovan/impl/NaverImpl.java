package net.zalvovan.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;

import net.zalvovan.Channel;
import net.zalvovan.Log;
import net.zalvovan.Naver;
import net.zalvovan.Result;
import net.zalvovan.util.Utils;

public class NaverImpl {
    private static final String TAG = NaverImpl.class.getName();

    private static final String PROFILE_URL = "https://openapi.naver.com/v1/nid/getUserProfile.xml";
    private static final String PROFILE_RESULT_SUCCESS = "00";

    private static final String META_DATA_CLIENT_ID = "naver.client.id";
    private static final String META_DATA_CLIENT_SECRET = "naver.client.secret";
    private static final String META_DATA_CLIENT_NAME = "naver.client.name";

    public interface SignInCallback {
        void onSignIn(Result result, String userKey, String accessToken);
    }

    public interface AutoSignInCallback {
        void onSignIn(Result result);
    }

    private NaverImpl() {
    }

    private static class NaverImplHolder {
        static final NaverImpl instance = new NaverImpl();
    }

    public static NaverImpl getInstance() {
        return NaverImplHolder.instance;
    }

    public void initialize(Activity activity) {
        String clientID = Utils.getMetaDataString(activity, META_DATA_CLIENT_ID);
        String clientSecret = Utils.getMetaDataString(activity, META_DATA_CLIENT_SECRET);
        String clientName = Utils.getMetaDataString(activity, META_DATA_CLIENT_NAME);

        if (TextUtils.isEmpty(clientID) || TextUtils.isEmpty(clientSecret)) {
            Log.e(TAG, "naver.client.id or naver.client.secret is null. Check your application setting.");
        }

        OAuthLogin.getInstance().init(activity, clientID, clientSecret, clientName);
    }

    /**
     * Reads the Naver profile (XML) with the access token on a worker thread.
     */
    private void requestProfile(final Context context, final String accessToken, final Naver.RequestMyProfileListener listener) {
        SessionImpl.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String response = OAuthLogin.getInstance().requestApi(context, accessToken, PROFILE_URL);
                Log.v(TAG, "naver profile response : " + response);

                Naver.NaverProfile profile = new Naver.NaverProfile(response);
                if (PROFILE_RESULT_SUCCESS.equals(profile.getResultCode())) {
                    listener.onReceived(new Result(0, "Success"), profile);
                } else {
                    listener.onReceived(new Result(65538, "Fail to get naver profile: " + response), new Naver.NaverProfile());
                }
            }
        });
    }

    public void signIn(final Activity activity, final SignInCallback callback) {
        if (!Utils.checkSDK(Channel.Naver)) {
            callback.onSignIn(new Result(196611, "Naver SDK is not included."), null, null);
            return;
        }

        final Context context = activity.getApplicationContext();

        OAuthLogin.getInstance().startOauthLoginActivity(activity, new OAuthLoginHandler() {
            @Override
            public void run(boolean success) {
                Log.d(TAG, "naver login : " + success);

                if (success) {
                    final String accessToken = OAuthLogin.getInstance().getAccessToken(context);

                    requestProfile(context, accessToken, new Naver.RequestMyProfileListener() {
                        @Override
                        public void onReceived(Result result, Naver.NaverProfile profile) {
                            if (result.isSuccess()) {
                                callback.onSignIn(result, profile.getNaverID(), accessToken);
                            } else {
                                callback.onSignIn(result, null, null);
                            }
                        }
                    });
                } else {
                    callback.onSignIn(new Result(65538, "Naver login failed"), null, null);
                }
            }
        });
    }

    public void autoSignIn(Activity activity, final AutoSignInCallback callback) {
        Context context = activity.getApplicationContext();
        String accessToken = OAuthLogin.getInstance().getAccessToken(context);

        if (TextUtils.isEmpty(accessToken)) {
            callback.onSignIn(new Result(131074, "not found naver access token"));
            return;
        }

        requestProfile(context, accessToken, new Naver.RequestMyProfileListener() {
            @Override
            public void onReceived(Result result, Naver.NaverProfile profile) {
                callback.onSignIn(result);
            }
        });
    }

    public void signOut(Context context, KakaoImpl.SignOutListener listener) {
        OAuthLogin.getInstance().logout(context);
        Log.d(TAG, "naver logout success");

        if (listener != null) {
            listener.onSignOut(new Result(0, "Success"));
        }
    }

    /**
     * The Naver login reports through its OAuthLoginHandler; the activity result is only logged.
     */
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        Log.v(TAG, "onActivityResult requestCode : " + requestCode + ", resultCode : " + resultCode);
    }

    public void requestMyProfile(final Naver.RequestMyProfileListener listener) {
        SessionImpl sessionImpl = SessionImpl.getInstance();
        String naverID = sessionImpl.getChannelID(Channel.Naver);

        if (TextUtils.isEmpty(naverID)) {
            Log.i(TAG, "Naver is not logined");
            listener.onReceived(new Result(196609, "Naver is not logined"), new Naver.NaverProfile());
            return;
        }

        Context context = sessionImpl.getApplicationContext();
        String accessToken = OAuthLogin.getInstance().getAccessToken(context);

        requestProfile(context, accessToken, new Naver.RequestMyProfileListener() {
            @Override
            public void onReceived(Result result, Naver.NaverProfile profile) {
                if (result.isSuccess()) {
                    profile.setPlayerID(SessionImpl.getInstance().getPlayerID());
                    ZalvovanLog.getMyProfile(Channel.Naver);
                }
                listener.onReceived(result, profile);
            }
        });
    }
}
