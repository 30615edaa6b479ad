package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * 결제 결과 콜백 리스너
 *
 */
public interface OnPurchaseListener {

    /**
     * 결제 결과로 전달된다.
     * @param result 결제 결과 IAPResult
     * @param purchase 결제된 상품 정보(실패 시 null)
     */
    void onPurchase(IAPResult result, Purchase purchase);
}
