package net.zalvovan.m.billing.raven.network;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.zalvovan.m.billing.raven.network.request.NmsLogRequest;

/**
 * 과금 모듈의 서버 전송 담당 클래스
 *
 */
public class Network {

    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private Context context;

    public Network(Context context) {
        this.context = context;
    }

    /**
     * NMS LOG 전송
     *
     * @param url NMS LOG 서버 URL
     * @param json 전송할 로그(JSON 문자열), "body" 파라미터로 POST 된다.
     */
    public void sendNmsLog(String url, String json) {
        NmsLogRequest request = new NmsLogRequest(url);
        request.setParameters(json);
        request.send(executor);
    }
}
