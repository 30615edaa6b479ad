package net.zalvovan.util.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 *  @class SimpleCrypto
 *  @note 암복호화 처리를 위한 클래스
 */
public class SimpleCrypto {

	/**
	 *  @note 문자열 암호화
	 *  @param cleartext 암호화할 문자열
	 */
	public static String encrypt(String cleartext, CipherOption opt) throws Exception {
		String key = opt.getKey();
		byte[] rawKey = CryptoUtil.hex2Bytes(key);
		// getBytes here and new String in decrypt both use the default charset, so they must stay
		// matched for text to round-trip.
		byte[] result = encrypt(rawKey, cleartext.getBytes(), opt);
		return CryptoUtil.bytes2Hex(result);
	}

	/**
	 *  @note 문자열 복호화
	 *  @param encrypted 복호화할 문자열
	 */
	public static String decrypt(String encrypted, CipherOption opt) throws Exception {
		String key = opt.getKey();
		byte[] rawKey = CryptoUtil.hex2Bytes(key);
		byte[] enc = CryptoUtil.hex2Bytes(encrypted);
		byte[] result = decrypt(rawKey, enc, opt);
		return new String(result);
	}

	/**
	 *  @note bytes 암호화
	 *  @param raw	암호화 키
	 *  @param clear	암호화할 대상
	 */
	protected static byte[] encrypt(byte[] raw, byte[] clear, CipherOption opt) throws Exception {
		// The key spec is always AES, so the algorithm must be an AES transformation that takes an
		// IV, and the key must decode to 16, 24 or 32 bytes.
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		String algorithm = opt.getAlgorithm();
		Cipher cipher = Cipher.getInstance(algorithm);
		String ivHex = opt.getIV();
		byte[] iv = CryptoUtil.hex2Bytes(ivHex);
		// AES block modes need a 16-byte IV, which is 32 hex characters.
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(clear);
		return encrypted;
	}

	/**
	 *  @note bytes 복호화
	 *  @param raw	암호화 키
	 *  @param encrypted	복호화할 대상
	 */
	protected static byte[] decrypt(byte[] raw, byte[] encrypted, CipherOption opt) throws Exception {
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		String algorithm = opt.getAlgorithm();
		Cipher cipher = Cipher.getInstance(algorithm);
		String ivHex = opt.getIV();
		byte[] iv = CryptoUtil.hex2Bytes(ivHex);
		// Algorithm, key and IV must match those used to encrypt.
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
		byte[] decrypted = cipher.doFinal(encrypted);
		return decrypted;
	}
}
