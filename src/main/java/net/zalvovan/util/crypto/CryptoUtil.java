package net.zalvovan.util.crypto;

import java.util.Locale;

/**
 *  @class CryptoUtil
 *  @note hex string <-> bytes
 */
public class CryptoUtil {

    /**
     *  @note "0a1B.." 형식의 hex 문자열을 bytes 로 바꾼다.
     */
    public static byte[] hex2Bytes(String hex) {
        int length = hex.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     *  @note bytes 를 소문자 hex 문자열로 바꾼다.
     */
    public static String bytes2Hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return builder.toString();
    }
}
