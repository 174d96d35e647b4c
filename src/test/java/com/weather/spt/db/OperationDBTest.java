/*
 * Exercises OperationDB's area table through its callback. Each operation answers once through
 * DBOperationFinish, which appends the list, or the marker "null", to results and records whether
 * it ran on the main looper. awaitCallback blocks until one more result arrives, so each step
 * finishes before the next starts. The tests then assert on row order, row contents and that every
 * callback ran on the main thread.
 */
package com.weather.spt.db;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import testutil.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OperationDBTest {
    /**
     * Results in arrival order; a null list is stored as the string "null" so assertEquals can
     * compare it.
     */
    private final List<Object> results = new ArrayList<>();
    private boolean allOnMainThread = true;

    private final OperationDB db = new OperationDB(new OperationDB.DBCallback() {
        @Override
        public void DBOperationFinish(List<Area> list) {
            // &= keeps the flag false once any callback runs off the main looper.
            allOnMainThread &= Looper.myLooper() == Looper.getMainLooper();
            results.add(list == null ? "null" : list);
        }
    });

    private Object awaitCallback() {
        // Returns the entry at the index that was next when this was called.
        final int before = results.size();
        Wait.until(() -> results.size() > before);
        return results.get(before);
    }

    private static Area area(String name, String code) {
        Area a = new Area();
        a.setName(name);
        a.setAreaCode(code);
        a.setLat("23.1");
        a.setLng("113.3");
        return a;
    }

    @Test
    public void addsListsAndDeletesAreas() {
        db.addAreaItem(area("天河区", "440106"), true);
        awaitCallback();
        db.addAreaItem(area("越秀区", "440104"), true);
        awaitCallback();

        db.selectAreaItem(true);
        List<Area> listed = (List<Area>) awaitCallback();
        assertEquals(2, listed.size());
        assertEquals("天河区", listed.get(0).getName());
        assertEquals("440104", listed.get(1).getAreaCode());
        assertEquals("23.1", listed.get(1).getLat());
        // Each saved row gets its own id.
        assertTrue(listed.get(0).getId() != listed.get(1).getId());

        db.deleteAreaItem("440106", true);
        awaitCallback();
        db.selectAreaItem(true);
        listed = (List<Area>) awaitCallback();
        assertEquals(1, listed.size());
        assertEquals("越秀区", listed.get(0).getName());
        assertTrue(allOnMainThread);
    }

    @Test
    public void listIsNullBeforeTheFirstSaveAndUpdateChangesTheFirstRow() {
        db.selectAreaItem(true);
        // Before any save the select answers with a null list, while after deleteAllItem it
        // answers with an empty one.
        assertEquals("null", awaitCallback());

        db.addAllAreaItem(java.util.Arrays.asList(area("定位", "440106"), area("佛山", "440604")), true);
        awaitCallback();
        // updateAreaItem rewrites the first stored row ("定位") with the new name and code, and the
        // second row, "佛山", is left as it was.
        db.updateAreaItem("越秀区", "440104", true);
        awaitCallback();
        db.selectAreaItem(true);
        List<Area> listed = (List<Area>) awaitCallback();
        assertEquals("越秀区", listed.get(0).getName());
        assertEquals("440104", listed.get(0).getAreaCode());
        assertEquals("佛山", listed.get(1).getName());

        db.deleteAllItem(true);
        awaitCallback();
        db.selectAreaItem(true);
        assertTrue(((List<?>) awaitCallback()).isEmpty());
        assertTrue(allOnMainThread);
    }
}
