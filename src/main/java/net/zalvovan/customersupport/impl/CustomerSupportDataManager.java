/*
 * Keeps a review status and a review count per user in one private SharedPreferences file, opened
 * on first use and held in a static field. Keys join the kind, the current zone and the user key,
 * e.g. "reviewStatus.<zone>.<key>", so the same user has separate values in each zone. Loads
 * return 0 for a null context or a missing key, and saves with a null context do nothing.
 */
package net.zalvovan.customersupport.impl;

import android.content.Context;
import android.content.SharedPreferences;

import net.zalvovan.Configuration;

/**
 * Use to save data.
 */
class CustomerSupportDataManager {

    public static final String SETTING_FILENAME = "customerSupport";
    public static final String REVIEW_STATUS = "reviewStatus";
    public static final String REVIEW_COUNT = "reviewCount";

    /**
     * Shared by every method; once it is set, the contexts passed to later calls are not used to
     * open it again.
     */
    private static SharedPreferences preference;

    /**
     * Create the static SharedPreferences instance if it does not exist yet.
     */
    public static void createPreference(Context context) {
        if (preference == null) {
            preference = context.getSharedPreferences(SETTING_FILENAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * Save review status.
     */
    public static void saveReviewStatus(Context context, String currentUserKey, int reviewStatus) {
        if (context == null) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preference.edit();
        // A null currentUserKey becomes the text "null" in the key, so all such calls share one
        // entry.
        editor.putInt(REVIEW_STATUS + "." + Configuration.getZone() + "." + currentUserKey, reviewStatus);
        // commit writes synchronously, so the calling thread waits until the file is written.
        editor.commit();
    }

    /**
     * Get review status.
     */
    public static int loadReviewStatus(Context context, String currentUserKey) {
        int reviewStatus = 0;
        if (context == null) {
            return reviewStatus;
        }

        createPreference(context);
        // The zone is read at call time, so if the zone changes between a save and a load, the
        // load reads a different key and returns 0.
        reviewStatus = preference.getInt(REVIEW_STATUS + "." + Configuration.getZone() + "." + currentUserKey, 0);

        return reviewStatus;
    }

    /**
     * Save review count.
     */
    public static void saveReviewCount(Context context, String currentUserKey, int reviewCount) {
        if (context == null) {
            return;
        }

        createPreference(context);

        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(REVIEW_COUNT + "." + Configuration.getZone() + "." + currentUserKey, reviewCount);
        editor.commit();
    }

    /**
     * Get review count.
     */
    public static int loadReviewCount(Context context, String currentUserKey) {
        int reviewCount = 0;
        if (context == null) {
            return reviewCount;
        }

        createPreference(context);
        reviewCount = preference.getInt(REVIEW_COUNT + "." + Configuration.getZone() + "." + currentUserKey, 0);

        return reviewCount;
    }
}
