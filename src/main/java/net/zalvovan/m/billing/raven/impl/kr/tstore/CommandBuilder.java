package net.zalvovan.m.billing.raven.impl.kr.tstore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * TStore IapPlugin.sendCommandRequest 에 넘길 명령(JSON 문자열) 생성
 *
 * <p>형식: {"method":"&lt;명령&gt;","param":{"appid":"&lt;앱 ID&gt;","product_id":["&lt;상품 ID&gt;", ...]}}
 */
public class CommandBuilder {

    private static final String METHOD_ITEM_USE = "item_use";

    /**
     * 상품 사용(소비) 명령
     *
     * @param appId 앱 ID
     * @param pids 소비할 상품 ID 목록(null 이면 빈 목록)
     * @return 명령 문자열
     */
    public String itemUse(String appId, String[] pids) {
        JSONObject command = new JSONObject();
        try {
            JSONArray products = new JSONArray();
            if (pids != null) {
                for (String pid : pids) {
                    products.put(pid);
                }
            }

            JSONObject param = new JSONObject();
            param.put("appid", appId);
            param.put("product_id", products);

            command.put("method", METHOD_ITEM_USE);
            command.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return command.toString();
    }
}
