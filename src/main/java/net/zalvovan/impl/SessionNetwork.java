/*
 * Builds and sends the session layer's HTTP requests. Most public methods append a path constant
 * to a base URL supplied by the caller, fill a string-to-string parameter map, and hand it with
 * the caller's listener to an HttpAsyncTask, so every answer arrives later through that listener.
 * Only the constants fetch handles its own response. getGMC2 may answer first from saved
 * constants, getGMC2ToServer sends the request and retries once on a bad gateway, and parseResult
 * records city, country code and client IP before returning saved or newly received constants.
 * Saved constants and their checksum are read and written under the same service code, zone and
 * major version keys.
 */
package net.zalvovan.impl;

import android.content.Context;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.core.HttpAsyncTask.HttpAsyncTaskListener;
import net.zalvovan.util.CookieHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has static methods only and keeps no instance state; the only shared state is what goes through
 * SessionDataManager and the singletons that setChannel reads.
 */
class SessionNetwork {
	private static final String TAG = SessionNetwork.class.getName();

    private static final String PROFILES = "/profiles";
    private static final String CHANNEL_GET = "/channel/get";
    private static final String CHANNEL_SET = "/channel/set";

    private static final String SIGN_IN = "/signin";
    private static final String REQUEST_OTP_INFO = "/otp";
    private static final String OTP_ISSUE = "/otp/issue";
    private static final String OTP_VERIFY = "/otp/verify";

    private static final String REFRESH = "/refresh";
    private static final String GOOGLE_MAPPING = "/google/mapping";

    /**
     * String channel codes kept as literal values.
     */
    public static final String CHANNEL_EMA = "0";
    public static final String CHANNEL_FACEBOOK = "1";
    public static final String CHANNEL_GOOGLE_PLUS = "5";

    /**
     * When getGMC2 receives this service code, it forces an https URL.
     */
    public static final String SECURITY = "security";

    /**
     * Default service code used by the shorter getGMC2 overload.
     */
    private static final String SERVICE_CODE = "netmarbles";
    /**
     * Sent as localeCode on every constants request, whatever the device locale.
     */
    private static final String LOCALE = "ko_kr";

    /**
     * Default constants endpoint, used unless Configuration.getGMC2Url returns a non-empty URL.
     */
    private static final String GMC2 = "https://mobileapi.vendor.example/v2/commonCs/getKey";


    /**
     * Sends a GET to the channel lookup path with the six identifiers as parameters; the listener
     * receives the raw response.
     */
    public static void requestPlayerInfoByChannelID(Context context, String authServerBaseURL, String gameToken, String gameCode, String playerID
            , String channnelCode, String channelUserKey, String deviceKey, HttpAsyncTaskListener httpAsyncTaskListener)
    {
        Log.d(TAG, "Request PlayerInfoByChannelID");

        String url = authServerBaseURL + CHANNEL_GET;

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "GET");
        httpAsyncTask.addHeader("Accept", "application/json");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gameToken", gameToken);
        params.put("gameCode", gameCode);
        params.put("playerId", playerID);
        params.put("channelCode", channnelCode);
        params.put("channelUserKey", channelUserKey);
        params.put("deviceKey", deviceKey);

