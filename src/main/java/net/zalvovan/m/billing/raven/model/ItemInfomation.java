package net.zalvovan.m.billing.raven.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 결제 요청 정보({@link net.zalvovan.m.billing.raven.refer.PurchaseData#toJSONString()}) 해석 클래스
 *
 * <p>공통 키: applicationId, productId, accountSeq, userId, amount, applicationKey, accessToken,
 * PlatformCD, PlatformID, CountryCD, urlInfo.
 * <p>urlInfo 는 게임 서버가 내려주는 JSON 문자열이며, 스토어별 선택 값을 담는다:
 * initUrl, baseUrl, succUrl, errorUrl, notifyUrl(웹 결제 URL 대체), landscape(가로 화면),
 * method(결제 수단 코드), currencyCode(통화 코드), flashback(이어서 결제).
 */
public class ItemInfomation {

    private static final String KEY_APPLICATION_ID = "applicationId";
    private static final String KEY_PRODUCT_ID = "productId";
    private static final String KEY_ACCOUNT_SEQ = "accountSeq";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_AMOUNT = "amount";
    private static final String KEY_APPLICATION_KEY = "applicationKey";
    private static final String KEY_ACCESS_TOKEN = "accessToken";
    private static final String KEY_PLATFORM_CD = "PlatformCD";
    private static final String KEY_PLATFORM_ID = "PlatformID";
    private static final String KEY_COUNTRY_CD = "CountryCD";
    private static final String KEY_URL_INFO = "urlInfo";

    private static final String KEY_INIT_URL = "initUrl";
    private static final String KEY_BASE_URL = "baseUrl";
    private static final String KEY_SUCC_URL = "succUrl";
    private static final String KEY_ERROR_URL = "errorUrl";
    private static final String KEY_NOTIFY_URL = "notifyUrl";
    private static final String KEY_LANDSCAPE = "landscape";
    private static final String KEY_METHOD = "method";
    private static final String KEY_CURRENCY_CODE = "currencyCode";
    private static final String KEY_FLASHBACK = "flashback";

    private String applicationId = "";
    private String productId = "";

    public ItemInfomation() {
    }

    public ItemInfomation(String itemInfo) throws JSONException {
        JSONObject json = parse(itemInfo);
        applicationId = json.optString(KEY_APPLICATION_ID);
        productId = json.optString(KEY_PRODUCT_ID);
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * 결제 요청 정보를 JSON 으로 해석한다. 결제 요청 정보가 없으면(PurchaseData 의 resCode 가 0 이 아님) JSONException.
     */
    private static JSONObject parse(String itemInfo) throws JSONException {
        if (itemInfo == null) {
            throw new JSONException("item information is null");
        }
        return new JSONObject(itemInfo);
    }

    /**
     * urlInfo(JSON 문자열)를 해석한다. 비어 있으면 빈 JSON.
     */
    private static JSONObject parseUrlInfo(JSONObject json) throws JSONException {
        String urlInfo = json.optString(KEY_URL_INFO);
        if (urlInfo.length() == 0) {
            return new JSONObject();
        }
        return new JSONObject(urlInfo);
    }

    /**
     * NMPay 결제 정보
     */
    public class NMPay {
        private JSONObject json;
        private JSONObject urlInfo;

        public NMPay(String itemInfo) throws JSONException {
            json = parse(itemInfo);
            urlInfo = parseUrlInfo(json);
        }

        public String getLocale() {
            return json.optString(KEY_COUNTRY_CD);
        }

        public String getProductId() {
            return json.optString(KEY_PRODUCT_ID);
        }

        public String getAccountSeq() {
            return json.optString(KEY_ACCOUNT_SEQ);
        }

        public String getChannelSiteCode() {
            return json.optString(KEY_PLATFORM_CD);
        }

        public String getChannelSiteId() {
            return json.optString(KEY_PLATFORM_ID);
        }

        public boolean isLandscape() {
            return urlInfo.optBoolean(KEY_LANDSCAPE);
        }

        public boolean isFlashback() {
            return urlInfo.optBoolean(KEY_FLASHBACK);
        }
    }

    /**
     * 카카오 마켓 결제 정보
     */
    public class KakaoMarket {
        private JSONObject json;

        public KakaoMarket(String itemInfo) throws JSONException {
            json = parse(itemInfo);
        }

        public String getProductId() {
            return json.optString(KEY_PRODUCT_ID);
        }

        public String getUserNo() {
            return json.optString(KEY_ACCOUNT_SEQ);
        }

        public String getApplicationKey() {
            return json.optString(KEY_APPLICATION_KEY);
        }

        public String getAccessToken() {
            return json.optString(KEY_ACCESS_TOKEN);
        }
    }

    /**
     * 12Call 결제 정보
     */
    public class OTCall {
        private JSONObject json;
        private JSONObject urlInfo;

        public OTCall(String itemInfo) throws JSONException {
            json = parse(itemInfo);
            urlInfo = parseUrlInfo(json);
        }

        public String getProductId() {
            return json.optString(KEY_PRODUCT_ID);
        }

        public String getBaseUrl() {
            return urlInfo.optString(KEY_BASE_URL);
        }

        public String getSuccUrl() {
            return urlInfo.optString(KEY_SUCC_URL);
        }

        public String getErrorUrl() {
            return urlInfo.optString(KEY_ERROR_URL);
        }

        public boolean isLandscape() {
            return urlInfo.optBoolean(KEY_LANDSCAPE);
        }

        public String getUserNo() {
            return json.optString(KEY_ACCOUNT_SEQ);
        }

        public String getMethod() {
            return urlInfo.optString(KEY_METHOD);
        }

        /**
         * 결제 페이지가 알려준 실제 결제 금액으로 바꾼다.
         */
        public void setAmount(String amount) throws JSONException {
            json.put(KEY_AMOUNT, amount);
        }

        public String toJSONString() {
            return json.toString();
        }
    }

    /**
     * TrueMoney 결제 정보
     */
    public class TMoney extends OTCall {
        public TMoney(String itemInfo) throws JSONException {
            super(itemInfo);
        }
    }

    /**
     * True 결제 정보
     */
    public class True {
        private JSONObject json;
        private JSONObject urlInfo;

        public True(String itemInfo) throws JSONException {
            json = parse(itemInfo);
            urlInfo = parseUrlInfo(json);
        }

        public String getBaseUrl() {
            return urlInfo.optString(KEY_BASE_URL);
        }

        public String getSuccUrl() {
            return urlInfo.optString(KEY_SUCC_URL);
        }

        public String getErrorUrl() {
            return urlInfo.optString(KEY_ERROR_URL);
        }

        public String getNotifyUrl() {
            return urlInfo.optString(KEY_NOTIFY_URL);
        }

        public boolean isLandscape() {
            return urlInfo.optBoolean(KEY_LANDSCAPE);
        }

        public String getProductId() {
            return json.optString(KEY_PRODUCT_ID);
        }

        public String getUserId() {
            return json.optString(KEY_USER_ID);
        }

        public String getAmount() {
            return json.optString(KEY_AMOUNT);
        }

        public String getAccessToken() {
            return json.optString(KEY_ACCESS_TOKEN);
        }
    }

    /**
     * Cayenne 결제 정보
     */
    public class Cayenne {
        private JSONObject json;
        private JSONObject urlInfo;

        public Cayenne(String itemInfo) throws JSONException {
            json = parse(itemInfo);
            urlInfo = parseUrlInfo(json);
        }

        public String getBaseUrl() {
            return urlInfo.optString(KEY_BASE_URL);
        }

        public String getSuccUrl() {
            return urlInfo.optString(KEY_SUCC_URL);
        }

        public String getErrorUrl() {
            return urlInfo.optString(KEY_ERROR_URL);
        }

        public String getNotifyUrl() {
            return urlInfo.optString(KEY_NOTIFY_URL);
        }

        public boolean isLandscape() {
            return urlInfo.optBoolean(KEY_LANDSCAPE);
        }

        public String getProductId() {
            return json.optString(KEY_PRODUCT_ID);
        }

        public String getAmount() {
            return json.optString(KEY_AMOUNT);
        }

        public String getAccessToken() {
            return json.optString(KEY_ACCESS_TOKEN);
        }
    }

    /**
     * FET 결제 정보
     */
    public class FET {
        private JSONObject json;
        private JSONObject urlInfo;

        public FET(String itemInfo) throws JSONException {
            json = parse(itemInfo);
            urlInfo = parseUrlInfo(json);
        }

        public String getInitUrl() {
            return urlInfo.optString(KEY_INIT_URL);
        }

        public String getBaseUrl() {
            return urlInfo.optString(KEY_BASE_URL);
        }

        public String getSuccUrl() {
            return urlInfo.optString(KEY_SUCC_URL);
        }

        public String getErrorUrl() {
            return urlInfo.optString(KEY_ERROR_URL);
        }

        public boolean isLandscape() {
            return urlInfo.optBoolean(KEY_LANDSCAPE);
        }

        public String getProductId() {
            return json.optString(KEY_PRODUCT_ID);
        }

        public String getAccessToken() {
            return json.optString(KEY_ACCESS_TOKEN);
        }
    }

    /**
     * MOL Wallet 결제 정보
     */
    public class MOLWallet {
        private JSONObject json;
        private JSONObject urlInfo;

        public MOLWallet(String itemInfo) throws JSONException {
            json = parse(itemInfo);
            urlInfo = parseUrlInfo(json);
        }

        public String getAccessToken() {
            return json.optString(KEY_ACCESS_TOKEN);
        }

        public String getProductId() {
            return json.optString(KEY_PRODUCT_ID);
        }

        public String getAmount() {
            return json.optString(KEY_AMOUNT);
        }

        public String getCurrencyCode() {
            return urlInfo.optString(KEY_CURRENCY_CODE);
        }

        public String getUserNo() {
            return json.optString(KEY_ACCOUNT_SEQ);
        }
    }
}
