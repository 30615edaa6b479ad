package net.zalvovan;

import android.content.Context;
import android.text.TextUtils;

import net.zalvovan.impl.ConfigurationImpl;

/**
 * SDK settings. Values come from res/xml/nmconfiguration.xml (read by ConfigurationImpl)
 * and may be changed at run time.
 */
public class Configuration {
    private static final String SDK_VERSION = "3.9.2";
    private static final int SEND_GAME_LOG_DATA_INTERVAL_MIN = 1;

    public static boolean IS_HIDDEN_NOTICE_TITLE_BAR = false;
    public static boolean IS_CLEAR_FULLSCREEN = true;
    public static int UIVIEW_DEFAULT_THEME = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;

    private static Context context;

    /**
     * Languages the game can choose; each is saved as its locale ("language_COUNTRY").
     */
    public enum Language {
        NONE(null),
        KOREAN("ko_KR"),
        JAPANESE("ja_JP"),
        ENGLISH("en_US"),
        THAI("th_TH"),
        SIMPLIFIED_CHINESE("zh_CN"),
        TRADITIONAL_CHINESE("zh_TW"),
        TURKISH("tr_TR"),
        ARABIC("ar_SA"),
        FRENCH("fr_FR"),
        ITALIAN("it_IT"),
        GERMAN("de_DE"),
        SPANISH("es_ES"),
        PORTUGUESE("pt_PT"),
        INDONESIAN("in_ID"),
        RUSSIAN("ru_RU");

        private final String locale;

        Language(String locale) {
            this.locale = locale;
        }
    }

    public static void setContext(Context context) {
        Configuration.context = context;
    }

    public static Context getContext() {
        return context;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * @return "major.minor" part of the SDK version
     */
    public static String getMajorVersion() {
        String[] parts = SDK_VERSION.split("\\.");
        return parts[0] + "." + parts[1];
    }

    public static int getSendGameLogDataIntervalMin() {
        return SEND_GAME_LOG_DATA_INTERVAL_MIN;
    }

    public static String getGMC2Url() {
        return ConfigurationImpl.getInstance().getGMC2Url();
    }

    public static String getGameCode() {
        return ConfigurationImpl.getInstance().getGameCode();
    }

    public static void setGameCode(String gameCode) {
        ConfigurationImpl.getInstance().setGameCode(gameCode);
    }

    public static String getZone() {
        return ConfigurationImpl.getInstance().getZone();
    }

    public static void setZone(String zone) {
        ConfigurationImpl.getInstance().setZone(zone);
    }

    public static String getMarket() {
        return ConfigurationImpl.getInstance().getMarket();
    }

    public static void setMarket(String market) {
        ConfigurationImpl.getInstance().setMarket(market);
    }

    public static boolean getUseLog() {
        return ConfigurationImpl.getInstance().getUseLog();
    }

    public static void setUseLog(boolean useLog) {
        ConfigurationImpl.getInstance().setUseLog(useLog);
    }

    public static int getHttpTimeOutSec() {
        return ConfigurationImpl.getInstance().getHttpTimeOutSec();
    }

    public static void setHttpTimeOutSec(int httpTimeOutSec) {
        ConfigurationImpl.getInstance().setHttpTimeOutSec(httpTimeOutSec);
    }

    public static boolean getUsePush() {
        return ConfigurationImpl.getInstance().getUsePush();
    }

    public static void setUsePush(boolean usePush) {
        ConfigurationImpl.getInstance().setUsePush(usePush);
    }

    public static boolean getUseFixedPlayerID() {
        return ConfigurationImpl.getInstance().getUseFixedPlayerID();
    }

    public static void setUseFixedPlayerID(boolean useFixedPlayerID) {
        ConfigurationImpl.getInstance().setUseFixedPlayerID(useFixedPlayerID);
    }

    public static String getLocalizedLevel() {
        return ConfigurationImpl.getInstance().getLocalizedLevel();
    }

    public static void setLocalizedLevel(String level) {
        ConfigurationImpl.getInstance().setLocalizedLevel(level);
    }

    /**
     * @return the language saved by setLanguage, or NONE when none (or a custom one) is saved
     */
    public static Language getLanguage() {
        String saved = ConfigurationImpl.getInstance().getLanguage();
        if (TextUtils.isEmpty(saved)) {
            return Language.NONE;
        }

        saved = saved.replace("-", "_");
        for (Language language : Language.values()) {
            if (saved.equalsIgnoreCase(language.locale)) {
                return language;
            }
        }
        return Language.NONE;
    }

    public static void setLanguage(Language language) {
        ConfigurationImpl.getInstance().setLanguage(language.locale);
    }

    /**
     * @return the saved language as its locale string ("ko_KR")
     */
    public static String getCustomLanguage() {
        return ConfigurationImpl.getInstance().getLanguage();
    }

    /**
     * @param customLanguage locale string such as "ko_KR" or "en"
     */
    public static void setCustomLanguage(String customLanguage) {
        ConfigurationImpl.getInstance().setLanguage(customLanguage);
    }
}
