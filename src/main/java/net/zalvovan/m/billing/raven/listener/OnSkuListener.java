package net.zalvovan.m.billing.raven.listener;

import java.util.List;

import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPSku;

/**
 * 상품 목록 조회 결과 콜백 리스너
 *
 */
public interface OnSkuListener {

    /**
     * 상품 목록 조회 결과로 전달된다.
     * @param result 조회 결과 IAPResult
     * @param skuList 상품 목록
     */
    void onSkuList(IAPResult result, List<IAPSku> skuList);
}
