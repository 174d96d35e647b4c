/*
 * Robolectric tests of the "my places" grid (EditPlaceActivity) opened from MainActivity. Signed
 * out, a new city goes to the local database; signed in, it goes to the places record on the local
 * server; either way it adds a tile and a main-screen page. Each test calls openPlaces first,
 * which binds CityManageService, builds MainActivity, waits for its stored lists and builds
 * EditPlaceActivity from the intent MainActivity started. Results are not carried between
 * activities here, so each answer is delivered by hand with receiveResult against the intent that
 * asked for it. openPlaces fills main, pager and placesIntent for the tests and for tearDown.
 */
package com.weather.spt.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.weather.spt.app.AppState;
import com.weather.spt.bean.City;
import com.weather.spt.db.Area;
import com.weather.spt.db.OperationDB;
import com.weather.spt.service.CityManageService;
import com.weather.spt.util.PrefsUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import co.dorvevio.tingkeling.R;
import standin.server.LocalServer;
import standin.server.SptPlacesApi;
import testutil.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    private Application app;
    /**
     * Stays null in a test that never calls openPlaces, which is why tearDown checks it before
     * touching EventBus.
     */
    private MainActivity main;
    private ViewPager pager;
    /**
     * Kept so the places screen's result can later be handed to main against the same intent,
     * letting main match it to its 1100 request.
     */
    private Intent placesIntent;

    @Before
    public void setUp() {
        // Started before any activity is built, so the requests the screens send during setup have
        // a server to reach.
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        // With isFirstOpen false, MainActivity skips the first-open agreement and guide that
        // StartTest drives, so setup goes straight to the pages.
        PrefsUtil.putBoolean("isFirstOpen", false, app);
    }

    @After
    public void tearDown() {
        // Drains queued work before the unregister below, so callbacks still pending from the test
        // run while main is still registered.
        Wait.settle();
        // One EventBus per JVM: the main screen stops listening.
        if (main != null && EventBus.getDefault().isRegistered(main)) {
            EventBus.getDefault().unregister(main);
        }
    }

    /**
     * Writes the login preferences the screens read; clientId and token are derived from the id,
     * e.g. "u-spt8-city" gives "client-u-spt8-city" and "token-u-spt8-city". The same id is the
     * key the tests pass to SptPlacesApi.record.
     */
    private void signIn(String userId) {
        PrefsUtil.putBoolean("isLogin", true, app);
        PrefsUtil.putString("userId", userId, app);
        PrefsUtil.putString("clientId", "client-" + userId, app);
        PrefsUtil.putString("token", "token-" + userId, app);
    }

    /** The main screen with its pages loaded, then "my places" opened from it as the page fragment does. */
    private EditPlaceActivity openPlaces() {
        // Without naming the component and its binder, the shadow application hands MainActivity
        // no service when it binds CityManageService.
        CityManageService service = Robolectric.setupService(CityManageService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CityManageService.class), service.onBind(new Intent()));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = main.findViewById(R.id.weather_viewpager);
        // Signed in, the cloud list reaches the main screen before "my places" copies its list.
        Wait.until(() -> PrefsUtil.getString("HomeAndSchoolBean", app) != null
                && (!PrefsUtil.getBoolean("isLogin", false, app) || PrefsUtil.getString("userLocalData", app) != null));
        main.startCityActivityForResult(EditPlaceActivity.class, 1100);
        // Taking the intent MainActivity itself started keeps whatever extras it puts in for the
        // places screen.
        placesIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        EditPlaceActivity activity = Robolectric.buildActivity(EditPlaceActivity.class, placesIntent).setup().get();
        GridView grid = activity.findViewById(R.id.place_gridview);
        // The grid turning visible is the sign that the city list has loaded; tile counts taken
        // before it would be wrong.
        Wait.until(() -> grid.getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Taps the "+" city tile and answers the place search with the given area, as PlaceSearchActivity does. */
    private static void addCity(EditPlaceActivity activity, int code, String name) {
        GridView grid = activity.findViewById(R.id.place_gridview);
        // The "+" tile is always last, e.g. with 3 tiles it sits at position 2, and a newly added
        // city takes that position while "+" moves to 3.
        int plus = grid.getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(plus, null, grid), plus, plus);
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        // Fails early if the tap opened anything other than the city search.
        assertEquals(PlaceSearchActivity.class.getName(), search.intent.getComponent().getClassName());
        City city = new City();
        com.weather.spt.bean.Area area = new com.weather.spt.bean.Area();
        area.setAreaId(code);
        area.setAreaName(name);
        city.setArea(area);
        // 1101 is the result code the region pickers in RegionPickTest return, and "areaResult"
        // the extra they carry the City in.
        shadowOf(activity).receiveResult(search.intent, 1101, new Intent().putExtra("areaResult", city));
    }

    private static String tileText(GridView grid, int position) {
        // Builds a fresh tile from the adapter rather than reading a laid-out child, so it works
        // for positions off screen too.
        View tile = grid.getAdapter().getView(position, null, grid);
        return ((TextView) tile.findViewById(R.id.place_name)).getText().toString();
    }

    @Test
    public void signedOutCityGoesToTheDatabaseAndThePager() {
        EditPlaceActivity activity = openPlaces();
        GridView grid = activity.findViewById(R.id.place_gridview);
        int tiles = grid.getCount();
        int pages = pager.getAdapter().getCount();
        addCity(activity, 440305, "南山区");
        Wait.until(() -> grid.getCount() == tiles + 1);
        // The new city lands at the old "+" position, tiles - 1.
        assertEquals("南山区", tileText(grid, tiles - 1));
        // One more page on the main screen shows the added city reached MainActivity, not only the
        // grid.
        assertEquals(pages + 1, pager.getAdapter().getCount());
        final List<Area> rows = new ArrayList<>();
        // The callback runs from the database's background task, so rows is filled later and the
        // wait below is needed before reading it.
        new OperationDB(rows::addAll).selectAreaItem(true);
        Wait.until(() -> !rows.isEmpty());
        assertEquals("440305", rows.get(0).getAreaCode());

        // The same city again is refused with a toast and no request.
        addCity(activity, 440305, "南山区");
        // startsWith lets the toast carry more text after the add_city_repeat string.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.add_city_repeat)));
        assertEquals(tiles + 1, grid.getCount());

        // A long press turns edit mode on, a second one off again; neither picks the tile.
        for (int i = 0; i < 2; i++) {
            // getChildAt takes an index among the laid-out children, so the adapter position is
            // offset by the first visible position.
            View tile = grid.getChildAt(tiles - 1 - grid.getFirstVisiblePosition());
            float x = tile.getLeft() + tile.getWidth() / 2f;
            float y = tile.getTop() + tile.getHeight() / 2f;
            long down = SystemClock.uptimeMillis();
            grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            // Holding for twice the platform long-press timeout makes sure the press crosses the
            // threshold before the matching ACTION_UP is sent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2));
            grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A pick sets RESULT_OK and ends the screen, so a screen still running shows neither long
        // press picked the tile.
        assertFalse(activity.isFinishing());

        // A tap on the tile shows its page.
        grid.performItemClick(grid.getAdapter().getView(tiles - 1, null, grid), tiles - 1, tiles - 1);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        shadowOf(main).receiveResult(placesIntent, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        // The added city's page is appended after the old ones, so it sits at index pages, e.g. 3
        // old pages put it at index 3.
        assertEquals(pages, pager.getCurrentItem());
    }

    @Test
    public void signedInCitiesComeFromTheServerAndGoBackToIt() {
        signIn("u-spt8-city");
        JsonObject luohu = new JsonObject();
        // Seeding the server record before openPlaces makes the city arrive through the cloud list
        // rather than through the add path.
        luohu.addProperty("id", 77);
        luohu.addProperty("area_code", "440303");
        SptPlacesApi.record("u-spt8-city").getAsJsonArray("areas").add(luohu);

        EditPlaceActivity activity = openPlaces();
        GridView grid = activity.findViewById(R.id.place_gridview);
        // The seeded city is the last one before the "+" tile, hence count - 2.
        assertEquals("罗湖区", tileText(grid, grid.getCount() - 2));
        int pages = pager.getAdapter().getCount();
        addCity(activity, 440305, "南山区");
        // Two server entries, the seeded one and the new one, show the add went to the server
        // rather than the database.
        Wait.until(() -> SptPlacesApi.record("u-spt8-city").getAsJsonArray("areas").size() == 2);
        Wait.until(() -> pager.getAdapter().getCount() == pages + 1);

        // Edit mode shows the delete button on a city; deleting removes it on the server, the grid and the pager.
        activity.findViewById(R.id.edit).performClick();
        int count = grid.getCount();
        // After the add the order ends seeded city, new city, "+", so count - 3 is the seeded
        // 440303, which the assertions below confirm is gone.
        View tile = grid.getAdapter().getView(count - 3, null, grid);
        tile.findViewById(R.id.place_delete).performClick();
        Wait.until(() -> grid.getCount() == count - 1);
        JsonArray left = SptPlacesApi.record("u-spt8-city").getAsJsonArray("areas");
        assertEquals(1, left.size());
        assertEquals("440305", left.get(0).getAsJsonObject().get("area_code").getAsString());
        assertEquals(pages, pager.getAdapter().getCount());
    }

    @Test
    public void aFailedCloudAddShowsTheCitiesAgainWithAToast() {
        signIn("u-spt8-down");
        EditPlaceActivity activity = openPlaces();
        GridView grid = activity.findViewById(R.id.place_gridview);
        int tiles = grid.getCount();
        // The returned server has this test's failing route put over the places routes until the
        // finally block re-registers SptPlacesApi for later tests.
        LocalServer server = LocalServer.start();
        server.route("/spt/place/cityAdd", req -> {
            req.status = 503;
            return "down";
        });
        try {
            addCity(activity, 440305, "南山区");
            Wait.until(() -> app.getString(R.string.get_city_error).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            new SptPlacesApi().register(server);
        }
        // After the failure the grid is shown again with its old tile count, the failed city not
        // added.
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(tiles, grid.getCount());
    }

    @Test
    public void aSuggestedPlaceIsSavedAsHomeAndBecomesAPage() {
        signIn("u-spt8-home");
        // An empty home and school value makes tile 0 a home "+" rather than an existing home.
        AppState.userHomeAndChildSchool = AppState.emptyHomeAndSchool();
        EditPlaceActivity activity = openPlaces();
        int pages = pager.getAdapter().getCount();
        GridView grid = activity.findViewById(R.id.place_gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // the home "+"
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        TXPoiKeywordSearchActivity search = Robolectric.buildActivity(TXPoiKeywordSearchActivity.class, next.intent).setup().get();
        ((EditText) search.findViewById(R.id.et_keyword)).setText("天河");
        RecyclerView list = search.findViewById(R.id.search_recyclerView);
        // Suggestions come back asynchronously after the keyword is set, so the list is polled
        // until it has an item.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Without a measure and layout the RecyclerView creates no children, and getChildAt(0)
        // would be null.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        String title = ((TextView) list.getChildAt(0).findViewById(R.id.tv_detailAddress)).getText().toString();
        list.getChildAt(0).findViewById(R.id.ll_item_layout).performClick();
        Wait.until(search::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // The suggestion's title must reach both the server's home record and the in-memory
        // AppState.
        JsonArray home = SptPlacesApi.record("u-spt8-home").getAsJsonArray("home");
        assertEquals(title, home.get(0).getAsJsonObject().get("home_name").getAsString());
        assertEquals(title, AppState.userHomeAndChildSchool.getData().getHome().get(0).getHome_name());

        // Back on "my places": the home tile and a home page on the main screen.
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        Wait.until(() -> tileText(grid, 0).equals(title));
        assertEquals(pages + 1, pager.getAdapter().getCount());
    }
}
