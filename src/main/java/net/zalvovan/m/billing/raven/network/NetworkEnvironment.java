package net.zalvovan.m.billing.raven.network;

/**
 * HTTP 요청 대상 정보
 *
 */
public class NetworkEnvironment {

    private String url;
    private String method;

    /**
     * @param url 요청 URL
     * @param method "GET" 또는 "POST"
     */
    public NetworkEnvironment(String url, String method) {
        this.url = url;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }
}
