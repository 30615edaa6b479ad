/*
 * Builds HTTP requests to the goodReview endpoint on a given server and runs them through
 * HttpAsyncTask. Both methods send the same three parameters and the gameToken header; they differ
 * only in HTTP method. The response is delivered to the caller's listener.
 */
package net.zalvovan.customersupport.impl;

import java.util.HashMap;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.core.HttpAsyncTask;

class CustomerSupportNetwork {
    private static final String TAG = CustomerSupportNetwork.class.getName();

    public static void requestGoodReview(String server, String accountKey, String gameToken, HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {
        StringBuffer sb = new StringBuffer();
        sb.append(server);
        sb.append("/v2/goodReview");

        Log.d(TAG, "requestGoodReview");
        HttpAsyncTask task = new HttpAsyncTask(sb.toString(), "GET");
        task.addHeader("gameToken", gameToken);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("channelCode", "100");
        params.put("serviceCode", Configuration.getGameCode());
        params.put("userKey", accountKey);
        task.execute(params, httpAsyncTaskListener);
    }

    /**
     * Same URL, header and parameters as requestGoodReview, sent as POST. The header only needs to
     * be added before execute.
     */
    public static void requestRewardGoodReview(String server, String accountKey, String gameToken, HttpAsyncTask.HttpAsyncTaskListener httpAsyncTaskListener) {
        StringBuffer sb = new StringBuffer();
        sb.append(server);
        sb.append("/v2/goodReview");

        Log.d(TAG, "requestRewardGoodReview");
        HttpAsyncTask task = new HttpAsyncTask(sb.toString(), "POST");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userKey", accountKey);
        params.put("channelCode", "100");
        params.put("serviceCode", Configuration.getGameCode());
        task.addHeader("gameToken", gameToken);
        task.execute(params, httpAsyncTaskListener);
    }
}
