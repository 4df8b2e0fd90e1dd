/*
 * Sends a batch of events as a JSON POST and reports either success or the HTTP status to a
 * callback. A null context returns silently, and no connectivity reports a network-error status.
 * Otherwise the request goes through SynapseRequestBuilder, which adds the shared headers and
 * parameters, and the UUID cookie from the response is kept for later requests.
 */
package com.sybedor.synapse.kddi.android.library.api.kddi;

import android.content.Context;

import com.sybedor.synapse.kddi.android.library.SynapseConfig;
import com.sybedor.synapse.kddi.android.library.api.kddi.model.EventBatchSendRequest;
import com.sybedor.synapse.kddi.android.library.http.Request;
import com.sybedor.synapse.kddi.android.library.http.Response;
import com.sybedor.synapse.kddi.android.library.http.TypedJsonString;
import com.sybedor.synapse.kddi.android.library.http.UrlConnectionTask;
import com.sybedor.synapse.kddi.android.library.preference.SynapsePreferenceManager;
import com.sybedor.synapse.kddi.android.library.util.ConnectivityUtils;
import com.sybedor.synapse.kddi.android.library.util.Logr;

import java.net.HttpURLConnection;

/**
 * Synapse KDDI: an application programming interface(API) of Event
 */
public final class EventApi {

    private static final String ENDPOINT_BATCH_SEND = "/api/kddi/events/send.json";

    private EventApi() {
    }

    public static void batchSend(final Context context, EventBatchSendRequest eventBatchSendRequest, final ApiCallback<Void> callback) {
        if (context == null) return;
        if (!ConnectivityUtils.isAvailable(context)) {
            callback.onError(Response.STATUS_CODE_NETWORK_ERROR, null);
            return;
        }
        // The whole serialised batch is logged before sending.
        String requestBody = EventBatchSendRequest.toJson(eventBatchSendRequest);
        Logr.d("batchSend", "request body = " + requestBody);
        Request request = new SynapseRequestBuilder(context, SynapseRequestBuilder.Method.POST, ENDPOINT_BATCH_SEND)
                .setBody(new TypedJsonString(requestBody))
                .addUrlParameter("menu_name", SynapseConfig.getMenuName())
                .build();
        new UrlConnectionTask() {
            @Override
            protected void onPostExecute(ResponseSet result) {
                if (result.getResponse().getStatus() == HttpURLConnection.HTTP_OK) {
                    SynapsePreferenceManager manager = new SynapsePreferenceManager(context);
                    // Any status-200 response passes the parse result to saveSynapseUuid,
                    // including an empty UUID and zero expiry when no Set-Cookie carries the UUID.
                    manager.saveSynapseUuid(ApiUtils.parseSynapseUuidFromResponse(result.getResponse()));
                    callback.onReceive(null);
                } else {
                    // Errors here pass an empty string as the second argument, where the other
                    // APIs in this package pass null.
                    callback.onError(result.getResponse().getStatus(), "");
                }
            }
        }.executeOnSynapseExecutor(request);
    }
}
