/*
 * Robolectric tests of the region pickers, each built from the intent its caller started and
 * answered by hand with receiveResult. CityDetailActivity lists the cities of a province and
 * starts AreaDetailActivity, which returns the picked area as a City under "areaResult" with
 * result code 1101; the city screen passes that on unchanged. ChooseCityActivity hands a city to
 * TXPoiKeywordSearchActivity and ends once it answers. PlaceSearchActivity loads provinces in the
 * background, filters by typed text and keeps a search history in preferences, and must also
 * accept typing before that load is done.
 */
package com.weather.spt.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.SearchView;
import android.widget.TextView;

import com.weather.spt.bean.City;
import com.weather.spt.util.AreaNameUtil;
import com.weather.spt.util.PrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import co.dorvevio.tingkeling.R;
import testutil.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegionPickTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Lays the list out tall enough, 1000 by 5000, that the target row has a view holder;
     * findViewHolderForAdapterPosition returns null for a row never laid out.
     */
    private static void tapRow(RecyclerView list, int position) {
        list.measure(1000, 5000);
        list.layout(0, 0, 1000, 5000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void aCityThenAnAreaIsPicked() {
        Intent intent = new Intent(app, CityDetailActivity.class).putExtra("province", AreaNameUtil.getProvince(app));
        intent.setFlags(1111);
        CityDetailActivity cities = Robolectric.buildActivity(CityDetailActivity.class, intent).setup().get();
        tapRow((RecyclerView) cities.findViewById(R.id.place_listview), 0);
        ShadowActivity.IntentForResult next = shadowOf(cities).getNextStartedActivityForResult();
        City city = (City) next.intent.getSerializableExtra("city");
        // Row 0 of the province's list must be 广州市, passed on under the "city" extra.
        assertEquals("广州市", city.getCityName());

        AreaDetailActivity areas = Robolectric.buildActivity(AreaDetailActivity.class, next.intent).setup().get();
        int tianhe = 0;
        // The area's index is found by name instead of being fixed; if 天河区 is missing, get runs
        // past the end and the test fails with an exception.
        while (!"天河区".equals(city.getAreaList().get(tianhe).getAreaName())) {
            tianhe++;
        }
        tapRow((RecyclerView) areas.findViewById(R.id.place_listview), tianhe);
        // The area screen ends with result code 1101 and area id 440106 in its City.
        assertEquals(1101, shadowOf(areas).getResultCode());
        City picked = (City) shadowOf(areas).getResultIntent().getSerializableExtra("areaResult");
        assertEquals(440106, picked.getArea().getAreaId());

        // The city screen hands the pick on to its caller.
        shadowOf(cities).receiveResult(next.intent, 1101, shadowOf(areas).getResultIntent());
        assertEquals(1101, shadowOf(cities).getResultCode());
        // The city screen must forward the area screen's result unchanged, code and City both.
        assertEquals("天河区", ((City) shadowOf(cities).getResultIntent().getSerializableExtra("areaResult")).getArea().getAreaName());
    }

    @Test
    public void aChosenCityIsWhereTheAddressIsSearched() {
        ChooseCityActivity choose = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        GridView grid = choose.findViewById(R.id.choose_city_gridview);
        // The tile at position 2 is the city the assertion below expects, 深圳市.
        grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
        ShadowActivity.IntentForResult next = shadowOf(choose).getNextStartedActivityForResult();
        TXPoiKeywordSearchActivity search = Robolectric.buildActivity(TXPoiKeywordSearchActivity.class, next.intent).setup().get();
        assertEquals("深圳市", ((TextView) search.findViewById(R.id.tv_choose_city)).getText().toString());

        // Any address value works; only that a result arrives matters for ChooseCityActivity,
        // which then finishes with RESULT_OK.
        Intent picked = new Intent().putExtra("address", "x");
        shadowOf(choose).receiveResult(next.intent, Activity.RESULT_OK, picked);
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertTrue(choose.isFinishing());
    }

    @Test
    public void aSearchedAreaIsPickedAndRemembered() {
        // Clearing history first makes the stored value exactly one entry after the pick.
        PrefsUtil.remove(app, "history");
        PlaceSearchActivity search = Robolectric.buildActivity(PlaceSearchActivity.class).setup().get();
        RecyclerView provinces = search.findViewById(R.id.place_recyclerView);
        // The adapter is set only once the provinces have loaded off the main thread.
        Wait.until(() -> provinces.getAdapter() != null);
        provinces.measure(1000, 5000);
        provinces.layout(0, 0, 1000, 5000);
        // The screen shows 广东省 first while AreaNameUtil.getProvinces still starts with 北京市, so the
        // screen orders its own copy of the list.
        assertEquals("广东省", ((TextView) provinces.getChildAt(0).findViewById(R.id.item_place)).getText().toString());
        // the region data other screens index keeps its order
        assertEquals("北京市", AreaNameUtil.getProvinces(app).get(0).getProvinceName());
        ((SearchView) search.findViewById(R.id.place_search)).setQuery("南山", false);
        RecyclerView results = search.findViewById(R.id.search_result);
        // Exactly one result is expected for the query, the area with id 440305.
        Wait.until(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 1);
        tapRow(results, 0);
        assertEquals(1101, shadowOf(search).getResultCode());
        City picked = (City) shadowOf(search).getResultIntent().getSerializableExtra("areaResult");
        assertEquals(440305, picked.getArea().getAreaId());
        // History holds each picked name followed by a comma, e.g. one pick gives "南山区,".
        assertEquals("南山区,", PrefsUtil.getString("history", app));
    }

    @Test
    public void typingBeforeTheProvincesHaveLoaded() {
        PlaceSearchActivity search;
        // the region data stays locked, so the provinces are not loaded yet
        synchronized (AreaNameUtil.class) {
            search = Robolectric.buildActivity(PlaceSearchActivity.class).setup().get();
            ((SearchView) search.findViewById(R.id.place_search)).setQuery("南山", false);
        }
        RecyclerView provinces = search.findViewById(R.id.place_recyclerView);
        Wait.until(() -> provinces.getAdapter() != null);
    }
}
