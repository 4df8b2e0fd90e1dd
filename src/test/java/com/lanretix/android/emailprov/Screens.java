package com.lanretix.android.emailprov;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the provisioning screens the way the app and Android do, and reads what they show. */
public class Screens {
    public static final String IMEI = "356938035643809";
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    public static Intent intent(String action) {
        return new Intent("emailprov.action." + action)
                .setClassName(RuntimeEnvironment.getApplication(), MailProvi.class.getName())
                .putExtra("emailprov.extra.imei", IMEI)
                .putExtra("emailprov.extra.imsi", "440501234567890");
    }

    /** Starts MailProvi, then each screen it opens, and returns the one that stays. */
    public Activity start(Intent intent) throws Exception {
        Activity activity = launch(intent);
        for (int i = 0; i < 5; i++) {
            Activity current = activity;
            waitUntil(() -> current.isFinishing() || shadowOf(current).peekNextStartedActivity() != null
                    || shadowOf(current).peekNextStartedService() != null || page(current) != null);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null
                    || !next.getComponent().getClassName().startsWith("com.lanretix.android.emailprov.MailProvi")) {
                return activity;
            }
            activity = launch(next);
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    public Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Destroys what was started, last first, so the screens' static start flags are cleared. */
    public void close() {
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = started.get(i);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        started.clear();
        idle();
        // the stop requests the screens sent to DmcService as they went
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            idle();
        }
    }

    /** The web view tells the screen that its page has finished, as a real one does. */
    public static void pageFinished(Activity activity) {
        WebView web = activity.findViewById(R.id.Web_contents);
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
    }

    public static String page(Activity activity) {
        WebView web = activity.findViewById(R.id.Web_contents);
        ShadowWebView.LoadDataWithBaseURL data = web == null ? null : shadowOf(web).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }

    public static String waitForPage(Activity activity, String text) {
        waitUntil(() -> page(activity) != null && page(activity).contains(text));
        return page(activity);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the main looper, letting background tasks and the local server work, for 15 s at most. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
