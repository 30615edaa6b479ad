package net.zalvovan.m.billing.raven.helper;

/**
 * 
 * 암호화 정보 클래스
 * 
 *
 */
public class CipherOption {

	private String algorithm;
	private String key;
	private String iv;

	
	/**
	 * 
	 * Constructor
	 * 
	 * @param algorithm
	 * @param key
	 * @param iv
	 */
	public CipherOption( String algorithm, String key, String iv ) {
		// new String throws NullPointerException on null, so algorithm, key and IV must all be
		// given, and nothing changes them afterwards.
		this.algorithm = new String(algorithm);
		this.key = new String(key);
		this.iv = new String(iv);
	}
	
	
	/**
	 * 
	 * 알고리즘 명
	 * 
	 * @return
	 */
	public String getAlgorithm() {
		return this.algorithm;
	}

	
	/**
	 * 
	 * IV값
	 * 
	 * @return
	 */
	public String getIV() {
		return this.iv;
	}

	
	/**
	 * 
	 * 키값
	 * 
	 * @return
	 */
	public String getKey() {
		return this.key;
	}
	
}
