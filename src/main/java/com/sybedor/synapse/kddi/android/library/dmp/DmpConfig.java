package com.sybedor.synapse.kddi.android.library.dmp;

/**
 * The DMP string fetched by DmpStringApi, kept for the process.
 */
public final class DmpConfig {
    private static String sDmpString = "";

    private DmpConfig() {
    }

    public static String getDmpString() {
        return sDmpString;
    }

    public static void setDmpString(String dmpString) {
        sDmpString = dmpString;
    }
}
