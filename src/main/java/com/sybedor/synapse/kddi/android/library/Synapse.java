package com.sybedor.synapse.kddi.android.library;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;

import com.sybedor.synapse.kddi.android.library.api.kddi.ApiCallback;
import com.sybedor.synapse.kddi.android.library.api.kddi.DmpStringApi;
import com.sybedor.synapse.kddi.android.library.api.kddi.ServiceListApi;
import com.sybedor.synapse.kddi.android.library.api.kddi.ServiceNotificationApi;
import com.sybedor.synapse.kddi.android.library.api.kddi.model.ServiceList;
import com.sybedor.synapse.kddi.android.library.api.kddi.model.ServiceListItem;
import com.sybedor.synapse.kddi.android.library.api.kddi.model.ServiceNotification;
import com.sybedor.synapse.kddi.android.library.api.kddi.model.ServiceNotificationList;
import com.sybedor.synapse.kddi.android.library.preference.ServiceListCacheManager;
import com.sybedor.synapse.kddi.android.library.preference.ServiceNotificationCacheManager;
import com.sybedor.synapse.kddi.android.library.util.IntentUtils;
import com.sybedor.synapse.kddi.android.library.util.Logr;
import com.sybedor.synapse.kddi.android.library.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Synapse SDK Entry Point Class. You can get an apps list, notification count and launch individual
 * app via this class.
 */
public final class Synapse {

    // No instanciable. Only static methods.
    private Synapse() {}

    /**
     * Gets the number of unread notification.
     *
     * @param context Activity context.
     * @param callback Callback to receive the number of unread notification.
     */
    public static void loadUnreadNotification(
            final Context context,
            final SynapseNotificationCallback callback) {

        // A null context or callback returns silently, and the callback is never invoked.
        if (context == null || callback == null) {
            return;
        }

        // The DmpStringApi result is ignored. Notifications are loaded after it finishes, whether
        // it succeeds or fails.
        DmpStringApi.get(context, new ApiCallback<String>() {
            @Override
            public void onReceive(String result) {
                getNotification(context, callback);
            }

            @Override
            public void onError(int errorCode, String detail) {
                getNotification(context, callback);
            }
        });
    }

    /**
     * Gets the list of {@link SynapseAppItem}.
     *
     * @param context Activity context.
     * @param callback Callback to receive the loading result.
     */
    public static void loadList(final Context context, final SynapseListCallback callback) {
        if (context == null || callback == null) {
            return;
        }

        // The cache is read before the request so that an empty or failed response can fall back
        // to the last stored list.
        ServiceListCacheManager serviceListCacheManager = new ServiceListCacheManager(context);
        ServiceList cachedServiceList = serviceListCacheManager.getServiceList();

        final List<ServiceListItem> cachedList;
        // A null cache, a null item list and an empty list all become an empty list, which
        // fromServiceListItems turns into an empty result.
        if (cachedServiceList == null ||
            cachedServiceList.getServiceListItems() == null ||
            cachedServiceList.getServiceListItems().size() < 1) {
            cachedList = Collections.emptyList();
        } else {
            cachedList = cachedServiceList.getServiceListItems();
        }

        ServiceListApi.show(context, new ApiCallback<ServiceList>() {

            @Override
            public void onReceive(ServiceList result) {
                // An empty fresh list is treated like a failure, and the cached list is delivered
                // instead.
                if (result.getServiceListItems().size() > 0) {
                    callback.onLoadingListFinished(
                            fromServiceListItems(context, result.getServiceListItems()));
                } else {
                    callback.onLoadingListFinished(fromServiceListItems(context, cachedList));
                }
            }

            @Override
            public void onError(int errorCode, String detail) {
                // On error the cached list, possibly empty, is still delivered, so the callback is
                // called on both paths.
                callback.onLoadingListFinished(fromServiceListItems(context, cachedList));
            }
        });
    }

