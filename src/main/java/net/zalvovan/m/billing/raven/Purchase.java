package net.zalvovan.m.billing.raven;

/**
 * 결제 정보
 */
public interface Purchase {

    /**
     * 거래 ID
     * @return 거래 ID
     */
    public long getTransactionId();

    /**
     * 스토어 타입
     * @return 스토어 타입
     */
    public String getStoreType();

    /**
     * 어플리케이션 ID
     * @return 어플리케이션 ID
     */
    public String getApplicationId();

    /**
     * 상품 ID
     * @return 상품 ID
     */
    public String getProductId();

    /**
     * 마켓 거래 ID
     * @return 마켓 거래 ID
     */
    public String getTransactionIdOnMarket();

    /**
     * 마켓 통화 코드
     * @return 마켓 통화 코드
     */
    public String getCurrencyCodeOnMarket();

    /**
     * 마켓 결제 금액(micros)
     * @return 마켓 결제 금액
     */
    public long getAmountMicrosOnMarket();

    /**
     * 결제 시 단말 IP 주소
     * @return IP 주소
     */
    public String getIpaddr();

    /**
     * 결제 데이터 원본
     * @return 결제 데이터
     */
    public String getPurchaseData();

    /**
     * 서명
     * @return 서명
     */
    public String getSignature();

    /**
     * 영수증
     * @return 영수증
     */
    public String getReceipt();

    /**
     * 프로모션 여부
     * @return 프로모션 여부
     */
    public String getPromoFlag();

    /**
     * 광고 ID
     * @return 광고 ID
     */
    public String getAdid();

    /**
     * 결제 요청 시 전달 받은 platform id
     * @return platform id
     */
    public String getPlatformId();

    /**
     * NM Device Key
     * @return NM Device Key
     */
    public String getNMDeviceKey();

    /**
     * 결제 시 SDK 버전
     * @return SDK 버전
     */
    public String getSdkVersion();

    /**
     * 결제 정보를 JSON 문자열로 변환
     * @return JSON 문자열
     */
    public String toJSONString();
}
