package net.zalvovan;

import android.util.Log;

import java.nio.charset.Charset;

import javax.crypto.spec.SecretKeySpec;

import net.zalvovan.util.crypto.CipherOption;
import net.zalvovan.util.crypto.CryptoUtil;
import net.zalvovan.util.crypto.SimpleCrypto;

/**
 * A key (and, for AES, an initial vector) handed out by the auth server at sign-in.
 * Key and IV are hex strings; encrypt() takes UTF-8 text and returns hex, decrypt() the reverse.
 */
public class Cipher {
    private static final String TAG = Cipher.class.getName();
    private static final String AES_ALGORITHM = "AES/CBC/PKCS5Padding";
    private static final String RC4_ALGORITHM = "RC4";

    private final CipherType cipherType;
    private final String secretKey;
    private final String aesInitVec;

    public Cipher(CipherType cipherType, String secretKey, String aesInitVec) {
        this.cipherType = cipherType;
        this.secretKey = secretKey;
        this.aesInitVec = aesInitVec;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getAESInitialVector() {
        return aesInitVec;
    }

    /**
     * @param cleartext text to encrypt
     * @return hex of the encrypted UTF-8 bytes, or null on failure
     */
    public String encrypt(String cleartext) {
        try {
            if (cipherType == CipherType.AES_128_CBC) {
                return SimpleCrypto.encrypt(cleartext, new CipherOption(AES_ALGORITHM, secretKey, aesInitVec));
            }
            byte[] encrypted = rc4(javax.crypto.Cipher.ENCRYPT_MODE, cleartext.getBytes(Charset.forName("UTF-8")));
            return CryptoUtil.bytes2Hex(encrypted);
        } catch (Exception e) {
            Log.e(TAG, "encrypt fail (" + cipherType + ") : " + e);
        }
        return null;
    }

    /**
     * @param encrypted hex given by encrypt()
     * @return the decrypted text, or null on failure
     */
    public String decrypt(String encrypted) {
        try {
            if (cipherType == CipherType.AES_128_CBC) {
                return SimpleCrypto.decrypt(encrypted, new CipherOption(AES_ALGORITHM, secretKey, aesInitVec));
            }
            byte[] decrypted = rc4(javax.crypto.Cipher.DECRYPT_MODE, CryptoUtil.hex2Bytes(encrypted));
            return new String(decrypted, Charset.forName("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "decrypt fail (" + cipherType + ") : " + e);
        }
        return null;
    }

    private byte[] rc4(int mode, byte[] input) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(CryptoUtil.hex2Bytes(secretKey), RC4_ALGORITHM);
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(RC4_ALGORITHM);
        cipher.init(mode, keySpec);
        return cipher.doFinal(input);
    }
}
