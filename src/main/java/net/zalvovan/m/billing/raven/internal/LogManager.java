/*
 * Sends billing event logs to a remote log endpoint in the background, with one entry point each
 * for SKU queries, consumption, remaining-purchase queries and single purchases. Each entry point
 * returns at once unless setUsed(true) has been called. Otherwise it starts an AsyncTask that
 * builds an envelope with setBaseInData, adds an I_LogDes array of items, and posts the result
 * through Network to the host from getUrl. Each item combines device info, the IAPResult code and
 * message, and purchase fields from setPurchaseData. The host and the on/off flag are static state
 * shared by all calls, and errors are printed and never reach the caller.
 */
package net.zalvovan.m.billing.raven.internal;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.helper.DeviceInfo;
import net.zalvovan.m.billing.raven.helper.DeviceManager;
import net.zalvovan.m.billing.raven.helper.NmsUtility;
import net.zalvovan.m.billing.raven.helper.Utility;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.network.Network;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogManager {

    private static final String TAG = "LogManager";

    /**
     * Stays null until setUrl assigns it or getUrl picks a default; once it is set, the zone is no
     * longer consulted.
     */
    private static String NMSLOG_HOST = null;

    /**
     * Defaults to false, so nothing is sent until setUsed(true) is called.
     */
    private static boolean isUsed = false;

    public static void setUrl(String logUrl) {
        NMSLOG_HOST = logUrl;
    }

    public static void setUsed(boolean used) {
        isUsed = used;
    }

    /**
     * Chooses the dev host only when IAP.getZone() equals "dev", ignoring case, and any other zone
     * gets the other host. The choice is cached, so a later zone change has no effect, while
     * setUrl can still replace it.
     */
    private static String getUrl() {
        if (NMSLOG_HOST == null) {
            String zone = IAP.getZone();
            if (!zone.equalsIgnoreCase("dev"))
                NMSLOG_HOST = "http://logs.example";
            else
                NMSLOG_HOST = "http://dev-logs.example";
        }

        IAP.logIAP(TAG, "NMSLOG_HOST : " + NMSLOG_HOST);

        return NMSLOG_HOST;
    }

    /**
     * Logs one item per consumed purchase when the result succeeded and the list is non-empty.
     * Otherwise it logs exactly one item with a blank purchase, so a failure or an empty list
     * still leaves a record. For example, a successful result with three purchases sends three
     * items that share the same result code and message.
     */
    public static void sendConsumeLog(final Context context, final IAPResult result, final List<Purchase> consumedPurchases) {
        if (!isUsed)
            return;

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Any exception while building or sending, including one from a null result, is
                // printed and swallowed; the task always returns null, and nothing reports back to
                // the caller.
                try {
                    // Detail id 21 marks a consume log; the other senders use 20, 22 and 23 under
                    // the same log id 500.
                    final int LOG_ID = 500;
                    final int LOG_DETAIL_ID = 21;

                    JSONObject json = setBaseInData(LOG_ID, LOG_DETAIL_ID);
                    DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(context);

                    JSONArray array = new JSONArray();
                    if (result.isSuccess() && consumedPurchases != null && consumedPurchases.size() > 0) {
                        for (Purchase purchase : consumedPurchases) {
                            JSONObject item = deviceInfo.getJSONObject();
                            item.put("resultCode", result.getResponse());
                            item.put("resultMessage", result.getMessage());

                            setPurchaseData(context, item, purchase);
                            array.put(item);
                        }
                    } else {
                        JSONObject item = deviceInfo.getJSONObject();
                        item.put("resultCode", result.getResponse());
                        item.put("resultMessage", result.getMessage());

                        setPurchaseData(context, item, null);
                        array.put(item);
                    }

                    json.put("I_LogDes", array);

                    Network network = new Network(context);
                    network.sendNmsLog(getUrl(), json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        task.execute();
    }

    /**
     * Uses the same item layout and single-item fallback as sendConsumeLog, applied to the
     * purchases still held, with detail id 22.
     */
    public static void sendGetRemainLog(final Context context, final IAPResult result, final List<Purchase> remainedPurchases) {
        if (!isUsed)
            return;

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    final int LOG_ID = 500;
                    final int LOG_DETAIL_ID = 22;

                    JSONObject json = setBaseInData(LOG_ID, LOG_DETAIL_ID);
                    DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(context);

                    JSONArray array = new JSONArray();
                    if (result.isSuccess() && remainedPurchases != null && remainedPurchases.size() > 0) {
                        for (Purchase purchase : remainedPurchases) {
                            JSONObject item = deviceInfo.getJSONObject();
                            item.put("resultCode", result.getResponse());
                            item.put("resultMessage", result.getMessage());

                            setPurchaseData(context, item, purchase);
                            array.put(item);
                        }
                    } else {
                        JSONObject item = deviceInfo.getJSONObject();
                        item.put("resultCode", result.getResponse());
                        item.put("resultMessage", result.getMessage());

                        setPurchaseData(context, item, null);
                        array.put(item);
                    }

                    json.put("I_LogDes", array);

                    Network network = new Network(context);
                    network.sendNmsLog(getUrl(), json.toString());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        task.execute();
    }

    /**
     * Always sends exactly one item; a null purchase is replaced by the blank placeholder in
     * setPurchaseData, so the result code is still logged.
     */
    public static void sendPurchaseLog(final Context context, final IAPResult result, final Purchase purchase) {
        if (!isUsed)
            return;

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    final int LOG_ID = 500;
                    final int LOG_DETAIL_ID = 23;

                    JSONObject json = setBaseInData(LOG_ID, LOG_DETAIL_ID);
                    DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(context);

                    JSONObject item = deviceInfo.getJSONObject();
                    item.put("resultCode", result.getResponse());
                    item.put("resultMessage", result.getMessage());

                    setPurchaseData(context, item, purchase);

                    JSONArray array = new JSONArray();
                    array.put(item);
                    json.put("I_LogDes", array);

                    Network network = new Network(context);
                    network.sendNmsLog(getUrl(), json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        task.execute();
    }

    /**
     * Sends one item for the whole query rather than one per SKU. The item carries the request
     * source, advertising id and SDK version besides the result.
     */
    public static void sendSkuLog(final Context context, final String source, final IAPResult result, final List<IAPSku> skuList) {
        if (!isUsed)
            return;

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    final int LOG_ID = 500;
                    final int LOG_DETAIL_ID = 20;

                    JSONObject json = setBaseInData(LOG_ID, LOG_DETAIL_ID);
                    DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(context);

                    JSONObject item = deviceInfo.getJSONObject();
                    item.put("resultCode", result.getResponse());
                    item.put("resultMessage", result.getMessage());
                    item.put("reqSource", source);
                    item.put("adid", Utility.getADID());
                    item.put("sdkVer", IAP.getVersion());

                    if (result.isSuccess() && skuList != null && skuList.size() > 0) {
                        JSONArray skuListJSON = new JSONArray();
                        for (IAPSku sku : skuList) {
                            JSONObject skuJSON = sku.getJSONObject();
                            skuListJSON.put(skuJSON);
                        }
                        // list holds the SKU array as a JSON string rather than a nested array. On
                        // failure or an empty list, count is 0 and list is an empty string.
                        item.put("count", skuList.size());
                        item.put("list", skuListJSON.toString());
                    } else {
                        item.put("count", 0);
                        item.put("list", "");
                    }

                    JSONArray array = new JSONArray();

                    array.put(item);
                    json.put("I_LogDes", array);

                    Network network = new Network(context);

                    network.sendNmsLog(getUrl(), json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        task.execute();
    }

    /**
     * Builds the fields shared by every log: log id, detail id, the fixed game code, player id and
     * local IP address.
     */
    private static JSONObject setBaseInData(final int LOG_ID, final int LOG_DETAIL_ID) throws JSONException {
        final String GAME_CODE = "netmarbles"; // netmarbles 고정값

        JSONObject json = new JSONObject();
        json.put("I_LogId", LOG_ID);
        json.put("I_LogDetailId", LOG_DETAIL_ID);
        json.put("I_GameCode", GAME_CODE);
        json.put("I_PID", NmsUtility.getPlayerID());
        json.put("I_ConnectIP", DeviceManager.getLocalIpAddress());

        return json;
    }

    /**
     * Writes the purchase fields into json in place and returns that same object. A null purchase
     * becomes a placeholder with the current store type, empty strings and a zero value, so every
     * item carries the same keys. packageName comes from the context, not from the purchase.
     */
    private static JSONObject setPurchaseData(final Context context, JSONObject json, Purchase purchase) throws JSONException {
        if (purchase == null)
            purchase = new PurchaseImpl(IAP.getStoreType(), "", 0L, "", "");
        json.put("transactionId", purchase.getTransactionId());
        json.put("transactionIdOnMarket", purchase.getTransactionIdOnMarket());
        json.put("productId", purchase.getProductId());
        json.put("storeType", purchase.getStoreType());
        json.put("amount", purchase.getAmountMicrosOnMarket());
        json.put("currencyCode", purchase.getCurrencyCodeOnMarket());
        json.put("applicationId", purchase.getApplicationId());
        json.put("adid", purchase.getAdid());
        json.put("packageName", context.getPackageName());
        json.put("platformId", purchase.getPlatformId());
        json.put("sdkVer", purchase.getSdkVersion());
        return json;
    }
}
