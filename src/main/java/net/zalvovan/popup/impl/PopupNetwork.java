/*
 * Builds the two popup server requests and runs each on an HttpAsyncTask; results come back only
 * through the given listener. Popup info is a GET whose query string carries game code, app
 * version, market, user id and a fixed platform value. Notice count is a POST to a path built from
 * the game code, with the market type as its single parameter.
 */
package net.zalvovan.popup.impl;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.util.Utils;

class PopupNetwork {

    private static final String TAG = PopupNetwork.class.getName();

    public static void requestMarblePopInfo(Context context, String url, String player,
            HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request popupInfo");

        // Values are appended as given, without URL encoding; the parameter map stays empty
        // because everything travels in the query string.
        StringBuffer sb = new StringBuffer();
        sb.append(url);
        sb.append("?gameCode=");
        sb.append(Configuration.getGameCode());
        sb.append("&version=");
        sb.append(Utils.getAppVersion(context));
        sb.append("&market=");
        sb.append(Configuration.getMarket());
        sb.append("&userId=");
        sb.append(player);
        sb.append("&platform=NMP");

        HttpAsyncTask asyncTask = new HttpAsyncTask(sb.toString(), "GET");
        HashMap<String, String> parameters = new HashMap<String, String>();
        asyncTask.execute(parameters, listener);
    }

    public static void getNoticeCount(String url, String gameCode, String mkt,
            HttpAsyncTask.HttpAsyncTaskListener listener) {
        Log.d(TAG, "Request noticeCount");

        StringBuffer sb = new StringBuffer();
        sb.append(url);
        sb.append("/mobileNotice/");
        sb.append(gameCode);
        sb.append("/getNoticeCount");
        HttpAsyncTask asyncTask = new HttpAsyncTask(sb.toString(), "POST");
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("marketType", mkt);
        asyncTask.execute(parameters, listener);

    }

}
