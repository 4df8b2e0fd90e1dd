package com.sybedor.synapse.kddi.android.library;

/**
 * Receives the number of unread notifications from Synapse.loadUnreadNotification.
 */
public interface SynapseNotificationCallback {
    void onLoadingNotificationFinished(int unreadCount);
}
