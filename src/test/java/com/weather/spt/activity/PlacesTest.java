package com.weather.spt.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.weather.spt.bean.City;
import com.weather.spt.db.Area;
import com.weather.spt.service.CityManageService;
import com.weather.spt.util.PrefsUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import co.dorvevio.tingkeling.R;
import standin.server.LocalServer;
import standin.server.SptPlacesApi;
import testutil.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    private Application app;

    @Before
    public void setUp() {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    private void signIn(String userId) {
        PrefsUtil.putBoolean("isLogin", true, app);
        PrefsUtil.putString("userId", userId, app);
        PrefsUtil.putString("clientId", "client-" + userId, app);
        PrefsUtil.putString("token", "token-" + userId, app);
    }

    /** EditPlaceActivity as MainActivity starts it (the page list with the location first), service bound. */
    private EditPlaceActivity openPlaces() {
        CityManageService service = Robolectric.setupService(CityManageService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CityManageService.class), service.onBind(new Intent()));
        ArrayList<Area> pages = new ArrayList<>();
        Area self = new Area();
        self.setAreaCode("440305");
        self.setName("深圳市-南山区");
        pages.add(self);
        Intent intent = new Intent(app, EditPlaceActivity.class).putExtra("cityData", pages);
        final EditPlaceActivity activity = Robolectric.buildActivity(EditPlaceActivity.class, intent).setup().get();
        final GridView grid = activity.findViewById(R.id.place_gridview);
        Wait.until(() -> grid.getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Taps the "+" city tile and answers the place search with the given area, as PlaceSearchActivity does. */
    private void addCity(EditPlaceActivity activity, int code, String name) {
        GridView grid = activity.findViewById(R.id.place_gridview);
        int plus = grid.getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(plus, null, grid), plus, plus);
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlaceSearchActivity.class.getName(), search.intent.getComponent().getClassName());
        City city = new City();
        com.weather.spt.bean.Area area = new com.weather.spt.bean.Area();
        area.setAreaId(code);
        area.setAreaName(name);
        city.setArea(area);
        shadowOf(activity).receiveResult(search.intent, 1101, new Intent().putExtra("areaResult", city));
    }

    private static String tileText(GridView grid, int position) {
        View tile = grid.getAdapter().getView(position, null, grid);
        return ((TextView) tile.findViewById(R.id.place_name)).getText().toString();
    }

    private final List<Area> posted = new ArrayList<>();

    @Subscribe
    public void onArea(Area area) {
        posted.add(area);
    }

    @Test
    public void signedOutCityGoesToTheGridAndToMainActivity() {
        PrefsUtil.putBoolean("isLogin", false, app);
        EventBus.getDefault().register(this);
        try {
            EditPlaceActivity activity = openPlaces();
            GridView grid = activity.findViewById(R.id.place_gridview);
            int before = grid.getCount();
            addCity(activity, 440106, "天河区");
            Wait.until(() -> grid.getCount() == before + 1);
            assertEquals("天河区", tileText(grid, before - 1));
            assertEquals("AddForLocal", posted.get(0).getSetting());
            assertEquals("440106", posted.get(0).getAreaCode());

            // The same city again is refused with a toast and no request.
            addCity(activity, 440106, "天河区");
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.add_city_repeat)));
            assertEquals(before + 1, grid.getCount());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void signedInCityIsAddedOnTheServerAndDeleted() {
        signIn("u-spt8-city");
        EditPlaceActivity activity = openPlaces();
        GridView grid = activity.findViewById(R.id.place_gridview);
        int before = grid.getCount();
        addCity(activity, 440106, "天河区");
        Wait.until(() -> grid.getCount() == before + 1);
        JsonArray areas = SptPlacesApi.record("u-spt8-city").getAsJsonArray("areas");
        assertEquals(1, areas.size());
        assertEquals("440106", areas.get(0).getAsJsonObject().get("area_code").getAsString());

        // Edit mode shows the delete button on the city; deleting it removes it on the server and from the grid.
        activity.findViewById(R.id.edit).performClick();
        View tile = grid.getAdapter().getView(before - 1, null, grid);
        tile.findViewById(R.id.place_delete).performClick();
        Wait.until(() -> grid.getCount() == before);
        assertEquals(0, SptPlacesApi.record("u-spt8-city").getAsJsonArray("areas").size());
    }
}
