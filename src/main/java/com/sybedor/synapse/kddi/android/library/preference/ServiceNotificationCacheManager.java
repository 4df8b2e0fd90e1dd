/*
 * Caches service notifications as one JSON string, plus an expiry time, in the
 * "service_notification_cache" preference file. Each operation reads the stored JSON into a
 * ServiceNotificationList and works on its list; writes serialize the result back over the old
 * text. Saving puts newly fetched notifications ahead of cached ones, clearing removes one
 * service's entries, and the unread count skips expired and flagged notifications.
 */
package com.sybedor.synapse.kddi.android.library.preference;

import android.content.Context;

import com.sybedor.synapse.kddi.android.library.api.kddi.model.ServiceNotification;
import com.sybedor.synapse.kddi.android.library.api.kddi.model.ServiceNotificationList;
import com.sybedor.synapse.kddi.android.library.util.Logr;
import com.sybedor.synapse.kddi.android.library.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ServiceNotificationCacheManager extends AbsSharedPreferenceManager {

    public ServiceNotificationCacheManager(Context context) {
        super(context, "service_notification_cache");
    }

    private static final String KEY_EXPIRES_AT = "expires_at";

    public void saveExpiresAt(long expiresAt) {
        saveLong(KEY_EXPIRES_AT, expiresAt);
    }

    public long getExpiresAt() {
        return getLong(KEY_EXPIRES_AT, 0L);
    }

    private static final String KEY_JSON_STRING = "json_string";

    /**
     * Limits only how many cached entries are carried over during a merge. The incoming list is
     * never trimmed, so 25 new items are all kept.
     */
    private static final int MAX_SIZE = 20;

    /**
     * Returns null when nothing is cached; otherwise returns the remaining list after it has been
     * written back. serviceName must not be null, since equals is called on it.
     */
    public List<ServiceNotification> clearUnreadNotifications(String serviceName) {
        ServiceNotificationList serviceNotificationList = getServiceNotificationList();
        if (serviceNotificationList == null || serviceNotificationList.getServiceNotifications() == null) {
            return null;
        }

        // Entries are removed from a copy while the original is iterated, which avoids
        // ConcurrentModificationException.
        List<ServiceNotification> updatedList =
                new ArrayList<ServiceNotification>(serviceNotificationList.getServiceNotifications());

        for (ServiceNotification serviceNotification :
                serviceNotificationList.getServiceNotifications()) {
            if (serviceName.equals(serviceNotification.getServiceName())) {
                updatedList.remove(serviceNotification);
            }
        }

        serviceNotificationList.setServiceNotifications(updatedList);

        Logr.d("clearUnreadNotifications", "new json string = " + ServiceNotificationList.toJson(serviceNotificationList));

        saveString(KEY_JSON_STRING, ServiceNotificationList.toJson(serviceNotificationList));

        return updatedList;
    }


    /**
     * Returns null and leaves the cache unchanged if the new list or its contents is null. If
     * there is no cache yet, the new list is stored as it is.
     */
    public List<ServiceNotification> saveServiceNotificationList(ServiceNotificationList serviceNotificationList) {
        if (serviceNotificationList == null
                || serviceNotificationList.getServiceNotifications() == null) {
            return null;
        }

        ServiceNotificationList cachedServiceNotificationList = getServiceNotificationList();
        if (cachedServiceNotificationList == null
                || cachedServiceNotificationList.getServiceNotifications() == null) {
            saveString(KEY_JSON_STRING, ServiceNotificationList.toJson(serviceNotificationList));
            return serviceNotificationList.getServiceNotifications();
        }

        List<ServiceNotification> cachedNotifications = new ArrayList<ServiceNotification>(cachedServiceNotificationList.getServiceNotifications());
        List<ServiceNotification> updateNotifications = new ArrayList<ServiceNotification>(serviceNotificationList.getServiceNotifications());
        for (ServiceNotification notification : cachedNotifications) {
            // New entries come first; then cached entries not already present by equals are
            // appended in cached order until the list holds 20. Example: 15 new and 10 cached,
            // with 2 duplicates, gives 15 new plus the first 5 of the 8 others, 20 in all.
            if (!updateNotifications.contains(notification) && updateNotifications.size() < MAX_SIZE) {
                updateNotifications.add(notification);
            }
        }

        ServiceNotificationList sn = new ServiceNotificationList();
        sn.setServiceNotifications(updateNotifications);

        saveString(KEY_JSON_STRING, ServiceNotificationList.toJson(sn));

        return updateNotifications;
    }

    public ServiceNotificationList getServiceNotificationList() {
        String jsonString = getString(KEY_JSON_STRING);
        if (StringUtils.isNullOrEmpty(jsonString)) {
            return null;
        }

        ServiceNotificationList serviceNotificationList = ServiceNotificationList.fromJson(jsonString);
        if (serviceNotificationList.getServiceNotifications() == null) {
            return null;
        }

        return serviceNotificationList;
    }

    /**
     * Returns 0 when nothing is cached.
     */
    public int getAllUnreadCount() {
        ServiceNotificationList serviceNotificationList = getServiceNotificationList();
        if (serviceNotificationList == null || serviceNotificationList.getServiceNotifications() == null) {
            return 0;
        }

        int count = 0;
        long now = new Date().getTime();
        for (ServiceNotification notification : serviceNotificationList.getServiceNotifications()) {
            // The expiry text is converted with StringUtils.getTime, passing -1L as the fallback.
            long expiresAt = StringUtils.getTime(notification.getExpiresAt(), -1L);
            // A notification is counted unless it has a non-negative expiry at or before now, or
            // is flagged to be ignored. Example: expiry -1 and not flagged is counted; expiry 1000
            // with now at 2000 is skipped.
            if (!(expiresAt >= 0 && now >= expiresAt) && !notification.isIgnoreUnreadCountPerMenu()) {
                count++;
            }
        }

        return count;
    }

    @Override
    public void deleteAll() {
        super.deleteAll();
    }
}
