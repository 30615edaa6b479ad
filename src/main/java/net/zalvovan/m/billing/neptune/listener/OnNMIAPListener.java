package net.zalvovan.m.billing.neptune.listener;

import net.zalvovan.m.billing.neptune.refer.NMIAPPurchase;
import net.zalvovan.m.billing.neptune.refer.NMIAPResult;

/**
 * NMPay 결제 결과를 전달 받는 listener
 */
public interface OnNMIAPListener {
    void onPurchase(NMIAPResult result, NMIAPPurchase purchase);
}
