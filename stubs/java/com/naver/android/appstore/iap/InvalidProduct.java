// Stand-in for the NAVER APPSTORE in-app purchase library's InvalidProduct (com.naver.android.appstore.iap):
// a product code the store does not know; the stand-in knows every code it is asked about, so it sends none.
package com.naver.android.appstore.iap;

public class InvalidProduct {
}
