package com.lanretix.android.emailprov.common;

public class ConstDef {

    public static final int PRESET_VERSION = 1006;

    // Interval to call security restore API
    public static final int WaitTimeSecurityAccess = 45000; // msec

    // Interval to call Change for CDMA
    public static final int WaitTimeChangeCdma = 30000; // msec

    // Bindservice for access of Win and  MDM
    public static final int WaitTimeSecurityBind = 50;
    /**
     * This is a count of attempts rather than a time. It pairs with WaitTimeSecurityBind, which,
     * unlike the waits above, carries no msec note.
     */
    public static final int WaitCountSecurityBind = 100;

    /**
     * Result codes 0 to 3. Each value must stay distinct so callers can tell the outcomes apart.
     */
    public static final class ActionResultValue {
        // MdmWinClient Result Success
        public static final int SUCCESS = 0;
        // MdmWinClient API result Error
        public static final int ERROR = 1;
        // MdmWinClient connection error
        public static final int CONNECT_ERROR = 2;
        // Response - WiFi connection not possible
        public static final int WIFI_ENABLE_ERROR = 3;
    }


    public static final class Distinctions {
        /**
         * for development for connecting to the URL with Control Scheme as URL, etc.
         * define Intent identification header of Control Scheme settings
         */
        public static final String MAILPROVI_DISTINCTION_SCHEMA = "Control-mailprovi";
        /**
         * Authorities recognised under MAILPROVI_DISTINCTION_SCHEMA. Each names one action and
         * must stay unique.
         */
        public static final String MAILPROVI_AUTHORITIES_PROVISETTING = "application.provisetting";
        public static final String MAILPROVI_AUTHORITIES_OTHERSETTING = "application.othersetting";
        public static final String MAILPROVI_AUTHORITIES_APPFINISH = "application.finish";

        public static final String SCHEMA_HTTP = "http";
        public static final String SCHEMA_HTTPS = "https";
    }
}
