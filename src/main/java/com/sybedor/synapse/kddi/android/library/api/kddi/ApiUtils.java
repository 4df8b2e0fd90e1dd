package com.sybedor.synapse.kddi.android.library.api.kddi;

import android.net.Uri;
import android.os.Build;

import com.sybedor.synapse.kddi.android.library.http.Header;
import com.sybedor.synapse.kddi.android.library.http.Response;
import com.sybedor.synapse.kddi.android.library.util.Logr;
import com.sybedor.synapse.kddi.android.library.util.PackageInfoUtils;
import com.sybedor.synapse.kddi.android.library.util.StringUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Synapse KDDI: an generalized application programming interface(API) utilities class
 */
public final class ApiUtils {

    private ApiUtils() {
    }

    /**
     * Create User-Agent Header for Synapse
     *
     * @return User-Agent Header
     */
    public static Header createUserAgentHeader() {
        // Every request built here or in DmpStringApi carries this header, so a change to the
        // format reaches all endpoints.
        return new Header("User-Agent", createUserAgentValue());
    }

    /**
     * Create User-Agent value for Synapse
     *
     * @return User-Agent value Ex. "Synapse/123 (Android; 4.4.2) KDDI/123"
     */
    private static String createUserAgentValue() {
        // The same version code fills both the Synapse and KDDI tokens. A version code of 123 on
        // Android 4.4.2 gives "Synapse/123 (Android; 4.4.2) KDDI/123".
        int versionCode = PackageInfoUtils.getVersionCode();
        return "Synapse/" + versionCode + " (Android; " + Build.VERSION.RELEASE + ") KDDI/" + versionCode;
    }

    /**
     * Add parameters
     *
     * @param url        original url
     * @param parameters queries, no need to encode string
     * @return new url with parameters
     */
    public static String addParameters(final String url, final Map<String, String> parameters) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // An entry whose key or value is null or empty is dropped rather than sent as "key=".
            // A repeated key is appended again, not replaced.
            if (StringUtils.hasNullOrEmpty(key, value)) continue;
            builder.appendQueryParameter(key, value);
        }
        Uri uri = builder.build();
        // Falls back to the unchanged url if the builder yields no Uri.
        return uri == null ? url : uri.toString();
    }

    /**
     * Add parameter
     *
     * @param url   original url
     * @param key   key of queries, no need to encode string
     * @param value value of queries, no need to encode string
     * @return new url with parameter
     */

    public static String addParameter(final String url, final String key, final String value) {
        Uri.Builder builder = Uri.parse(url).buildUpon();

        // A null or empty key or value returns the url exactly as given.
        if (StringUtils.hasNullOrEmpty(key, value)) return url;
        Uri uri = builder.appendQueryParameter(key, value).build();
        return uri == null ? url : uri.toString();
    }

    /**
     * Parse Expires from HTTP response
     *
     * @param response HTTP response
     * @return date time in milliseconds
     */
    public static long parseExpiresFromResponse(Response response) {
        // Returns 0 when there is no response, no headers, no Expires header, or an unparseable
        // date. The cache checks compare now against this value, so 0 counts as already expired.
        if (response == null) return 0;
        List<Header> headers = response.getHeaders();
        if (headers == null) return 0;
        long expiresAt = 0;
        for (Header header : headers) {
            String name = header.getName();
            if (StringUtils.isNullOrEmpty(name)) continue;
            // Header names are matched case-insensitively with a fixed locale, so lowercasing does
            // not change with the device language. Only the first Expires header is used.
            if (name.toLowerCase(Locale.ENGLISH).equals("expires")) {
                expiresAt = StringUtils.parseExpiresDateString(header.getValue(), 0);
                break;
            }
        }
        return expiresAt;
    }

    /**
     * Parse Synapse UUID from Set-Cookie in response
     *
     * @param response HTTP response
     * @return UUID and expires of the cookie
     */
    public static CookieResponseSet parseSynapseUuidFromResponse(Response response) {
        // If no cookie is found, the caller gets "" and 0.
        CookieResponseSet cookieResponseSet = new CookieResponseSet("", 0);
        if (response == null) return cookieResponseSet;
        List<Header> headers = response.getHeaders();
        if (headers == null) return cookieResponseSet;
        for (Header header : headers) {
            String headerName = header.getName();
            if (StringUtils.isNullOrEmpty(headerName)) continue;
            // Every Set-Cookie header is scanned, and a later match overwrites an earlier one.
            if (headerName.toLowerCase(Locale.ENGLISH).equals("set-cookie")) {
                String headerValue = header.getValue();
                try {
                    String[] spilt = headerValue.split(";");
                    for (String sp : spilt) {
                        if (sp.contains("synapse_kddi_uuid=")) {
                            // 18 is the length of "synapse_kddi_uuid=", so "synapse_kddi_uuid=abc"
                            // yields "abc".
                            String synapseUuid = sp.substring(sp.indexOf("synapse_kddi_uuid=") + 18, sp.length());
                            Logr.d("parseSynapseUuidFromResponse", "synapse_kddi_uuid = " + synapseUuid);
                            cookieResponseSet.setSynapseUuid(synapseUuid);
                        }
                        if (sp.contains("expires=")) {
                            // 8 is the length of "expires=". An unparseable date becomes 0.
                            String expiresString = sp.substring(sp.indexOf("expires=") + 8, sp.length());
                            long expires = StringUtils.parseExpiresDateString(expiresString, 0);
                            Logr.d("parseSynapseUuidFromResponse", "expires = " + expiresString + " (" + expires + ")");
                            cookieResponseSet.setExpires(expires);
                        }
                    }
                } catch (NullPointerException | IndexOutOfBoundsException e) {
                    // A null header value ends the whole scan and keeps whatever was found before
                    // it.
                    break;
                }
            }
        }
        return cookieResponseSet;
    }
}
