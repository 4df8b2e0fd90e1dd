package com.sybedor.synapse.kddi.android.library.api.kddi;

/**
 * Base URLs of the Synapse API. The setting synapse.server (e.g. http://127.0.0.1:18081) points
 * them, and the ad-id sync host, at that address.
 */
public final class BaseUrl {
    private static final String RELEASE = "https://api.synapse.example";
    private static final String DEBUG = "https://api.stg.synapse.example";

    private BaseUrl() {
    }

    public static String getBaseUrl(boolean debug) {
        return local(debug ? DEBUG : RELEASE);
    }

    static String local(String url) {
        String server = System.getProperty("synapse.server");
        return server == null ? url : server;
    }
}
