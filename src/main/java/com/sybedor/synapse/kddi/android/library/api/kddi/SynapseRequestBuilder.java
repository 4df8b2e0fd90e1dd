/*
 * Assembles a Request for the Synapse API. The constructor fixes the method and URL and adds the
 * shared data, after which callers add query parameters, headers or a body before calling build.
 * The shared data comes from SynapseConfig, DmpConfig and the stored UUID, read once when the
 * builder is created, so later changes to them are not reflected in that builder.
 */
package com.sybedor.synapse.kddi.android.library.api.kddi;

import android.content.Context;

import com.sybedor.synapse.kddi.android.library.SynapseConfig;
import com.sybedor.synapse.kddi.android.library.dmp.DmpConfig;
import com.sybedor.synapse.kddi.android.library.http.Header;
import com.sybedor.synapse.kddi.android.library.http.Request;
import com.sybedor.synapse.kddi.android.library.http.TypedOutput;
import com.sybedor.synapse.kddi.android.library.preference.SynapsePreferenceManager;
import com.sybedor.synapse.kddi.android.library.util.Logr;
import com.sybedor.synapse.kddi.android.library.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SynapseRequestBuilder {

    private String mUrl;
    private List<Header> mHeaders;
    private String mMethodName;
    private TypedOutput mTypedOutput;

    public SynapseRequestBuilder(final Context context, final Method method, final String endpoint) {
        this.mHeaders = new ArrayList<>();
        this.mTypedOutput = null;
        // The endpoint is appended by plain concatenation; the endpoints passed in this package
        // all start with a slash.
        this.mUrl = BaseUrl.getBaseUrl(SynapseConfig.isDebugMode()) + endpoint;
        this.mMethodName = method.getMethodName();
        this.mHeaders.add(ApiUtils.createUserAgentHeader());
        if (SynapseConfig.isEnglishLocale()) {
            this.mHeaders.add(new Header("Accept-Language", "en"));
        }
        // Both tracking parameters are added only when an advertising ID exists, and the opt-out
        // flag is sent as the literal string true or false.
        if (!StringUtils.isNullOrEmpty(SynapseConfig.getPlayAdvertisingId())) {
            addUrlParameter("google_play_advertising_id", SynapseConfig.getPlayAdvertisingId());
            addUrlParameter("google_play_tracking_opt_out", SynapseConfig.isPlayLimitAdTrackingEnabled() ? "true" : "false");
        }
        // Once DmpStringApi has cached a DMP string, every request built here carries it.
        if (!StringUtils.isNullOrEmpty(DmpConfig.getDmpString())) {
            addUrlParameter("synapse_kddi_dmp_string", DmpConfig.getDmpString());
        }
        SynapsePreferenceManager synapsePreferenceManager = new SynapsePreferenceManager(context);
        String synapseUuid = synapsePreferenceManager.getSynapseUuid();
        if (!StringUtils.isNullOrEmpty(synapseUuid)) {
            // The UUID stored from earlier Set-Cookie responses is sent back as a Cookie header,
            // completing the round trip with ApiUtils.parseSynapseUuidFromResponse.
            this.mHeaders.add(new Header("Cookie", "synapse_kddi_uuid=" + synapseUuid));
        }
    }

    /**
     * Each call reparses and rebuilds the URL through ApiUtils.addParameter, so a null or empty
     * key or value is skipped, and a repeated key is appended again rather than replaced.
     */
    public SynapseRequestBuilder addUrlParameter(String key, String value) {
        mUrl = ApiUtils.addParameter(mUrl, key, value);
        return this;
    }

    /**
     * Headers keep insertion order, and a second header with the same name is added alongside the
     * first rather than merged.
     */
    public SynapseRequestBuilder addHeader(Header header) {
        mHeaders.add(header);
        return this;
    }

    public SynapseRequestBuilder addHeader(String name, String value) {
        mHeaders.add(new Header(name, value));
        return this;
    }

    public SynapseRequestBuilder setBody(TypedOutput typedOutput) {
        this.mTypedOutput = typedOutput;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Method = ");
        builder.append(mMethodName);
        builder.append("\n");
        builder.append("Url = ");
        builder.append(mUrl);
        builder.append("\n");
        for (Header header : mHeaders) {
            builder.append("Header: name = ");
            builder.append(header.getName());
            builder.append(", value = ");
            builder.append(header.getValue());
            builder.append("\n");
        }
        if (mTypedOutput != null) {
            builder.append("Mime type = ");
            builder.append(mTypedOutput.mimeType());
        }
        return builder.toString();
    }

    public Request build() {
        Logr.d("SynapseRequestBuilder", toString());
        return new Request(mMethodName, mUrl, mHeaders, mTypedOutput);
    }

    /**
     * The names are the exact HTTP verbs; getMethodName is package-private, so only this package
     * reads them.
     */
    public enum Method {
        GET("GET"),
        POST("POST");

        private final String mMethodName;

        Method(String name) {
            mMethodName = name;
        }

        String getMethodName() {
            return mMethodName;
        }
    }
}
