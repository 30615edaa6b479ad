/*
 * Offers two cipher paths plus hex helpers. DESEncrypt turns a string into a DES key and returns
 * the ciphertext as uppercase hex. encrypt and decrypt run the transformation named in a
 * CipherOption with an AES key and an IV, both given as Base64, and produce or consume Base64
 * text. The public String methods decode their inputs and hand off to the protected byte-array
 * overloads, while toHex, toByte and fromHex convert between bytes and hex; the only state is the
 * HEX digit table.
 */
package net.zalvovan.m.billing.raven.helper;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 
 * 심플 암호화 클래스
 * 
 *
 */
public class SimpleCrypto 
{

	/**
	 * Digit table that appendHex indexes with a nibble value from 0 to 15.
	 */
	private final static String HEX = "0123456789ABCDEF";

	
	/**
	 * 
	 * DES 암호화
	 *  
	 * @param key
	 * @param clearText
	 * @return
	 * @throws Exception
	 */
	public static String DESEncrypt( String key, String clearText ) throws Exception { 
		
		// Null or empty plaintext returns "" before the key is used, so a bad key raises no error
		// for empty input.
		if ( clearText == null || clearText.length() == 0 ) {
			return "";
		}
		
	    Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
	    
	    // The UTF-8 key bytes also serve as the CBC IV. DES needs an 8-byte IV, so init fails
	    // unless the key encodes to exactly 8 bytes.
	    IvParameterSpec ivSpec= new IvParameterSpec( key.getBytes("UTF-8") );
	    cipher.init(Cipher.ENCRYPT_MODE, getKey(key), ivSpec );
	    
	    byte[] encrypt = cipher.doFinal(clearText.getBytes("UTF-8"));
	    
	    StringBuffer buffer = new StringBuffer();
	    for(byte b: encrypt) {
	    	// Each ciphertext byte becomes two uppercase hex digits. PKCS5 padding rounds the
	    	// output up to a multiple of 8 bytes, so a 5-byte plaintext gives 8 bytes, or 16 hex
	    	// characters.
	    	buffer.append(String.format("%02X",b));
	    }
	    
	    String encrypted = buffer.toString();
	    
	    return encrypted; 
	    
	}
	
	
	/**
	 * 
	 * 16진수 변환 헬퍼
	 * 
	 * @param sb
	 * @param value
	 */
	private static void appendHex(StringBuffer sb, byte value) {
		
		// The shift sign-extends the byte, but masking with 0x0f keeps only the nibble: byte 0xAB
		// (-85) gives 0xA and 0xB, appended as "AB".
		sb.append(HEX.charAt((value>>4)&0x0f)).append(HEX.charAt(value&0x0f)); 

	}
	
	
	/**
	 * 
	 * 암호화된 문자열 복호화
	 * 
	 * @param in
	 * @param cipherOption
	 * @return
	 * @throws Exception
	 */
	public static String decrypt(String in, CipherOption cipherOption) throws Exception {

		// The ciphertext and the key are both Base64 text. The plaintext bytes become a String
		// with the platform default charset, matching encrypt, which calls getBytes() without a
		// charset.
		byte[] inBytes = Base64.decode(in, Base64.DEFAULT);
	 
		byte[] keyBytes = Base64.decode(cipherOption.getKey(), Base64.DEFAULT);
		
		byte[] outBytes = decrypt(keyBytes, inBytes, cipherOption);

		String out = new String(outBytes);

		return out;
	}

	
	/**
	 * 
	 * byte 배열 복호화
	 * 
	 * @param keyBytes
	 * @param in
	 * @param cipherOption
	 * @return
	 * @throws Exception
	 */
	protected static byte[] decrypt(byte[] keyBytes, byte[] in,  CipherOption cipherOption) throws Exception {

		// The key is always typed as AES whatever the algorithm string says, so the CipherOption
		// algorithm must be an AES transformation that takes an IV, and the key must be 16, 24 or
		// 32 bytes.
		SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");

		Cipher cipher = Cipher.getInstance(cipherOption.getAlgorithm());

		byte[] iv = Base64.decode(cipherOption.getIV(), Base64.DEFAULT);
		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));

		byte[] out = cipher.doFinal(in);

		return out;
	}
	
	
	/**
	 * 
	 * 문자열 암호화
	 * 
	 * @param in
	 * @param cipherOption
	 * @return
	 * @throws Exception
	 */
	public static String encrypt(String in, CipherOption cipherOption) throws Exception {

		byte[] inBytes = in.getBytes();
		byte[] keyBytes = Base64.decode(cipherOption.getKey(), Base64.DEFAULT);
		byte[] outBytes = encrypt(keyBytes, inBytes, cipherOption);

		// Base64.DEFAULT wraps long lines and ends with a newline, so the result can contain line
		// breaks; decrypt decodes with the same flag and accepts them.
		String out = Base64.encodeToString(outBytes, Base64.DEFAULT);

		return out;
	}
	
	
	/**
	 * 
	 * byte 배열 암호화
	 * 
	 * 
	 * @param keyBytes
	 * @param in
	 * @param cipherOption
	 * @return
	 * @throws Exception
	 */
	protected static byte[] encrypt(byte[] keyBytes, byte[] in, CipherOption cipherOption) throws Exception {
		
		SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");

		Cipher cipher = Cipher.getInstance(cipherOption.getAlgorithm());

		byte[] iv = Base64.decode(cipherOption.getIV(), Base64.DEFAULT);
		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

		byte[] out = cipher.doFinal(in);

		return out;
	}

	

	
	/**
	 * Decodes the hex through toByte and builds a String with the platform default charset, the
	 * reverse of toHex(String).
	 */
	public static String fromHex(String hex) {
	  return new String(toByte(hex));
	}

	
	/**
	 * 
	 * 암호화 키 생성
	 * 
	 * @param key
	 * @return
	 * @throws InvalidKeyException
	 * @throws UnsupportedEncodingException
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
    private static SecretKey getKey(String key) throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException {
        
    	// DESKeySpec throws InvalidKeyException for fewer than 8 bytes and uses only the first 8
    	// bytes of a longer key.
    	byte[] keyData= key.getBytes("UTF-8");
    	DESKeySpec desKeySpec = new DESKeySpec( keyData );
        SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");
       
        return skf.generateSecret(desKeySpec);
    }
    
	
	public static byte[]toByte(String hexString) {
		  // An odd length drops the last character. "0A1F" gives {0x0A, 0x1F}, and "FF" parses to
		  // 255, whose byteValue is -1. Non-hex characters throw NumberFormatException.
		  int len = hexString.length()/2;
		  byte[] result = new byte[len];
		  for (int i = 0; i < len; i++)
		    result[i] = Integer.valueOf(hexString.substring(2*i, 2*i+2), 16).byteValue();
		    
		  return result;
	}

	public static String toHex(String txt) {
	  // Encodes with the platform default charset, which fromHex also uses on the way back.
	  return toHex(txt.getBytes());
	}
	
	
	/**
	 * 
	 * byte 배열을 16진수 문자열로 변환
	 * 
	 * 
	 * @param buf
	 * @return
	 */
	public static String toHex(byte[] buf) {
		// A null array gives "", and otherwise the buffer is sized at two characters per byte.
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	
}
