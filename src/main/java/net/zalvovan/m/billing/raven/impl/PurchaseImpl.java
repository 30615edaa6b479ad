package net.zalvovan.m.billing.raven.impl;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.DeviceManager;
import net.zalvovan.m.billing.raven.helper.NmsUtility;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPConsts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Purchase} interface의 default 구현체
 *
 * <p>스토어에서 결제가 끝나면 생성되며, 결제 시점의 단말 정보(IP, ADID, NM Device Key, platform id, SDK 버전)를 함께 담는다.
 */
public class PurchaseImpl implements Purchase {

    private long transactionId = 0;
    private String storeType = "";
    private String applicationId = "";
    private String productId = "";
    private String transactionIdOnMarket = "";
    private String currencyCodeOnMarket = "";
    private long amountMicrosOnMarket = 0;
    private String ipaddr = "";
    private String purchaseData = "";
    private String signature = "";
    private String receipt = "";
    private String promoFlag = "";
    private String adid = "";
    private String platformId = "";
    private String nmDeviceKey = "";
    private String sdkVersion = "";

    public PurchaseImpl() {
        this("", "", 0L, "", "");
    }

    public PurchaseImpl(String storeType, String applicationId, long transactionId, String productId, String transactionIdOnMarket) {
        this.storeType = storeType;
        this.applicationId = applicationId;
        this.transactionId = transactionId;
        this.productId = productId;
        this.transactionIdOnMarket = transactionIdOnMarket;

        this.ipaddr = DeviceManager.getLocalIpAddress();
        this.adid = Utility.getADID();
        this.platformId = IAP.getPlatformId();
        this.nmDeviceKey = NmsUtility.getDeviceKey();
        this.sdkVersion = IAP.getVersion();
    }

    public PurchaseImpl(String storeType, String applicationId, long transactionId, String productId, String transactionIdOnMarket,
                        String purchaseData) {
        this(storeType, applicationId, transactionId, productId, transactionIdOnMarket);
        this.purchaseData = purchaseData;
    }

    public PurchaseImpl(String storeType, String applicationId, long transactionId, String productId, String transactionIdOnMarket,
                        String purchaseData, String signature) {
        this(storeType, applicationId, transactionId, productId, transactionIdOnMarket, purchaseData);
        this.signature = signature;
    }

    public PurchaseImpl(String storeType, String applicationId, long transactionId, String productId, String transactionIdOnMarket,
                        String purchaseData, String receipt, String signature) {
        this(storeType, applicationId, transactionId, productId, transactionIdOnMarket, purchaseData, signature);
        this.receipt = receipt;
    }

    /**
     * {@link #getJSONObject(Purchase)} 로 만든 JSON 에서 결제 정보를 복원한다.
     *
     * @param jsonObject 결제 정보 JSON
     */
    public PurchaseImpl(JSONObject jsonObject) {
        this.transactionId = jsonObject.optLong(IAPConsts.KEY_TRANACTIONID);
        this.storeType = jsonObject.optString(IAPConsts.KEY_STORE_TYPE);
        this.applicationId = jsonObject.optString(IAPConsts.KEY_APPID);
        this.productId = jsonObject.optString(IAPConsts.KEY_PRODUCTID, jsonObject.optString(IAPConsts.KEY_ITEMID));
        this.transactionIdOnMarket = jsonObject.optString(IAPConsts.KEY_TRANACTIONID_ONMARKET);
        this.currencyCodeOnMarket = jsonObject.optString(IAPConsts.KEY_CURRENCY_CODE_ONMARKET);
        this.amountMicrosOnMarket = jsonObject.optLong(IAPConsts.KEY_AMOUNT_MICROS_ONMARKET);
        this.ipaddr = jsonObject.optString(IAPConsts.KEY_IP_ADDR);
        this.purchaseData = jsonObject.optString(IAPConsts.KEY_PURCHASEDATA);
        this.signature = jsonObject.optString(IAPConsts.KEY_SIGNATURE);
        this.receipt = jsonObject.optString(IAPConsts.KEY_RECEIPT);
        this.promoFlag = jsonObject.optString(IAPConsts.KEY_PROMO_FLAG);
        this.adid = jsonObject.optString(IAPConsts.KEY_ADID);
        this.platformId = jsonObject.optString(IAPConsts.KEY_PLATFORM_ID);
        this.nmDeviceKey = jsonObject.optString(IAPConsts.KEY_NMDEVICE_KEY);
        this.sdkVersion = jsonObject.optString(IAPConsts.KEY_SDK_VER);
    }

