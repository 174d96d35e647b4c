/*
 * Drives the weather page fragments against the local server. A page is shown either in a bare
 * Activity hosting a ViewPager with a WeatherAdapter, or through MainActivity with
 * CityManageService bound. Each test waits until the page's text or drawn output matches the
 * server's JSON, and switches layers by posting CircleMenuEvent on the default EventBus. Tests
 * that need unusual data fetch the answer, edit it, route /spt/weather to the edited copy and
 * register SptWeatherApi again in finally so later tests get the normal answers. Drawn texts and
 * positions are captured by drawing a view into a Canvas that records drawText calls.
 */
package com.weather.spt.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weather.spt.activity.AlertInfoDetailActivity;
import com.weather.spt.activity.LoginActivity;
import com.weather.spt.activity.MainActivity;
import com.weather.spt.activity.RadarActivity;
import com.weather.spt.adapter.WeatherAdapter;
import com.weather.spt.api.config.UrlConstants;
import com.weather.spt.db.Area;
import com.weather.spt.event.CircleMenuEvent;
import com.weather.spt.service.CityManageService;
import com.weather.spt.util.PrefsUtil;
import com.weather.spt.view.ColorArcProgressBar;
import com.weather.spt.view.ForecastContentView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.LocalServer;
import standin.server.SptWeatherApi;
import testutil.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** W2: the weather pages of the pager, their layers and cache, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class WeatherPagesTest {
    static {
        // Started before any test so serverAnswer can reach the port.
        LocalServer.start();
    }

    /**
     * Filled by showPage and firstPageOfMainActivity.
     */
    private final List<ActivityController<? extends Activity>> hosts = new ArrayList<>();

    /** Pages left registered would hear the next test's menu events. */
    @After
    public void closePages() {
        Wait.settle();
        for (ActivityController<? extends Activity> host : hosts) {
            host.destroy();
        }
    }

    private static JsonObject serverAnswer(String code) throws Exception {
        // Reads the same /spt/weather answer the pages get, so expected values follow whatever the
        // server holds rather than fixed numbers.
        URL url = new URL("http://127.0.0.1:" + LocalServer.PORT + "/spt/weather?code=" + code);
        try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    private static JsonObject serverRow(String code) throws Exception {
        // get(0) throws on an empty rows array, so only codes that have rows can be passed here.
        return serverAnswer(code).getAsJsonArray("rows").get(0).getAsJsonObject();
    }

    private static Area area(String code, String name, String lng, String lat) {
        Area area = new Area();
        area.setAreaCode(code);
        area.setName(name);
        area.setLng(lng);
        area.setLat(lat);
        return area;
    }

    /** The pager as MainActivity builds it: a WeatherAdapter over the activity's FragmentManager. */
    private View showPage(Area area) {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        hosts.add(host);
        Activity activity = host.get();
        ViewPager pager = new ViewPager(activity);
        // The pager gets an id, which is needed to place fragment-backed pages.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        WeatherAdapter adapter = new WeatherAdapter(activity);
        adapter.addItems(Arrays.asList(area));
        pager.setAdapter(adapter);
        // Waits until the first item has a fragment with an inflated view, which is what this
        // returns.
        Wait.until(() -> adapter.getFirstItem().fragment != null && adapter.getFirstItem().fragment.getView() != null);
        return adapter.getFirstItem().fragment.getView();
    }

    /** MainActivity as it opens, and its first page once that shows its weather. */
    private View firstPageOfMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        PrefsUtil.putBoolean("isFirstOpen", false, app);
        IBinder binder = Robolectric.setupService(CityManageService.class).onBind(new Intent(app, CityManageService.class));
        // Robolectric does not start a bound service on its own, so the binder from the service's
        // own onBind is registered for its component and delivered when MainActivity binds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CityManageService.class), binder);
        ActivityController<MainActivity> host = Robolectric.buildActivity(MainActivity.class).setup();
        hosts.add(host);
        ViewPager pager = (ViewPager) host.get().findViewById(R.id.weather_viewpager);
        // The first page counts as ready once home_temperature is not empty, that is once weather
        // has been shown.
        Wait.until(() -> pager.getChildAt(0) != null && !text(pager.getChildAt(0), R.id.home_temperature).isEmpty());
        return pager.getChildAt(0);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The texts a view draws. */
    private static List<String> drawn(View view) {
        List<String> texts = new ArrayList<>();
        // Nothing is painted. Only the drawText(String, float, float, Paint) overload is recorded,
        // in draw order, on a 1080x1920 bitmap.
        view.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    private static String degrees(JsonObject entry) {
        // The int cast truncates toward zero: "23.7" gives "23°" and "-3.5" gives "-3°".
        return (int) Float.parseFloat(entry.get("t").getAsString()) + "°";
    }

    @Test
    public void pageShowsTheLiveWeatherAndTheLayersTheMenuPicks() throws Exception {
        JsonObject row = serverRow("440106");
        View page = showPage(area("440106", "天河区", "113.36", "23.12"));
        String temperature = String.valueOf((int) Float.parseFloat(row.get("sk_t").getAsString()));
        Wait.until(() -> temperature.equals(text(page, R.id.home_temperature)));
        assertEquals(row.get("sk_s").getAsString(), text(page, R.id.home_weather));
        assertEquals(String.format("PM2.5 %s", row.get("pm_pm25").getAsString()), text(page, R.id.pm_25));
        Activity activity = (Activity) page.getContext();
        page.findViewById(R.id.alert_icon1).performClick();
        Intent alert = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlertInfoDetailActivity.class.getName(), alert.getComponent().getClassName());
        // For area 440106 the alert detail receives "4401".
        assertEquals("4401", alert.getStringExtra("code"));
        // The home tab needs a signed-in user.
        page.findViewById(R.id.img_home).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        EventBus.getDefault().post(new CircleMenuEvent(1));
        assertEquals(View.VISIBLE, page.findViewById(R.id.hourForecastAboveLayout).getVisibility());
        // The asset page, once loaded, is handed the area's minute rain.
        WebView rain = (WebView) page.findViewById(R.id.minutes_raining_webview);
        // Robolectric never finishes a page load, so onPageFinished is called by hand on the
        // view's own client, which then loads a javascript: URL carrying the data.
        shadowOf(rain).getWebViewClient().onPageFinished(rain, shadowOf(rain).getLastLoadedUrl());
        String call = shadowOf(rain).getLastLoadedUrl();
        // The call passes the JSON as a string literal, starting with the code and then the
        // qpf6min entries.
        assertTrue(call, call.startsWith("javascript:loadData('{\"code\":\"440106\",\"qpf6min\":[{\"r\""));
        // Script in the asset page reads no other file.
        assertFalse(rain.getSettings().getAllowUniversalAccessFromFileURLs());
        page.findViewById(R.id.btn_radar_full_screen).performClick();
        Intent radar = shadowOf(activity).getNextStartedActivity();
        assertEquals(RadarActivity.class.getName(), radar.getComponent().getClassName());
        assertEquals("440106", radar.getStringExtra("code"));

        EventBus.getDefault().post(new CircleMenuEvent(2));
        assertEquals(View.VISIBLE, page.findViewById(R.id.refineForecastAboveLayout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.weatherLiveAboveLayout).getVisibility());
        // Child 1 of teraml_content_view is the hourly chart, and child 0 is its scale, which the
        // winter test reads.
        View hourly = ((ViewGroup) page.findViewById(R.id.teraml_content_view)).getChildAt(1);
        JsonArray g = row.getAsJsonArray("g");
        // Guangdong codes skip the first two steps of the hourly forecast.
        Wait.until(() -> drawn(hourly).containsAll(Arrays.asList(degrees(g.get(2).getAsJsonObject()), degrees(g.get(7).getAsJsonObject()))));

        EventBus.getDefault().post(new CircleMenuEvent(3));
        assertEquals(View.VISIBLE, page.findViewById(R.id.refineForecastBelowLayout).getVisibility());
        // The daily chart sits two levels inside forecast_content_view.
        View daily = ((ViewGroup) ((ViewGroup) page.findViewById(R.id.forecast_content_view)).getChildAt(0)).getChildAt(0);
        JsonArray f = row.getAsJsonArray("f_rows");
        List<String> expected = new ArrayList<>();
        // Rows 1 to 10 are drawn whichever forecast issue (08 or 20) the server has now.
        for (int i = 1; i <= 10; i++) {
            expected.add(degrees(f.get(i).getAsJsonObject()));
        }
        Wait.until(() -> drawn(daily).containsAll(expected));

        EventBus.getDefault().post(new CircleMenuEvent(4));
        GridView products = (GridView) page.findViewById(R.id.gridView);
        // The product grid holds five entries; position 2 opens a screen whose url extra is
        // WEATHER_TRACK_URL.
        assertEquals(5, products.getAdapter().getCount());
        products.performItemClick(null, 2, 2);
        assertEquals(UrlConstants.WEATHER_TRACK_URL, shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        // Ends the test with the page back on layer 0.
        EventBus.getDefault().post(new CircleMenuEvent(0));
    }

    @Test
    public void theHourlyLayerGivesItsRowsRoomAndShowsTheHourlyValues() throws Exception {
        JsonArray g = serverRow("440106").getAsJsonArray("g");
        View page = firstPageOfMainActivity();
        EventBus.getDefault().post(new CircleMenuEvent(2));
        View hourly = ((ViewGroup) page.findViewById(R.id.teraml_content_view)).getChildAt(1);
        Wait.until(() -> drawn(hourly).containsAll(Arrays.asList(degrees(g.get(2).getAsJsonObject()), degrees(g.get(7).getAsJsonObject()))));
        // A width and height above zero show that MainActivity's layout gives the hourly chart
        // room.
        assertTrue(hourly.getWidth() > 0 && hourly.getHeight() > 0);
    }

    @Test
    public void onAWinterDayTheHourlyScaleSpansTheShownValuesOnly() throws Exception {
        JsonObject answer = serverAnswer("440106");
        JsonArray g = answer.getAsJsonArray("rows").get(0).getAsJsonObject().getAsJsonArray("g");
        // All below zero; the first step, which Guangdong skips, is the coldest.
        String[] t = {"-20", "-1", "-3", "-5", "-7", "-4", "-6", "-8"};
        for (int i = 0; i < t.length; i++) {
            g.get(i).getAsJsonObject().addProperty("t", t[i]);
        }
        LocalServer server = LocalServer.start();
        // Every /spt/weather request now gets this edited answer, whatever its code.
        server.route("/spt/weather", req -> answer);
        try {
            View page = showPage(area("440106", "天河区", "113.36", "23.12"));
            EventBus.getDefault().post(new CircleMenuEvent(2));
            View scale = ((ViewGroup) page.findViewById(R.id.teraml_content_view)).getChildAt(0);
            Wait.until(() -> !drawn(scale).isEmpty());
            // The shown steps 2 to 7 range from -8 to -3, so four labels from -9° to -3° in steps
            // of 2 bracket them; the -20 at step 0 must not stretch the scale.
            assertEquals(Arrays.asList("-9°", "-7°", "-5°", "-3°"), drawn(scale));
        } finally {
            // Registers the normal weather routes again even when an assertion failed.
            new SptWeatherApi().register(server);
        }
    }

    @Test
    public void aForecastIssuedYesterdayAt20StartsItsDatesToday() throws Exception {
        JsonObject answer = serverAnswer("440106");
        answer.getAsJsonArray("rows").get(0).getAsJsonObject().addProperty("f_et", LocalDate.now().minusDays(1) + " 20:00:00");
        LocalServer server = LocalServer.start();
        server.route("/spt/weather", req -> answer);
        try {
            View page = firstPageOfMainActivity();
            EventBus.getDefault().post(new CircleMenuEvent(3));
            View daily = ((ViewGroup) ((ViewGroup) page.findViewById(R.id.forecast_content_view)).getChildAt(0)).getChildAt(0);
            Wait.until(() -> !drawn(daily).isEmpty());
            // With an issue time of yesterday at 20:00, the first drawn text, the first date
            // label, must be today's date in MM/dd form rather than yesterday's.
            assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("MM/dd")), drawn(daily).get(0));
        } finally {
            new SptWeatherApi().register(server);
        }
    }

    @Test
    public void nightsBelowZeroSpanTheSameHeightAsTheDays() throws Exception {
        JsonObject answer = serverAnswer("440106");
        JsonObject row = answer.getAsJsonArray("rows").get(0).getAsJsonObject();
        row.addProperty("f_et", LocalDate.now() + " 08:00:00");
        JsonArray f = row.getAsJsonArray("f_rows");
        // Days 11 to 16, nights -1 to -6.
        for (int i = 0; i < 12; i++) {
            // Even rows are days and odd rows nights: i=0 gives 11, i=1 gives -1, i=10 gives 16
            // and i=11 gives -6.
            f.get(i).getAsJsonObject().addProperty("t", String.valueOf(i % 2 == 0 ? 11 + i / 2 : -1 - i / 2));
        }
        LocalServer server = LocalServer.start();
        server.route("/spt/weather", req -> answer);
        try {
            View page = showPage(area("440106", "天河区", "113.36", "23.12"));
            EventBus.getDefault().post(new CircleMenuEvent(3));
            View daily = ((ViewGroup) ((ViewGroup) page.findViewById(R.id.forecast_content_view)).getChildAt(0)).getChildAt(0);
            // -6° is the last night, so once it is drawn all twelve values are on the chart.
            Wait.until(() -> drawn(daily).contains("-6°"));
            Map<String, Float> y = new HashMap<>();
            daily.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawText(String text, float x, float at, Paint paint) {
                    // Keeps each text's baseline y; a text drawn twice keeps its last position.
                    y.put(text, at);
                }
            });
            // Both series span 5 degrees, so their heights must match within 0.01. Higher values
            // sit higher, with smaller y, so 11° minus 16° and -6° minus -1° both come out
            // positive.
            assertEquals(y.get("11°") - y.get("16°"), y.get("-6°") - y.get("-1°"), 0.01f);
        } finally {
            new SptWeatherApi().register(server);
        }
    }

    @Test
    public void theSchoolTabTakesTheColourOfTheStopClassSignalInForce() throws Exception {
        // The server's stop-class code here is 11B44_2.
        assertEquals("11B44_2", serverRow("440106").get("tk_code").getAsString());
        View tab = firstPageOfMainActivity().findViewById(R.id.img_school);
        // The background's source resource shows which signal colour was chosen; the wait ends on
        // the orange no-school icon.
        Wait.until(() -> shadowOf(tab.getBackground()).getCreatedFromResId() == R.mipmap.ic_tab_no_school_orange_normal);
    }

    @Test
    public void cachedWeatherIsShownOffline() throws Exception {
        String temperature = String.valueOf((int) Float.parseFloat(serverRow("440303").get("sk_t").getAsString()));
        View online = showPage(area("440303", "罗湖区", "114.13", "22.55"));
        Wait.until(() -> temperature.equals(text(online, R.id.home_temperature)));
        // The weather is cached in the "WeatherData" preferences under the area code, and waiting
        // for it gives the offline page something to read.
        Wait.until(() -> online.getContext().getSharedPreferences("WeatherData", Context.MODE_PRIVATE).contains("440303"));

        ConnectivityManager cm = (ConnectivityManager) online.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so finally can restore the connection.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            View offline = showPage(area("440303", "罗湖区", "114.13", "22.55"));
            Wait.until(() -> temperature.equals(text(offline, R.id.home_temperature)));
            // Offline, the page shows the cached temperature and must not leave the refresh
            // spinner running.
            assertFalse(((SwipeRefreshLayout) offline.findViewById(R.id.swiperereshlayout)).isRefreshing());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
        }
    }

    @Test
    public void anAreaTheServerHasNoRowsForEndsTheRefreshWithNothingShown() {
        View page = showPage(area("990101", "无数据区", "", ""));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.findViewById(R.id.swiperereshlayout);
        // The page must stop refreshing for 990101 and leave the temperature and time texts empty.
        Wait.until(() -> !swipe.isRefreshing());
        assertEquals("", text(page, R.id.home_temperature));
        assertTrue(text(page, R.id.location_time).isEmpty());
    }

    @Test
    public void aPageShownAgainAfterFiveMinutesRefreshesAndKeepsItsWeatherWhenTheServerIsDown() throws Exception {
        String temperature = String.valueOf((int) Float.parseFloat(serverRow("110101").get("sk_t").getAsString()));
        View page = showPage(area("110101", "东城区", "116.42", "39.93"));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.findViewById(R.id.swiperereshlayout);
        Wait.until(() -> temperature.equals(text(page, R.id.home_temperature)) && !swipe.isRefreshing());
        // The page's fragment, taken to drive its visibility hint and its refresh clock directly.
        HomeWeatherFragment3 fragment = (HomeWeatherFragment3) ((Activity) page.getContext()).getFragmentManager().getFragments().get(0);
        AtomicInteger requests = new AtomicInteger();
        LocalServer server = LocalServer.start();
        server.route("/spt/weather", req -> {
            requests.incrementAndGet();
            // Every request now fails with 503 and is counted.
            req.status = 503;
            return "down";
        });
        try {
            // Shown again (as the pager does) within five minutes: no refresh.
            fragment.setUserVisibleHint(false);
            fragment.setUserVisibleHint(true);
            assertFalse(swipe.isRefreshing());
            // 300001 ms is one millisecond past five minutes, so the next time the page is shown
            // it starts a refresh.
            fragment.lastRefreshTime -= 300001L;
            fragment.setUserVisibleHint(false);
            fragment.setUserVisibleHint(true);
            assertTrue(swipe.isRefreshing());
            // Exactly one request is made. After it fails the refresh ends, and the earlier
            // temperature must still be shown.
            Wait.until(() -> requests.get() == 1 && !swipe.isRefreshing());
            assertEquals(temperature, text(page, R.id.home_temperature));
        } finally {
            new SptWeatherApi().register(server);
        }
    }

    @Test
    public void aForecastIssuedYesterdayAt20CanBeDrawnAgainFromTheSameAnswer() throws Exception {
        JsonObject row = serverRow("440106");
        row.addProperty("f_et", java.time.LocalDate.now().minusDays(1) + " 20:00:00");
        com.weather.spt.bean.WeatherBean.RowsBean rows = new com.google.gson.Gson().fromJson(row, com.weather.spt.bean.WeatherBean.RowsBean.class);
        int size = rows.getF_rows().size();
        com.weather.spt.view.ForecastContentView view = new com.weather.spt.view.ForecastContentView(
                Robolectric.buildActivity(Activity.class).setup().get(), null);
        // Each load drops yesterday's night; from the answer's own list, the second ran out of rows.
        for (int i = 0; i < 2; i++) {
            // A direct executor runs each load on the calling thread, so the first load finishes
            // before the second starts.
            view.loadForecast(Arrays.asList(rows), com.google.common.util.concurrent.MoreExecutors.newDirectExecutorService());
        }
        // The answer's own list keeps its size, so a load must not remove rows from it.
        assertEquals(size, rows.getF_rows().size());
    }

    @Test
    public void theGaugeAndTheDailyChartBuiltInCodeMeasureAndDraw() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout parent = new LinearLayout(activity);
        parent.addView(new ForecastContentView(activity));
        // measure(0, 0) is an UNSPECIFIED spec of size 0; the chart built in code must measure
        // without throwing.
        parent.measure(0, 0);

        ColorArcProgressBar gauge = new ColorArcProgressBar(activity);
        gauge.setDiameter(100);
        gauge.setTextSize(40);
        gauge.measure(0, 0);
        RectF arc = new RectF();
        List<Float> valueSize = new ArrayList<>();
        gauge.draw(new Canvas(Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean useCenter, Paint paint) {
                // Keeps the last arc's bounds, which show where the gauge centred it.
                arc.set(oval);
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // A device throws on a null text (the caption before any is set).
                assertNotNull(text);
                valueSize.add(paint.getTextSize());
            }
        });
        // The arc is centred in the gauge's new size and the value ("AQI 0", drawn first) takes the size set.
        assertEquals(gauge.getMeasuredWidth() / 2f, arc.centerX(), 1);
        assertEquals(40f, valueSize.get(0), 0);
    }
}
