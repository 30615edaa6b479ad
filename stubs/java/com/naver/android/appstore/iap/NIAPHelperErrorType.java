// Stand-in for the NAVER APPSTORE in-app purchase library's NIAPHelperErrorType (com.naver.android.appstore.iap).
package com.naver.android.appstore.iap;

public enum NIAPHelperErrorType {
    NEED_INSTALL_OR_UPDATE_APPSTORE,
    SIGNATURE_VERIFICATION_ERROR,
    PURCHASE_PROCESS_NOT_WORKED,
    NETWORK_ERROR,
    PRODUCT_ALREADY_OWNED,
    USER_NOT_LOGGED_IN,
    NON_EXISTENT_PURCHASE,
    ALREADY_CONSUMED,
    PRODUCT_NOT_OWNED
}
