/*
 * Numeric result codes shared by the billing module, plus the accessors a call result exposes: its
 * code, its message and a success flag.
 */
package net.zalvovan.m.billing.raven;

/**
 * 호출 결과에 대한 결과값이다.
 */
public interface Result {
	
	/**
	 * 성공
	 */
	public static final int OK = 0;
	
	/**
	 * 알수없는 에러
	 */
	public static final int UNKNOWN = 0x10001;
	
	/**
	 * BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE
	 */
	public static final int SERVICE = 0x10002;
	/**
	 * Codes group by their upper hex digits, e.g. 0x13001 and 0x13002 share the 0x13 block for
	 * token and permission failures; only OK is zero.
	 */
	public static final int INVALID_STATE = 0x10003;
	
	/**
	 * Result_Timeout
	 */
	public static final int TIMEOUT = 0x11001;
	
	public static final int EXCEPTION_OCCURE = 0x11002;
	
	/*
	 * 점검 중
	 */
	public static final int MAINTENANCE = 0x12001;
	
	public static final int USER_CANCELED = 0x11003;	
	public static final int NOT_SUPPORTED = 0x14001;
	
	public static final int INVALID_TOKEN = 0x13001;
	public static final int PERMISSION = 0x13002;
	
	public static final int INVALID_PARAM = 0x15001;
	
	public static final int MARKET_ERROR = 0x16001;
	public static final int PURCHASE_CANCELD = 0x16002;

	/**
	 * The response code is compared against the constants above, while isSuccess gives the
	 * pass/fail answer directly.
	 */
	public int getResponse();
	public String getMessage();
	public boolean isSuccess();
}
