package net.zalvovan.m.billing.raven.refer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.kakao.api.KakaoPaymentActivity;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.sku.CacheManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import platform.PlatformServer;
import platform.UnityHost;

/** Unity's billing calls (NativeProxy) through the program, with the platform stand-in answering the SKU server. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Result codes that the billing callbacks put under "code".
     */
    private static final int OK = 0, INITIALIZE_FAIL = 0x10002, INVALID = 0x15001, CANCELED = 0x16002;
    private UnityHost host;

    @Before
    public void start() throws Exception {
        // The SDK holds its instance statically; clearing it makes each test start before
        // createIAP, which the error test needs.
        IAP.theInstance = null; // the billing SDK as a fresh process has it
        host = new UnityHost().open();
    }

    @After
    public void stop() {
        host.close();
    }

    private JSONObject answer(String call, String callback) throws Exception {
        // The Unity object "Billing" and the callback name go last; the answer is read back by the
        // callback name.
        host.call(call + " Billing " + callback);
        return new JSONObject(UnityHost.lastMessage(callback));
    }

    private JSONObject create(String storeType) throws Exception {
        return answer("NativeProxy.createIAP " + storeType + " true", "onCreate");
    }

    /**
     * A server response as the purchase call receives it, with the transaction id passed as a
     * string.
     */
    private static String purchase(long transactionId) throws Exception {
        JSONObject server = new JSONObject().put("resCode", 0).put("transactionId", String.valueOf(transactionId))
                .put("applicationId", "com.zalvovan.soulkingglobal").put("productId", "soulking_gem_100").put("applicationKey", "kakaokey");
        return "NativeProxy.purchase '" + new JSONObject().put("platformId", "P123").put("platformCode", "kakao")
                .put("serverResponse", server.toString()) + "' 1";
    }

    @Test
    public void callsBeforeCreateIapAndUnknownStoreTypesAnswerTheirError() throws Exception {
        assertEquals("4.0.3", answer("NativeProxy.getVersion", "onVersion").getString("version"));
        // Without createIAP, skuList fails with INITIALIZE_FAIL.
        assertEquals(INITIALIZE_FAIL, answer("NativeProxy.skuList soulking", "onSku").getInt("code"));
        // "GooglePlay" is no store type, so createIAP fails the same way.
        assertEquals(INITIALIZE_FAIL, create("GooglePlay").getInt("code"));
    }

    @Test
    public void createIapMapsEachStoreTypeToItsStore() throws Exception {
        for (StoreType type : StoreType.values()) {
            assertEquals(type.name(), OK, create(type.getType()).getInt("code"));
            // The chosen store sits in the private field "iap", which is read by reflection.
            IIAP store = ReflectionHelpers.getField(IAP.theInstance, "iap");
            assertEquals(type, store.getStoreType());
        }
    }

    @Test
    public void initializeAnswersOkAndAnEmptyApplicationIdIsInvalid() throws Exception {
        create("TStore");
        assertEquals(OK, answer("NativeProxy.initialize com.zalvovan.soulkingglobal", "onInit").getInt("code"));
        // An empty application id is rejected as INVALID.
        assertEquals(INVALID, answer("NativeProxy.initialize ''", "onInit").getInt("code"));
    }

    @Test
    public void skuListAnswersTheProductsAndLogsToTheNmsUrlSet() throws Exception {
        create("NStore");
        host.call("NativeProxy.setUseNmsLog true");
        // The NMS log URL points at the local platform server, whose received logs are checked
        // below.
        host.call("NativeProxy.setNmsLogUrl https://127.0.0.1:" + PlatformServer.PORT + "/log");
        JSONObject skus = answer("NativeProxy.skuList soulking", "onSku");
        assertEquals(OK, skus.getInt("code"));
        // Index 1 is the second product, whose store product number carries the NStore prefix.
        assertEquals("nstore.soulking_gem_550", skus.getJSONArray("skulist").getJSONObject(1).getString("STORE_PRODUCT_NO"));
        // 20 is the I_LogDetailId of the first log the server received.
        assertEquals(20, host.server().getLogs().get(0).getInt("I_LogDetailId"));
    }

    @Test
    public void skuListKeepsTheCachedListWhileTheServerVersionIsTheSame() throws Exception {
        create("Dummy");
        assertEquals(3, answer("NativeProxy.skuList soulking", "onSku").getJSONArray("skulist").length());
        String one = new JSONArray().put(new JSONObject().put("PRODUCT_NO", "cached")).toString();
        // Saving under the version already stored makes skuList answer the saved list instead of
        // asking the server.
        String version = CacheManager.getVersion(RuntimeEnvironment.getApplication(), "Dummy");
        CacheManager.saveSkuList(RuntimeEnvironment.getApplication(), "Dummy", version, one);
        assertEquals("cached", answer("NativeProxy.skuList soulking", "onSku").getJSONArray("skulist").getJSONObject(0).getString("PRODUCT_NO"));
        // A different version makes the cached list stale, so the server's three products come
        // back.
        CacheManager.saveSkuList(RuntimeEnvironment.getApplication(), "Dummy", "0.0.1", one);
        assertEquals(3, answer("NativeProxy.skuList soulking", "onSku").getJSONArray("skulist").length());
    }

    @Test
    public void unpaidPurchasesReachUnityAsTheStoresCancel() throws Exception {
        create("NStore");
        host.call("NativeProxy.initialize com.zalvovan.soulkingglobal Billing onInit");
        // NStore answers an unpaid purchase as canceled.
        assertEquals(CANCELED, answer(purchase(101), "onPurchase").getInt("code"));
        create("OneTwoCall");
        host.call("NativeProxy.initialize com.zalvovan.soulkingglobal Billing onInit");
        host.call(purchase(102) + " Billing onPurchase");
        // OneTwoCall's answer comes after the player leaves its web page.
        host.back(); // the player leaves the web payment page
        assertEquals(CANCELED, new JSONObject(UnityHost.lastMessage("onPurchase")).getInt("code"));
    }

    @Test
    public void paidPurchaseIsKeptUntilConsumed() throws Exception {
        create("KakaoMarket");
        host.call("NativeProxy.initialize com.zalvovan.soulkingglobal Billing onInit");
        // A static flag that makes the Kakao payment page pay; it is reset in finally so that it
        // does not carry into other tests.
        KakaoPaymentActivity.payForTests = true;
        try {
            JSONObject paid = answer(purchase(104), "onPurchase");
            assertEquals(OK, paid.getInt("code"));
            // The purchase carries the transaction id 104 that was sent.
            assertEquals(104, new JSONObject(paid.getString("purchase")).getLong("transactionId"));
        } finally {
            KakaoPaymentActivity.payForTests = false;
        }
        // A paid purchase stays listed until it is consumed; passing the same list to consumeItems
        // empties it.
        JSONArray remain = answer("NativeProxy.getRemainTransactions", "onRemain").getJSONArray("purchases");
        assertEquals(1, remain.length());
        assertEquals("soulking_gem_100", remain.getJSONObject(0).getString("productId"));
        assertEquals(OK, answer("NativeProxy.consumeItems '" + remain + "'", "onConsume").getInt("code"));
        assertTrue(answer("NativeProxy.getRemainTransactions", "onRemain").getJSONArray("purchases").length() == 0);
    }
}