        httpAsyncTask.execute(params, httpAsyncTaskListener);
    }

    /**
     * Sends a POST to the channel set path with the common identifiers, then adds fields that
     * depend on connectedChannel; connectedChannel must be non-null because getChannelCode is
     * called on it first.
     */
    public static void setChannel(Context context, String authServerBaseURL, Channel connectedChannel, String channelToken, String gameToken, String gameCode, String playerID
            , String deviceKey, String targetplayerID, String nmDeviceKey, HttpAsyncTaskListener httpAsyncTaskListener)
    {
        Log.d(TAG, "Request setChannel");

        String url = authServerBaseURL + CHANNEL_SET;

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("channelCode", connectedChannel.getChannelCode());
        params.put("gameToken", gameToken);
        params.put("gameCode", gameCode);
        params.put("playerId", playerID);
        params.put("deviceKey", deviceKey);
        params.put("targetPlayerId", targetplayerID);
        params.put("nmDeviceKey", nmDeviceKey);

		/* 1. channel별 적용 body 가 달라야 하는정보는 channel별로 분기해서 추가한다. */
        if (Channel.GooglePlus == connectedChannel) {
            // In this branch channelToken goes out as an authorization code, together with the
            // stored channel user ID and the app credentials read through the Context.
            params.put("googleAuthCode", channelToken);
            SessionImpl sessionImpl = SessionImpl.getInstance();
            params.put("googleUserId", sessionImpl.getChannelID(Channel.GooglePlus));

            GooglePlusImpl googlePlusImpl = GooglePlusImpl.getInstance();
            params.put("googleClientId", googlePlusImpl.getClientID(context));
            params.put("googleClientSercret", googlePlusImpl.getClientSecret(context));
            params.put("googleAppId", googlePlusImpl.getAppID(context));
        } else {
            // Every channel except the one checked above sends channelToken under this key,
            // including the channels that add extra fields below.
            params.put("channelAccessToken", channelToken);
        }

        // These later checks are separate ifs, not else-ifs, so their fields are added on top of
        // channelAccessToken from the else branch.
        if (Channel.QQ == connectedChannel) {
            SessionImpl sessionImpl = SessionImpl.getInstance();
            params.put("qqOpenId", sessionImpl.getChannelID(Channel.QQ));
            // The client IP comes from SessionImpl; parseResult stores the server-reported IP
            // through SessionDataManager.
            params.put("qqUserIp", sessionImpl.getClientIP());

            MSDKImpl msdkImpl = MSDKImpl.getInstance();
            params.put("qqAppId", msdkImpl.getQQAppID(context));
            params.put("qqAppKey", msdkImpl.getQQAppKey(context));
        }
        if (Channel.WeChat == connectedChannel) {
            SessionImpl sessionImpl = SessionImpl.getInstance();
            params.put("wechatOpenId", sessionImpl.getChannelID(Channel.WeChat));
            MSDKImpl msdkImpl = MSDKImpl.getInstance();
            params.put("wechatAppId", msdkImpl.getWeChatAppID(context));
            params.put("wechatAppKey", msdkImpl.getWeChatAppKey(context));
        }

        if (Channel.CO == connectedChannel) {
            SessionImpl sessionImpl = SessionImpl.getInstance();
            params.put("cosdkOpenId", sessionImpl.getChannelID(Channel.CO));

            COImpl coImpl = COImpl.getInstance();
            params.put("cosdkAppId", coImpl.getGlobalAppID(context));
            params.put("cosdkAppSecret", coImpl.getAppSecret(context));
        }

        // The access token here comes from the channel's own singleton, not from channelToken,
        // which the else branch above already sent as channelAccessToken.
        if(Channel.Kakao == connectedChannel){
            String channelID = SessionImpl.getInstance().getChannelID(Channel.Kakao);
            KakaoImpl kakaoImpl = KakaoImpl.getInstance();
            params.put("kakao_access_token", kakaoImpl.getAccessToken());
            params.put("kakao_user_id", channelID);
            params.put("kakao_client_id", kakaoImpl.getClientId());
            params.put("kakao_sdkver", kakaoImpl.getVersion());
        }

        httpAsyncTask.execute(params, httpAsyncTaskListener);
    }

    /**
     * Sends a POST to the OTP issue path; the int fields of infos are sent as decimal strings,
     * e.g. otpLength 6 becomes "6".
     */
    public static void otpIssue(String authServerUrl, OTPIssueInfos infos, HttpAsyncTaskListener httpAsyncTaskListener){
        Log.d(TAG, "Request otp issue");

        String url = authServerUrl + OTP_ISSUE;

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("playerId", infos.playerId);
        params.put("deviceKey", infos.deviceKey);
        params.put("gameCode", infos.gameCode);
        params.put("gameToken", infos.gameToken);
        params.put("otpLength", String.valueOf(infos.otpLength));
        params.put("otpLifeCycle", String.valueOf(infos.otpLifeCycle));
        // includeHistories is always sent as "true", whatever the caller passes.
        params.put("includeHistories", String.valueOf(true));
        params.put("period", String.valueOf(infos.period));
        params.put("nmDeviceKey", infos.nmDeviceKey);

        httpAsyncTask.execute(params, httpAsyncTaskListener);
    }

    /**
     * Sends the OTP code to the OTP info path with the same identifiers and period, and always
     * asks for histories.
     */
    public static void requestOTPInfo(String authServerUrl, OTPRequestInfos infos, HttpAsyncTaskListener httpAsyncTaskListener){
        Log.d(TAG, "Request opt info");

        String url = authServerUrl + REQUEST_OTP_INFO;

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("playerId", infos.playerId);
        params.put("deviceKey", infos.deviceKey);
        params.put("gameCode", infos.gameCode);
        params.put("gameToken", infos.gameToken);
        params.put("otpCode", infos.otpCode);
        params.put("includeHistories", String.valueOf(true));
        params.put("period", String.valueOf(infos.period));
        params.put("nmDeviceKey", infos.nmDeviceKey);

        httpAsyncTask.execute(params, httpAsyncTaskListener);
    }

    /**
     * Sends the OTP code for verification; unlike the two OTP calls above, it sends no period and
     * no histories flag.
     */
    public static void otpVerify(String authServerUrl, OTPVerifyInfos infos, HttpAsyncTaskListener httpAsyncTaskListener){
        Log.d(TAG, "Request otp verify");

        String url = authServerUrl + OTP_VERIFY;

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("playerId", infos.playerId);
        params.put("deviceKey", infos.deviceKey);
        params.put("gameCode", infos.gameCode);
        params.put("gameToken", infos.gameToken);
        params.put("otpCode", infos.otpCode);
        params.put("nmDeviceKey", infos.nmDeviceKey);

        httpAsyncTask.execute(params, httpAsyncTaskListener);
    }

    /**
     * Sends a sign-in POST; it is the only request here that sends countryCode and the only one
     * with no gameToken.
     */
    public static void signIn(String authServerUrl, SignInInfos infos, HttpAsyncTaskListener httpAsyncTaskListener){
        Log.d(TAG, "Request signIn");

        String url = authServerUrl + SIGN_IN;

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceKey", infos.deviceKey);
        params.put("gameCode", infos.gameCode);
        params.put("playerId", infos.playerId);
        params.put("nmDeviceKey", infos.nmDeviceKey);
        params.put("countryCode", infos.countryCode);

        httpAsyncTask.execute(params, httpAsyncTaskListener);
    }

    /**
     * Sends a GET to the refresh path with the four session identifiers.
     */
    public static void refresh(Context context, String authServerUrl, String deviceKey, String playerId, String gameCode, String gameToken, HttpAsyncTaskListener httpAsyncTaskListener){
        Log.d(TAG, "Request refresh");

        String url = authServerUrl + REFRESH;

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "GET");
        httpAsyncTask.addHeader("Accept", "application/json");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gameToken",gameToken);
        params.put("gameCode", gameCode);
        params.put("playerId", playerId);
        params.put("deviceKey", deviceKey);

        httpAsyncTask.execute(params, httpAsyncTaskListener);
    }

    /**
     * Posts a profile lookup; channelCode is left out when null, and channelKeys must be non-null
     * because it is iterated.
     */
    public static void profiles(Context context, String authServerUrl, String deviceKey, String playerId, String channelCode ,String gameCode, List<String> channelKeys, String gameToken, HttpAsyncTaskListener httpAsyncTaskListener){
        Log.d(TAG, "Request profiles");

        String url = authServerUrl + PROFILES;

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gameCode", gameCode);
        params.put("playerId", playerId);
        if(channelCode != null){
            params.put("channelCode", channelCode);
        }

        // Joins the keys with commas and no spaces: ["a","b","c"] gives "a,b,c", one key gives
        // just that key, and an empty list sends an empty string.
        StringBuffer sb = new StringBuffer();
        for (String model : channelKeys) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(model);
        }

        params.put("channelKeys", sb.toString());
        params.put("gameToken", gameToken);

        httpAsyncTask.execute(params, httpAsyncTaskListener);
    }

    /**
     * Scans geoIPs in order and stores the isoCity of the first item whose type is 1; missing
     * arrays, non-object items and other types are skipped silently.
     */
    private static void parseCity(Context context, JSONObject jsonObject){
        JSONArray geoIps = jsonObject.optJSONArray("geoIPs");
        if (geoIps != null) {
            int geoIpsCount = geoIps.length();
            for (int j = 0; j < geoIpsCount; j++) {
                JSONObject geoIpItem = geoIps.optJSONObject(j);
                if (geoIpItem != null) {
                    // The default of -1 keeps an item with no type from matching.
                    int type = geoIpItem.optInt("type", -1);
                    // type 1 carries the city
                    if (1 == type) {
                        // A missing isoCity is read as null and stored as null, replacing any
                        // earlier city.
                        String isoCity = geoIpItem.optString("isoCity", null);
                        Log.v(TAG, "isoCity" + " : " + isoCity);
                        SessionDataManager.setCity(context, isoCity);
                        // Stops at the first match, so later type 1 items are ignored.
                        break;
                    }
                }
            }
        }
    }

    /** The saved constants, or null when none are saved. */
    private static Map<String, String> loadSavedConstants(Context context, String serviceCode, String zone) {
        // Both this lookup and the save in parseResult use Configuration.getMajorVersion, so data
        // saved under another major version is not found.
        Map<String, String> constants = SessionDataManager.loadConstants(context, serviceCode, zone, Configuration.getMajorVersion());
        return constants.isEmpty() ? null : constants;
    }

    /**
     * Records geo data from the response, then picks constants by resCode: the saved copy for 1 or
     * 2, or the parsed and checked "result" array for any other code. Returns null for empty
     * input, invalid JSON, nothing saved, an empty array or a failed check.
     */
    private static Map<String, String> parseResult(Context context, String serviceCode, String zone, String jsonString) {
        Map<String, String> constants = null;

        // Null or empty input leaves constants null and skips every side effect below.
        if (TextUtils.isEmpty(jsonString)) {
            //error
        } else {
            JSONObject jsonObject = null;
            try {
                // A parse failure returns before anything is stored.
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

            /** geoIPs 파싱 */
            parseCity(context, jsonObject);

            /** country code 처리 */
            String countryCode = jsonObject.optString("geoLocation", null);
            if (countryCode != null) {
                SessionDataManager.setCountryCode(context, countryCode);
                // The cookies below use the value read back from SessionDataManager, not the raw
                // response field.
                countryCode = SessionDataManager.getCountryCode(context);
                Log.v(TAG, "countryCode" + " : " + countryCode);

                // Six cookie domains: three base domains, each set with and without a leading dot.
                CookieHelper.setCookie(context, ".vendor-net.example", "countryCode", countryCode);
                CookieHelper.setCookie(context, "vendor-net.example", "countryCode", countryCode);
                CookieHelper.setCookie(context, ".vendor.example", "countryCode", countryCode);
                CookieHelper.setCookie(context, "vendor.example", "countryCode", countryCode);
                CookieHelper.setCookie(context, ".vendor-cn.example", "countryCode", countryCode);
                CookieHelper.setCookie(context, "vendor-cn.example", "countryCode", countryCode);
            }

            /** client ip 처리 */
            String clientIp = jsonObject.optString("clientIp", null);
            if (clientIp != null) {
                SessionDataManager.setClientIP(context, clientIp);
            }

            // A missing resCode defaults to 1, so a response without one takes the saved-data path
            // like a server error.
            int resCode = jsonObject.optInt("resCode", 1);
            switch (resCode) {
                // The server reports that the sent checksum matches, so the saved constants are
                // returned without re-parsing.
                case 2:
                    Log.d(TAG, "ZalvovanS constants is equals. return saved data.");
                    constants = loadSavedConstants(context, serviceCode, zone);
                    break;

                // Also the path taken when resCode is absent.
                case 1:
                    Log.d(TAG, "NetmarblS constants server error. return saved data.");
                    constants = loadSavedConstants(context, serviceCode, zone);
                    break;

                default:
                    constants = new HashMap<String, String>();
                    JSONArray jsonArray = jsonObject.optJSONArray("result");

                    // Takes the raw text from just after "result": up to, but not including, the
                    // final character. For {"resCode":0,"result":[{"key":"a","value":"b"}]} this
                    // yields [{"key":"a","value":"b"}]. The text is the array alone only when
                    // "result" is the last member.
                    int resultJsonPos = jsonString.indexOf("\"result\":") + "\"result\":".length();
                    int resultJsonLen = jsonString.length() - 1; // drop the closing "}"
                    String resultJson = jsonString.substring(resultJsonPos, resultJsonLen);
                    // A missing or empty array gives null, so nothing is saved and getGMC2ToServer
                    // reports an error.
                    if (jsonArray == null || jsonArray.length() == 0) {
                        constants = null;
                        break;
                    }

                    int count = jsonArray.length();
                    for(int i=0; i<count; ++i) {
                        JSONObject item = jsonArray.optJSONObject(i);
                        if(item != null){
                            // Entries without a key, or with an empty key, are dropped; a missing
                            // value becomes "", and a repeated key keeps its last value.
                            String key = item.optString("key", "");
                            if(key.length() != 0){
                                String value = item.optString("value", "");
                                constants.put(key, value);
                            }
                        }
                    }
                    Log.v(TAG, "serviceName" + " : " + serviceCode);
                    Log.v(TAG, "before save contants, check required urls");

                    SessionImpl sessionImpl = SessionImpl.getInstance();
                    // The map is saved only if SessionImpl accepts it for this service code;
                    // otherwise the caller gets null and the earlier saved copy stays as it was.
                    boolean isPass = sessionImpl.checkConstants(constants, serviceCode);
                    if(isPass){
                        Log.v(TAG, "OK. done");
                        // The raw array text is stored rather than the map; loadConstants later
                        // rebuilds a map from it.
                        SessionDataManager.saveConstants(context, serviceCode, zone, Configuration.getMajorVersion(), resultJson);
                    }else{
                        constants = null;
                        Log.e(TAG, "Required url not contains. check Zalvovan constants server");
                    }

                    break;
            }
        }

        return constants;
    }

    /**
     * Callback for the constants fetch. constants is non-null only with a success result, apart
     * from the early cached answer given by getGMC2.
     */
    public interface GetGMC2Listener {
        public void onGetGMC2(Result result, Map<String, String> constants);
    }

    /**
     * isRetry means one more attempt is allowed: getGMC2 passes true and the retry passes false,
     * so there are at most two requests.
     */
    private static void getGMC2ToServer(final Context context, final String serviceCode, final String zone, final String url, final Map<String, String> params, final GetGMC2Listener getGMC2Listener, final boolean isRetry) {
        Log.d(TAG, "Request zalvovanS constants");

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "GET");

        HttpAsyncTaskListener httpAsyncTaskListener = new HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String jsonString) {
                if (result.isSuccess()) {
                    // parseResult runs even when the listener is null, so a refresh after a cached
                    // answer still updates the saved constants and the geo data.
                    Map<String, String> constants = parseResult(context, serviceCode, zone, jsonString);

                    if (constants == null) {
                        // A successful HTTP call that yields no constants is turned into a failure
                        // result, so the listener never gets success with a null map.
                        result = new Result(196610, "No constants, Error is occured.");
                    }

                    if (getGMC2Listener != null) {
                        getGMC2Listener.onGetGMC2(result, constants);
                    }
                }
                else {
                    // retry once on a bad gateway
                    if (HttpURLConnection.HTTP_BAD_GATEWAY == result.getCode()) {
                        Log.e(TAG, "GMC2 error HTTP_STATUS_BAD_GATEWAY : Retry = " + (isRetry?"true":"false"));
                        // First 502: the same URL and params are sent again with isRetry false. A
                        // second 502 then reaches the else branch and is passed to the listener
                        // with null.
                        if (isRetry){
                            getGMC2ToServer(context, serviceCode, zone, url, params, getGMC2Listener, false);
                        }else {
                            if (getGMC2Listener != null) {
                                getGMC2Listener.onGetGMC2(result, null);
                            }
                        }
                    }
                    else {
                        // Any other failure is passed on at once with no retry.
                        if (getGMC2Listener != null) {
                            getGMC2Listener.onGetGMC2(result, null);
                        }
                    }
                }
            }
        };

        httpAsyncTask.execute(params, httpAsyncTaskListener);
    }

    /**
     * Uses the default service code and sends the current major version as the version parameter.
     */
    public static void getGMC2(Context context, String gameCode, String zone, GetGMC2Listener getGMC2Listener, boolean preferCache) {
        getGMC2(context,
                SERVICE_CODE,
                Configuration.getMajorVersion(),
                gameCode,
                zone,
                getGMC2Listener,
                preferCache);
    }

    /**
     * With preferCache set and constants saved, answers at once from the cache and still sends the
     * request so the saved data is refreshed. Otherwise the listener waits for the network result.
     */
    public static void getGMC2(Context context, String serviceCode, String version, String gameCode, String zone, GetGMC2Listener getGMC2Listener, boolean preferCache) {
        /**
         * get zalvovanS constants
         */
        Log.d(TAG, "Get zalvovanS constants");

        // Storage keys always use the configured major version, while the version argument is only
        // sent as a request parameter.
        String majorVersion = Configuration.getMajorVersion();

        if (preferCache) {
            Map<String, String> constants = SessionDataManager.loadConstants(context, serviceCode, zone, majorVersion);

            // With an empty cache the listener is kept and gets the network result as usual.
            if (constants.size() > 0) {
                Log.d(TAG, "Already ZalvovanS constants saved. return success");
                Result result = new Result(0, "Success");
                // Called synchronously on the caller's thread, before the request is sent.
                getGMC2Listener.onGetGMC2(result, constants);
                // the cached result is already delivered; the request below only refreshes the saved data
                getGMC2Listener = null;
            }
        }

        String url = GMC2;
        // Check if set the GMC2 URL
        String getURL = Configuration.getGMC2Url();
        if(!TextUtils.isEmpty(getURL)) {
            url = getURL;
            Log.v(TAG, "GMC2Url is setted. " + url);
        }

        if (serviceCode.equals(SECURITY)) {
            url = url.replace("http://", "https://");
        }

        // The saved checksum goes with the request; resCode 2 in the reply makes parseResult
        // return the saved constants.
        String checkSum = SessionDataManager.loadChecksum(context, serviceCode, zone, majorVersion);

        Map<String, String> params = new HashMap<String, String>();
        params.put("serviceCode", serviceCode);
        params.put("localeCode", LOCALE);
        params.put("version", version);
        params.put("zone", zone);
        params.put("gameCode", gameCode);
        params.put("checksum", checkSum);
        // Sends the device's default time zone ID, e.g. "Asia/Seoul".
        String timezone = TimeZone.getDefault().getID();
        params.put("timeZoneID", timezone);
        getGMC2ToServer(context, serviceCode, zone, url, params, getGMC2Listener, true);
    }

    // body, header(accept:application/json)
    public static void applicationSignIn(String url, String gameCode, String locale, String persistentSignToken, HttpAsyncTaskListener httpAsyncTaskListener) {
        Log.d(TAG, "Request applicationSignIn");

        Map<String, String> params = new HashMap<String, String>();
        params.put("persistentSignToken", persistentSignToken);
        params.put("gameCode", gameCode);
        params.put("locale", locale);
        params.put("isPersisted", "true");

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(url, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");

        httpAsyncTask.execute(params, httpAsyncTaskListener);
    }

    //google account mapping
    public static void googleMapping(Context context, String url ,String playerid ,String gamecode ,String gametoken ,String google_plus_id ,String google_games_id, HttpAsyncTaskListener httpAsyncTaskListener) {
        Log.d(TAG, "Request googleMapping");

        String postUrl = url + GOOGLE_MAPPING;
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(postUrl, "POST");
        httpAsyncTask.addHeader("Accept", "application/json");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gameCode", gamecode);
        params.put("playerId", playerid);
        params.put("gameToken", gametoken);
        params.put("plusScopeKey", google_plus_id);
        params.put("gameScopeKey", google_games_id);

        httpAsyncTask.execute(params, httpAsyncTaskListener);
    }

    /**
     * Holder for signIn's parameters; the fields are copied into the request as they are, with no
     * checks.
     */
    public static class SignInInfos{
        public String playerId;
        public String deviceKey;
        public String gameCode;
        public String nmDeviceKey;
        public String countryCode;
    }

    /**
     * Holder for otpIssue; its three int fields are sent as decimal strings, and a default of 0 is
     * sent as "0".
     */
    public static class OTPIssueInfos{
        public String playerId;
        public String deviceKey;
        public String gameCode;
        public String gameToken;
        public int otpLength;
        public int otpLifeCycle;
        public int period;
        public String nmDeviceKey;
    }

    /**
     * Holder for requestOTPInfo; period is sent as a decimal string.
     */
    public static class OTPRequestInfos{
        public String playerId;
        public String deviceKey;
        public String gameCode;
        public String gameToken;
        public String otpCode;
        public int period;
        public String nmDeviceKey;
    }

    /**
     * Holder for otpVerify, which sends every field except none of the period or histories values.
     */
    public static class OTPVerifyInfos{
        public String playerId;
        public String deviceKey;
        public String gameCode;
        public String gameToken;
        public String otpCode;
        public String nmDeviceKey;
    }
}
