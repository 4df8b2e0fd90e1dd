/*
 * Tests the service-list library against a local SynapseServer stub: the unread badge count, the
 * list of items, launching an item, the list adapter, analytics event batches, and HTTP caching
 * with a uuid cookie. Before each test the stub is given two services, news and weather, and four
 * notifications: n1 expires in 2030, n2 is flagged to be left out of per-menu counts, n3 has an
 * empty expiry, and n4 expired in 2001. The badge and list helpers call the asynchronous loaders
 * and run the main looper, for up to 15 s, until their callback has fired. Later tests change stub
 * fields such as status, expires or uuidCookie to switch between network and cached answers.
 */
package com.sybedor.synapse.kddi.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanretix.android.emailprov.Screens;
import com.sybedor.synapse.kddi.android.library.api.kddi.model.ServiceListItem;
import com.sybedor.synapse.kddi.android.library.api.kddi.model.ServiceNotification;
import com.sybedor.synapse.kddi.android.library.preference.ServiceNotificationCacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import stub.SynapseServer;

@RunWith(RobolectricTestRunner.class)
public class SynapseTest {
    /**
     * A plain Activity serves as the context for every library call. It is never destroyed.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private SynapseServer server;

    @Before
    public void startServer() throws Exception {
        // Port 18081 keeps this stub apart from the provisioning stub on 18080.
        server = new SynapseServer(18081).start();
        server.serviceList = "{\"id\":\"1\",\"service_list_items\":["
                + item("10", "news", "https://news.example/app", "https://news.example/")
                + "," + item("11", "weather", "weather://today", "https://weather.example/") + "]}";
        // Worked count: of the four notifications, n2 is flagged and n4 has expired, which leaves
        // n1 and n3, so the badge shows 2.
        server.notifications = "{\"service_notifications\":["
                + notification("n1", "news", "Breaking", "2030-01-01T00:00:00+09:00", false)
                + "," + notification("n2", "news", "Sports", "", true)
                + "," + notification("n3", "weather", "Rain", "", false)
                + "," + notification("n4", "weather", "Old", "2001-01-01T00:00:00+09:00", false) + "]}";
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String item(String id, String service, String url, String fallback) {
        // display_name is the service name in upper case, so news is shown as NEWS.
        return "{\"id\":\"" + id + "\",\"service_name\":\"" + service + "\",\"category\":\"c\",\"display_name\":\""
                + service.toUpperCase(Locale.ROOT) + "\",\"link\":{\"url\":\"" + url + "\",\"fallback_url\":\""
                + fallback + "\"},\"light_theme_icon\":{\"src\":\"https://img.example/" + service + ".png\"}}";
    }

    private static String notification(String id, String service, String text, String expires, boolean ignoreMenu) {
        // An empty expires value is passed as is. n3 has one and is still counted as unread.
        return "{\"id\":\"" + id + "\",\"service_name\":\"" + service + "\",\"text\":\"" + text
                + "\",\"created_at\":\"2016-04-01T12:00:00+09:00\",\"expires_at\":\"" + expires
                + "\",\"ignore_unread_count_per_menu\":" + ignoreMenu + "}";
    }

    private static String httpDate(long millis) {
        // An HTTP date in GMT, with US locale so that day and month names are in English.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    private int badge() {
        // -1 marks that no answer has come yet, since a count is never negative.
        int[] count = {-1};
        Synapse.loadUnreadNotification(activity, unread -> count[0] = unread);
        Screens.waitUntil(() -> count[0] >= 0);
        return count[0];
    }

    private List<SynapseAppItem> list() {
        // Only the first list delivered to the callback is returned.
        List<List<SynapseAppItem>> result = new ArrayList<>();
        Synapse.loadList(activity, result::add);
        Screens.waitUntil(() -> !result.isEmpty());
        return result.get(0);
    }

    private void offline() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the second badge call must be answered from what the first call
        // stored.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    @Test
    public void unreadCountLeavesOutFlaggedAndExpiredAndComesFromTheCacheOffline() {
        // n1 and n3, as worked out in startServer.
        assertEquals(2, badge());
        offline();
        assertEquals(2, badge());
    }

    @Test
    public void listCarriesCountsTextsAndIconsAndFallsBackToTheCache() {
        // The notifications are loaded through the badge before the list is asked for.
        badge();
        List<SynapseAppItem> items = list();
        // badge is called again here only to print it.
        System.out.println("list: " + items.size() + " items, badge " + badge());
        assertEquals(2, items.size());
        SynapseAppItem news = items.get(0);
        assertEquals("NEWS", news.getAppName());
        // per service only the per-service flag counts: both news notifications are unread
        assertEquals(2, news.getUnreadNotificationCount());
        // The two texts are those of n1 and n2.
        assertEquals(2, news.getNotificationTextList().size());
        assertEquals("https://img.example/news.png", news.getLightIconUrl());
        // With the stub failing with 500, the list comes from the cache, and weather is still
        // second.
        server.status = 500;
        assertEquals("weather", list().get(1).getServiceName());
        // a list of one service is a list too
        server.status = 200;
        // The music item has an empty link url and only a fallback.
        server.serviceList = "{\"id\":\"1\",\"service_list_items\":[" + item("12", "music", "", "https://music.example/") + "]}";
        assertEquals("music", list().get(0).getServiceName());
    }

    @Test
    public void launchOpensTheLinkOrItsFallbackSendsTheClickAndClearsNotifications() {
        badge();
        List<SynapseAppItem> items = list();
        Synapse.launchApp(items.get(0), activity);
        // checkActivities is still off, so the news link starts without anything resolving it.
        assertEquals("https://news.example/app", shadowOf(activity).getNextStartedActivity().getData().toString());
        Screens.waitUntil(() -> !server.eventBatches.isEmpty());
        assertTrue(server.eventBatches.get(0).contains("10"));
        // Launching news clears its notifications, so only the weather's n3 is still counted.
        assertEquals(1, new ServiceNotificationCacheManager(activity).getAllUnreadCount());

        // no app for the weather: scheme, so the fallback opens
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://weather.example/")),
                new android.content.pm.ResolveInfo());
        SynapseAppItem weather = Synapse.launchApp(items.get(1), activity);
        assertEquals("https://weather.example/", shadowOf(activity).getNextStartedActivity().getData().toString());
        // The item returned by the launch has its count set to 0.
        assertEquals(0, weather.getUnreadNotificationCount());
    }

    @Test
    public void adapterRowClickLaunchesAndTellsTheListener() {
        badge();
        List<String> launched = new ArrayList<>();
        // A minimal adapter: every row is a bare View, and the listener records the service names
        // it is given.
        SynapseListAdapter<SynapseViewHolder> adapter = new SynapseListAdapter<SynapseViewHolder>(activity, launched::add) {
            @Override
            public void onBindViewHolder(SynapseViewHolder holder, SynapseAppItem item) {
            }

            @Override
            public SynapseViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
                return new SynapseViewHolder(new View(context));
            }
        };
        adapter.setItems(list());
        // Position 1 is weather. The FrameLayout serves as the parent.
        View row = adapter.getView(1, null, new FrameLayout(activity));
        row.performClick();
        assertEquals(List.of("weather"), launched);
        // The clicked item's unread count is set to 0.
        assertEquals(0, adapter.getItem(1).getUnreadNotificationCount());
        Screens.waitUntil(() -> !server.eventBatches.isEmpty());
        // the row was shown, then clicked: both go out in the batch the click sends
        assertTrue(server.eventBatches.get(0).contains("11"));
    }

    @Test
    public void eventsGoOutAsOneBatchWhenTheQueueFillsOrOnSend() {
        // empties what earlier runs left queued
        SynapseAnalytics.trackSideMenuOpenedEvent(activity);
        // Sends the event just queued together with anything left over, and the test waits for it
        // to arrive.
        SynapseAnalytics.send(activity);
        Screens.waitUntil(() -> server.eventBatches.size() > 0);
        // The batch list is cleared so the indexes below count from this point.
        server.eventBatches.clear();
        SynapseAnalytics.trackSideMenuOpenedEvent(activity);
        SynapseAnalytics.trackServiceListItemShownEvent(activity, "10", "n1");
        // Two events are queued, and a 100 ms looper pass sends nothing.
        Screens.idle();
        assertTrue(server.eventBatches.isEmpty());
        SynapseAnalytics.send(activity);
        // send flushes the two events as one batch.
        Screens.waitUntil(() -> server.eventBatches.size() == 1);
        assertEquals(1, server.eventBatches.size());
        // Twenty events with no send call: the second batch must go out by itself and include the
        // last one, item19.
        for (int i = 0; i < 20; i++) {
            SynapseAnalytics.trackServiceListItemShownEvent(activity, "item" + i, null);
        }
        Screens.waitUntil(() -> server.eventBatches.size() == 2);
        assertTrue(server.eventBatches.get(1).contains("item19"));
    }

    @Test
    public void itemsAndNotificationsOfOneIdAreOneInAHashSet() {
        String news = item("10", "news", "", "");
        // Two parses of one item are equal and have the same hash, so the set holds one.
        assertEquals(1, new HashSet<>(List.of(ServiceListItem.fromJson(news), ServiceListItem.fromJson(news))).size());
        String breaking = notification("n1", "news", "Breaking", "", false);
        assertEquals(1, new HashSet<>(List.of(ServiceNotification.fromJson(breaking),
                ServiceNotification.fromJson(breaking))).size());
    }

    @Test
    public void uuidCookieIsSentUntilItExpiresAndFreshAnswersComeFromTheCache() {
        long now = System.currentTimeMillis();
        // The cookie expires one hour ahead (3 600 000 ms).
        server.uuidCookie = "synapse_kddi_uuid=abc123; path=/; expires=" + httpDate(now + 3600_000);
        list();
        // The stub stops setting the cookie, but the next request must still carry it.
        server.uuidCookie = null;
        list();
        // The last recorded request ends with the cookie header.
        assertTrue(server.requests.get(server.requests.size() - 1).endsWith("Cookie: synapse_kddi_uuid=abc123"));

        // An Expires header one hour ahead makes the next answer fresh.
        server.expires = httpDate(now + 3600_000);
        list();
        // The number of requests made once the fresh answer is stored.
        int asked = server.requests.size();
        server.serviceList = "{\"id\":\"1\",\"service_list_items\":[" + item("12", "music", "", "") + "]}";
        // The changed list is not seen: news still comes first, and no new request was made.
        assertEquals("news", list().get(0).getServiceName());
        assertEquals(asked, server.requests.size());
    }
}
