// Stand-in for the Amazon In-App Purchasing SDK's UserData (com.amazon.device.iap.model):
// the signed-in Appstore user and marketplace.
package com.amazon.device.iap.model;

public class UserData {
    private final String userId;
    private final String marketplace;

    public UserData(String userId, String marketplace) {
        this.userId = userId;
        this.marketplace = marketplace;
    }

    public String getUserId() {
        return userId;
    }

    public String getMarketplace() {
        return marketplace;
    }
}
