/*
 * String keys and field names shared by the billing module's request maps and JSON parsing.
 * PARAM_REQ_* name entries of the parameter map passed to NetworkThread.start, PARAM_RES_* name
 * upper-case fields read from server responses, and KEY_* name camel-case fields of purchase and
 * consume JSON.
 */
package net.zalvovan.m.billing.raven.refer;

/**
 * 과금 모듈에서 사용되는 상수 값
 *
 */
public class IAPConsts {
	/**
	 * NmsLogRequest puts its whole log body under PARAM_REQ_BODY, and SkuVerRequest puts its
	 * product code under PARAM_REQ_GAME_CD.
	 */
	public final static String PARAM_REQ_LIST = "param";
    public final static String PARAM_REQ_BODY = "body";
    public final static String PARAM_REQ_GAME_CD = "gameCode";

    /**
     * SkuVerRequest.parseResult reads this field with getString and converts it with
     * Integer.parseInt. It reads PARAM_RES_VER only when that value is 0.
     */
    public final static String PARAM_RES_RESULT = "RESULTCODE";
    public final static String PARAM_RES_MSG = "RESULTMESSAGE";
    public final static String PARAM_RES_VER = "LASTUPDATE";
    public final static String PARAM_RES_DATA = "DATA";
    public final static String PARAM_RES_TOT_LOWS = "TOTALROWS";
    public final static String PARAM_RES_PRODUCT_NO = "PRODUCT_NO";
    public final static String PARAM_RES_PRODUCT_NAME = "PRODUCT_NAME";
    public final static String PARAM_RES_PRODUCT_NOTE = "PRODUCT_NOTE";
    public final static String PARAM_RES_IMG_URL = "IMG_URL";
    public final static String PARAM_RES_SOURCE = "SOURCE";
    public final static String PARAM_RES_AMT = "AMOUNT";
    public final static String PARAM_RES_DISP_AMT = "DISP_AMOUNT";
    public final static String PARAM_RES_DSNT_RATE = "DISCOUNT_RATE";
    public final static String PARAM_RES_CURNCY_SYMB = "CURRENCY_SYMBOL";
    public final static String PARAM_RES_CURNCY_UNIT_CD = "CURRENCY_CD";
    public final static String PARAM_RES_POINT = "POINT";
    public final static String PARAM_RES_POINT_UNIT_CD = "POINT_UNIT_CD";
    public final static String PARAM_RES_REWARD_ITEM = "REWARD_ITEM";
    public final static String PARAM_RES_REWARD_ITEM_ID = "ITEMID";
    public final static String PARAM_RES_REWARD_ITEM_NAME = "ITEMNAME";
    public final static String PARAM_RES_MARKET_PRODUCT_NO = "STORE_PRODUCT_NO";

    /**
     * These camel-case keys are separate from the upper-case PARAM_RES_* response fields, so the
     * two groups cannot be swapped.
     */
    public static final String KEY_SIGNATURE = "signature";	
    public static final String KEY_PURCHASEDATA = "purchaseData";
    public static final String KEY_STORE_TYPE = "storeType";
    public static final String KEY_APPID = "applicationId";
    public static final String KEY_PRODUCTID = "productId";
    public static final String KEY_ITEMID = "itemId";
    /**
     * ConsumeData reads this key with getString and then Long.parseLong, so its value is expected
     * as decimal text that fits in a long.
     */
    public static final String KEY_TRANACTIONID = "transactionId";
    public static final String KEY_AMOUNT_MICROS_ONMARKET = "amountMicrosOnMarket";
    public static final String KEY_CURRENCY_CODE_ONMARKET = "currencyCodeOnMarket";
    public static final String KEY_TRANACTIONID_ONMARKET = "marketTID";
    public static final String KEY_PLATFORM_ID = "platformId";
    public static final String KEY_PROMO_FLAG = "promoFlag";
    public static final String KEY_ADID = "adid";
    public static final String KEY_RECEIPT = "receiptData";
    public static final String KEY_IP_ADDR = "ipaddr";
    public static final String KEY_NMDEVICE_KEY = "nmDeviceKey";
    public static final String KEY_SDK_VER = "sdkVer";
}
