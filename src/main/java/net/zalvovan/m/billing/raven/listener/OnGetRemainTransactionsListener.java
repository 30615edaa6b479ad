package net.zalvovan.m.billing.raven.listener;

import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAPResult;

/**
 * 소비 대기 거래 조회 결과 콜백 리스너
 *
 */
public interface OnGetRemainTransactionsListener {

    /**
     * 소비 대기 거래 조회 결과로 전달된다.
     * @param result 조회 결과 IAPResult
     * @param purchases 소비 대기 거래 목록
     */
    void onGetRemainTransactions(IAPResult result, List<Purchase> purchases);
}
