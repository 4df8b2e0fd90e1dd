/*
 * Robolectric tests that start the provisioning screens through the Screens helper against a local
 * ProvisioningServer stub and check which screen stays open and what page its web view loads. Each
 * test changes fields on the server before it starts a screen, so that the screen's requests get
 * the answer under test. A new server is started before each test and stopped after it, once the
 * helper has closed the screens. When a test starts more than one screen, it closes the earlier
 * ones first so that each new start begins with the screens' static start flags cleared.
 */
package com.lanretix.android.emailprov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lanretix.android.emailprov.common.SecurityAccess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.ProvisioningServer;

@RunWith(RobolectricTestRunner.class)
public class ProvisioningScreensTest {
    /**
     * One helper per test instance. It records every controller it launches so that close can
     * destroy them, last first.
     */
    private final Screens screens = new Screens();
    private ProvisioningServer server;

    @Before
    public void startServer() throws Exception {
        server = new ProvisioningServer(18080).start();
    }

    @After
    public void stop() {
        // Screens are closed before the server stops, so no screen is still running when its
        // server goes away.
        screens.close();
        server.stop();
    }

    @Test
    public void badInputAndUnknownActionShowTheErrorPage() throws Exception {
        // An empty IMEI extra is bad input. Its error page must include the text
        // application.finish.
        Activity noImei = screens.start(Screens.intent("PROV_SETTING").putExtra("emailprov.extra.imei", ""));
        assertTrue(Screens.waitForPage(noImei, "エラー").contains("application.finish"));
        // Closing here destroys the first screen, so the next start is not taken as a second
        // start.
        screens.close();
        Intent withoutImsi = Screens.intent("PROV_SETTING");
        // Screens.intent puts both extras on every intent, so the IMSI extra is removed to test a
        // missing value.
        withoutImsi.removeExtra("emailprov.extra.imsi");
        Activity noImsi = screens.start(withoutImsi);
        Screens.waitForPage(noImsi, "エラーが発生しました");
        screens.close();
        // The action becomes emailprov.action.UNKNOWN, which leads to the same error page.
        Activity unknown = screens.start(Screens.intent("UNKNOWN"));
        Screens.waitForPage(unknown, "エラーが発生しました");
    }

    @Test
    public void secondStartShowsTheMultipleStartPage() throws Exception {
        // This first screen stays open and keeps its start flag set.
        screens.start(Screens.intent("OTHER_SETTING"));
        // not destroyed: on this page the app ends its process when the screen goes
        Activity second = Robolectric.buildActivity(MailProvi.class, Screens.intent("OTHER_SETTING")).setup().get();
        assertTrue(Screens.page(second).contains("すでに起動"));
    }

    @Test
    public void otherSettingShowsTheMenuPage() throws Exception {
        Activity menu = screens.start(Screens.intent("OTHER_SETTING"));
        // start follows the chain of screens that MailProvi opens, and OTHER_SETTING must end on
        // the other-settings screen.
        assertEquals(MailProviOtherSetting.class, menu.getClass());
        // The page is printed so its full text can be read in the test output.
        System.out.println("page shown: " + Screens.waitForPage(menu, "Other settings menu"));
    }

    @Test
    public void menuStatus12FollowsNextPageUri() throws Exception {
        // This is the status the stub gives for the menu request. With 12, the screen follows the
        // next-page address and ends on the mail settings index.
        server.menuProvStatus = "12";
        Activity menu = screens.start(Screens.intent("OTHER_SETTING"));
        Screens.waitForPage(menu, "Mail settings index");
    }

    @Test
    public void menuStatus11WithABadBodyShowsTheErrorPageAndStartsNothing() throws Exception {
        server.menuProvStatus = "11";
        // The answer body holds only a next-page address. With status 11 it must give the error
        // page, and no service may be started.
        server.menuPage = "nextpageURI=http://127.0.0.1:18080/oppf/index.jsp";
        Activity menu = screens.start(Screens.intent("OTHER_SETTING"));
        Screens.waitForPage(menu, "エラーが発生しました");
        // One more looper pass, so that a service start queued after the page loaded would be
        // caught by the check below.
        Screens.idle();
        assertNull(shadowOf(menu).getNextStartedService());
    }

    @Test
    public void menuHttpErrorShowsItsCode() throws Exception {
        // The menu request gets HTTP 503. The error page refers to the code through the support
        // object, and the assertion reads the same code through a new one built on the screen.
        server.menuHttpCode = 503;
        Activity menu = screens.start(Screens.intent("OTHER_SETTING"));
        Screens.waitForPage(menu, "auContentSupport.getHttpCode()");
        assertEquals("503", new AuContentSupport((MailProviConnectionBase) menu).getHttpCode());
    }

