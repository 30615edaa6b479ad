// Stand-in for the Amazon In-App Purchasing SDK's PurchasingService (com.amazon.device.iap).
// The Amazon Appstore cannot be had here: the user data is the local account's, and a purchase answers
// FAILED (the store's failure / user-cancel answer), so nothing is ever paid. Only a test's own call may set
// payForTests to take the paid path (SUCCESSFUL with a receipt). Answers reach the registered listener on
// the main looper, as the SDK delivers them.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Locale;
import java.util.UUID;

import local.LocalAccount;

public class PurchasingService {
    private static final String TAG = "PurchasingService";

    /** Set only by a test's own call to make a purchase pay; false by default. */
    public static boolean payForTests = false;

    private static PurchasingListener listener = null;
    private static Context context = null;

    public static void registerListener(final Context ctx, final PurchasingListener l) {
        context = ctx;
        listener = l;
    }

    public static String getUserData() {
        final String requestId = UUID.randomUUID().toString();
        final UserData userData = localUserData();
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onUserDataResponse(new UserDataResponse(requestId,
                        UserDataResponse.RequestStatus.SUCCESSFUL, userData));
            }
        });
        return requestId;
    }

    public static String purchase(final String sku) {
        final String requestId = UUID.randomUUID().toString();
        final UserData userData = localUserData();
        final PurchaseResponse response;
        if (payForTests) {
            Receipt receipt = new Receipt(UUID.randomUUID().toString(), sku, System.currentTimeMillis());
            response = new PurchaseResponse(requestId, userData, PurchaseResponse.RequestStatus.SUCCESSFUL, receipt);
        } else {
            response = new PurchaseResponse(requestId, userData, PurchaseResponse.RequestStatus.FAILED, null);
        }
        Log.i(TAG, "purchase " + sku + " -> " + response.getRequestStatus());
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(response);
            }
        });
        return requestId;
    }

    public static void notifyFulfillment(final String receiptId, final FulfillmentResult result) {
        Log.i(TAG, "notifyFulfillment " + receiptId + " " + result);
    }

    private static UserData localUserData() {
        return new UserData(LocalAccount.get().optString("id"), Locale.getDefault().getCountry());
    }

    private static void deliver(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
