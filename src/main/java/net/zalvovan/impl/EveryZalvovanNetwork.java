package net.zalvovan.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.core.HttpAsyncTask.HttpAsyncTaskListener;
import net.zalvovan.util.crypto.CipherOption;
import net.zalvovan.util.crypto.SimpleCrypto;

class EveryZalvovanNetwork {
    private static final String TAG = EveryZalvovanNetwork.class.getName();

    private static final String ACCESS = "/access";
    private static final String PROFILES = "/profiles";
    private static final String BUDDIES = "/buddies";

    /**
     * "Name=value; " cookie strings to the cookie map HttpAsyncTask sends
     */
    private static Map<String, String> toCookieMap(List<String> cookies) {
        Map<String, String> cookieMap = new HashMap<String, String>();

        for (String cookie : cookies) {
            for (String pair : cookie.split(";")) {
                int index = pair.indexOf('=');
                if (index > 0) {
                    cookieMap.put(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
                }
            }
        }

        return cookieMap;
    }

    /**
     * Tells the profile server that the user plays the game (PublicToken cookie)
     */
    public static void access(String url, List<String> cookies, String gameCode, HttpAsyncTaskListener httpAsyncTaskListener) {
        Log.d(TAG, "Request access");

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url + ACCESS, "POST", toCookieMap(cookies));

        Map<String, String> params = new HashMap<String, String>();
        params.put("gameCode", gameCode);

        httpAsyncTask.execute(params, httpAsyncTaskListener);
    }

    /**
     * Profiles of the user: the cn goes hex AES encrypted, the reply is hex AES encrypted JSON with "profiles"
     */
    public static void getProfiles(String url, CipherOption option, List<String> cookies, String cn, HttpAsyncTaskListener httpAsyncTaskListener) {
        Log.d(TAG, "Request profiles");

        String encryptedCn;
        try {
            encryptedCn = SimpleCrypto.encrypt(cn, option);
        } catch (Exception e) {
            e.printStackTrace();
            httpAsyncTaskListener.onReceive(new Result(65538, "Fail to encrypt: " + e.getMessage()), null);
            return;
        }

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url + PROFILES, "POST", toCookieMap(cookies));

        Map<String, String> params = new HashMap<String, String>();
        params.put("cn", encryptedCn);

        httpAsyncTask.execute(params, httpAsyncTaskListener);
    }

    /**
     * Buddies of the user in the game: the gameCode goes hex AES encrypted, the reply is hex AES encrypted JSON with "buddies"
     */
    public static void getBuddyList(String url, CipherOption option, List<String> cookies, String gameCode, HttpAsyncTaskListener httpAsyncTaskListener) {
        Log.d(TAG, "Request buddy list");

        String encryptedGameCode;
        try {
            encryptedGameCode = SimpleCrypto.encrypt(gameCode, option);
        } catch (Exception e) {
            e.printStackTrace();
            httpAsyncTaskListener.onReceive(new Result(65538, "Fail to encrypt: " + e.getMessage()), null);
            return;
        }

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url + BUDDIES, "POST", toCookieMap(cookies));

        Map<String, String> params = new HashMap<String, String>();
        params.put("gameCode", encryptedGameCode);

        httpAsyncTask.execute(params, httpAsyncTaskListener);
    }
}
