/*
 * Turns a JSON response string, plus a platform id and platform name, into a JSON request body.
 * The constructor maps the platform name to a two-letter code, then parseResponse sets result from
 * resCode and copies the other fields only when it is 0. Setters let the caller add or replace
 * values before toJSONString, which returns null unless result is 0. A result of -1 means an empty
 * response and -999 means the JSON could not be read.
 */
package net.zalvovan.m.billing.raven.refer;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused", "ReplaceNullCheck"})
public class PurchaseData {

    private String applicationId        = "";
    private String applicationKey       = "";
    private String productId            = "";
    private String accessToken          = "";
    private String platformId           = "";
    private String platformCode         = "";
    private String accountSeq           = "";
    private String countryCode          = "KR";
    private String urlInfo              = "";
    private long transactionId          = 0;
    private int amount                  = 0;
    private int result                  = -1;

    public PurchaseData(String platformId, String platformCode, String response) {
        // The match ignores case, so "Kakao" or "KAKAO" become "KK"; any other name is kept
        // exactly as passed. platformCode must not be null.
        if (platformCode.equalsIgnoreCase("kakao")) {
            platformCode = "KK";
        } else if (platformCode.equalsIgnoreCase("zalvovan")) {
            platformCode = "NM";
        } else if (platformCode.equalsIgnoreCase("facebook")) {
            platformCode = "FB";
        }else if (platformCode.equalsIgnoreCase("band")) {
            platformCode = "BA";
        }else if (platformCode.equalsIgnoreCase("afreeca")) {
            platformCode = "AF";
        }
        this.platformId = platformId;
        // accountSeq starts as the platform id until setAccountSeq replaces it.
        this.accountSeq = this.platformId;
        this.platformCode = platformCode;
        parseResponse(response);
    }

    private void parseResponse(String strResponse) {
        if(strResponse == null || strResponse.length() == 0) {
            result = -1;
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(strResponse);
            // getInt throws JSONException when resCode is missing or not a number, which leads to
            // -999 below.
            result = jsonObject.getInt("resCode");
            // On any non-zero result the remaining fields keep their defaults, and toJSONString
            // returns null anyway.
            if (result == 0) {
                if (jsonObject.has("transactionId")) {
                    // A value that isn't a valid long throws NumberFormatException, which the
                    // JSONException catch does not handle, so it leaves the constructor.
                    transactionId = Long.parseLong(jsonObject.getString("transactionId"));
                }
                if (jsonObject.has("applicationId")) {
                    applicationId = jsonObject.getString("applicationId");
                }
                if (jsonObject.has("productId")) {
                    productId = jsonObject.getString("productId");
                }
                if (jsonObject.has("amount")) {
                    // optInt yields 0 when the value can't be read as a number.
                    amount = jsonObject.optInt("amount");
                }
                if (jsonObject.has("applicationKey")) {
                    applicationKey = jsonObject.getString("applicationKey");
                }
                if (jsonObject.has("urlInfo")) {
                    urlInfo = jsonObject.getString("urlInfo");
                }
                // strMac wins over token when both exist. An amount here replaces the top-level
                // one: a top-level 1000 with an Etc01 amount of "1100" ends as 1100.
                if (jsonObject.has("Etc01")) {
                    JSONObject jsonObjectEtc01 = jsonObject.getJSONObject("Etc01");
                    if(jsonObjectEtc01.has("strMac")) {
                        accessToken = jsonObjectEtc01.getString("strMac");
                    } else if(jsonObjectEtc01.has("token")) {
                        accessToken = jsonObjectEtc01.getString("token");
                    }
                    if(jsonObjectEtc01.has("amount")) {
                        amount = Integer.parseInt(jsonObjectEtc01.optString("amount"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Fields assigned before the exception keep their parsed values; only result marks the
            // failure.
            result = -999;
        }
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getPlatformCode() { // 결제시 사용한 PlatformCd 반환
        return platformCode;
    }

    public String getPlatformId() {
        return platformId;
    }

    public int getResult() {
        return result;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAccountSeq(String accountSeq) {
        this.accountSeq = accountSeq;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    // userId and PlatformID both carry platformId, and CountryCD is "KR" unless setCountryCode
    // changed it.
    public String toJSONString() {
        if(result != 0) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("applicationId", applicationId);
            jsonObject.put("productId", productId);
            jsonObject.put("accountSeq", accountSeq);
            jsonObject.put("userId", platformId);
            jsonObject.put("amount", amount);
            jsonObject.put("applicationKey", applicationKey);
            jsonObject.put("accessToken", accessToken);
            jsonObject.put("PlatformCD", platformCode);
            jsonObject.put("PlatformID", platformId);
            jsonObject.put("CountryCD", countryCode);
            jsonObject.put("urlInfo", urlInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonObject.toString();
    }

}