    /**
     * Launches the service with given {@link SynapseAppItem}. This method marks {@code appItem} as
     * 'read', that is, sets the unread notification count to zero.
     *
     * @param appItem App item to be launched.
     * @param activity Activity used to start the service.
     */
    public static SynapseAppItem launchApp(SynapseAppItem appItem, Activity activity) {

        // When either argument is null, nothing is launched, tracked or cleared, and appItem is
        // returned unchanged (possibly null).
        if (activity == null || appItem == null) {
            return appItem;
        }

        String targetUrl = appItem.getTargetUrl();
        String targetUrlFallback = appItem.getTargetUrlFallback();
        boolean appLaunched = false;
        boolean appSchemeLaunched = false;

        if (!StringUtils.isNullOrEmpty(targetUrl)) {
            appSchemeLaunched = !targetUrl.startsWith("http://") && !targetUrl.startsWith("https://");
            try {
                activity.startActivity(IntentUtils.openUrl(targetUrl));
                appLaunched = true;
            } catch (ActivityNotFoundException e) {
                // A scheme with no handler is reported as not launched, and the fallback URL is
                // tried.
                appSchemeLaunched = false;
            }
        }

        // The fallback also runs when targetUrl is null or empty. If the fallback fails it is only
        // logged, and the item is still marked read below.
        if (!appLaunched) {
            try {
                activity.startActivity(IntentUtils.openUrl(targetUrlFallback));
            } catch (ActivityNotFoundException e) {
                Logr.e("No valid urls to launch app.");
            }
        }

        // The click is tracked before the reset below, so the event carries the notification id
        // the item had when it was clicked.
        SynapseAnalytics.trackServiceListItemClickedEvent(
                activity,
                appItem.getId(),
                appSchemeLaunched,
                appItem.getLastNotificationId());

        // Unread state is cleared in the cache by service name, not by item id.
        ServiceNotificationCacheManager manager = new ServiceNotificationCacheManager(activity);
        manager.clearUnreadNotifications(appItem.getServiceName());

        // The in-memory item is reset to match the cache, so the adapter can redraw it without
        // reloading the list.
        appItem.setNotificationTextList(new ArrayList<String>());
        appItem.setLastNotificationId(null);
        appItem.setUnreadNotificationCount(0);

        return appItem;
    }


    // Private.
    private static void getNotification(
            final Context context, final SynapseNotificationCallback callback) {

        // The count always comes from the cache, never from result, and it is delivered on error
        // too.
        ServiceNotificationApi.index(context, new ApiCallback<ServiceNotificationList>() {
            @Override
            public void onReceive(ServiceNotificationList result) {
                callback.onLoadingNotificationFinished(
                        new ServiceNotificationCacheManager(context).getAllUnreadCount());
            }

            @Override
            public void onError(int errorCode, String detail) {
                callback.onLoadingNotificationFinished(
                        new ServiceNotificationCacheManager(context).getAllUnreadCount());
            }
        });
    }

