package net.zalvovan.m.billing.raven.refer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.impl.factory.IAPFactory;
import net.zalvovan.m.billing.raven.internal.LogManager;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.sku.SkuManager;

/**
 * In App Purchase(IAP)의 공통 및 연동 담당 클래스
 * 
 * <p>SDK 버전 관리,  Store 연동 및 초기화 등을 수행한다.
 *
 */
public class IAP {
    /**
     * Switched on by setZone or setSkuZone with "dev", and overwritten by createIAP.
     */
    private static boolean	isDebuggable	= false;
    /**
     * Gets one line per log call only while debugging is on. Nothing here clears it.
     */
    private static StringBuffer logString	= new StringBuffer();

    /**
     * Single shared instance, created lazily in get under lock. Each API call replaces its
     * listener field, so only the latest listener of that kind is notified.
     */
    static IAP theInstance = null;
    static final Object lock = new Object();

    private IIAP iap = null;
    private SkuManager sku = null;

    private OnInitializeListener initializeListener = null;
    private OnPurchaseListener purchaseListener = null;
    private OnGetRemainTransactionsListener getRemainTransactionListener = null;
    private OnConsumeItemsListener consumeListener = null;
    private OnSkuListener skuListener = null;

    private StoreType type = null;
    private Context context = null;

    private static final String VERSION = "4.0.3";
    private static String platformId = "";
    private static String skuZone = null;
    private static String zoneType = "none";
    private static IAP get(Context context ){
        synchronized (lock) {
            if(theInstance == null) {
                theInstance = new IAP();
            }

            // Entry points pass their context, so the ADID is initialized on every such call. The
            // static result callbacks pass null and skip it.
            if(context != null) {
                Utility.initADID(context);
            }
        }

        return theInstance;
    }

    /**
     *  load 된 스토어 로깅을 위한 함수
     *
     * @param tag 로그 태그 문자열
     * @param text 로그 문자열
     */
    public static void logIAP(String tag, String text) {
        if( !isDebuggable ) {
            return;
        }

        Log.i(tag, text);
        logString.append("[" + tag + "] " + text);
        logString.append("\n");
    }

    /**
     * 결제 요청 시 전달 받은 platform id를 가져온다.
     *
     * @return 전달 받은 PlatformId
     */
    public static String getPlatformId() {
        // Empty until purchase with PurchaseData has stored a platform id.
        return platformId == null ? "" : platformId;
    }

    /**
     * 등록한 스토어로 결제를 진행한다.
     *
     * 결제에 필요한 정보를 외부 로직 서버와 SDK간에 주고 받을 수 있도록 구현한다.
     *
     * @param activity 리스너를 통해 Callback을 받을 activity
     * @param purchaseData 결제에 필요한 정보를 담은 데이터
     * @param transactionId 거래 ID
     * @param listener 결제 Callback 을 전달받을 listener
     */
    @Deprecated
    public static void purchase(Activity activity, String purchaseData, long transactionId, OnPurchaseListener listener) {
        IAP iap = get(activity);
        iap.purchaseListener = listener;

        // The stored context is later handed to LogManager by the static result callbacks.
        iap.context = activity; // context 등록

        // createIAP must have succeeded first, since iap.iap is otherwise null.
        iap.iap.purchase(activity, purchaseData, transactionId, listener);
    }

    /**
     * 등록한 스토어로 결제를 진행한다.
     *
     * 결제에 필요한 정보를 외부 로직 서버와 SDK간에 주고 받을 수 있도록 구현한다.
     *
     * @param activity 리스너를 통해 Callback을 받을 activity
     * @param purchaseData 결제에 필요한 PurchaseData
     * @param listener 결제 Callback 을 전달받을 listener
     */
    public static void purchase(Activity activity, PurchaseData purchaseData, OnPurchaseListener listener) {
        IAP iap = get(activity);
        iap.purchaseListener = listener;

        iap.context = activity; // context 등록
        // Stored statically before the store call, so getPlatformId reflects the most recent
        // PurchaseData request.
        platformId = purchaseData.getPlatformId();

        iap.iap.purchase(activity, purchaseData.toJSONString(), purchaseData.getTransactionId(), listener);
    }

    /**
     * 결제 후 처리 되지 않은 소비 대기 상품을 소비 처리한다.
     *
     * @param context
     * @param itemDatas 소비할 상품 목록
     * @param listener 소비 결과에 대한 Callback 을 전달 받을 listener
     */
    @Deprecated
    public static void consumeItems(Context context, List<Purchase> itemDatas, OnConsumeItemsListener listener) {
        IAP iap = get(context);
        iap.consumeListener = listener;

        iap.context = context; // context 등록
        iap.iap.consumeItems(context, itemDatas, listener);
    }

