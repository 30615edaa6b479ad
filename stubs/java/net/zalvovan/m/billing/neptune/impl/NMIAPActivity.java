// Stand-in for the NMPay payment module (net.zalvovan.m.billing.neptune), a payment service that cannot be had
// here: purchases answer canceled; only a test's own call sets NMIAPActivity.payForTests to take the paid path.
package net.zalvovan.m.billing.neptune.impl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

import net.zalvovan.m.billing.neptune.listener.OnNMIAPListener;
import net.zalvovan.m.billing.neptune.protocol.ProtocolInformation;
import net.zalvovan.m.billing.neptune.refer.NMIAPPurchase;
import net.zalvovan.m.billing.neptune.refer.NMIAPResult;
import net.zalvovan.m.billing.neptune.refer.NMIAPResult.NMIAPResponse;

/**
 * NMPay 결제 Activity
 *
 * <p>The NMPay payment service cannot be had here: a purchase answers canceled (the user leaves the payment),
 * so nothing is ever paid. Only a test's own call may set {@link #payForTests} to take the paid path.
 * A flashback purchase (one that continues outside the app) is kept as pending for its application id
 * until it is answered; {@link #isFlashbackTransaction} reports it.
 */
public class NMIAPActivity extends Activity {
    private static final String TAG = "NMIAPActivity";

    /** pending flashback transactions, by application id */
    private static final String FLASHBACK_PREFERENCES = "nmiap_flashback";

    /** Set only by a test's own call to make a purchase pay; false by default. */
    public static boolean payForTests = false;

    private String applicationId = null;
    private boolean debuggable = false;

    public boolean initializeIAP(String applicationId, boolean debuggable) {
        if (applicationId == null || applicationId.length() == 0) {
            return false;
        }

        this.applicationId = applicationId;
        this.debuggable = debuggable;
        return true;
    }

    public void purchase(final long transactionId, final ProtocolInformation information,
            final OnNMIAPListener listener) {
        if (debuggable) {
            Log.i(TAG, "purchase " + applicationId + " " + information.getProductId() + " " + transactionId);
        }

        if (information.isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        final SharedPreferences flashback = getSharedPreferences(FLASHBACK_PREFERENCES, Context.MODE_PRIVATE);
        if (information.isFlashback()) {
            flashback.edit().putLong(applicationId, transactionId).commit();
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                flashback.edit().remove(applicationId).commit();

                if (payForTests) {
                    NMIAPPurchase purchase = new NMIAPPurchase(transactionId, information.getProductId(),
                            UUID.randomUUID().toString(), "");
                    listener.onPurchase(new NMIAPResult(NMIAPResponse.RESPONSE_OK), purchase);
                } else {
                    listener.onPurchase(new NMIAPResult(NMIAPResponse.PURCHASE_CANCELED), null);
                }
            }
        });
    }

    public boolean isFlashbackTransaction(Context context, String applicationId) {
        return context.getSharedPreferences(FLASHBACK_PREFERENCES, Context.MODE_PRIVATE).contains(applicationId);
    }
}
