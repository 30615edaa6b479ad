// Stand-in for the NAVER APPSTORE in-app purchase library's NIAPHelper (com.naver.android.appstore.iap).
// The NAVER APPSTORE app cannot be had here: the helper initializes at once, and a payment request answers
// onCancel (the user closes the payment), so nothing is ever paid. Only a test's own call may set payForTests
// to take the paid path. Paid purchases stay owned (in memory) until consumed; product details answer for
// the codes asked. Answers reach the listeners on the main looper, as the library delivers them.
package com.naver.android.appstore.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NIAPHelper {
    private static final String TAG = "NIAPHelper";

    /** Set only by a test's own call to make a payment request pay; false by default. */
    public static boolean payForTests = false;

    /** Owned (paid, not yet consumed) purchases by paymentSeq, and the consumed paymentSeqs. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    private static final List<String> consumed = new ArrayList<String>();
    private static long lastPaymentSeq = 0;

    private boolean initialized = false;

    public interface OnInitializeFinishedListener {
        void onSuccess();

        void onFail(NIAPHelperErrorType error);
    }

    public interface RequestPaymentListener {
        void onSuccess(Purchase purchase);

        void onFail(NIAPHelperErrorType error);

        void onCancel();
    }

    public interface GetSinglePurchaseListener {
        void onSuccess(Purchase purchase);

        void onFail(NIAPHelperErrorType error);
    }

    public interface GetProductDetailsListener {
        void onSuccess(List<Product> products, List<InvalidProduct> invalidProducts);

        void onFail(NIAPHelperErrorType error);
    }

    public interface GetPurchasesListener {
        void onSuccess(List<Purchase> purchases);

        void onFail(NIAPHelperErrorType error);
    }

    public interface ConsumeListener {
        void onSuccess(Purchase purchase);

        void onFail(NIAPHelperErrorType error);
    }

    public NIAPHelper(Context context, String base64PublicKey) {
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initialize(final OnInitializeFinishedListener listener) {
        initialized = true;
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }

    public void terminate() {
        initialized = false;
    }

    /** The stand-in starts no store activity, so no result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void requestPayment(Activity activity, final String productCode, final String developerPayload,
            int requestCode, final RequestPaymentListener listener) {
        if (!payForTests) {
            Log.i(TAG, "requestPayment " + productCode + ": canceled");
            deliver(new Runnable() {
                @Override
                public void run() {
                    listener.onCancel();
                }
            });
            return;
        }

        final Purchase purchase;
        synchronized (owned) {
            purchase = new Purchase(Long.toString(++lastPaymentSeq), productCode, developerPayload,
                    System.currentTimeMillis());
            owned.put(purchase.getPaymentSeq(), purchase);
        }
        Log.i(TAG, "requestPayment " + productCode + ": paid " + purchase.getPaymentSeq());
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(purchase);
            }
        });
    }

    public void getSinglePurchaseAsync(final String paymentSeq, final GetSinglePurchaseListener listener) {
        final Purchase purchase;
        final NIAPHelperErrorType error;
        synchronized (owned) {
            purchase = owned.get(paymentSeq);
            if (purchase != null) {
                error = null;
            } else if (consumed.contains(paymentSeq)) {
                error = NIAPHelperErrorType.ALREADY_CONSUMED;
            } else {
                error = NIAPHelperErrorType.NON_EXISTENT_PURCHASE;
            }
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onSuccess(purchase);
                } else {
                    listener.onFail(error);
                }
            }
        });
    }

    public void getProductDetailsAsync(List<String> productCodes, final GetProductDetailsListener listener) {
        final List<Product> products = new ArrayList<Product>();
        for (String productCode : productCodes) {
            products.add(new Product(productCode, Product.ProductType.ONE_OFF));
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(products, new ArrayList<InvalidProduct>());
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final ConsumeListener listener) {
        final boolean wasOwned;
        synchronized (owned) {
            wasOwned = owned.remove(purchase.getPaymentSeq()) != null;
            if (wasOwned) {
                consumed.add(purchase.getPaymentSeq());
            }
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                if (wasOwned) {
                    listener.onSuccess(purchase);
                } else {
                    listener.onFail(NIAPHelperErrorType.PRODUCT_NOT_OWNED);
                }
            }
        });
    }

    public void getPurchasesAsync(final GetPurchasesListener listener) {
        final List<Purchase> purchases;
        synchronized (owned) {
            purchases = new ArrayList<Purchase>(owned.values());
        }
        deliver(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(purchases);
            }
        });
    }

    private static void deliver(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