    /**
     * 결제 후 처리 되지 않은 소비 대기 상품을 소비 처리한다.
     *
     * @param context
     * @param itemDatas 소비할 상품 데이터
     * @param listener 소비 결과에 대한 Callback 을 전달 받을 listener
     */
    public static void consumeItems(Context context, ConsumeData itemDatas, OnConsumeItemsListener listener) {
        IAP iap = get(context);
        iap.consumeListener = listener;

        iap.context = context; // context 등록
        // Only the parsed purchase list is passed on. The result code held in itemDatas is not
        // checked here.
        iap.iap.consumeItems(context, itemDatas.getConsumeData(), listener);
    }


    /**
     * 등록한 스토어 타입을 기반으로 In App Purchase(IAP) 인스턴스 생성
     *
     * @param storeType 상품을 판매하는 스토어 타입
     * @param debuggable 디버깅 여부(권장 값 : BuildConfig.DEBUG)
     * @return	Store가 정상적으로 등록된 경우 Instance 생성 결과가 true로 반환된다.
     */
    public static boolean createIAP(String storeType, boolean debuggable) {
        StoreType type = StoreType.getType(storeType);
        // An unrecognized store name returns false without touching the debug flag or the
        // instance.
        if (type == null) return false;

        return createIAP(type, debuggable);
    }

    public static boolean createIAP(StoreType type, boolean debuggable) {
        // 스토어 타입을 넣어서 해당 iap 인스턴스를 반환받아 iap 변수에 등록
        // 생성된 인스턴스를 등록 및 생성
        // 디버그 모드를 등록
        boolean result = false;
        // Assigned unconditionally, so setZone("dev") before createIAP(type, false) leaves
        // debugging off. Call setZone afterwards to keep it on.
        isDebuggable = debuggable;

        IAP iap = get(null);
        if(iap != null) {
            iap.type = type;

            // Replaces any earlier store instance. The result is true only if the factory returned
            // one.
            iap.iap = IAPFactory.create(type);

            if(iap.iap != null) {
                result = true;
            }
        }

        return result;
    }

    /**
     * SDK 버전 확인
     *
     * @return SDK 버전 정보
     */
    public static String getVersion() {
        return VERSION;
    }

    /**
     * 디버깅 여부 확인
     *
     * @return 디버깅 설정상태(참: 디버깅 중, 거짓: 개발/디버깅 중 아님)
     */
    public static boolean getDebuggable() {
        return isDebuggable;
    }

    /**
     * 등록된 스토어 타입 확인
     *
     * @return 등록된 스토어 타입
     */
    public static String getStoreType() {
        String strType = null;
        IAP iap = get(null);

        // Returns null until createIAP has produced a store instance.
        if(iap.iap != null) {
            strType = iap.type.getType();
        }

        return strType;
    }

    /**
     * 등록한 스토어의 IAP 초기화
     *
     * 초기화 수행 후 결과를 OnInitializeListener 통해 Callback 받는다.
     *
     * @param context
     * @param mode 초기화 모드
     * @param listener 초기화 결과에 대한 Callback을 전달 받을 listener
     */
    @Deprecated
    public static void initialize(Context context, String mode, OnInitializeListener listener) {
        IAP iap = get(context);
        iap.initializeListener = listener;
        iap.context = context; // context 등록

        iap.iap.initialize(context, mode, listener);
    }

    /**
     * 상품 목록 조회
     *
     * @param context
     * @param gameCode gameCode 상품 코드
     * @param listener 상품 목록 조회 결과에 대한 Callback을 전달 받을 listener
     */
    @Deprecated
    public static void skuList(Context context, String gameCode, OnSkuListener listener) {
        IAP iap = get(context);
        iap.skuListener = listener;
        iap.context = context; // context 등록
        // SkuManager is built once with the first context given. Later contexts are stored but do
        // not rebuild it.
        if (iap.sku == null) {
            iap.sku = new SkuManager(context);
        }

        iap.sku.querySkuList(false, gameCode, listener);
    }

    /**
     * 상품 목록 조회
     * @param context
     * @param skuData SKU 조회에 필요한 값
     * @param listener 상품 목록 조회 결과에 대한 Callback을 전달 받을 listener
     */
    public static void skuList(Context context, SkuData skuData, OnSkuListener listener) {
        IAP iap = get(context);
        iap.skuListener = listener;
        iap.context = context; // context 등록
        if (iap.sku == null) {
            iap.sku = new SkuManager(context);
        }

        // Both overloads pass a string to querySkuList: the deprecated one passes the raw game
        // code, this one the SkuData as JSON.
        iap.sku.querySkuList(false, skuData.toJSONString(), listener);
    }

    /**
     * 사용자의 소비 대기 상품 정보 조회
     *
     * 사용자의 소비 상태를 확인하여 소비 처리를 하지 않은 상품을 조회 받을 수 있다.
     *
     * @param context
     * @param listener 결과에 대한 Callback을 전달 받을 listener
     */
    public static void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
        IAP iap = get(context);
        iap.getRemainTransactionListener = listener;
        iap.context = context; // context 등록

