package net.zalvovan.util.crypto;

/**
 *  @class CipherOption
 *  @note 암호화 설정을 위한 클래스.
 */
public class CipherOption {

	private String algorithm;
	private String key;
	private String iv;

	/**
	 *  @note 클래스 생성자
	 *  @param algorithm_ 암호화 알고리즘.
	 *  @param key_ 암호화 키.
	 *  @param iv_ Initialize Vector 값.
	 */
	public CipherOption(String algorithm_, String key_, String iv_) {
		// Each argument is copied with new String, which throws NullPointerException on null, so
		// all three values must be given.
		algorithm = new String(algorithm_);
		key = new String(key_);
		iv = new String(iv_);
	}

	/**
	 *  @note 암호화 알고리즘을 가져온다.
	 */
	public String getAlgorithm() {
		return algorithm;
	}

	/**
	 *  @note 암호화 키를 가져온다.
	 */
	public String getKey() {
		return key;
	}

	/**
	 *  @note Initialize Vector 값을 가져온다.
	 */
	public String getIV() {
		return iv;
	}

}
