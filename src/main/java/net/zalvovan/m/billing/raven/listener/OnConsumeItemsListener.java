package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * 소비 처리 결과 콜백 리스너
 *
 */
public interface OnConsumeItemsListener {

    /**
     * 소비 처리 결과로 전달된다.
     * @param result 소비 처리 결과 IAPResult
     */
    void onConsumeItems(IAPResult result);
}