        iap.iap.getRemainTransactions(context, listener);
    }

    /**
     * LogManager 에서 사용될 변수 설정.
     *
     * @param isNmsLog NMS LOG 전송 사용 여부 지정
     */
    public static void setUseNmsLog(boolean isNmsLog){
        LogManager.setUsed(isNmsLog);
    }

    /**
     * 소비 아이템 처리
     *
     * @param result 소비 처리 결과
     */
    public static void onConsumeItems(IAPResult result) {
        IAP iap = get(null);
        LogManager.sendConsumeLog(iap.context, result, null);

        if(iap != null && iap.consumeListener != null) {
            iap.consumeListener.onConsumeItems(result);
        }
    }

    /**
     * 소비 아이템 처리
     *
     * @param result 처리 결과
     * @param purchaseData 소비한 상품 목록
     */
    public static void onConsumeItems(IAPResult result, List<Purchase> purchaseData) {
        IAP iap = get(null);
        LogManager.sendConsumeLog(iap.context, result, purchaseData);

        if(iap != null && iap.consumeListener != null) {
            iap.consumeListener.onConsumeItems(result);
        }
    }


    /**
     * 소비 아이템 처리
     *
     * @param result 처리 결과
     * @param purchaseData 소비한 상품
     */
    public static void onConsumeItems(IAPResult result, Purchase purchaseData) {
        IAP iap = get(null);
        List<Purchase> purchasesData = new ArrayList<Purchase>();
        // A single purchase is wrapped in a list so the same consume log is sent as for the list
        // overload.
        purchasesData.add(purchaseData);
        LogManager.sendConsumeLog(iap.context, result, purchasesData);

        if(iap != null && iap.consumeListener != null) {
            iap.consumeListener.onConsumeItems(result);
        }
    }

    /**
     * 구매 진행 결과 통보
     *
     * @param purchaseResult 결제 결과(IAPResult 참조)
     * @param purchaseData 결제된 상품 정보
     */
    public static void onPurchase(IAPResult purchaseResult, Purchase purchaseData){

        IAP iap = get(null);
        LogManager.sendPurchaseLog(iap.context, purchaseResult, purchaseData);

        if(iap != null && iap.purchaseListener != null) {
            iap.purchaseListener.onPurchase(purchaseResult, purchaseData);
        }
    }

    /**
     * 상품 목록 조회 완료 통보
     *
     * @param result IAPResult
     * @param skuList 조회한 상품 목록
     */
    public static void onSkuList(IAPResult result, List<IAPSku> skuList){
        // Sku list and initialize results are forwarded without sending a log.
        IAP iap = get(null);

        if(iap != null && iap.skuListener != null) {
            iap.skuListener.onSkuList(result, skuList);
        }
    }

    /**
     * 미완료 결제 거래 조회 완료 통보
     *
     * @param result 미완료 거래 조회 요청 결과
     * @param remainPurchases 미완료 거래 리스트
     */
    public static void onGetRemainTransactions(IAPResult result, List<Purchase> remainPurchases){
        IAP iap = get(null);
        LogManager.sendGetRemainLog(iap.context, result, remainPurchases);

        if(iap != null && iap.getRemainTransactionListener != null) {
            iap.getRemainTransactionListener.onGetRemainTransactions(result, remainPurchases);
        }
    }

    /**
     * 스토어 초기화 결과 통보
     *
     * @param result 스토어 초기화 결과
     */
    public static void onInitialize(IAPResult result) {
        IAP iap = get(null);

        if(iap != null && iap.initializeListener != null) {
            iap.initializeListener.onInitialize(result);
        }
    }

    /**
     * SDK 에서 사용될 zoneType 설정
     * <p>"dev" 로 설정하면 디버깅 모드가 켜진다.
     *
     * @param zone 사용할 zone
     */
    public static void setZone(String zone) {
        // Only "dev" changes the debug flag, and only to on. No other zone switches it off.
        if(zone != null && zone.equalsIgnoreCase("dev")) {
            isDebuggable = true;
        }
        zoneType = zone;
    }

    /**
     * SKU 조회 zone 설정
     * <p>"dev" 로 설정하면 디버깅 모드가 켜진다.
     *
     * @param zone SKU 조회 zone
     */
    @Deprecated
    public static void setSkuZone(String zone) {
        if( zone != null && zone.equalsIgnoreCase("dev") ) {
            isDebuggable = true;
        }
        // Kept apart from zoneType: it stays null until set, while zoneType starts as "none".
        skuZone = zone;
    }

    /**
     * SDK Zone 설정값 확인
     *
     * @return SDK 에서 사용될 zoneType 반환
     */
    public static String getZone(){
        return zoneType;
    }

    /**
     * SKU 조회 zone 설정값 반환
     *
     * @return SKU 조회 zone 설정값 반환
     */
    @Deprecated
    public static String getSkuZone() {
        return skuZone;
    }
}
