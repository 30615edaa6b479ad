// Stand-in for Google Play services' com.google.android.gms.ads.identifier.AdvertisingIdClient:
// the device's advertising id, made once and kept in SharedPreferences "gms.ads"; ad tracking is not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {

    public static class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("gms.ads", 0);
        String id = preferences.getString("advertisingId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("advertisingId", id).commit();
        }
        return new Info(id, false);
    }
}
