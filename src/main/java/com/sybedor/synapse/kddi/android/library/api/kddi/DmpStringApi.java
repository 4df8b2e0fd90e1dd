/*
 * Fetches a DMP string for the advertising ID, hands it to a callback and caches it in DmpConfig.
 * The checks run in a fixed order: a null context returns without any callback, and disabled
 * targeting, a missing advertising ID or limited ad tracking report a network-error status. A
 * cached string is then returned directly, and missing connectivity reports a network error; only
 * after all of these is a GET sent. SynapseRequestBuilder reads the same cached DmpConfig string
 * and appends it to other API requests.
 */
package com.sybedor.synapse.kddi.android.library.api.kddi;

import android.content.Context;

import com.sybedor.synapse.kddi.android.library.SynapseConfig;
import com.sybedor.synapse.kddi.android.library.dmp.DmpConfig;
import com.sybedor.synapse.kddi.android.library.http.Header;
import com.sybedor.synapse.kddi.android.library.http.Request;
import com.sybedor.synapse.kddi.android.library.http.Response;
import com.sybedor.synapse.kddi.android.library.http.UrlConnectionTask;
import com.sybedor.synapse.kddi.android.library.util.ConnectivityUtils;
import com.sybedor.synapse.kddi.android.library.util.Logr;
import com.sybedor.synapse.kddi.android.library.util.StringUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Synapse KDDI: an application programming interface(API) of DMP
 */
public final class DmpStringApi {

    private static final String BASE_URL = BaseUrl.local("https://tg.socdm.com");
    private static final String ENDPOINT_GET = "/aux/idsync";

    private DmpStringApi() {
    }

    public static void get(final Context context, final ApiCallback<String> callback) {
        if (context == null) return;
        if (!SynapseConfig.isDmpTargetingEnabled() || StringUtils.isNullOrEmpty(SynapseConfig.getPlayAdvertisingId())
                || SynapseConfig.isPlayLimitAdTrackingEnabled()) {
            Logr.d("DmpStringApi", "DMP disabled");
            callback.onError(Response.STATUS_CODE_NETWORK_ERROR, null);
            return;
        }
        if (!StringUtils.isNullOrEmpty(DmpConfig.getDmpString())) {
            Logr.d("DmpStringApi", "read from cache");
            callback.onReceive(DmpConfig.getDmpString());
            return;
        }
        if (!ConnectivityUtils.isAvailable(context)) {
            callback.onError(Response.STATUS_CODE_NETWORK_ERROR, null);
            return;
        }
        // addParameter returns the URL unchanged if a key or value is null or empty, but xuid is
        // never empty here because of its fixed prefix.
        String url = ApiUtils.addParameter(BASE_URL + ENDPOINT_GET, "proto", "galaxy");
        url = ApiUtils.addParameter(url, "xuid", "anid:" + SynapseConfig.getPlayAdvertisingId());
        List<Header> headers = new ArrayList<Header>();
        headers.add(ApiUtils.createUserAgentHeader());
        // The request is built directly rather than through SynapseRequestBuilder, so it carries
        // only the User-Agent header, with no Cookie, language header or advertising-ID
        // parameters.
        Request request = new Request(SynapseRequestBuilder.Method.GET.getMethodName(), url, headers, null);
        Logr.d("DmpStringApi: get: " + url);
        new UrlConnectionTask() {
            @Override
            protected void onPostExecute(ResponseSet result) {
                if (result.getResponse().getStatus() == HttpURLConnection.HTTP_OK) {
                    // Carriage returns and line feeds are stripped before caching and returning,
                    // so a body of "abc\r\n" becomes "abc".
                    String dmpString = result.getBodyString().replace("\r", "").replace("\n", "");
                    DmpConfig.setDmpString(dmpString);
                    callback.onReceive(dmpString);
                } else {
                    callback.onError(result.getResponse().getStatus(), null);
                }
            }
        }.executeOnSynapseExecutor(request);
    }
}
