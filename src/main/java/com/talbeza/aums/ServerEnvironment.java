/*
 * Holds two fixed sets of server URLs and a static choice of the current set, which starts as
 * RELEASE. The aumail.server system property can redirect all hosts. It is read while the
 * constants are built, so setting it later has no effect.
 */
package com.talbeza.aums;

public enum ServerEnvironment {
    RELEASE("https://203.0.113.56",
            "https://menu.example/cgi2010/oputl_menu.cgi",
            "https://onetouch.example/onetouch/oppf/onetouch.jsp",
            "https://index.example/oppf/index.jsp"),
    DEVELOP("https://203.0.113.152",
            "https://menu.dev.example/cgi2010/oputl_menu.cgi",
            "https://onetouch.dev.example/onetouch/oppf/onetouch.jsp",
            "https://index.dev.example/oppf/index.jsp");

    public final String hostUrl;
    public final String menuUrl;
    public final String indexUrl;
    public final String onetouchUrl;
    /**
     * The parameter order is host, menu, onetouch, index, which differs from the field order, so
     * the constants list the onetouch URL before the index URL.
     */
    private ServerEnvironment(String host, String menu, String onetouch, String index) {
        this.hostUrl = local(host);
        this.menuUrl = local(menu);
        this.onetouchUrl = local(onetouch);
        this.indexUrl = local(index);
    }

    /**
     * The setting aumail.server (e.g. http://127.0.0.1:18080) points every server URL at that
     * address, the path kept.
     */
    private static String local(String url) {
        String server = System.getProperty("aumail.server");
        // The regex replaces the http or https scheme and the host up to the first slash, keeping
        // the path.
        return (server == null) ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    private static ServerEnvironment current = RELEASE;

    public static ServerEnvironment getCurrent() {
        return current;
    }

    /**
     * Rejecting null guarantees that getCurrent never returns null.
     */
    public static void setCurrent(ServerEnvironment env) {
        if (env == null) {
            throw new IllegalArgumentException();
        }
        current = env;
    }
}
