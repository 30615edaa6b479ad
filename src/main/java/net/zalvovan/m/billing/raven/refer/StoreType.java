package net.zalvovan.m.billing.raven.refer;

/**
 * 지원하는 스토어 타입
 */
public enum StoreType {
    Dummy("Dummy"),
    TStore("TStore"),
    NStore("NStore"),
    NMPay("NMPay"),
    KakaoMarket("KakaoMarket"),
    OneTwoCall("OneTwoCall"),
    True("True"),
    Cayenne("Cayenne"),
    FET("FET"),
    FunnApp("FunnApp"),
    MOLWallet("MOLWallet"),
    Amazon("Amazon");

    private String type;

    private StoreType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * 스토어 타입 문자열로 StoreType 을 찾는다.
     *
     * @param type 스토어 타입 문자열(대소문자 구분 없음)
     * @return 일치하는 StoreType, 없으면 null
     */
    public static StoreType getType(String type) {
        for (StoreType item : StoreType.values()) {
            if (item.getType().equalsIgnoreCase(type)) {
                return item;
            }
        }
        return null;
    }
}
