// Stand-in for the TWM game cash-flow SDK's BillItem (com.twm.pt.gamecashflow.model): one bill,
// only made on the stand-in's test-only paid path.
package com.twm.pt.gamecashflow.model;

public class BillItem {
    private final String trans_no;
    private final String contentId;
    private final String extraInfo;
    private final String userId;
    private final String payType;
    private final String status;
    private final Integer contentPrice;
    private final Integer paidPrice;

    public BillItem(String trans_no, String contentId, String extraInfo, String userId, String payType,
            String status, Integer contentPrice, Integer paidPrice) {
        this.trans_no = trans_no;
        this.contentId = contentId;
        this.extraInfo = extraInfo;
        this.userId = userId;
        this.payType = payType;
        this.status = status;
        this.contentPrice = contentPrice;
        this.paidPrice = paidPrice;
    }

    public String getTrans_no() {
        return trans_no;
    }

    public String getContentId() {
        return contentId;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getUserId() {
        return userId;
    }

    public String getPayType() {
        return payType;
    }

    public String getStatus() {
        return status;
    }

    public Integer getContentPrice() {
        return contentPrice;
    }

    public Integer getPaidPrice() {
        return paidPrice;
    }

    @Override
    public String toString() {
        return "BillItem{trans_no=" + trans_no + ", contentId=" + contentId + ", extraInfo=" + extraInfo
                + ", userId=" + userId + ", payType=" + payType + ", status=" + status
                + ", contentPrice=" + contentPrice + ", paidPrice=" + paidPrice + "}";
    }
}
