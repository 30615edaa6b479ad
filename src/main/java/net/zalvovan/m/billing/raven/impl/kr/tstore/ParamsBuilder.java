package net.zalvovan.m.billing.raven.impl.kr.tstore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * TStore IapPlugin.sendPaymentRequest 에 넘길 결제 요청 문자열 생성
 *
 * <p>형식: key=value&amp;key=value (넣은 순서대로, 인코딩 없음)
 */
public class ParamsBuilder {

    private Map<String, String> params = new LinkedHashMap<String, String>();

    public ParamsBuilder put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public String build() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }
}
