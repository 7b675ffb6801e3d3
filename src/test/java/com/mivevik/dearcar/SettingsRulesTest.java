/*
 * Plain unit tests of settings rules: how SavePref.saveUserData stores or clears a user, how
 * DatePickerFragment formats and parses dates, and how FieldOrderDataProvider keeps items and
 * their fields through moves, swaps, removals and undo. The ids helper prints each item id beside
 * its field id, so a list's whole state is compared as one string.
 */
package com.mivevik.dearcar;

import com.mivevik.dearcar.engine.SavePref;
import com.mivevik.dearcar.fragments.DatePickerFragment;
import com.mivevik.dearcar.model.UserModel;
import com.mivevik.dearcar.providers.FieldOrderDataProvider;

import org.junit.Test;

import java.text.ParseException;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SettingsRulesTest extends AppTestBase {

    @Test
    public void saveUserDataClearsAllWithoutUserOrAccessToken() {
        SavePref pref = SavePref.getInstance();
        // Both a null user and one without an access token must wipe the language, device token
        // and added flag set just before.
        for (UserModel user : new UserModel[]{null, new UserModel()}) {
            pref.setLanguage("ro");
            pref.setToken("device");
            pref.setDeviceAdded(true);
            pref.saveUserData(user);
            assertNull(pref.getLanguage());
            assertEquals("", pref.getToken());
            assertFalse(pref.isAdded());
        }
    }

    @Test
    public void saveUserDataKeepsJsonXplateAndOnlyOneTurnsNotificationsOn() {
        SavePref pref = SavePref.getInstance();
        UserModel user = new UserModel();
        user.accesstoken = "abc";
        // xplate is kept when it is JSON array text; a bare plate such as "B1" is stored as "".
        // notifications 1 turns them on, while 2 turns them off.
        user.xplate = "[\"B1\",\"C2\"]";
        user.notifications = 1;
        pref.saveUserData(user);
        assertEquals("[\"B1\",\"C2\"]", pref.getXPlate());
        assertTrue(pref.isGetNotificationOn());
        assertEquals("abc", pref.getAuthToken());
        assertTrue(pref.isAdded());
        user.xplate = "B1";
        user.notifications = 2;
        pref.saveUserData(user);
        assertEquals("", pref.getXPlate());
        assertFalse(pref.isGetNotificationOn());
    }

    @Test
    public void composeDatePadsMonthAndDay() {
        // The month is zero-based and both parts are zero-padded: month 0, day 5 gives 2024-01-05.
        assertEquals("2024-01-05", DatePickerFragment.composeDate(2024, 0, 5));
        assertEquals("2024-12-25", DatePickerFragment.composeDate(2024, 11, 25));
    }

    @Test
    public void parseDateReadsIsoDayAndRejectsOtherText() throws Exception {
        Calendar c = DatePickerFragment.parseDate("2024-03-09");
        assertEquals(2024, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(9, c.get(Calendar.DAY_OF_MONTH));
        // Time of day is midnight.
        assertEquals(0, c.get(Calendar.HOUR_OF_DAY));
        try {
            // Day-first dotted text must throw ParseException.
            DatePickerFragment.parseDate("09.03.2024");
            fail();
        } catch (ParseException expected) {
        }
    }

    @Test
    public void fieldOrderSkipsUnknownIdsAndMovesAndSwaps() {
        // Id 9 has no field, so it is skipped: three items numbered 0 to 2 keep field ids 1, 2, 3.
        // moveItem(0, 2) sends item 0 to the end, then swapItem(0, 2) exchanges the ends, giving 0
        // 2 1 | 1 3 2.
        FieldOrderDataProvider p = new FieldOrderDataProvider(new long[]{1, 9, 2, 3});
        assertEquals("0 1 2 | 1 2 3", ids(p));
        p.moveItem(0, 2);
        assertEquals("1 2 0 | 2 3 1", ids(p));
        p.swapItem(0, 2);
        assertEquals("0 2 1 | 1 3 2", ids(p));
        // Moving or swapping a position with itself changes nothing.
        p.moveItem(1, 1);
        p.swapItem(1, 1);
        assertEquals("0 2 1 | 1 3 2", ids(p));
    }

    @Test
    public void fieldOrderUndoesOnlyTheLastRemoval() {
        FieldOrderDataProvider p = new FieldOrderDataProvider(new long[]{1, 2, 3, 4});
        // remove(0) leaves 1 2 3 | 2 3 4, and remove(1) takes item 2; undo restores only item 2 at
        // position 1 and returns 1, and a second undo returns -1.
        p.removeItem(0);
        p.removeItem(1);
        assertEquals(1, p.undoLastRemoval());
        assertEquals("1 2 3 | 2 3 4", ids(p));
        assertEquals(-1, p.undoLastRemoval());
        p.removeItem(1);
        p.moveItem(0, 1);
        // After a removal then a move, undo puts the item back at position 2 and returns that
        // position.
        assertEquals(2, p.undoLastRemoval());
        assertEquals("3 1 2 | 4 2 3", ids(p));
    }

    /** Item ids, then field ids, in list order. */
    private static String ids(FieldOrderDataProvider p) {
        StringBuilder items = new StringBuilder();
        StringBuilder fields = new StringBuilder();
        for (int i = 0; i < p.getCount(); i++) {
            items.append(i > 0 ? " " : "").append(p.getItem(i).getId());
            fields.append(i > 0 ? " " : "").append(p.getItem(i).getField().getId());
        }
        // Three items with fields 1, 2, 3 give "0 1 2 | 1 2 3".
        return items + " | " + fields;
    }
}
