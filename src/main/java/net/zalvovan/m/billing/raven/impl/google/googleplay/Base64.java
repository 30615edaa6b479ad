package net.zalvovan.m.billing.raven.impl.google.googleplay;

/**
 * Base64 인코딩(표준 알파벳, 패딩 포함, 줄바꿈 없음)
 */
public class Base64 {

    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
