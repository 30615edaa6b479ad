package net.zalvovan.m.billing.raven.sku;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.zalvovan.m.billing.raven.helper.VersionComprator;
import net.zalvovan.m.billing.raven.internal.LogManager;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.network.NetworkCallback;
import net.zalvovan.m.billing.raven.network.NetworkEnvironment;
import net.zalvovan.m.billing.raven.network.NetworkThread;
import net.zalvovan.m.billing.raven.network.callback.OnSkuVerCallback;
import net.zalvovan.m.billing.raven.network.request.SkuVerRequest;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPConsts;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;
import net.zalvovan.m.billing.raven.refer.SkuData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 상품 목록(SKU) 조회 담당 클래스
 *
 * <p>SKU 서버의 최신 버전(LASTUPDATE)을 조회하여, 저장된 목록과 버전이 같으면 저장된 목록을,
 * 다르면 서버에서 목록을 받아 저장한 뒤 {@link IAP#onSkuList} 로 전달한다.
 * 조회 조건(SkuData)에 expireHour 가 있으면 마지막 확인 후 그 시간 동안은 서버 조회 없이 저장된 목록을 쓴다.
 * 저장소는 스토어 코드 이름의 SharedPreferences({@link CacheManager}).
 */
public class SkuManager {

    private static final String TAG = "SkuManager";
    private static final String SOURCE_CACHE = "cache";
    private static final String SOURCE_SERVER = "server";

    private Context mContext;
    private ThreadPoolExecutor mExecutor;

    public SkuManager(Context context) {
        mContext = context;
        mExecutor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    /**
     * 상품 목록 조회. 결과는 {@link IAP#onSkuList} 로 전달된다.
     *
     * @param forceUpdate true 면 저장된 목록이 있어도 서버에서 다시 받는다.
     * @param skuData 게임 코드, 또는 {@link SkuData#toJSONString()} 결과
     * @param listener 결과 리스너(IAP 에 등록된 리스너로 전달된다)
     */
    public void querySkuList(final boolean forceUpdate, String skuData, OnSkuListener listener) {
        String gameCode = skuData;
        String storeCode = IAP.getStoreType();
        int expireHour = 0;
        String param = null;

        if (skuData != null && skuData.trim().startsWith("{")) {
            try {
                JSONObject json = new JSONObject(skuData);
                gameCode = json.optString("gameCode");
                storeCode = json.optString("storeCd", storeCode);
                expireHour = json.optInt("expireHour");
                // 목록은 스토어별로 저장되므로 조회 조건에도 그 스토어 코드를 넣는다.
                if (!json.has("storeCd") && storeCode != null) {
                    json.put("storeCd", storeCode);
                }
                param = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                finish(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null, SOURCE_SERVER);
                return;
            }
        }

        if (gameCode == null || gameCode.length() == 0) {
            finish(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), "gameCode is empty"), null, SOURCE_SERVER);
            return;
        }

        // 저장소 이름과 조회 조건에 스토어 코드가 필요하다.
        if (storeCode == null || storeCode.length() == 0) {
            finish(new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "store type is not set"), null, SOURCE_SERVER);
            return;
        }

        if (param == null) {
            param = new SkuData(storeCode, gameCode).toJSONString();
        }

        SkuEnvironment environment = new SkuEnvironment(mContext);
        if (environment.isError()) {
            finish(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), "unknown sku zone"), null, SOURCE_SERVER);
            return;
        }

        IAP.logIAP(TAG, "querySkuList : " + gameCode + ", " + storeCode + ", force " + forceUpdate);

        if (!forceUpdate && expireHour > 0 && CacheManager.isSkuList(mContext, storeCode)) {
            long elapsed = new Date().getTime() - CacheManager.getTimestamp(mContext, storeCode);
            if (elapsed >= 0 && elapsed < expireHour * 60L * 60L * 1000L) {
                IAP.logIAP(TAG, "sku list cache is not expired");
                finish(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), CacheManager.loadSkuList(mContext, storeCode), SOURCE_CACHE);
                return;
            }
        }

        requestVersion(environment, forceUpdate, gameCode, storeCode, param);
    }

    private void requestVersion(final SkuEnvironment environment, final boolean forceUpdate, String gameCode, final String storeCode, final String param) {
        SkuVerRequest request = new SkuVerRequest(environment.getVersionUrl(), new OnSkuVerCallback() {
            @Override
            public void onVersion(int responseCode, String version) {
                IAP.logIAP(TAG, "sku version : " + responseCode + ", " + version);

                if (responseCode != 0) {
                    finish(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), "sku version request fail : " + responseCode), null, SOURCE_SERVER);
                    return;
                }

                if (!forceUpdate && CacheManager.isSkuList(mContext, storeCode)
                        && new VersionComprator().equals(CacheManager.getVersion(mContext, storeCode), version)) {
                    CacheManager.updateTimestamp(mContext, storeCode);
                    finish(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), CacheManager.loadSkuList(mContext, storeCode), SOURCE_CACHE);
                    return;
                }

                requestSkuList(environment, storeCode, param, version);
            }
        });
        request.setParameters(gameCode);
        request.send(mExecutor);
    }

    private void requestSkuList(SkuEnvironment environment, final String storeCode, String param, final String version) {
        Map<String, String> content = new HashMap<String, String>();
        content.put(IAPConsts.PARAM_REQ_LIST, param);

        NetworkCallback callback = new NetworkCallback() {
            @Override
            public void onReceive(int responseCode, String data) {
                if (responseCode != 0 || data == null) {
                    finish(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), "sku list request fail : " + responseCode), null, SOURCE_SERVER);
                    return;
                }

                try {
                    JSONObject json = new JSONObject(data);
                    int resultCode = Integer.parseInt(json.getString(IAPConsts.PARAM_RES_RESULT));
                    if (resultCode != 0) {
                        finish(new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), json.optString(IAPConsts.PARAM_RES_MSG)), null, SOURCE_SERVER);
                        return;
                    }

                    JSONArray array = json.optJSONArray(IAPConsts.PARAM_RES_DATA);
                    if (array == null) {
                        array = new JSONArray();
                    }

                    List<IAPSku> skuList = new ArrayList<IAPSku>();
                    for (int i = 0; i < array.length(); i++) {
                        skuList.add(new IAPSku(array.getJSONObject(i)));
                    }

                    CacheManager.saveSkuList(mContext, storeCode, version, array.toString());
                    finish(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), skuList, SOURCE_SERVER);

                } catch (Exception e) {
                    e.printStackTrace();
                    finish(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), "sku list parse fail"), null, SOURCE_SERVER);
                }
            }
        };

        NetworkThread networkThread = new NetworkThread(new NetworkEnvironment(environment.getSkuListUrl(), "POST"), mExecutor, callback);
        networkThread.start(content);
    }

    private void finish(IAPResult result, List<IAPSku> skuList, String source) {
        IAP.logIAP(TAG, "sku list result : " + result.getResponse() + " | " + result.getMessage() + " | " + source);
        LogManager.sendSkuLog(mContext, source, result, skuList);
        IAP.onSkuList(result, skuList);
    }
}
