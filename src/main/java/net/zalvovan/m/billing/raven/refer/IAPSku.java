/*
 * Holds one purchasable item's price and display data as strings, filled from another Sku, from a
 * JSON object with upper-case keys, or through setters. The JSON constructor copies only the keys
 * it finds, fills the reward list from the REWARD_ITEM array, and then builds the display amount
 * from symbol and amount. getJSONObject writes a smaller set of fields back out, URL-encoding the
 * two that may hold non-ASCII text. Each Reward is an id/name pair tied to its enclosing sku.
 */
package net.zalvovan.m.billing.raven.refer;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Sku;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Sku} interface의 default 구현체입니다.
 *
 */

@SuppressWarnings({"unused"})
public class IAPSku implements Sku {

    // These defaults are what the getters return for any key the JSON constructor doesn't find, so
    // absent keys read as "" rather than null; source stays "zalvovan" unless overwritten.
    private String itemId           = "";
    private String marketId         = "";
    private String amount           = "";
    private String currencyCd       = "";
    private String currencySymbol   = "";
    private String dispAmount       = "";
    private String dispName         = "";
    private String dispNote         = "";
    private String dsntRate         = "";
    private String imgUrl           = "";
    private String source           = "zalvovan";
    // getRewardData appends to this list and getRewards returns the same list, so a caller that
    // changes the returned list changes this sku.
    private List<Reward> rewards    = new ArrayList<>();

    public IAPSku() {}

    // rewards takes the very list reference that sku.getRewards() returns rather than building a
    // new list.
    public IAPSku(Sku sku) {
        this.itemId         = sku.getItemId();
        this.marketId       = sku.getMarketId();
        this.amount         = sku.getAmount();
        this.currencyCd     = sku.getCurrencyCd();
        this.currencySymbol = sku.getCurrencySymbol();
        this.dispAmount     = sku.getDispAmount();
        this.dispName       = sku.getDispName();
        this.dispNote       = sku.getDispNote();
        this.dsntRate       = sku.getDsntRate();
        this.imgUrl         = sku.getImgUrl();
        this.rewards        = sku.getRewards();
        this.source         = sku.getSource();
    }

    // Each field is overwritten only when its key exists; optString turns a non-string value such
    // as the number 1200 into "1200".
    public IAPSku(JSONObject jsonObject) throws JSONException
    {
        if(true == jsonObject.has("PRODUCT_NO")) {
            this.itemId = jsonObject.optString("PRODUCT_NO");
        }
        if(true == jsonObject.has("STORE_PRODUCT_NO")) {
            this.marketId = jsonObject.optString("STORE_PRODUCT_NO");
        }
        if(true == jsonObject.has("PRODUCT_NAME")) {
            this.dispName = jsonObject.optString("PRODUCT_NAME");
        }
        if(true == jsonObject.has("PRODUCT_NOTE")) {
            this.dispNote = jsonObject.optString("PRODUCT_NOTE");
        }
        if(true == jsonObject.has("AMOUNT")) {
            this.amount = jsonObject.optString("AMOUNT");
        }
        if(true == jsonObject.has("CURRENCY_CD")) {
            this.currencyCd = jsonObject.optString("CURRENCY_CD");
        }
        if(true == jsonObject.has("CURRENCY_SYMBOL")) {
            this.currencySymbol = jsonObject.optString("CURRENCY_SYMBOL");
        }
        if(true == jsonObject.has("DISCOUNT_RATE")) {
            this.dsntRate = jsonObject.optString("DISCOUNT_RATE");
        }
        if(true == jsonObject.has("IMG_URL")) {
            this.imgUrl = jsonObject.optString("IMG_URL");
        }
        // optJSONArray yields null when the value isn't an array, and getRewardData then returns
        // without adding rewards.
        if(true == jsonObject.has("REWARD_ITEM")) {
            getRewardData(jsonObject.optJSONArray("REWARD_ITEM"));
        }

        // Done last so it sees the parsed values: CURRENCY_SYMBOL "$" and AMOUNT "1200" give
        // "$1200", and with neither key present the result is "".
        this.dispAmount = this.currencySymbol + this.amount;
    }

