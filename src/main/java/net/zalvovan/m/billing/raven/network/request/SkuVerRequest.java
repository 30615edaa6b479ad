package net.zalvovan.m.billing.raven.network.request;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.billing.raven.network.NetworkCallback;
import net.zalvovan.m.billing.raven.network.NetworkEnvironment;
import net.zalvovan.m.billing.raven.network.NetworkThread;
import net.zalvovan.m.billing.raven.network.callback.OnSkuVerCallback;
import net.zalvovan.m.billing.raven.refer.IAPConsts;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SKU 최신 버전 데이터 요청 클래스
 *
 */
public class SkuVerRequest {
	
	private String url;
	private Map<String, String> content;
	private OnSkuVerCallback callback;
	private int resCode = -1;
	private String version = "";
	
	public SkuVerRequest(String url, OnSkuVerCallback callback) {
		this.url = url;
		this.callback = callback;
	}
	
	/**
	 * SKU 최신 버전 수신한 결과를 분석
	 * @param result 수신한 결과
	 * @return 분석 성공 시 true 반환
	 */
	protected boolean parseResult(String result) {
		boolean bSuccess = false;
		
		if (result != null) {
			try {
				// RESULTCODE arrives as a JSON string and is parsed to int. LASTUPDATE is read
				// only when that code is 0; otherwise version keeps its previous value.
				JSONObject jsResult = new JSONObject(result);
				resCode = Integer.parseInt(jsResult.getString(IAPConsts.PARAM_RES_RESULT));
				if (resCode == 0) {
					version = jsResult.getString(IAPConsts.PARAM_RES_VER);
					bSuccess = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return bSuccess;
	}
	
	/**
	 * SKU 최신 버전 요청 결과를 수신 콜백 리스너로 전달
	 */
	protected void requestFinished() {
		callback.onVersion(resCode, version);
	}
	
	/**
	 * SKU 최신 버전 요청 시작
	 * <p>SKU 최신 버전을 요청하고 결과를 수신하는 동작 과정을 수행한다.
	 * @param executor
	 * @return 콜백 리스너가 없을 경우 false 를 반환한다.
	 */
	public boolean send(ThreadPoolExecutor executor) {
		// Without a listener no request is made and false is returned.
		if (callback == null) return false;
		
		NetworkCallback connectCallback = new NetworkCallback() {
			
			@Override
			public void onReceive(int responseCode, String data) {
				resCode = responseCode;
				
				// A non-zero transport code or a failed parse is always reported as -999 with a
				// null version. The server's own code is not passed on.
				if (0 == responseCode && true == parseResult(data)) {
					requestFinished();
				} else {
					callback.onVersion(-999, null);
				}
			}
		};
		NetworkEnvironment env = new NetworkEnvironment(url,"POST");
		
		NetworkThread networkThread = new NetworkThread(env, executor, connectCallback);
		networkThread.start(content);
		return true;
	}
	
	/**
	 * SKU 최신 버전 요청 - 요청 시 필요 파라미터 설정
	 * @param productCode 상품 코드
	 */
	public void setParameters(String productCode) { 
		// Call before send. Each call replaces the parameter map, which then holds only the game
		// code.
		this.content = new HashMap<String, String>();
		this.content.put(IAPConsts.PARAM_REQ_GAME_CD, productCode);
	}
}
