package net.zalvovan.m.billing.raven.network.request;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.billing.raven.network.NetworkCallback;
import net.zalvovan.m.billing.raven.network.NetworkEnvironment;
import net.zalvovan.m.billing.raven.network.NetworkThread;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPConsts;

/**
 * NMS LOG 전송 클래스
 *
 */
public class NmsLogRequest {
	
	private final static String TAG = "NMSLOG";
	private String url;
	private Map<String, String> content;
	
	public NmsLogRequest(String url) {
		this.url = url;
	}

	/**
	 * NMS LOG 전송 시작
	 * <p>NMS LOG 를 요청하고 결과를 수신하는 동작 과정을 수행한다.
	 * @param executor
	 * @return 항상 true 를 반환한다.
	 */
	public boolean send(ThreadPoolExecutor executor) {
		// The outcome is only logged and never reported back, so send returns true whatever the
		// server answers.
		NetworkCallback callback = new NetworkCallback() {
			
			@Override
			public void onReceive(int responseCode, String data) {
				if (responseCode == 0 && data != null) {
					IAP.logIAP(TAG, "nmslog send success : " + content.toString());
				} else{
					IAP.logIAP(TAG, "nmslog send fail : " + content.toString());
				}
			}
		};
		NetworkEnvironment env = new NetworkEnvironment(url,"POST");
		
		NetworkThread networkThread = new NetworkThread(env, executor, callback);
		networkThread.start(content);
		return true;
	}
	
	/**
	 * NMS LOG 내용 설정 
	 * @param body Http body 전송 시 사용할 파라미터 내용 설정
	 */
	public void setParameters(String body) { 
		// Call before send, because the callback logs content. Each call replaces the map, so only
		// the latest body is sent.
		this.content = new HashMap<String, String>();
		this.content.put(IAPConsts.PARAM_REQ_BODY, body);
	}
}
