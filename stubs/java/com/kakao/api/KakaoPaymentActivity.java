// Stand-in for the Kakao SDK's payment screen, started by the stand-in Kakao.startPaymentActivity
// (the real SDK is not available here). Nothing is paid: the screen answers at once that the payment
// was not made (result 87). Only a test's own call may set payForTests to take the paid path
// (result 86 with an "order_token").
package com.kakao.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

public class KakaoPaymentActivity extends Activity {
    private static final String TAG = "KakaoPayment";
    private static final int RESULT_PAID = 86;
    private static final int RESULT_NOT_PAID = 87;

    /** Set only by a test's own call to make a payment pay; false by default. */
    public static boolean payForTests = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        if (payForTests) {
            Intent data = new Intent();
            data.putExtra("order_token", UUID.randomUUID().toString());
            Log.d(TAG, "paid " + request.getStringExtra("productId") + " for transaction " + request.getStringExtra("transactionId"));
            setResult(RESULT_PAID, data);
        } else {
            Log.d(TAG, "not paid " + request.getStringExtra("productId") + " for transaction " + request.getStringExtra("transactionId"));
            setResult(RESULT_NOT_PAID);
        }
        finish();
    }
}
