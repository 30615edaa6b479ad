package net.zalvovan.m.billing.raven.impl.factory;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.impl.DummyIAP;
import net.zalvovan.m.billing.raven.impl.kr.KakaoMarketIAP;
import net.zalvovan.m.billing.raven.impl.kr.NMPayIAP;
import net.zalvovan.m.billing.raven.impl.kr.NStoreIAP;
import net.zalvovan.m.billing.raven.impl.kr.TStoreIAP;
import net.zalvovan.m.billing.raven.impl.th.OTCallIAP;
import net.zalvovan.m.billing.raven.impl.th.TrueIAP;
import net.zalvovan.m.billing.raven.impl.tw.CayenneIAP;
import net.zalvovan.m.billing.raven.impl.tw.FetIAP;
import net.zalvovan.m.billing.raven.impl.tw.FunAppIAP;
import net.zalvovan.m.billing.raven.impl.tw.MOLWalletIAP;
import net.zalvovan.m.billing.raven.impl.us.AmazonIAP;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.StoreType;

/**
 * 스토어 타입에 맞는 스토어 구현 클래스({@link IIAP}) 생성
 */
public class IAPFactory {

    private static final String TAG = "IAPFactory";

    /**
     * @param type 스토어 타입
     * @return 스토어 구현 인스턴스, 지원하지 않는 타입이면 null
     */
    public static IIAP create(StoreType type) {
        IIAP iap = null;

        // NativeIAP.createIAP 는 알 수 없는 스토어 문자열도 그대로(null) 넘긴다: INITIALIZE_FAIL 로 응답하게 null 을 돌려준다.
        if (type == null) {
            IAP.logIAP(TAG, "create : unknown store type");
            return null;
        }

        switch (type) {
            case Dummy:
                iap = new DummyIAP();
                break;
            case TStore:
                iap = new TStoreIAP();
                break;
            case NStore:
                iap = new NStoreIAP();
                break;
            case NMPay:
                iap = new NMPayIAP();
                break;
            case KakaoMarket:
                iap = new KakaoMarketIAP();
                break;
            case OneTwoCall:
                iap = new OTCallIAP();
                break;
            case True:
                iap = new TrueIAP();
                break;
            case Cayenne:
                iap = new CayenneIAP();
                break;
            case FET:
                iap = new FetIAP();
                break;
            case FunnApp:
                iap = new FunAppIAP();
                break;
            case MOLWallet:
                iap = new MOLWalletIAP();
                break;
            case Amazon:
                iap = new AmazonIAP();
                break;
            default:
                break;
        }

        IAP.logIAP(TAG, "create : " + type + " -> " + (iap == null ? "null" : iap.getClass().getSimpleName()));
        return iap;
    }
}