    /**
     * 결제 정보를 JSON 으로 변환한다.
     *
     * @param purchase 결제 정보
     * @return 결제 정보 JSON
     * @throws JSONException
     */
    public static JSONObject getJSONObject(Purchase purchase) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(IAPConsts.KEY_TRANACTIONID, purchase.getTransactionId());
        jsonObject.put(IAPConsts.KEY_STORE_TYPE, purchase.getStoreType());
        jsonObject.put(IAPConsts.KEY_APPID, purchase.getApplicationId());
        jsonObject.put(IAPConsts.KEY_ITEMID, purchase.getProductId());
        jsonObject.put(IAPConsts.KEY_PRODUCTID, purchase.getProductId());
        jsonObject.put(IAPConsts.KEY_TRANACTIONID_ONMARKET, purchase.getTransactionIdOnMarket());
        jsonObject.put(IAPConsts.KEY_CURRENCY_CODE_ONMARKET, purchase.getCurrencyCodeOnMarket());
        jsonObject.put(IAPConsts.KEY_AMOUNT_MICROS_ONMARKET, purchase.getAmountMicrosOnMarket());
        jsonObject.put(IAPConsts.KEY_IP_ADDR, purchase.getIpaddr());
        jsonObject.put(IAPConsts.KEY_PURCHASEDATA, purchase.getPurchaseData());
        jsonObject.put(IAPConsts.KEY_SIGNATURE, purchase.getSignature());
        jsonObject.put(IAPConsts.KEY_RECEIPT, purchase.getReceipt());
        jsonObject.put(IAPConsts.KEY_PROMO_FLAG, purchase.getPromoFlag());
        jsonObject.put(IAPConsts.KEY_ADID, purchase.getAdid());
        jsonObject.put(IAPConsts.KEY_PLATFORM_ID, purchase.getPlatformId());
        jsonObject.put(IAPConsts.KEY_NMDEVICE_KEY, purchase.getNMDeviceKey());
        jsonObject.put(IAPConsts.KEY_SDK_VER, purchase.getSdkVersion());
        return jsonObject;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    @Override
    public long getTransactionId() {
        return transactionId;
    }

    @Override
    public String getStoreType() {
        return storeType;
    }

    @Override
    public String getApplicationId() {
        return applicationId;
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public String getTransactionIdOnMarket() {
        return transactionIdOnMarket;
    }

    @Override
    public String getCurrencyCodeOnMarket() {
        return currencyCodeOnMarket;
    }

    @Override
    public long getAmountMicrosOnMarket() {
        return amountMicrosOnMarket;
    }

    @Override
    public String getIpaddr() {
        return ipaddr;
    }

    @Override
    public String getPurchaseData() {
        return purchaseData;
    }

    @Override
    public String getSignature() {
        return signature;
    }

    @Override
    public String getReceipt() {
        return receipt;
    }

    @Override
    public String getPromoFlag() {
        return promoFlag;
    }

    @Override
    public String getAdid() {
        return adid;
    }

    @Override
    public String getPlatformId() {
        return platformId;
    }

    @Override
    public String getNMDeviceKey() {
        return nmDeviceKey;
    }

    @Override
    public String getSdkVersion() {
        return sdkVersion;
    }

    @Override
    public String toJSONString() {
        try {
            return getJSONObject(this).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
