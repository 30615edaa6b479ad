// Stand-in for the SK planet T store IAP library's IapPlugin (com.skplanet.dodo).
// The T store app cannot be had here: a payment request answers onError, the user canceling the payment,
// so nothing is ever paid. Only a test's own call may set payForTests to take the paid path (result code
// "0000" for the product and tid of the request; the product stays owned until used). An item use command
// answers "0000" when every product it names is owned, and uses them up. Requests are read as the project
// writes them (payment: key=value&key=value; command: {"method", "param":{"appid", "product_id":[...]}});
// answers are {"result":{"code","message","txid","receipt","product":[...]}}. Answers reach the callback on
// the main looper, as the library delivers them.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class IapPlugin {
    private static final String TAG = "IapPlugin";

    private static final String CODE_OK = "0000";
    private static final String CODE_USER_CANCEL = "USER_CANCEL";
    private static final String CODE_NOT_OWNED = "NOT_OWNED";
    private static final String CODE_INVALID_COMMAND = "INVALID_COMMAND";

    /** Set only by a test's own call to make a payment pay; false by default. */
    public static boolean payForTests = false;

    /** Owned (paid, not yet used) products, as "APPID/product id", one entry per payment. */
    private static final List<String> owned = new ArrayList<String>();

    public interface RequestCallback {
        void onResponse(IapResponse response);

        void onError(String requestId, String errorCode, String errorMessage);
    }

    private IapPlugin() {
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        Log.i(TAG, "plugin (" + mode + ")");
        return new IapPlugin();
    }

    public void exit() {
    }

    public Bundle sendPaymentRequest(String request, final RequestCallback callback) {
        final String requestId = UUID.randomUUID().toString();
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : request.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String appId = params.get("appid");
        String productId = params.get("product_id");

        if (!payForTests) {
            Log.i(TAG, "payment " + productId + ": canceled");
            deliver(new Runnable() {
                @Override
                public void run() {
                    callback.onError(requestId, CODE_USER_CANCEL, "payment canceled by user");
                }
            });
            return requestIdBundle(requestId);
        }

        final String content;
        try {
            JSONObject product = new JSONObject();
            product.put("appid", appId);
            product.put("product_id", productId);
            product.put("tid", params.get("tid"));

            JSONObject result = new JSONObject();
            result.put("code", CODE_OK);
            result.put("message", "paid");
            result.put("txid", UUID.randomUUID().toString());
            result.put("receipt", "");
            result.put("product", new JSONArray().put(product));
            content = new JSONObject().put("result", result).toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        synchronized (owned) {
            owned.add(ownedKey(appId, productId));
        }
        Log.i(TAG, "payment " + productId + ": paid");
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(new IapResponse(content));
            }
        });
        return requestIdBundle(requestId);
    }

    public Bundle sendCommandRequest(String command, final RequestCallback callback) {
        final String requestId = UUID.randomUUID().toString();
        String code;
        String message;
        JSONArray used = new JSONArray();

        try {
            JSONObject param = new JSONObject(command).getJSONObject("param");
            String appId = param.getString("appid");
            JSONArray productIds = param.getJSONArray("product_id");

            synchronized (owned) {
                List<String> left = new ArrayList<String>(owned);
                String notOwned = null;
                for (int i = 0; i < productIds.length() && notOwned == null; i++) {
                    if (!left.remove(ownedKey(appId, productIds.getString(i)))) {
                        notOwned = productIds.getString(i);
                    }
                }
                if (notOwned == null) {
                    owned.clear();
                    owned.addAll(left);
                    for (int i = 0; i < productIds.length(); i++) {
                        used.put(new JSONObject().put("product_id", productIds.getString(i)));
                    }
                    code = CODE_OK;
                    message = "item used";
                } else {
                    code = CODE_NOT_OWNED;
                    message = "product not owned: " + notOwned;
                }
            }
        } catch (JSONException e) {
            final String error = e.getMessage();
            deliver(new Runnable() {
                @Override
                public void run() {
                    callback.onError(requestId, CODE_INVALID_COMMAND, error);
                }
            });
            return requestIdBundle(requestId);
        }

        final String content;
        try {
            JSONObject result = new JSONObject();
            result.put("code", code);
            result.put("message", message);
            result.put("product", used);
            content = new JSONObject().put("result", result).toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        Log.i(TAG, "command " + command + " -> " + code);
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(new IapResponse(content));
            }
        });
        return requestIdBundle(requestId);
    }

    private static String ownedKey(String appId, String productId) {
        return appId.trim().toUpperCase(Locale.US) + "/" + productId.trim();
    }

    private static Bundle requestIdBundle(String requestId) {
        Bundle bundle = new Bundle();
        bundle.putString("req.id", requestId);
        return bundle;
    }

    private static void deliver(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
