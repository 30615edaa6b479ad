// Stand-in for the NAVER APPSTORE in-app purchase library's Product (com.naver.android.appstore.iap):
// the details of one product code.
package com.naver.android.appstore.iap;

public class Product {
    public enum ProductType {
        ONE_OFF,
        MANAGED
    }

    private final String productCode;
    private final ProductType productType;

    public Product(String productCode, ProductType productType) {
        this.productCode = productCode;
        this.productType = productType;
    }

    public String getProductCode() {
        return productCode;
    }

    public ProductType getProductType() {
        return productType;
    }
}
