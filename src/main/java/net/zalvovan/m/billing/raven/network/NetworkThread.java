package net.zalvovan.m.billing.raven.network;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import net.zalvovan.m.billing.raven.refer.IAP;

/**
 * HTTP 요청을 executor 에서 수행하고 결과를 main thread 에서 {@link NetworkCallback} 으로 전달한다.
 *
 * <p>파라미터는 form-urlencoded 로 보낸다(GET 은 query string, POST 는 body).
 */
public class NetworkThread {

    private static final String TAG = "NetworkThread";
    private static final int TIMEOUT = 15000;
    private static final String ENCODING = "UTF-8";

    private NetworkEnvironment env;
    private ThreadPoolExecutor executor;
    private NetworkCallback callback;

    public NetworkThread(NetworkEnvironment env, ThreadPoolExecutor executor, NetworkCallback callback) {
        this.env = env;
        this.executor = executor;
        this.callback = callback;
    }

    /**
     * 요청 시작
     *
     * @param params 전송할 파라미터
     */
    public void start(final Map<String, String> params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int responseCode = -1;
                String data = null;

                try {
                    String query = makeQuery(params);
                    String url = env.getUrl();
                    boolean isPost = "POST".equalsIgnoreCase(env.getMethod());

                    if (!isPost && query.length() > 0) {
                        url += (url.indexOf('?') < 0 ? "?" : "&") + query;
                    }

                    IAP.logIAP(TAG, env.getMethod() + " " + url);

                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setRequestMethod(isPost ? "POST" : "GET");

                    if (isPost) {
                        byte[] body = query.getBytes(ENCODING);
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(body);
                        out.close();
                    }

                    int status = connection.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                        byte[] chunk = new byte[4096];
                        int read;
                        while ((read = in.read(chunk)) != -1) {
                            buffer.write(chunk, 0, read);
                        }
                        in.close();

                        data = buffer.toString(ENCODING);
                        responseCode = 0;
                    } else {
                        responseCode = status;
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    IAP.logIAP(TAG, "request fail : " + e.toString());
                }

                final int resultCode = responseCode;
                final String resultData = data;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onReceive(resultCode, resultData);
                    }
                });
            }
        });
    }

    private static String makeQuery(Map<String, String> params) throws Exception {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), ENCODING));
                query.append('=');
                query.append(URLEncoder.encode(entry.getValue(), ENCODING));
            }
        }
        return query.toString();
    }
}
