package net.zalvovan.m.billing.raven.helper;

/**
 * Called from SmsReceiver.onReceive for each PDU whose sender was registered.
 */
public interface SmsReceiverListener {

	/**
	 * 
	 * 메시지가 수신되었을때 호출되는 함수
	 * 
	 * @param from
	 * 		발신자 주소
	 * @param body
	 * 		문자 메시지 내용
	 */
	void onReceive( String from, String body );
}
