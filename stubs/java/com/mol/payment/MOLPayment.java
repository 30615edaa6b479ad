// Stand-in for the MOL payment SDK's MOLPayment (com.mol.payment).
// The MOL wallet cannot be had here: a wallet payment answers as canceled by the user, so nothing is ever
// paid. Only a test's own call may set payForTests to take the paid path ("A10000", the payment recorded);
// a payment query answers from the payments recorded for its referenceId. Answers reach the listener on the
// main looper, as the wallet's screen would return them.
package com.mol.payment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MOLPayment {
    private static final String TAG = "MOLPayment";

    private static final String RESULT_OK = "A10000";
    private static final String RESULT_CANCELED = "CANCELED";
    private static final String RESULT_NOT_FOUND = "NOT_FOUND";

    /** Set only by a test's own call to make a wallet payment pay; false by default. */
    public static boolean payForTests = false;

    private static boolean testMode = false;

    /** Paid payments by referenceId. */
    private static final Map<String, Bundle> payments = new HashMap<String, Bundle>();

    public MOLPayment(Activity activity, String accessToken, String applicationId) {
    }

    public static void setTestMode(boolean mode) {
        testMode = mode;
        Log.i(TAG, "test mode " + mode);
    }

    public void walletPay(Activity activity, Bundle payInfo, final PaymentListener listener) {
        String referenceId = payInfo.getString("referenceId");
        final Bundle answer = new Bundle();
        final int result;

        if (payForTests) {
            answer.putString("result", RESULT_OK);
            answer.putString("resultInfo", "paid");
            answer.putString("paymentId", UUID.randomUUID().toString());
            answer.putString("referenceId", referenceId);
            answer.putInt("amount", payInfo.getInt("amount"));
            answer.putString("currencyCode", payInfo.getString("currencyCode"));
            answer.putString("customerId", payInfo.getString("customerId"));
            synchronized (payments) {
                payments.put(referenceId, answer);
            }
            result = Activity.RESULT_OK;
        } else {
            answer.putString("result", RESULT_CANCELED);
            answer.putString("resultInfo", "payment canceled by user");
            answer.putString("referenceId", referenceId);
            result = Activity.RESULT_CANCELED;
        }

        Log.i(TAG, "walletPay " + referenceId + (testMode ? " (test mode)" : "") + " -> " + answer.getString("result"));
        deliver(listener, result, answer);
    }

    public void paymentQuery(Activity activity, Bundle queryInfo, final PaymentListener listener, boolean showProgress) {
        String referenceId = queryInfo.getString("referenceId");
        Bundle paid;
        synchronized (payments) {
            paid = payments.get(referenceId);
        }

        Bundle answer = new Bundle();
        int result;
        if (paid != null) {
            answer.putAll(paid);
            result = Activity.RESULT_OK;
        } else {
            answer.putString("result", RESULT_NOT_FOUND);
            answer.putString("resultInfo", "no payment for referenceId " + referenceId);
            answer.putString("referenceId", referenceId);
            result = Activity.RESULT_CANCELED;
        }

        Log.i(TAG, "paymentQuery " + referenceId + " -> " + answer.getString("result"));
        deliver(listener, result, answer);
    }

    private static void deliver(final PaymentListener listener, final int result, final Bundle answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onBack(result, answer);
            }
        });
    }
}
