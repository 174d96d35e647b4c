/*
 * Checks the active alerts screen against the local server. By default it loads five rows, and
 * each row groups the alert titles of one city and district. When the given area queue has no
 * alerts, the tip is shown. A 503 on /spt/alert/list shows the refresh view and the network toast,
 * and once the route serves its data again a new screen loads the five rows.
 */
package com.weather.spt.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.server.LocalServer;
import testutil.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The active alerts by city and area. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        LocalServer.start();
    }

    /**
     * Reads a TextView's text by id inside a row or screen.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void alertsFromTheServerAreShownByCityAndArea() {
        AlertInfoActivity a = Robolectric.buildActivity(AlertInfoActivity.class).setup().get();
        ListView list = a.findViewById(R.id.info_listview);
        Wait.until(() -> list.getAdapter() != null);
        // Five rows from the server data; row 0 holds two titles for 天河区, and row 2 belongs to
        // another city.
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("广州市 天河区", text(row, R.id.alert_area));
        assertTrue(text(row, R.id.alert_titles).contains("暴雨黄色预警"));
        assertTrue(text(row, R.id.alert_titles).contains("雷雨大风黄色预警"));
        assertEquals("深圳市 福田区", text(list.getAdapter().getView(2, null, list), R.id.alert_area));
    }

    @Test
    public void noAlertsInTheUsersAreasShowsTheTipAndAFailureOffersRetry() {
        // A queue with one area, 440103, passed under weatherAreaQueue; none of the server's
        // alerts match it, so the tip becomes visible.
        ArrayList<com.weather.spt.db.Area> areas = new ArrayList<>();
        areas.add(new com.weather.spt.db.Area());
        areas.get(0).setAreaCode("440103");
        AlertInfoActivity empty = Robolectric.buildActivity(AlertInfoActivity.class,
                new Intent(app, AlertInfoActivity.class).putExtra("weatherAreaQueue", areas)).setup().get();
        Wait.until(() -> empty.findViewById(R.id.tips_textview).getVisibility() == View.VISIBLE);

        LocalServer server = LocalServer.start();
        try {
            // Every list request gets HTTP 503 until the finally block routes it back.
            server.route("/spt/alert/list", req -> {
                req.status = 503;
                return "down";
            });
            AlertInfoActivity a = Robolectric.buildActivity(AlertInfoActivity.class).setup().get();
            View retry = a.findViewById(R.id.freshen_textview);
            Wait.until(() -> retry.getVisibility() == View.VISIBLE);
            // The failure shows the refresh view and also toasts the net_bad string.
            assertEquals(app.getString(R.string.net_bad), ShadowToast.getTextOfLatestToast());
        } finally {
            // Serves spt_alerts.json again, so this screen and later ones load normally.
            server.route("/spt/alert/list", req -> LocalServer.data("spt_alerts.json"));
        }
        AlertInfoActivity a = Robolectric.buildActivity(AlertInfoActivity.class).setup().get();
        ListView list = a.findViewById(R.id.info_listview);
        Wait.until(() -> list.getAdapter() != null);
        assertEquals(5, list.getAdapter().getCount());
    }
}
