/*
 * Loads the service list for the configured menu name, preferring a cached copy and otherwise
 * fetching it with a GET built by SynapseRequestBuilder. The cache is used only when caching is
 * enabled, a list is stored and the current time is before the stored expiry. Otherwise a null
 * context returns silently, missing connectivity reports a network error, and a network fetch
 * runs. A successful fetch saves the UUID cookie and, when the list has items, stores the raw body
 * and the Expires header as the new cache.
 */
package com.sybedor.synapse.kddi.android.library.api.kddi;

import android.content.Context;

import com.sybedor.synapse.kddi.android.library.SynapseConfig;
import com.sybedor.synapse.kddi.android.library.api.kddi.model.ServiceList;
import com.sybedor.synapse.kddi.android.library.http.Request;
import com.sybedor.synapse.kddi.android.library.http.Response;
import com.sybedor.synapse.kddi.android.library.http.UrlConnectionTask;
import com.sybedor.synapse.kddi.android.library.preference.ServiceListCacheManager;
import com.sybedor.synapse.kddi.android.library.preference.SynapsePreferenceManager;
import com.sybedor.synapse.kddi.android.library.util.ConnectivityUtils;
import com.sybedor.synapse.kddi.android.library.util.Logr;

import java.net.HttpURLConnection;
import java.util.Date;

/**
 * Synapse KDDI: an application programming interface(API) of service List
 */
public final class ServiceListApi {

    private static final String ENDPOINT_SHOW = "/api/kddi/service_lists/show.json";

    private ServiceListApi() {
    }

    public static void show(final Context context, final ApiCallback<ServiceList> callback) {
        if (context == null) return;
        if (SynapseConfig.isCacheEnabled()) {
            ServiceListCacheManager manager = new ServiceListCacheManager(context);
            ServiceList serviceList = manager.getServiceList();
            Date now = new Date(System.currentTimeMillis());
            // The comparison is strict, so a cache whose expiry equals the current time counts as
            // stale, and an expiry read back as 0 always fails the check.
            if (serviceList != null && now.getTime() < manager.getExpiresAt()) {
                Logr.d("ServiceListApi", "read from cache");
                callback.onReceive(serviceList);
                return;
            }
        }
        if (!ConnectivityUtils.isAvailable(context)) {
            callback.onError(Response.STATUS_CODE_NETWORK_ERROR, null);
            return;
        }
        Request request = new SynapseRequestBuilder(context, SynapseRequestBuilder.Method.GET, ENDPOINT_SHOW)
                .addUrlParameter("menu_name", SynapseConfig.getMenuName())
                .build();
        new UrlConnectionTask() {
            @Override
            protected void onPostExecute(ResponseSet result) {
                if (result.getResponse().getStatus() == HttpURLConnection.HTTP_OK) {
                    ServiceList serviceList = ServiceList.fromJson(result.getBodyString());
                    SynapsePreferenceManager manager = new SynapsePreferenceManager(context);
                    // The UUID is saved before the list is validated, so it is kept even when an
                    // empty list is then reported as an error.
                    manager.saveSynapseUuid(ApiUtils.parseSynapseUuidFromResponse(result.getResponse()));
                    // A list is accepted with at least one item. A null or empty list is reported
                    // as an error carrying status 200.
                    if (serviceList.getServiceListItems() != null && serviceList.getServiceListItems().size() > 0) {
                        ServiceListCacheManager cacheManager = new ServiceListCacheManager(context);
                        // parseExpiresFromResponse gives 0 when the Expires header is missing or
                        // unparseable, which makes the next cache check fail if 0 is read back.
                        cacheManager.saveExpiresAt(ApiUtils.parseExpiresFromResponse(result.getResponse()));
                        // The raw body string is cached here, not the parsed ServiceList object.
                        cacheManager.saveServiceList(result.getBodyString());
                        callback.onReceive(serviceList);
                    } else {
                        callback.onError(result.getResponse().getStatus(), null);
                    }
                } else {
                    callback.onError(result.getResponse().getStatus(), null);
                }
            }
        }.executeOnSynapseExecutor(request);
    }
}
