/*
 * Takes the store type and application id from the first purchase and keeps only the purchases
 * whose store type matches it, ignoring case. An empty or null store type falls back to
 * IAP.getStoreType(), and an empty or null application id falls back to the context's package
 * name. With a null or empty list, both stay "" and the kept list stays empty.
 */
package net.zalvovan.m.billing.raven.refer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;

@SuppressWarnings("unused")
public class RemainData {

    private String storeType = "";
    private String applicationId = "";
    private List<Purchase> mPurchases = new ArrayList<>();

    public RemainData(Context context, List<Purchase> list) {
        sortByStoreType(context, list);
    }

    // storeType이 여러개일 경우 첫 번째 항목의 storeType 하나만 사용하도록 한다.
    private void sortByStoreType(Context context, List<Purchase> list) {
        if(null != list && list.size() > 0) {
            storeType = list.get(0).getStoreType();
            applicationId = list.get(0).getApplicationId();
            if (storeType == null || storeType.length() <= 0) { // storeType이 없을 경우 아래의 함수를 호출한다.
                storeType = IAP.getStoreType();
            }
            if (applicationId == null || applicationId.length() <= 0) {
                applicationId = context.getPackageName();
            }

            // The comparison uses storeType after any fallback, so when the first entry had none,
            // only purchases matching the fallback value are kept.
            for (int i = 0; i < list.size(); ++i) {
                if (list.get(i).getStoreType().equalsIgnoreCase(storeType)) {
                    mPurchases.add(list.get(i));
                }
            }
        }
    }

    public String getStoreType() {
        return storeType;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public List<Purchase> getRemainData() {
        return mPurchases;
    }
}