    @Test
    public void aPermissionAnswerWithoutEntriesShowsTheErrorPage() throws Exception {
        Activity menu = screens.start(Screens.intent("OTHER_SETTING"));
        Screens.waitForPage(menu, "Other settings menu");
        // A permission answer with request code 0 and empty permission and result arrays.
        menu.onRequestPermissionsResult(0, new String[0], new int[0]);
        Screens.waitForPage(menu, "エラーが発生しました");
    }

    @Test
    public void onetouchShowsThePageForTheRejectedAddress() throws Exception {
        // The address in the REJECT_MAIL extra must appear in the page.
        Activity onetouch = screens.start(Screens.intent("ONETOUCH_SETUP").putExtra("REJECT_MAIL", "spam@example.com"));
        assertEquals(MailProviOnetouchSetup.class, onetouch.getClass());
        Screens.waitForPage(onetouch, "spam@example.com");
    }

    @Test
    public void uimScreensFinishOnTheirButton() throws Exception {
        // Display types 1 and 2 are each drawn over a fresh menu screen, and their finish button
        // must end that screen.
        for (int type = 1; type <= 2; type++) {
            MailProviBase screen = (MailProviBase) screens.start(Screens.intent("OTHER_SETTING"));
            Screens.waitForPage(screen, "Other settings menu");
            // The display drawn must contain a FinishButton, or the click below fails.
            screen.drawResouceDisplay(type);
            screen.findViewById(R.id.FinishButton).performClick();
            assertTrue(screen.isFinishing());
            // Closing destroys the finished screen, so the next pass starts from nothing.
            screens.close();
            assertTrue(screen.isDestroyed());
        }
    }

    @Test
    public void initSettingDropsTheProvisioningDataAndFinishes() throws Exception {
        Activity init = screens.start(Screens.intent("INIT_SETTING"));
        assertEquals(MailProviInitialization.class, init.getClass());
        android.net.Uri uri = android.net.Uri.parse("content://com.talbeza.mailprov.aums/prov_result");
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("Imap4UserId", "user1");
        // A stored user id that INIT_SETTING must clear.
        init.getContentResolver().insert(uri, values);
        // the web view tells the screen that its page has finished
        Screens.pageFinished(init);
        // The test waits for finishing rather than checking it at once, because the clearing runs
        // as the looper advances.
        Screens.waitUntil(init::isFinishing);
        assertTrue(init.isFinishing());
        try (android.database.Cursor cursor = init.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            // The row is still there, but its Imap4UserId is now null.
            assertNull(cursor.getString(cursor.getColumnIndex("Imap4UserId")));
        }
    }

    @Test
    public void initSettingClearsNothingAfterItsErrorPageOrOnceLeft() throws Exception {
        android.net.Uri uri = android.net.Uri.parse("content://com.talbeza.mailprov.aums/prov_result");
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("Imap4UserId", "user1");
        // The class is set directly and launch is used, so this screen is built without going
        // through MailProvi.
        Intent intent = Screens.intent("INIT_SETTING").setClassName(RuntimeEnvironment.getApplication(),
                MailProviInitialization.class.getName());
        // the store does not come up in time: the error page shows, and stays when it has loaded
        Activity init = screens.launch(intent);
        init.getContentResolver().insert(uri, values);
        // The store is unbound before the page loads and stays down while the screen waits for it.
        SecurityAccess.getInstance().unbind();
        Screens.waitForPage(init, "エラーが発生しました");
        // The store is bound again before the page finishes. The error page must still neither
        // clear the data nor finish.
        SecurityAccess.getInstance().bind();
        Screens.pageFinished(init);
        // Ten idle passes of 100 ms each give one second of looper time, which is more than the
        // half second named below.
        for (int i = 0; i < 10; i++) {
            Screens.idle();
        }
        assertFalse(init.isFinishing());
        // left within half a second of its page: nothing runs once the screen is gone, even when
        // the store is bound again for another screen
        screens.close();
        init = screens.launch(intent);
        // An empty text matches any loaded page, so this only waits for some page to load.
        Screens.waitForPage(init, "");
        Screens.pageFinished(init);
        // The screen is closed with no looper time passed since its page finished.
        screens.close();
        // The store gets a context and is bound again, as another screen would do.
        SecurityAccess.getInstance().setContext(init);
        SecurityAccess.getInstance().bind();
        for (int i = 0; i < 10; i++) {
            Screens.idle();
        }
        SecurityAccess.getInstance().unbind();
        try (android.database.Cursor cursor = init.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            // In both cases user1 is still stored.
            assertEquals("user1", cursor.getString(cursor.getColumnIndex("Imap4UserId")));
        }
    }
}
