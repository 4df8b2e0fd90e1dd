package com.sybedor.synapse.kddi.android.library;

/**
 * Synapse SDK configuration entrant.
 */
public final class SynapseConfig {

    // config fields.
    private static String sPlayAdvertisingId;
    private static boolean sIsPlayLimitAdTrackingEnabled;
    private static boolean sIsEnglishLocale;
    private static boolean sIsDmpTargetingEnabled;
    private static boolean sIsDebugMode;
    private static boolean sLogEnabled;
    private static boolean sCacheEnabled;
    private static String sMenuName;

    static {  // init
        // These settings are static and shared by every caller in the process. They take these
        // defaults only when the class is loaded.
        sPlayAdvertisingId = "";
        sIsPlayLimitAdTrackingEnabled = false;
        sIsEnglishLocale = false;
        sIsDmpTargetingEnabled = false;
        sIsDebugMode = false;
        sLogEnabled = false;
        // Caching is the only setting enabled by default.
        sCacheEnabled = true;
        sMenuName = "";
    }

    // no instanciation.
    private SynapseConfig() {}

    /**
     * Sets menu name.
     *
     * @param menuName User defined side menu name.
     */
    public static void setMenuName(String menuName) {
        // The value is not checked. Null is stored and getMenuName returns it unchanged.
        sMenuName = menuName;
    }

    /**
     * Gets current side menu name.
     *
     * @return Current side menu name.
     */
    public static String getMenuName() {
        return sMenuName;
    }

    /**
     * Sets language locale.
     *
     * @param isEnglish True, if English locale is available, otherwise false.
     */
    public static void setEnglishLocale(boolean isEnglish) {
        sIsEnglishLocale = isEnglish;
    }

    /**
     * Gets whether English locale is available or not.
     *
     * @return True, if English locale is available, otherwise false.
     */
    public static boolean isEnglishLocale() {
        return sIsEnglishLocale;
    }

    /**
     * Gets the google play advertisement ID.
     *
     * @return Google play advertisement ID.
     */
    public static String getPlayAdvertisingId() {
        return sPlayAdvertisingId;
    }

    /**
     * Sets the google play advertisement ID.
     *
     * @param value Google play advertisement ID.
     * @param isLimitedTrackingEnabled True, if limited ad tracking is enabled, otherwise false.
     */
    public static void setPlayAdvertisingId(String value, boolean isLimitedTrackingEnabled) {
        // The id and the tracking flag are always replaced together. The id is stored as given,
        // including null.
        sPlayAdvertisingId = value;
        sIsPlayLimitAdTrackingEnabled = isLimitedTrackingEnabled;
    }

    /**
     * Gets whether limited ad tracking is enabled or not.
     *
     * @return True, if limited ad tracking is enabled, otherwise false.
     */
    public static boolean isPlayLimitAdTrackingEnabled() {
        return sIsPlayLimitAdTrackingEnabled;
    }

    /**
     * Sets DMP targeting enabled or not.
     *
     * @param isDmpTargetingEnabled True, if DMP targeting is enabled, otherwise false.
     */
    public static void setDmpTargetingEnabled(boolean isDmpTargetingEnabled) {
        sIsDmpTargetingEnabled = isDmpTargetingEnabled;
    }

    /**
     * Gets whether DMP targeting is enabled or not.
     *
     * @return True, if DMP targeting is enabled, otherwise false.
     */
    public static boolean isDmpTargetingEnabled() {
        return sIsDmpTargetingEnabled;
    }

    /**
     * Gets whether debug mode is enabled or not.
     *
     * @return True, if debug mode is enabled, otherwise false.
     */
    public static boolean isDebugMode() {
        return sIsDebugMode;
    }

    /**
     * Sets debug mode enabled or not.
     *
     * @param isDebugMode True, if debug mode is enabled, otherwise false.
     */
    public static void setDebugMode(boolean isDebugMode) {
        sIsDebugMode = isDebugMode;
    }

    /**
     * Gets whether log is enabled or not.
     *
     * @return True, if log is enabled, otherwise false.
     */
    public static boolean isLogEnabled() {
        return sLogEnabled;
    }

    /**
     * Sets log enabled or not.
     *
     * @param logEnabled True, if log is enabled, otherwise false.
     */
    public static void setLogEnabled(boolean logEnabled) {
        sLogEnabled = logEnabled;
    }

    /**
     * Sets cache enabled or not.
     *
     * @param enableCache True, if cache is enabled, otherwise false.
     */
    public static void setCacheEnabled(boolean enableCache) {
        sCacheEnabled = enableCache;
    }

    /**
     * Gets whether cache is enabled or not.
     *
     * @return True, if cache is enabled, otherwise false.
     */
    public static boolean isCacheEnabled() {
        return sCacheEnabled;
    }
}
