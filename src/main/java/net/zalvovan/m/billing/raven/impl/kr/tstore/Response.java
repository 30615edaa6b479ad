package net.zalvovan.m.billing.raven.impl.kr.tstore;

import org.json.JSONArray;

/**
 * TStore IapPlugin 응답(IapResponse.getContentToString())
 *
 * <p>형식: {"result":{"code":"0000","message":"...","txid":"...","receipt":"...","product":[...]}}, code "0000" 이 성공.
 */
public class Response {

    public Result result;

    public static class Result {
        public String code;
        public String message;
        public String txid;
        public String receipt;
        public JSONArray product;
    }
}
