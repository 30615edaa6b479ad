package net.zalvovan.m.billing.raven.impl.kr.tstore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TStore 응답 문자열을 {@link Response} 로 변환하는 converter 제공
 */
public class ConverterFactory {

    public interface Converter {
        /**
         * @param json 응답 문자열
         * @return 변환된 응답, JSON 이 아니거나 "result" 가 없으면 null
         */
        Response fromJson(String json);
    }

    private static final Converter converter = new Converter() {
        @Override
        public Response fromJson(String json) {
            try {
                JSONObject root = new JSONObject(json);
                JSONObject result = root.getJSONObject("result");

                Response response = new Response();
                response.result = new Response.Result();
                response.result.code = result.optString("code");
                response.result.message = result.optString("message");
                response.result.txid = result.optString("txid");
                response.result.receipt = result.optString("receipt");
                response.result.product = result.optJSONArray("product");
                if (response.result.product == null) {
                    response.result.product = new JSONArray();
                }
                return response;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
    };

    public static Converter getConverter() {
        return converter;
    }
}
