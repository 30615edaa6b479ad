// Stand-in for the NMPay payment module (net.zalvovan.m.billing.neptune), a payment service that cannot be had
// here: purchases answer canceled; only a test's own call sets NMIAPActivity.payForTests to take the paid path.
package net.zalvovan.m.billing.neptune.protocol;

/**
 * NMPay 결제 요청 정보
 */
public class ProtocolInformation {
    private String locale;
    private String productId;
    private long transactionId;
    private String accountSeq;
    private String channelSiteCd;
    private String channelSiteId;
    private boolean landscape;
    private boolean flashback;

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public void setAccountSeq(String accountSeq) {
        this.accountSeq = accountSeq;
    }

    public void setChannelSiteCd(String channelSiteCd) {
        this.channelSiteCd = channelSiteCd;
    }

    public void setChannelSiteId(String channelSiteId) {
        this.channelSiteId = channelSiteId;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public boolean isFlashback() {
        return flashback;
    }

    public void setFlashback(boolean flashback) {
        this.flashback = flashback;
    }
}
