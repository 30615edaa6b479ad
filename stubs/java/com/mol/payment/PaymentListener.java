// Stand-in for the MOL payment SDK's PaymentListener (com.mol.payment): the answer to a wallet payment or a
// payment query, as a result code and a Bundle ("result", "resultInfo", "paymentId", "referenceId", "amount").
package com.mol.payment;

import android.os.Bundle;

public interface PaymentListener {
    void onBack(int result, Bundle bundle);
}
