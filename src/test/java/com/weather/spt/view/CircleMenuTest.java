/*
 * Drives MainActivity's circle menu against a local server that the static block starts once.
 * launch binds CityManageService by hand and builds the activity. The tests then wait for weather
 * to load, tap menu items through pick, and take started intents from the activity's queue with
 * startedActivity. AppState.typhoonWarning is static and so shared across tests, which is why
 * close resets it. The typhoon test also restores the server's typhoon Status in a finally block,
 * so later tests see 0 again.
 */
package com.weather.spt.view;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weather.spt.activity.AlmanacActivity;
import com.weather.spt.activity.CommWebViewActivity;
import com.weather.spt.activity.EditPlaceActivity;
import com.weather.spt.activity.MainActivity;
import com.weather.spt.api.config.UrlConstants;
import com.weather.spt.app.AppState;
import com.weather.spt.service.CityManageService;
import com.weather.spt.util.PrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import standin.server.LocalServer;
import standin.server.SptCommonApi;
import testutil.Wait;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** W4: the circle menu of MainActivity picks the pages' layer and opens the tracking and typhoon pages. */
@RunWith(RobolectricTestRunner.class)
public class CircleMenuTest {
    static {
        // Runs once when the class loads, before any test.
        LocalServer.start();
    }

    /**
     * Kept in a field so that close can destroy the activity even when a test fails partway.
     */
    private ActivityController<MainActivity> host;

    @After
    public void close() {
        // Cleared before the next test, because this static flag would otherwise carry over the
        // typhoon state.
        AppState.typhoonWarning = false;
        if (host != null) {
            // Weather still on its way is shown while the screen is alive.
            Wait.settle();
            host.destroy();
        }
    }

    private MainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        PrefsUtil.putBoolean("isFirstOpen", false, app);
        // Robolectric hands a bound service's binder over only when it is given one.
        IBinder binder = Robolectric.setupService(CityManageService.class).onBind(new Intent(app, CityManageService.class));
        // Registers the binder so that MainActivity's bindService connects to this service
        // instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CityManageService.class), binder);
        host = Robolectric.buildActivity(MainActivity.class).setup();
        return host.get();
    }

    /** Taps the item at a position and lets the menu turn it to the top. */
    private static void pick(CircleMenuView menu, int position) {
        menu.clickItem(position);
        // idleFor runs every main-looper task due within 3 seconds of simulated time; anything the
        // menu schedules later than that would not have run yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static Intent startedActivity(MainActivity main, Class<?> type) {
        Intent intent;
        // Pops started activities in order, discarding other classes, and throws when none match;
        // a matched intent is consumed and cannot be found twice.
        while ((intent = shadowOf(main).getNextStartedActivity()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    @Test
    public void itemsPickTheLayerAndOpenTheirPagesAndTheCentreShowsTheStopClassSignal() throws Exception {
        MainActivity main = launch();
        CircleMenuView menu = (CircleMenuView) main.findViewById(R.id.id_menulayout);
        // Only the pager's first page is examined, and it must exist before the wait below can
        // succeed.
        View page = ((ViewPager) main.findViewById(R.id.weather_viewpager)).getChildAt(0);
        Wait.until(() -> page != null && page.findViewById(R.id.home_temperature) != null
                && !((TextView) page.findViewById(R.id.home_temperature)).getText().toString().isEmpty());

        // Reads the weather row for 440106 straight from the local server, so the expected values
        // come from the same data the screen shows.
        String url = "http://127.0.0.1:" + LocalServer.PORT + "/spt/weather?code=440106";
        JsonObject row;
        try (InputStreamReader in = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
            row = JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("rows").get(0).getAsJsonObject();
        }
        String tkName = row.get("tk_name").getAsString();
        // The centre item's text must become the row's tk_name before it is tapped.
        Wait.until(() -> tkName.equals(((TextView) main.findViewById(R.id.center_item_tv)).getText().toString()));
        main.findViewById(R.id.id_circle_menu_item_center).performClick();
        // The expected url is warningDetailUrlFormat filled with the area code, the row's tk_code
        // and true.
        assertEquals(String.format(UrlConstants.warningDetailUrlFormat, "440106", row.get("tk_code").getAsString(), true),
                startedActivity(main, CommWebViewActivity.class).getStringExtra("url"));

        page.findViewById(R.id.city_add_image).performClick();
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        // Joins the component and request code into one string, so a mismatch in either shows
        // both; the expected start is EditPlaceActivity with request 1100.
        assertEquals(EditPlaceActivity.class.getName() + " 1100", add.intent.getComponent().getClassName() + " " + add.requestCode);

        // Item 2 must show the refine forecast layout and hide the live layout on the page.
        pick(menu, 2);
        assertEquals(View.VISIBLE, page.findViewById(R.id.refineForecastAboveLayout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.weatherLiveAboveLayout).getVisibility());

        pick(menu, 5);
        // With typhoonWarning false, item 5 opens the tracking URL in CommWebViewActivity.
        assertEquals(UrlConstants.WEATHER_TRACK_URL, startedActivity(main, CommWebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void duringATyphoonTheTrackingItemGivesWayToTheTyphoonMapAtTheLocation() {
        // With the location allowed, the main screen locates at start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // The server reports typhoon Status 1 only for this launch; the finally block puts back 0
        // even when the wait fails.
        SptCommonApi.APP.getAsJsonObject("typhoon").addProperty("Status", 1);
        MainActivity main;
        try {
            main = launch();
            // Waits for both the warning flag and a located position, since the assertion below
            // reads AppState.location.
            Wait.until(() -> AppState.typhoonWarning && AppState.location != null);
        } finally {
            SptCommonApi.APP.getAsJsonObject("typhoon").addProperty("Status", 0);
        }
        CircleMenuView menu = (CircleMenuView) main.findViewById(R.id.id_menulayout);
        // With the warning on, item 6 starts AlmanacActivity with action "12111" and the latitude
        // of AppState.location.
        pick(menu, 6);
        Intent typhoon = startedActivity(main, AlmanacActivity.class);
        assertEquals("12111", typhoon.getAction());
        // A delta of 0 demands an exact match of the double.
        assertEquals(AppState.location.getLatitude(), typhoon.getDoubleExtra("latitude", 0), 0);
    }
}
