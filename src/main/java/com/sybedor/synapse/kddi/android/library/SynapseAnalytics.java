package com.sybedor.synapse.kddi.android.library;

import android.content.Context;

import com.sybedor.synapse.kddi.android.library.api.kddi.ApiCallback;
import com.sybedor.synapse.kddi.android.library.api.kddi.EventApi;
import com.sybedor.synapse.kddi.android.library.api.kddi.model.Event;
import com.sybedor.synapse.kddi.android.library.api.kddi.model.EventBatchSendRequest;
import com.sybedor.synapse.kddi.android.library.util.ConnectivityUtils;
import com.sybedor.synapse.kddi.android.library.util.Logr;
import com.sybedor.synapse.kddi.android.library.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Synapse SDK analytics tool.
 */
public final class SynapseAnalytics {

    // Event send threshold, when the cached events reach this, send them.
    private static final int EVENT_SEND_THRESHOLD = 20;

    // Max threshold of store events.
    private static final int EVENT_MAX_SIZE = 40;

    // Stores the events (not sent yet).
    private static List<Event> sEventList = new ArrayList<>();

    // Sync object for sEventList synchronization.
    private static final Object sEventListLock = new Object();

    // Not instantiable.
    private SynapseAnalytics() {}

    // Logs event on side menu opened.
    public static void trackSideMenuOpenedEvent(Context context) {
        // Menu-open events never force a send. They go out once the threshold is reached or on the
        // next flush.
        storeEventAndSendIfNecessary(context, Event.newShowMenuEvent(), true, false);
    }

    // Logs event on service list item shown.
    public static void trackServiceListItemShownEvent(
            Context context,
            String serviceListItemId,
            String notificationId) {

        if (context == null || StringUtils.isNullOrEmpty(serviceListItemId)) {
            Logr.e("SynapseAnalytics.trackServiceListItemShownEvent: should contain nonnull "
                    + "context and serviceListItemId");
            return;
        }

        storeEventAndSendIfNecessary(
                context,
                Event.newShowServiceListItemEvent(serviceListItemId, notificationId),
                true,
                false);
    }

    // Flushes tracked events.
    public static void send(Context context) {
        // A null event adds nothing; the call only sends what is already queued, if there is
        // connectivity.
        storeEventAndSendIfNecessary(context, null, true, true);
    }

    // --- internal methods --- //

    // Logs event on service list item clicked.
    static void trackServiceListItemClickedEvent(
            Context context,
            String serviceListItemId,
            boolean isAppLaunched,
            String notificationId) {

        if (context == null || StringUtils.isNullOrEmpty(serviceListItemId)) {
            Logr.e("SynapseAnalytics.trackServiceListItemClickedEvent: should contain nonnull "
                    + "context and serviceListItemId");
            return;
        }

        // Click events flush the queue immediately.
        storeEventAndSendIfNecessary(
                context,
                Event.newClickServiceListItemEvent(serviceListItemId, isAppLaunched, notificationId),
                true,
                true);
    }

    /**
     * Queues event, then sends the whole queue as one batch once it holds at least
     * EVENT_SEND_THRESHOLD (20) events or flush is true. With allowDuplication false, an event
     * already queued (by equals) is skipped.
     */
    private static void storeEventAndSendIfNecessary(
            Context context, Event event, boolean allowDuplication, boolean flush) {

        if (context == null) {
            return;
        }

        // Once EVENT_MAX_SIZE (40) events are queued, new events are dropped. The checks and the
        // add run under the lock together.
        if (event != null) {
            synchronized (sEventListLock) {
                if (sEventList.size() < EVENT_MAX_SIZE
                        && (allowDuplication || !sEventList.contains(event))) {
                    sEventList.add(event);
                }
            }
        }

        if (sEventList.size() == 0) {
            return;
        }

        if (sEventList.size() < EVENT_SEND_THRESHOLD && !flush) {
            return;
        }

        // Without connectivity the events stay queued for a later call.
        if (!ConnectivityUtils.isAvailable(context)) {
            return;
        }

        EventBatchSendRequest requestBody = new EventBatchSendRequest();
        // The queue is copied and cleared under one lock before the request. A failed batch is
        // only logged and not queued again, so its events are lost.
        List<Event> sentEvents;
        synchronized (sEventListLock) {
            sentEvents = new ArrayList<>(sEventList);
            sEventList.clear();
        }
        requestBody.addEvents(sentEvents);

        EventApi.batchSend(context, requestBody, new ApiCallback<Void>() {
            @Override
            public void onReceive(Void result) {
                Logr.d("Synapse", "events sent.");
            }

            @Override
            public void onError(int errorCode, String detail) {
                Logr.e("Synapse", "failed to send events.");
            }
        });
    }
}
