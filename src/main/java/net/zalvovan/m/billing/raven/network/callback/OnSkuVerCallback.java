package net.zalvovan.m.billing.raven.network.callback;

/**
 * SKU 최신 버전 요청 결과 콜백 리스너
 *
 */
public interface OnSkuVerCallback {
	
	/**
	 * SKU 최신 버전 요청 결과
	 * 
	 * @param responseCode 응답 결과
	 * @param version 서버에서 수신한 최신 버전
	 */
	public void onVersion(int responseCode, String version);
}