    // Adds one Reward per entry, reading ITEMID and ITEMNAME with optString so a missing key gives
    // "". An entry that isn't an object throws JSONException, which is printed and skipped so
    // later entries still load.
    private void getRewardData(JSONArray rewardItemArray) {
        if(null == rewardItemArray) {
            return;
        }

        for(int i = 0; i < rewardItemArray.length(); ++i) {
            try {
                JSONObject rewardObject = rewardItemArray.getJSONObject(i);
                Reward reward = new Reward(rewardObject.optString("ITEMID"), rewardObject.optString("ITEMNAME"));
                rewards.add(reward);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // None of these setters recompute dispAmount; after setAmount or setCurrencySymbol it keeps
    // its old value until setDispAmount is called.
    public void setItemId(String itemId) { this.itemId = itemId; }
    public void setMarketId(String marketId) { this.marketId = marketId; }
    public void setAmount(String amount) { this.amount = amount; }
    public void setDispAmount(String dispAmount) { this.dispAmount = dispAmount; }
    public void setCurrencyCd(String currencyCd) { this.currencyCd = currencyCd; }
    public void setCurrencySymbol(String currencySymbol) { this.currencySymbol = currencySymbol; }
    public void setDispName(String dispName) { this.dispName = dispName; }
    public void setDispNote(String dispNote) { this.dispNote = dispNote; }
    public void setDsntRate(String dsntRate) { this.dsntRate = dsntRate; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public void setSource(String source) { this.source = source; }

    @Override
    public String getItemId() {
        return itemId;
    }
    @Override
    public String getMarketId() { return marketId; }

    @Override
    public String getAmount() { return amount; }

    @Override
    public String getDispAmount() {
        return dispAmount;
    }

    @Override
    public String getCurrencySymbol() { return currencySymbol;}

    @Override
    public String getCurrencyCd() {
        return currencyCd;
    }

    @Override
    public String getDispName() {
        return dispName;
    }

    @Override
    public String getDispNote() {
        return dispNote;
    }

    @Override
    public String getDsntRate() { return dsntRate; }

    @Override
    public String getImgUrl() { return imgUrl; }

    @Override
    public List<Reward> getRewards() { return rewards; }

    @Override
    public String getSource() { return source; }

    /**
     * @deprecated use {@link #getItemId()}
     */
    @Override
    @Deprecated
    public String getProductId() {return itemId;}

    /**
     * Get sku info to JSONObject.
     * @return JSONObject data.
     */
    public JSONObject getJSONObject() {
        // Only six keys are written; name, note, discount rate, image URL, market id and rewards
        // are left out, so a sku rebuilt from this output loses them.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("PRODUCT_NO", itemId);
            jsonObject.put("CURRENCY_CD", currencyCd);
            // UTF-8 URL encoding turns non-ASCII characters into percent escapes and a space into
            // "+". If encoding throws, the catch returns the object holding only the keys put
            // before the failure.
            jsonObject.put("CURRENCY_SYMBOL", URLEncoder.encode(currencySymbol, "UTF-8"));
            jsonObject.put("AMOUNT", amount);
            jsonObject.put("DISP_AMOUNT", URLEncoder.encode(dispAmount, "UTF-8"));
            jsonObject.put("SOURCE", source);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    // Being a non-static inner class, each Reward keeps a reference to its enclosing IAPSku and is
    // created through an instance.
    public class Reward {
        private String itemId = "";
        private String itemName = "";

        public Reward(String itemId, String itemName)
        {
            this.itemId = itemId;
            this.itemName = itemName;
        }

        public String getItemId(){
            return itemId;
        };
        public String getItemName()
        {
            return itemName;
        }

        /**
         * Uses the same ITEMID and ITEMNAME keys that getRewardData reads, so this output can be
         * parsed back into a Reward.
         */
        public JSONObject getJSONObject() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("ITEMID", itemId);
                jsonObject.put("ITEMNAME", itemName);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }
    }
}
