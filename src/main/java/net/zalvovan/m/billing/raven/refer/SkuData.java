package net.zalvovan.m.billing.raven.refer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *아이템 정보 요청에 사용할 파라미터 형식을 정의한다.
 *
 */

@SuppressWarnings("unused")
public class SkuData {
    private String storeType    = "";
    private String gameCode     = "";
    private String userKey      = "";
    private String groupCode    = "";
    private String nationCode   = "";
    private String languageCode = "";
    private String kindType     = "D"; //기본값 "D"
    private String source       = "store";
    /**
     * 0 or any negative value means expireHour is not sent.
     */
    private int expireHour = 0;

    /**
     * 아이템 정보 요청 생성자.
     * @param gameCode 게임코드를 입력한다.
     */

    @Deprecated
    public SkuData(String gameCode)
    {
        // storeType stays "", so storeCd is not sent unless setStoreType is called later.
        this.gameCode = gameCode;
    }

    /**
     * 아이템 정보 요청 생성자.
     * @param gameCode 게임코드를 입력한다.
     * @param storeType 스토어Cd를 입력한다.
     */

    public SkuData(String storeType, String gameCode)
    {
        this.storeType = storeType;
        this.gameCode = gameCode;
    }

    public void setExpireHour(int expireHour) {

        this.expireHour = expireHour;

    }

    /**
     * 상품 그룹 코드를 설정한다.
     * @param groupCode 상품 그룹 코드를 입력한다.
     */

    public void setGroupCode(String groupCode) { this.groupCode = groupCode; }

    public void setKindType(String kindType) {this.kindType = kindType;}
    /**
     * 언어 코드를 설정한다.
     * @param languageCode 언어 코드를 설정한다.
     */

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    /**
     * 국가 코드를 설정한다.
     * @param nationCode 국가 코드를 설정한다.
     */

    public void setNationCode(String nationCode) {
        this.nationCode = nationCode;
    }

    public void setSource(String source) { this.source = source; }
    /**
     * storeType을 설정한다.
     * @param storeType 스토어Cd를 입력한다.
     */

    public void setStoreType(String storeType) { this.storeType = storeType;}
    public void setStoreType(StoreType type) { this.storeType = type.getType();}

    /**
     * 사용자 키값을 설정한다.
     * @param userKey 게임에서 관리하는 사용자 Key 값을 입력한다. 설정하지 않아도 된다.
     */

    public void setUserKey(String userKey) { this.userKey = userKey; }

    /**
     * gameCode, source and kindType are always written. The other values are written only when
     * non-empty. A field set to null throws NullPointerException at its length() check, and this
     * catch block does not handle it.
     */
    public String toJSONString() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("gameCode", gameCode);
            jsonData.put("source", source);
            jsonData.put("kindType", this.kindType);
            if(storeType.length() > 0) {
                jsonData.put("storeCd", storeType);
            }
            if(userKey.length() > 0) {
                jsonData.put("userKey", userKey);
            }
            if(groupCode.length() > 0) {
                jsonData.put("groupCode", groupCode);
            }

            if(nationCode.length() > 0) {
                jsonData.put("nationCd", nationCode);
            }

            if(languageCode.length() > 0) {
                jsonData.put("languageCd", languageCode);
            }

            if(expireHour > 0) {
                jsonData.put("expireHour", expireHour);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null when building the JSON fails, instead of a partial string.
            return null;
        }

        return jsonData.toString();
    }
}
