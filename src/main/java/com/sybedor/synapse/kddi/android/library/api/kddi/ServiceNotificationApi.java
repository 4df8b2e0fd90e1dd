/*
 * Loads service notifications for the configured menu name, returning a cached list when caching
 * is enabled, one is stored and it has not yet expired. Otherwise a null context returns silently,
 * missing connectivity reports a network error, and a GET built by SynapseRequestBuilder is sent.
 * On status 200 the notification cache is cleared and the UUID cookie saved first; then a non-null
 * list is cached with the response's Expires time and passed to the callback.
 */
package com.sybedor.synapse.kddi.android.library.api.kddi;

import android.content.Context;

import com.sybedor.synapse.kddi.android.library.SynapseConfig;
import com.sybedor.synapse.kddi.android.library.api.kddi.model.ServiceNotificationList;
import com.sybedor.synapse.kddi.android.library.http.Request;
import com.sybedor.synapse.kddi.android.library.http.Response;
import com.sybedor.synapse.kddi.android.library.http.UrlConnectionTask;
import com.sybedor.synapse.kddi.android.library.preference.ServiceNotificationCacheManager;
import com.sybedor.synapse.kddi.android.library.preference.SynapsePreferenceManager;
import com.sybedor.synapse.kddi.android.library.util.ConnectivityUtils;
import com.sybedor.synapse.kddi.android.library.util.Logr;

import java.net.HttpURLConnection;
import java.util.Date;

/**
 * Synapse KDDI: an application programming interface(API) of service Notification
 */
public final class ServiceNotificationApi {

    private static final String ENDPOINT_INDEX = "/api/kddi/service_notifications.json";

    private ServiceNotificationApi() {
    }

    public static void index(final Context context, final ApiCallback<ServiceNotificationList> callback) {
        if (context == null) return;
        if (SynapseConfig.isCacheEnabled()) {
            ServiceNotificationCacheManager manager = new ServiceNotificationCacheManager(context);
            ServiceNotificationList serviceNotificationList = manager.getServiceNotificationList();
            Date now = new Date(System.currentTimeMillis());
            // The comparison is strict, so a cache whose expiry equals the current time counts as
            // stale.
            if (serviceNotificationList != null && now.getTime() < manager.getExpiresAt()) {
                Logr.d("ServiceNotificationApi", "read from cache");
                callback.onReceive(serviceNotificationList);
                return;
            }
        }
        if (!ConnectivityUtils.isAvailable(context)) {
            callback.onError(Response.STATUS_CODE_NETWORK_ERROR, null);
            return;
        }
        Request request = new SynapseRequestBuilder(context, SynapseRequestBuilder.Method.GET, ENDPOINT_INDEX)
                .addUrlParameter("menu_name", SynapseConfig.getMenuName())
                .build();
        new UrlConnectionTask() {
            @Override
            protected void onPostExecute(ResponseSet result) {
                if (result.getResponse().getStatus() == HttpURLConnection.HTTP_OK) {
                    ServiceNotificationList serviceNotificationList = ServiceNotificationList.fromJson(result.getBodyString());
                    ServiceNotificationCacheManager manager = new ServiceNotificationCacheManager(context);
                    // The cache is cleared on every 200 response before the body is checked, so a
                    // response with a null notification list leaves the cache empty and reports an
                    // error carrying status 200.
                    manager.deleteAll();
                    SynapsePreferenceManager preferenceManager = new SynapsePreferenceManager(context);
                    preferenceManager.saveSynapseUuid(ApiUtils.parseSynapseUuidFromResponse(result.getResponse()));
                    // Unlike the service-list API, an empty but non-null list is accepted and
                    // cached.
                    if (serviceNotificationList.getServiceNotifications() != null) {
                        // An Expires header that is missing or unparseable yields 0, so a cache
                        // saved with it fails the next expiry check.
                        manager.saveExpiresAt(ApiUtils.parseExpiresFromResponse(result.getResponse()));
                        // The parsed object is saved here, not the raw body string.
                        manager.saveServiceNotificationList(serviceNotificationList);
                        callback.onReceive(serviceNotificationList);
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
