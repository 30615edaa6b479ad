// Stand-in for the NMPay payment module (net.zalvovan.m.billing.neptune), a payment service that cannot be had
// here: purchases answer canceled; only a test's own call sets NMIAPActivity.payForTests to take the paid path.
package net.zalvovan.m.billing.neptune.listener;

import net.zalvovan.m.billing.neptune.refer.NMIAPPurchase;
import net.zalvovan.m.billing.neptune.refer.NMIAPResult;

/**
 * NMPay 결제 결과를 전달 받는 listener
 */
public interface OnNMIAPListener {
    void onPurchase(NMIAPResult result, NMIAPPurchase purchase);
}
