package net.zalvovan.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.msdk.api.CallbackFlag;
import com.tencent.msdk.api.EPlatform;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.TokenType;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.remote.api.PersonInfo;
import com.tencent.msdk.remote.api.RelationRet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.QQ;
import net.zalvovan.Result;
import net.zalvovan.WeChat;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSDKImpl {
    private static final String TAG = MSDKImpl.class.getName();

    private static final String META_DATA_QQ_APP_ID = "qq.app.id";
    private static final String META_DATA_QQ_APP_KEY = "qq.app.key";
    private static final String META_DATA_WECHAT_APP_ID = "wechat.app.id";
    private static final String META_DATA_WECHAT_APP_KEY = "wechat.app.key";

    public interface SignInCallback {
        void onSignIn(Result result, String userKey, String accessToken);
    }

    public interface SignOutCallback {
        void onSignOut(Result result);
    }

    private interface RelationListener {
        void onRelation(RelationRet ret);
    }

    private interface PlayerIDsListener {
        void onReceived(Result result, Map<String, String> playerIDs);
    }

    private WGPlatformObserver gameObserver;
    private SignInCallback signInCallback;
    private final Queue<RelationListener> relationListeners = new ConcurrentLinkedQueue<RelationListener>();

    private final WGPlatformObserver platformObserver = new WGPlatformObserver() {
        @Override
        public void OnLoginNotify(LoginRet ret) {
            Log.d(TAG, "OnLoginNotify flag : " + ret.flag + ", desc : " + ret.desc + ", platform : " + ret.platform);

            SignInCallback callback = signInCallback;
            signInCallback = null;

            if (callback != null) {
                if (CallbackFlag.eFlag_Succ == ret.flag) {
                    callback.onSignIn(new Result(0, "Success"), ret.open_id, getAccessToken(ret));
                } else {
                    callback.onSignIn(new Result(65538, "MSDK login flag : " + ret.flag + ", desc : " + ret.desc), null, null);
                }
            }

            if (gameObserver != null) {
                gameObserver.OnLoginNotify(ret);
            }
        }

        @Override
        public void OnRelationNotify(RelationRet ret) {
            Log.d(TAG, "OnRelationNotify flag : " + ret.flag + ", desc : " + ret.desc);

            RelationListener listener = relationListeners.poll();
            if (listener != null) {
                listener.onRelation(ret);
            }

            if (gameObserver != null) {
                gameObserver.OnRelationNotify(ret);
            }
        }
    };

    private MSDKImpl() {
    }

    private static class MSDKImplHolder {
        static final MSDKImpl instance = new MSDKImpl();
    }

    public static MSDKImpl getInstance() {
        return MSDKImplHolder.instance;
    }

    public String getQQAppID(Context context) {
        return Utils.getMetaDataString(context, META_DATA_QQ_APP_ID);
    }

    public String getQQAppKey(Context context) {
        return Utils.getMetaDataString(context, META_DATA_QQ_APP_KEY);
    }

    public String getWeChatAppID(Context context) {
        return Utils.getMetaDataString(context, META_DATA_WECHAT_APP_ID);
    }

    public String getWeChatAppKey(Context context) {
        return Utils.getMetaDataString(context, META_DATA_WECHAT_APP_KEY);
    }

    public void initialize() {
        Activity activity = SessionImpl.getInstance().getActivity();

        MsdkBaseInfo baseInfo = new MsdkBaseInfo();
        baseInfo.qqAppId = getQQAppID(activity);
        baseInfo.qqAppKey = getQQAppKey(activity);
        baseInfo.wxAppId = getWeChatAppID(activity);
        baseInfo.wxAppKey = getWeChatAppKey(activity);
        Log.v(TAG, "initialize. qqAppId : " + baseInfo.qqAppId + ", wxAppId : " + baseInfo.wxAppId);

        WGPlatform.Initialized(activity, baseInfo);
        WGPlatform.WGSetObserver(platformObserver);
    }

    public void setWGPlatformObserver(WGPlatformObserver wgPlatformObserver) {
        gameObserver = wgPlatformObserver;
    }

    public void setWGSetPermission(int permissions) {
        WGPlatform.WGSetPermission(permissions);
    }

    private String getToken(LoginRet ret, int tokenType) {
        for (TokenRet tokenRet : ret.token) {
            if (tokenRet.type == tokenType) {
                return tokenRet.value;
            }
        }
        return null;
    }

    private String getAccessToken(LoginRet ret) {
        if (EPlatform.ePlatform_QQ.val() == ret.platform) {
            return getToken(ret, TokenType.eToken_QQ_Access);
        } else if (EPlatform.ePlatform_Weixin.val() == ret.platform) {
            return getToken(ret, TokenType.eToken_WX_Access);
        }
        return null;
    }

    /**
     * QQ pays with its pay token, WeChat with its access token
     */
    public String getPayToken() {
        LoginRet ret = new LoginRet();
        int platform = WGPlatform.WGGetLoginRecord(ret);

        if (EPlatform.ePlatform_QQ.val() == platform) {
            return getToken(ret, TokenType.eToken_QQ_Pay);
        } else if (EPlatform.ePlatform_Weixin.val() == platform) {
            return getToken(ret, TokenType.eToken_WX_Access);
        }
        return null;
    }

    public String getPfKey() {
        return WGPlatform.WGGetPfKey();
    }

    public String getPf(String gameCustomInfo) {
        return WGPlatform.WGGetPf(gameCustomInfo);
    }

    private void signIn(EPlatform platform, SignInCallback callback) {
        if (!Utils.checkSDK(Channel.QQ)) {
            callback.onSignIn(new Result(196611, "MSDK not found"), null, null);
            return;
        }

        signInCallback = callback;
        WGPlatform.WGLogin(platform);
    }

    private void autoSignIn(EPlatform platform, SignInCallback callback) {
        LoginRet ret = new LoginRet();
        int loginPlatform = WGPlatform.WGGetLoginRecord(ret);

        if (platform.val() == loginPlatform && CallbackFlag.eFlag_Succ == ret.flag) {
            callback.onSignIn(new Result(0, "Success"), ret.open_id, getAccessToken(ret));
        } else {
            callback.onSignIn(new Result(131074, "not found " + platform + " login record"), null, null);
        }
    }

    public void QQSignIn(SignInCallback callback) {
        signIn(EPlatform.ePlatform_QQ, callback);
    }

    public void WeChatSignIn(SignInCallback callback) {
        signIn(EPlatform.ePlatform_Weixin, callback);
    }

    public void QQAutoSignIn(SignInCallback callback) {
        autoSignIn(EPlatform.ePlatform_QQ, callback);
    }

    public void weChatAutoSignIn(SignInCallback callback) {
        autoSignIn(EPlatform.ePlatform_Weixin, callback);
    }

    public void signOut(SignOutCallback callback) {
        // QQ and WeChat share MSDK's one login: it is logged out only once its own channel is signed out
        LoginRet ret = new LoginRet();
        Channel loggedIn = EPlatform.ePlatform_QQ.val() == WGPlatform.WGGetLoginRecord(ret) ? Channel.QQ : Channel.WeChat;
        boolean isLogout = !TextUtils.isEmpty(SessionDataManager.getChannelID(SessionImpl.getInstance().getApplicationContext(), loggedIn))
                || WGPlatform.WGLogout();
        Log.d(TAG, "MSDK logout : " + isLogout);

        if (callback != null) {
            if (isLogout) {
                callback.onSignOut(new Result(0, "Success"));
            } else {
                callback.onSignOut(new Result(65538, "MSDK logout failed"));
            }
        }
    }

    /**
     * Relation answers come back in the order of the queries.
     */
    private void checkQueried(boolean isQueried, RelationListener listener) {
        if (!isQueried) {
            relationListeners.remove(listener);

            RelationRet ret = new RelationRet();
            ret.flag = CallbackFlag.eFlag_Error;
            ret.desc = "MSDK query failed";
            listener.onRelation(ret);
        }
    }

    /**
     * Asks the auth server which of the open IDs belong to players of the game.
     */
    private void requestPlayerIDs(final Channel channel, List<String> openIDs, final PlayerIDsListener listener) {
        SessionImpl sessionImpl = SessionImpl.getInstance();

        String url = sessionImpl.getUrl("authUrl");
        String deviceKey = sessionImpl.getDeviceKey();
        String playerID = sessionImpl.getPlayerID();
        String gameCode = Configuration.getGameCode();
        String gameToken = sessionImpl.getGameToken();

        HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String response) {
                Map<String, String> playerIDs = new HashMap<String, String>();

                if (!result.isSuccess()) {
                    listener.onReceived(result, playerIDs);
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int resultCode = jsonObject.optInt("resultCode", -1);
                    String resultMessage = jsonObject.getString("resultMessage");

                    if (200 == resultCode) {
                        JSONObject resultJsonObject = jsonObject.getJSONObject("resultData");
                        Log.i(TAG, "player count : " + resultJsonObject.optInt("count", -1));

                        JSONArray playersJsonArray = resultJsonObject.getJSONArray("players");
                        for (int i = 0; i < playersJsonArray.length(); i++) {
                            JSONObject playerJsonObject = playersJsonArray.getJSONObject(i);
                            String friendPlayerID = playerJsonObject.optString("playerId");
                            String openID = playerJsonObject.optString(channel.getIdKey());

                            if (!TextUtils.isEmpty(friendPlayerID) && !TextUtils.isEmpty(openID)) {
                                playerIDs.put(openID, friendPlayerID);
                            }
                        }

                        listener.onReceived(new Result(0, "Success"), playerIDs);
                    } else {
                        listener.onReceived(new Result(65538, "auth server error. resultCode : " + resultCode + ", resultMessage : " + resultMessage), playerIDs);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onReceived(new Result(196613, e.getMessage()), playerIDs);
                }
            }
        };

        SessionNetwork.profiles(sessionImpl.getApplicationContext(), url, deviceKey, playerID, channel.getChannelCode(), gameCode, openIDs, gameToken, httpAsyncTaskListener);
    }

    public void requestMyQQProfile(final QQ.RequestMyProfileListener listener) {
        if (TextUtils.isEmpty(SessionImpl.getInstance().getChannelID(Channel.QQ))) {
            Log.i(TAG, "QQ is not logined");
            listener.onReceived(new Result(196609, "QQ is not logined"), new QQ.QQProfile());
            return;
        }

        RelationListener relationListener = new RelationListener() {
            @Override
            public void onRelation(RelationRet ret) {
                if (CallbackFlag.eFlag_Succ != ret.flag || ret.persons.size() == 0) {
                    listener.onReceived(new Result(65538, "MSDK flag : " + ret.flag + ", desc : " + ret.desc), new QQ.QQProfile());
                    return;
                }

                QQ.QQProfile profile = new QQ.QQProfile();
                profile.parse(ret.persons.get(0));
                profile.setPlayerID(SessionImpl.getInstance().getPlayerID());

                ZalvovanLog.getMyProfile(Channel.QQ);
                listener.onReceived(new Result(0, "Success"), profile);
            }
        };

        relationListeners.offer(relationListener);
        checkQueried(WGPlatform.WGQueryQQMyInfo(), relationListener);
    }

    public void requestQQFriends(final QQ.RequestFriendsListener listener) {
        if (TextUtils.isEmpty(SessionImpl.getInstance().getChannelID(Channel.QQ))) {
            Log.i(TAG, "QQ is not logined");
            listener.onReceived(new Result(196609, "QQ is not logined"), new ArrayList<QQ.QQProfile>(), new ArrayList<QQ.QQProfile>());
            return;
        }

        RelationListener relationListener = new RelationListener() {
            @Override
            public void onRelation(RelationRet ret) {
                if (CallbackFlag.eFlag_Succ != ret.flag) {
                    listener.onReceived(new Result(65538, "MSDK flag : " + ret.flag + ", desc : " + ret.desc),
                            new ArrayList<QQ.QQProfile>(), new ArrayList<QQ.QQProfile>());
                    return;
                }

                final Map<String, QQ.QQProfile> profileMap = new HashMap<String, QQ.QQProfile>();
                for (PersonInfo personInfo : ret.persons) {
                    QQ.QQProfile profile = new QQ.QQProfile();
                    profile.parse(personInfo);
                    profileMap.put(profile.getQQID(), profile);
                }

                if (profileMap.size() == 0) {
                    ZalvovanLog.getBuddyList(0, 0, Channel.QQ);
                    listener.onReceived(new Result(0, "Success"), new ArrayList<QQ.QQProfile>(), new ArrayList<QQ.QQProfile>());
                    return;
                }

                requestPlayerIDs(Channel.QQ, new ArrayList<String>(profileMap.keySet()), new PlayerIDsListener() {
                    @Override
                    public void onReceived(Result result, Map<String, String> playerIDs) {
                        List<QQ.QQProfile> appBuddyList = new ArrayList<QQ.QQProfile>();
                        List<QQ.QQProfile> buddyList = new ArrayList<QQ.QQProfile>();

                        if (result.isSuccess()) {
                            for (String key : profileMap.keySet()) {
                                QQ.QQProfile profile = profileMap.get(key);
                                if (playerIDs.containsKey(key)) {
                                    profile.setPlayerID(playerIDs.get(key));
                                    appBuddyList.add(profile);
                                } else {
                                    buddyList.add(profile);
                                }
                            }
                            ZalvovanLog.getBuddyList(appBuddyList.size(), buddyList.size(), Channel.QQ);
                        }

                        listener.onReceived(result, appBuddyList, buddyList);
                    }
                });
            }
        };

        relationListeners.offer(relationListener);
        checkQueried(WGPlatform.WGQueryQQGameFriendsInfo(), relationListener);
    }

    public void requestMyWeChatProfile(final WeChat.RequestMyProfileListener listener) {
        if (TextUtils.isEmpty(SessionImpl.getInstance().getChannelID(Channel.WeChat))) {
            Log.i(TAG, "WeChat is not logined");
            listener.onReceived(new Result(196609, "WeChat is not logined"), new WeChat.WeChatProfile());
            return;
        }

        RelationListener relationListener = new RelationListener() {
            @Override
            public void onRelation(RelationRet ret) {
                if (CallbackFlag.eFlag_Succ != ret.flag || ret.persons.size() == 0) {
                    listener.onReceived(new Result(65538, "MSDK flag : " + ret.flag + ", desc : " + ret.desc), new WeChat.WeChatProfile());
                    return;
                }

                WeChat.WeChatProfile profile = new WeChat.WeChatProfile();
                profile.parse(ret.persons.get(0));
                profile.setPlayerID(SessionImpl.getInstance().getPlayerID());

                ZalvovanLog.getMyProfile(Channel.WeChat);
                listener.onReceived(new Result(0, "Success"), profile);
            }
        };

        relationListeners.offer(relationListener);
        checkQueried(WGPlatform.WGQueryWXMyInfo(), relationListener);
    }

    public void requestWeChatFriends(final WeChat.RequestFriendsListener listener) {
        if (TextUtils.isEmpty(SessionImpl.getInstance().getChannelID(Channel.WeChat))) {
            Log.i(TAG, "WeChat is not logined");
            listener.onReceived(new Result(196609, "WeChat is not logined"), new ArrayList<WeChat.WeChatProfile>(), new ArrayList<WeChat.WeChatProfile>());
            return;
        }

        RelationListener relationListener = new RelationListener() {
            @Override
            public void onRelation(RelationRet ret) {
                if (CallbackFlag.eFlag_Succ != ret.flag) {
                    listener.onReceived(new Result(65538, "MSDK flag : " + ret.flag + ", desc : " + ret.desc),
                            new ArrayList<WeChat.WeChatProfile>(), new ArrayList<WeChat.WeChatProfile>());
                    return;
                }

                final Map<String, WeChat.WeChatProfile> profileMap = new HashMap<String, WeChat.WeChatProfile>();
                for (PersonInfo personInfo : ret.persons) {
                    WeChat.WeChatProfile profile = new WeChat.WeChatProfile();
                    profile.parse(personInfo);
                    profileMap.put(profile.getWeChatID(), profile);
                }

                if (profileMap.size() == 0) {
                    ZalvovanLog.getBuddyList(0, 0, Channel.WeChat);
                    listener.onReceived(new Result(0, "Success"), new ArrayList<WeChat.WeChatProfile>(), new ArrayList<WeChat.WeChatProfile>());
                    return;
                }

                requestPlayerIDs(Channel.WeChat, new ArrayList<String>(profileMap.keySet()), new PlayerIDsListener() {
                    @Override
                    public void onReceived(Result result, Map<String, String> playerIDs) {
                        List<WeChat.WeChatProfile> appBuddyList = new ArrayList<WeChat.WeChatProfile>();
                        List<WeChat.WeChatProfile> buddyList = new ArrayList<WeChat.WeChatProfile>();

                        if (result.isSuccess()) {
                            for (String key : profileMap.keySet()) {
                                WeChat.WeChatProfile profile = profileMap.get(key);
                                if (playerIDs.containsKey(key)) {
                                    profile.setPlayerID(playerIDs.get(key));
                                    appBuddyList.add(profile);
                                } else {
                                    buddyList.add(profile);
                                }
                            }
                            ZalvovanLog.getBuddyList(appBuddyList.size(), buddyList.size(), Channel.WeChat);
                        }

                        listener.onReceived(result, appBuddyList, buddyList);
                    }
                });
            }
        };

        relationListeners.offer(relationListener);
        checkQueried(WGPlatform.WGQueryWXGameFriendsInfo(), relationListener);
    }

    /*
     * MSDK reports logins and queries through WGPlatformObserver: the lifecycle and activity results are only logged.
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
