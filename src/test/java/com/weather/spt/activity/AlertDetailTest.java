/*
 * Opens AlertInfoDetailActivity with serialized AlertInfo lists and follows a row to
 * AlertInfoMeanActivity, checking which web pages load and which views show. For some alerts the
 * detail screen loads a city page in its web view and for others it hides it. Tapping a row starts
 * the meaning screen with an AlertMean extra when one is found, and without it otherwise. The
 * meaning screen then shows the text or hides its card, and loads a guide page built from the
 * alert's area code, category and type.
 */
package com.weather.spt.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.weather.spt.api.config.UrlConstants;
import com.weather.spt.app.WeatherApplication;
import com.weather.spt.bean.AlertInfo;
import com.weather.spt.bean.AlertMean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import standin.server.LocalServer;
import testutil.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An alert's details and what it means. */
@RunWith(RobolectricTestRunner.class)
public class AlertDetailTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        LocalServer.start();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Fixed district name; the title joins type and category, so "4" and "11B17" give "预警 411B17".
     */
    private static AlertInfo alert(String type, String category, String areaCode) {
        AlertInfo a = new AlertInfo();
        a.setAlertType(type);
        a.setCategory(category);
        a.setAreaCode(areaCode);
        a.setAreaName("福田区");
        a.setTitle("预警 " + type + category);
        return a;
    }

    @Test
    public void aTyphoonAlertShowsTheCityPageAndARowOpensItsMeaning() {
        ArrayList<AlertInfo> alerts = new ArrayList<>();
        alerts.add(alert("3", "11B01", "440304"));
        // code is the four-digit city code; the alert's area code is a district below it.
        Intent intent = new Intent(app, AlertInfoDetailActivity.class).putExtra("alertInfo", alerts).putExtra("code", "4403");
        AlertInfoDetailActivity a = Robolectric.buildActivity(AlertInfoDetailActivity.class, intent).setup().get();
        WebView page = a.findViewById(R.id.alert_info_webview);
        assertEquals(View.VISIBLE, page.getVisibility());
        // The city-level page 440300.html loads, not one for the district 440304.
        assertEquals(UrlConstants.ALERT_PAGE_URL + "440300.html", shadowOf(page).getLastLoadedUrl());
        // The district name shown is the alert's area name.
        assertEquals("福田区", text(a.getWindow().getDecorView(), R.id.tv_area));

        ListView list = a.findViewById(R.id.detail_listview);
        // Taps row 0 by handing performItemClick a view taken from the adapter itself.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The meaning screen may be started after the tap returns, so the test polls.
        Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        AlertMean mean = (AlertMean) next.getSerializableExtra("alertmean");
        // The meaning found for this type and category begins with the expected text.
        assertTrue(mean.getAlertMean().startsWith("台风黄色预警"));

        AlertInfoMeanActivity m = Robolectric.buildActivity(AlertInfoMeanActivity.class, next).setup().get();
        assertEquals(mean.getAlertMean(), text(m.getWindow().getDecorView(), R.id.alert_mean));
        assertEquals(View.VISIBLE, m.findViewById(R.id.webview_card).getVisibility());
        // The guide URL's arguments go in the order area code, category, type.
        assertEquals(String.format(UrlConstants.ALERT_GUIDE_URL_FORMAT, "440304", "11B01", "3"),
                shadowOf((WebView) m.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void anEmptyAlertListClosesAndOpensTheMainScreenOnce() {
        // debugMode is static, so it is saved here and restored in finally for other tests.
        boolean debug = WeatherApplication.debugMode;
        WeatherApplication.debugMode = false; // as before the main screen has opened
        try {
            Intent intent = new Intent(app, AlertInfoDetailActivity.class).putExtra("alertInfo", new ArrayList<AlertInfo>());
            AlertInfoDetailActivity a = Robolectric.buildActivity(AlertInfoDetailActivity.class, intent).setup().get();
            assertTrue(a.isFinishing());
            assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            // A second read is null, so the main screen was started only once.
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            WeatherApplication.debugMode = debug;
        }
    }

    @Test
    public void anAlertWithoutAMeaningStillOpensTheMeaningPage() {
        ArrayList<AlertInfo> alerts = new ArrayList<>();
        alerts.add(alert("4", "11B17", "440304"));
        Intent intent = new Intent(app, AlertInfoDetailActivity.class).putExtra("alertInfo", alerts).putExtra("code", "4403");
        AlertInfoDetailActivity a = Robolectric.buildActivity(AlertInfoDetailActivity.class, intent).setup().get();
        // This alert gets no city page, so the web view is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.alert_info_webview).getVisibility());
        ListView list = a.findViewById(R.id.detail_listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Wait.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        // No meaning is found, yet the meaning screen still starts, just without the extra.
        assertFalse(next.hasExtra("alertmean"));
        AlertInfoMeanActivity m = Robolectric.buildActivity(AlertInfoMeanActivity.class, next).setup().get();
        assertEquals(View.GONE, m.findViewById(R.id.cardview_alert_mean).getVisibility());
        // Without a meaning the card is hidden but the alert's title still shows.
        assertEquals("预警 411B17", text(m.getWindow().getDecorView(), R.id.alert_title));
        // Closing the page ends the page only; the app's process goes on.
        Robolectric.buildActivity(AlertInfoMeanActivity.class, next).setup().destroy();
    }
}
