/*
 * Robolectric tests of the settings layer. They bind the SecurityAccess singleton to the test
 * application and check the values it reports, and check that cancelAccess releases a thread
 * blocked in waitAccess. They also check how AuManagementSystemImpl's amsy reports the SIM line
 * number and stored fields through its callback, and that the prov_result provider keeps inserted
 * columns until delete. The @After hook unbinds the shared singleton after every test, so a
 * binding made in one test does not carry into the next.
 */
package com.talbeza.aums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.lanretix.android.aumanagementsystem.Data;
import com.lanretix.android.emailprov.common.SecurityAccess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    /**
     * JUnit builds a new instance for each test, so this is the Robolectric application of the
     * test that is running.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void unbind() {
        SecurityAccess.getInstance().unbind();
    }

    @Test
    public void securityAccessReadsEverySettingAndWritesTheState() {
        SecurityAccess access = SecurityAccess.getInstance();
        access.setContext(context);
        // bind has to succeed before the getters below are read; if it fails, the test stops here.
        assertTrue(access.bind());
        assertEquals("http://127.0.0.1:18080", access.getStationUri());
        assertEquals("http://127.0.0.1:18080/cgi2010/oputl_menu.cgi", access.getArialUri());
        assertEquals("http://127.0.0.1:18080/onetouch/oppf/onetouch.jsp", access.getMailFilterUri());
        assertEquals("http://127.0.0.1:18080/oppf/index.jsp", access.getMailFilterUri2());
        assertEquals(1006, access.getPresetFlag());
        assertEquals(0, access.getProviState());
        assertEquals("MailProvi/0.2", access.getUserAgent());
        assertTrue(access.setProviState(0));
    }

    @Test
    public void cancelEndsAWaitingAccessAtOnce() throws Exception {
        SecurityAccess access = SecurityAccess.getInstance();
        access.setContext(context);
        assertTrue(access.bind());
        // readyAccess arms the wait before the waiter thread starts, so waitAccess has something
        // to block on.
        assertTrue(access.readyAccess(1));
        // A one-element array lets the lambda store its result. It starts as true, so reading
        // false afterwards shows that waitAccess returned false, not that the lambda never ran.
        boolean[] result = {true};
        Thread waiter = new Thread(() -> result[0] = access.waitAccess());
        waiter.start();
        // The pause gives the waiter time to block inside waitAccess before the cancel.
        Thread.sleep(200);
        access.cancelAccess();
        // The bounded join stops a waitAccess that never returns from hanging the run; the isAlive
        // check then fails instead.
        waiter.join(5000);
        assertFalse(waiter.isAlive());
        assertFalse(result[0]);
    }

    /**
     * Calls amsy and copies the callback's result code (as text) and its data (as text, or null
     * when there is none) into a two-slot array. This relies on the callback running before amsy
     * returns; otherwise both slots stay null.
     */
    private static String[] amsy(AuManagementSystemImpl store, String key) {
        String[] out = new String[2];
        store.amsy(key, (result, value) -> {
            out[0] = String.valueOf(result);
            out[1] = value.getData() == null ? null : new String(value.getData());
        });
        return out;
    }

    @Test
    public void lineNumberIsNormalisedForTheSimCountry() {
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        AuManagementSystemImpl store = new AuManagementSystemImpl(context);
        // With SIM country "jp", "+819012345678" comes back as "09012345678" and "090-1111-2222"
        // loses its hyphens. "+12025550123" keeps its "+1" code, followed by a space.
        shadowOf(telephony).setSimCountryIso("jp");
        shadowOf(telephony).setLine1Number("+819012345678");
        assertEquals("09012345678", amsy(store, "026FD6BB720EB5F1")[1]);
        shadowOf(telephony).setLine1Number("+12025550123");
        assertEquals("+1 2025550123", amsy(store, "026FD6BB720EB5F1")[1]);
        shadowOf(telephony).setLine1Number("090-1111-2222");
        assertEquals("09011112222", amsy(store, "026FD6BB720EB5F1")[1]);
        shadowOf(telephony).setLine1Number("");
        // An empty line number yields result code 2, and a key that is not known yields 99.
        assertEquals("2", amsy(store, "026FD6BB720EB5F1")[0]);
        assertEquals("99", amsy(store, "0000000000000000")[0]);
    }

    @Test
    public void providerKeepsInsertedFieldsUntilDeleted() {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = Uri.parse("content://com.talbeza.mailprov.aums/prov_result");
        ContentValues values = new ContentValues();
        values.put("Imap4RadiusPwd", "secret");
        values.put("Imap4UserId", "user1");
        // insert hands back the same URI it was given.
        assertEquals(uri, resolver.insert(uri, values));
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals("secret", cursor.getString(cursor.getColumnIndex("Imap4RadiusPwd")));
            assertEquals("user1", cursor.getString(cursor.getColumnIndex("Imap4UserId")));
        }
        // After delete reports one row, the same query still returns a row, but with the text
        // fields null and ProvState at -1.
        assertEquals(1, resolver.delete(uri, null, null));
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertNull(cursor.getString(cursor.getColumnIndex("Imap4UserId")));
            assertEquals(-1, cursor.getInt(cursor.getColumnIndex("ProvState")));
        }
    }

    @Test
    public void storedValuesComeBackAndMissingOnesFail() {
        AuManagementSystemImpl store = new AuManagementSystemImpl(context);
        // Clears the static field first, so the read below starts from a missing value, whatever
        // an earlier test stored.
        ProvisionData.imap4UserId = null;
        assertEquals("99", amsy(store, "7C79668000B592CF")[0]);
        Data data = new Data();
        data.setData("user2".getBytes());
        // amsk stores the bytes and reports 1 to its callback; the read after it expects the same
        // text back.
        store.amsk("7C79668000B592CF", data, result -> assertEquals(1, result));
        assertEquals("user2", amsy(store, "7C79668000B592CF")[1]);
    }
}
