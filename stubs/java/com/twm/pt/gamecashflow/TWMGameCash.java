// Stand-in for the TWM game cash-flow SDK's TWMGameCash (com.twm.pt.gamecashflow).
// The TWM payment service cannot be had here: pay answers onError("001"), the user canceling the payment,
// so nothing is ever paid. Only a test's own call may set payForTests to take the paid path (PAY_SUCCESS with
// a bill for the content and extra info passed; the stand-in knows no price, so it bills 0). Logout answers
// LOGOUT_SUCCESS. Answers reach the callback on the main looper, as the payment screen would return them.
package com.twm.pt.gamecashflow;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.twm.pt.gamecashflow.model.BillItem;
import com.twm.pt.gamecashflow.model.Result;

import local.LocalAccount;

public class TWMGameCash {
    private static final String TAG = "TWMGameCash";

    /** Set only by a test's own call to make a payment pay; false by default. */
    public static boolean payForTests = false;

    private static TWMGameCash gameCash = null;
    private static long lastTransNo = 0;

    public interface GameCashCallback {
        void onError(String code, String desc);

        void onComplete(BillItem billItem, Result result);
    }

    public TWMGameCash(Activity activity) {
    }

    public static void setGameCash(TWMGameCash cash) {
        gameCash = cash;
    }

    public static TWMGameCash getGameCash() {
        return gameCash;
    }

    public void pay(Activity activity, String contentId, String extraInfo, final GameCashCallback callback) {
        if (!payForTests) {
            Log.i(TAG, "pay " + contentId + ": canceled");
            deliver(new Runnable() {
                @Override
                public void run() {
                    callback.onError("001", "payment canceled by user");
                }
            });
            return;
        }

        final BillItem billItem = new BillItem(Long.toString(++lastTransNo), contentId, extraInfo,
                LocalAccount.get().optString("id"), "", "paid", Integer.valueOf(0), Integer.valueOf(0));
        Log.i(TAG, "pay " + contentId + ": paid " + billItem.getTrans_no());
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(billItem, Result.PAY_SUCCESS);
            }
        });
    }

    public void logout(Activity activity, final GameCashCallback callback) {
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(null, Result.LOGOUT_SUCCESS);
            }
        });
    }

    private static void deliver(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
