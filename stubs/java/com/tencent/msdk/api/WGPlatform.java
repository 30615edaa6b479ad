// Stand-in for Tencent MSDK's com.tencent.msdk.api.WGPlatform (the class Utils.checkSDK probes for QQ and WeChat):
// logging in signs in at once, without UI, as the local account (local.LocalAccount) on the asked platform;
// the login record (open id, tokens, pf, pf key) is kept in SharedPreferences "msdk.login" until logout.
// Profile and friends queries answer from the local account. Notifications come on the main looper.
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.tencent.msdk.remote.api.PersonInfo;
import com.tencent.msdk.remote.api.RelationRet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

import local.LocalAccount;

public final class WGPlatform {
    private static final String PREFERENCES = "msdk.login";

    private static Context context;
    private static MsdkBaseInfo baseInfo;
    private static WGPlatformObserver observer;
    private static int permission;

    private WGPlatform() {
    }

    public static void Initialized(Activity activity, MsdkBaseInfo info) {
        context = activity.getApplicationContext();
        baseInfo = info;
    }

    public static void WGSetObserver(WGPlatformObserver platformObserver) {
        observer = platformObserver;
    }

    public static void WGSetPermission(int permissions) {
        permission = permissions;
    }

    public static void WGLogin(EPlatform platform) {
        JSONObject account = LocalAccount.get();
        final LoginRet ret = new LoginRet();
        ret.flag = CallbackFlag.eFlag_Succ;
        ret.desc = "Success";
        ret.platform = platform.val();
        ret.open_id = account.optString("id");
        if (platform == EPlatform.ePlatform_QQ) {
            ret.token.add(new TokenRet(TokenType.eToken_QQ_Access, newToken()));
            ret.token.add(new TokenRet(TokenType.eToken_QQ_Pay, newToken()));
            ret.pf = "qq_m_qq-2002-android-" + baseInfo.qqAppId;
        } else {
            ret.token.add(new TokenRet(TokenType.eToken_WX_Access, newToken()));
            ret.pf = "wechat_wx-2001-android-" + baseInfo.wxAppId;
        }
        ret.pf_key = newToken();

        SharedPreferences.Editor editor = preferences().edit().clear();
        editor.putInt("platform", ret.platform);
        editor.putString("open_id", ret.open_id);
        editor.putString("pf", ret.pf);
        editor.putString("pf_key", ret.pf_key);
        for (TokenRet tokenRet : ret.token) {
            editor.putString("token." + tokenRet.type, tokenRet.value);
        }
        editor.commit();

        notifyLogin(ret);
    }

    /** Fills ret with the saved login record and returns its platform (ePlatform_None when nobody is logged in). */
    public static int WGGetLoginRecord(LoginRet ret) {
        SharedPreferences preferences = preferences();
        ret.platform = preferences.getInt("platform", EPlatform.ePlatform_None.val());
        ret.token.clear();
        if (ret.platform == EPlatform.ePlatform_None.val()) {
            ret.flag = CallbackFlag.eFlag_Error;
            ret.desc = "no login record";
            ret.open_id = null;
            ret.pf = null;
            ret.pf_key = null;
        } else {
            ret.flag = CallbackFlag.eFlag_Succ;
            ret.desc = "Success";
            ret.open_id = preferences.getString("open_id", null);
            ret.pf = preferences.getString("pf", null);
            ret.pf_key = preferences.getString("pf_key", null);
            int[] types = { TokenType.eToken_QQ_Access, TokenType.eToken_QQ_Pay, TokenType.eToken_WX_Access };
            for (int type : types) {
                String value = preferences.getString("token." + type, null);
                if (value != null) {
                    ret.token.add(new TokenRet(type, value));
                }
            }
        }
        return ret.platform;
    }

    public static boolean WGLogout() {
        preferences().edit().clear().commit();
        return true;
    }

    public static boolean WGQueryQQMyInfo() {
        return query(EPlatform.ePlatform_QQ, false);
    }

    public static boolean WGQueryQQGameFriendsInfo() {
        return query(EPlatform.ePlatform_QQ, true);
    }

    public static boolean WGQueryWXMyInfo() {
        return query(EPlatform.ePlatform_Weixin, false);
    }

    public static boolean WGQueryWXGameFriendsInfo() {
        return query(EPlatform.ePlatform_Weixin, true);
    }

    public static String WGGetPf(String gameCustomInfo) {
        String pf = preferences().getString("pf", "");
        return gameCustomInfo == null || gameCustomInfo.length() == 0 ? pf : pf + "-" + gameCustomInfo;
    }

    public static String WGGetPfKey() {
        return preferences().getString("pf_key", "");
    }

    private static boolean query(EPlatform platform, boolean friends) {
        final RelationRet ret = new RelationRet();
        if (preferences().getInt("platform", EPlatform.ePlatform_None.val()) != platform.val()) {
            ret.flag = CallbackFlag.eFlag_Error;
            ret.desc = "not logged in with " + platform;
        } else {
            JSONObject account = LocalAccount.get();
            ret.flag = CallbackFlag.eFlag_Succ;
            ret.desc = "Success";
            if (friends) {
                JSONArray friendArray = account.optJSONArray("friends");
                if (friendArray != null) {
                    for (int i = 0; i < friendArray.length(); i++) {
                        JSONObject friend = friendArray.optJSONObject(i);
                        if (friend != null) {
                            PersonInfo person = toPersonInfo(friend);
                            person.isFriend = true;
                            ret.persons.add(person);
                        }
                    }
                }
            } else {
                ret.persons.add(toPersonInfo(account));
            }
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (observer != null) {
                    observer.OnRelationNotify(ret);
                }
            }
        });
        return true;
    }

    private static PersonInfo toPersonInfo(JSONObject json) {
        PersonInfo person = new PersonInfo();
        person.openId = json.optString("id");
        person.nickName = json.optString("name");
        person.pictureLarge = json.optString("profileImage", null);
        person.pictureSmall = json.optString("profileImage", null);
        person.gender = json.optString("gender", null);
        return person;
    }

    private static void notifyLogin(final LoginRet ret) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (observer != null) {
                    observer.OnLoginNotify(ret);
                }
            }
        });
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    private static SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, 0);
    }
}
