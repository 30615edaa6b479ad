package net.zalvovan.m.billing.raven.listener;

import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * 과금 SDK 초기화 결과 콜백 리스너
 *
 */
@Deprecated
public interface OnInitializeListener {

    /**
     * 초기화 결과로 전달된다.
     * @param result 초기화 결과 IAPResult
     */
    @Deprecated
    void onInitialize(IAPResult result);
}