    /**
     * Builds one SynapseAppItem per service list item, in the order of items. A null list gives an
     * empty result.
     */
    private static List<SynapseAppItem> fromServiceListItems(
            Context context, final List<ServiceListItem> items) {

        List<SynapseAppItem> appItems = new ArrayList<>();

        if (items == null) {
            return appItems;
        }

        List<ServiceNotification> notifications = new ArrayList<>();
        ServiceNotificationCacheManager manager = new ServiceNotificationCacheManager(context);
        if (manager.getServiceNotificationList() != null
                && manager.getServiceNotificationList().getServiceNotifications() != null) {
            notifications =
                    manager.getServiceNotificationList().getServiceNotifications();
        }
        // Sorted newest first, so filtered.get(0) below is the most recent live notification of
        // each service.
        Collections.sort(notifications, new ServiceNotificationDescendingComparator());

        for (ServiceListItem item : items) {

            long time = new Date().getTime();

            List<ServiceNotification> filtered =
                    new ArrayList<>();

            List<String> notificationTextList = new ArrayList<>();
            int unreadCount = 0;
            for (ServiceNotification unread : notifications) {
                if (!item.getServiceName().equals(unread.getServiceName())) {
                    continue;
                }

                // When no time can be read, the default of -1 means the notification never
                // expires. Otherwise it is dropped once the current time reaches expiresAt.
                long expiresAt = StringUtils.getTime(unread.getExpiresAt(), -1L);
                if (expiresAt >= 0 && time >= expiresAt) {
                    continue;
                }

                filtered.add(unread);
                notificationTextList.add(unread.getText());
                // Flagged notifications still add text and can become the last notification, but
                // they do not add to the count. For example, 3 live notifications with 1 flagged
                // give a count of 2 and 3 texts.
                if (!unread.isIgnoreUnreadCountPerService()) {
                    unreadCount++;
                }
            }

            ServiceNotification lastNotification = null;
            if (filtered.size() > 0) {
                lastNotification = filtered.get(0);
            }

            String lightIconUrl =
                    item.getLightIconImage() == null ?
                            "" : StringUtils.nullToEmpty(item.getLightIconImage().getSrc());
            String darkIconUrl =
                    item.getDarkIconImage() == null ?
                            "" : StringUtils.nullToEmpty(item.getDarkIconImage().getSrc());

            SynapseAppItem appItem = new SynapseAppItem();
            appItem.setId(item.getId());
            appItem.setCategoryName(item.getCategory());
            appItem.setAppName(item.getDisplayName());
            appItem.setServiceName(item.getServiceName());
            appItem.setUnreadNotificationCount(unreadCount);
            appItem.setNotificationTextList(notificationTextList);
            appItem.setLightIconUrl(lightIconUrl);
            appItem.setDarkIconUrl(darkIconUrl);
            appItem.setLastNotificationId(lastNotification == null ? null : lastNotification.getId());

            String targetUrlFrom =
                    item.getLink() == null ? null: item.getLink().getUrl();
            String targetUrlFallbackFrom =
                    item.getLink() == null ? null : item.getLink().getFallbackUrl();

            // The newest notification's URL and fallback URL override the item's own link, each
            // one separately and only when it is non-empty.
            if (lastNotification != null) {
                String urlFromNotification =
                        lastNotification.getLink() == null ? null : lastNotification.getLink().getUrl();
                if (!StringUtils.isNullOrEmpty(urlFromNotification)) {
                    targetUrlFrom = urlFromNotification;
                }

                String urlFallbackFromNotification =
                        lastNotification.getLink() == null ? null : lastNotification.getLink().getFallbackUrl();
                if (!StringUtils.isNullOrEmpty(urlFallbackFromNotification)) {
                    targetUrlFallbackFrom = urlFallbackFromNotification;
                }
            }

            // Target URLs are never null on built items. An empty string means there is no URL.
            appItem.setTargetUrl(StringUtils.nullToEmpty(targetUrlFrom));
            appItem.setTargetUrlFallback(StringUtils.nullToEmpty(targetUrlFallbackFrom));

            appItems.add(appItem);
        }

        return appItems;
    }

    /**
     * Orders by createdAt, newest first. A null entry or a null createdAt compares as equal to
     * anything, and a time that cannot be read counts as 0, so it sorts last.
     */
    private static class ServiceNotificationDescendingComparator
            implements Comparator<ServiceNotification> {
        @Override
        public int compare(ServiceNotification lhs, ServiceNotification rhs) {
            if (lhs == null
                    || lhs.getCreatedAt() == null
                    || rhs == null
                    || rhs.getCreatedAt() == null) {
                return 0;
            }
            long lhsTime = StringUtils.getTime(lhs.getCreatedAt(), 0L);
            long rhsTime = StringUtils.getTime(rhs.getCreatedAt(), 0L);
            return Long.compare(rhsTime, lhsTime);
        }
    }
}
