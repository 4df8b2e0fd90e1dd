/*
 * Runs whole provisioning sessions: a screen started for an action starts DmcService, the test
 * builds and runs that service itself, and the service exchanges packages with the stub server
 * while the screen shows pages. The stub keeps each package it receives in server.received, and
 * the result of a session is read from the ProvState column of the prov_result provider. That
 * provider is emptied before each test so results from earlier tests cannot carry over. Server
 * fields set before a session choose which failure the stub answers with, and they are not reset
 * between sessions within one test.
 */
package com.lanretix.android.emailprov.dmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.lanretix.android.emailprov.MailProviInitSetting;
import com.lanretix.android.emailprov.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import stub.ProvisioningServer;

@RunWith(RobolectricTestRunner.class)
public class ProvisioningSessionTest {
    private static final Uri PROV_RESULT = Uri.parse("content://com.talbeza.mailprov.aums/prov_result");
    private final Screens screens = new Screens();
    private ProvisioningServer server;

    @Before
    public void startServer() throws Exception {
        server = new ProvisioningServer(18080).start();
        // Deleting every row gives each test a clean provisioning result.
        RuntimeEnvironment.getApplication().getContentResolver().delete(PROV_RESULT, null, null);
    }

    @After
    public void stop() {
        // Screens are closed before the server stops.
        screens.close();
        server.stop();
    }

    /** Starts the screen for the action, lets it start DmcService, and runs the session. */
    private Activity session(String action) throws Exception {
        Activity screen = screens.start(Screens.intent(action));
        // Each action passed to session must end on the init-setting screen.
        assertEquals(MailProviInitSetting.class, screen.getClass());
        // The page is reported finished before runService waits, for up to 15 s, for a started
        // service.
        Screens.pageFinished(screen);
        // Kind 0 is asserted, so session fits only first-time provisioning.
        runService(0);
        return screen;
    }

    /** Runs the DmcService that the screen started, of that kind (0 first, 1 re-provisioning). */
    private static void runService(int kind) {
        // The test peeks here so the intent stays queued until the next line takes it.
        Screens.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DmcService.class.getName(), service.getComponent().getClassName());
        // The default of -1 makes a missing extra fail for both kinds.
        assertEquals(kind, service.getIntExtra(DmcService.PROVI_KIND, -1));
        // Robolectric does not run a started service by itself. The test creates the service and
        // delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(DmcService.class, service).create().startCommand(0, 1);
    }

    /** The screen hears the service's reports on a receiver that no other app reaches. */
    private static void assertReportsStayInTheApp() {
        int receivers = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.intentFilter.hasAction(DmcService.FILTER_NAME)) {
                // Each receiver for the report action must have been registered with
                // RECEIVER_NOT_EXPORTED.
                assertTrue((wrapper.flags & Context.RECEIVER_NOT_EXPORTED) != 0);
                receivers++;
            }
        }
        // Exactly one: a receiver registered twice, or left behind by a closed screen, would fail
        // this check.
        assertEquals(1, receivers);
    }

    private static int provState() {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(PROV_RESULT, null, null, null, null)) {
            // Only the first row is read. The provider is emptied before each test.
            cursor.moveToFirst();
            return cursor.getInt(cursor.getColumnIndex("ProvState"));
        }
    }

    @Test
    public void provSettingShowsTheDisplayPageAndCompletes() throws Exception {
        Activity screen = session("PROV_SETTING");
        assertReportsStayInTheApp();
        String page = Screens.waitForPage(screen, "Mail settings are being made");
        // Three received packages with state 0 mark a session that ended with success.
        Screens.waitUntil(() -> server.received.size() == 3 && provState() == 0);
        System.out.println("page shown: " + page + "\nprovisioning state: " + provState());
        assertEquals(0, provState());
        // The first package names the device by IMEI in a LocURI.
        assertTrue(server.received.get(0).contains("<LocURI>IMEI:" + Screens.IMEI + "</LocURI>"));
        // the second package reports the display command (CmdID 5 of the first answer) done
        assertTrue(server.received.get(1).replaceAll("\\s", "")
                .matches(".*<Status>(?:(?!</Status>).)*<CmdRef>5</CmdRef>(?:(?!</Status>).)*<Data>200</Data>.*"));
    }

    @Test
    public void failuresEndWithTheirPages() throws Exception {
        // With serverResult 500, the session still sends three packages but ends with state -1.
        server.serverResult = "500";
        Screens.waitForPage(session("PROV_SETTING"), "Mail settings are being made");
        Screens.waitUntil(() -> server.received.size() == 3);
        assertEquals(3, server.received.size());
        assertEquals(-1, provState());
        // The screen is closed between sessions so that the next start is a fresh one.
        screens.close();

        // Header status 401 leads to its own page, while serverResult 500 is still set.
        server.headerStatus = "401";
        Screens.waitForPage(session("PROV_SETTING"), "加入していない");
        screens.close();

        // A station HTTP code of 503 together with station status 21 gives another page.
        server.stationHttpCode = 503;
        server.stationProvStatus = "21";
        Screens.waitForPage(session("PROV_SETTING"), "停止しています");
        screens.close();

        server.stationProvStatus = "22";
        // Status 22 has its own page, and that page must not contain ERRORCODE.
        assertFalse(Screens.waitForPage(session("PROV_SETTING"), "混み合っています").contains("ERRORCODE"));
        screens.close();

        // With no station status but the 503 still set, the server-error page shows the code as
        // (503).
        server.stationProvStatus = null;
        assertTrue(Screens.waitForPage(session("PROV_SETTING"), "サーバでエラー").contains("(503)"));
    }

    @Test
    public void reprovisioningRunsFromReprovSettingAndFromMenuStatus11() throws Exception {
        // REPROV_SETTING must start a kind-1 service.
        Activity screen = screens.start(Screens.intent("REPROV_SETTING"));
        Screens.pageFinished(screen);
        runService(1);
        Screens.waitForPage(screen, "Mail settings are being made");
        Screens.waitUntil(() -> server.received.size() == 3 && provState() == 0);
        assertEquals(0, provState());
        screens.close();

        // Menu status 11 starts re-provisioning from the menu. server.received is never cleared,
        // so the count goes from 3 to 6.
        server.menuProvStatus = "11";
        Activity menu = screens.start(Screens.intent("OTHER_SETTING"));
        runService(1);
        // After the first screen has been closed, there is still exactly one receiver.
        assertReportsStayInTheApp();
        Screens.waitForPage(menu, "Mail settings are being made");
        Screens.waitUntil(() -> server.received.size() == 6);
        assertEquals(6, server.received.size());
    }
}
