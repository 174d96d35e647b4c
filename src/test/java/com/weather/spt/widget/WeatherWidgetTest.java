/*
 * Tests the home-screen weather widget under Robolectric, with ProviderUpdates standing in for the
 * app widget manager. The area written under last_area in prefs selects what is loaded.
 * UpdateWeatherService and JobIntentWeatherService fill the widget with data from the local
 * server. The tests read the widget's current views through the shadow and compare them with
 * values fetched directly from that server. tearDown waits on Wait.settle so that work started by
 * a test has settled before the next test runs.
 */
package com.weather.spt.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.weather.spt.activity.MainActivity;
import com.weather.spt.api.config.UrlConstants;
import com.weather.spt.db.Area;
import com.weather.spt.service.JobIntentWeatherService;
import com.weather.spt.service.UpdateWeatherService;
import com.weather.spt.util.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import co.dorvevio.tingkeling.R;
import standin.server.LocalServer;
import testutil.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Config line installs ProviderUpdates in place of the standard shadow for every test in this
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WeatherWidgetTest.ProviderUpdates.class)
public class WeatherWidgetTest {
    /** The home screen here: updates sent to the provider reach its placed widgets. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Sends views addressed to a provider component on to every widget id placed for it,
            // through the id-array overload, so widgets made by createWidget receive them.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private Application app;
    private AppWidgetManager widgets;

    @Before
    public void setUp() {
        LocalServer.start();
        app = RuntimeEnvironment.getApplication();
        widgets = AppWidgetManager.getInstance(app);
    }

    @After
    public void tearDown() {
        Wait.settle();
    }

    private static String temperature(String code) throws Exception {
        // Asks the server directly; the first row's sk_t is the expected temperature, for example
        // "26", which the widget must show as "26 °".
        String reply = new String(new URL(UrlConstants.HOST + "weather?code=" + code).openStream().readAllBytes(), StandardCharsets.UTF_8);
        return JsonParser.parseString(reply).getAsJsonObject().getAsJsonArray("rows")
                .get(0).getAsJsonObject().get("sk_t").getAsString();
    }

    private String text(int widgetId, int viewId) {
        // Reads the views currently rendered for the widget; with recreate-on-update turned on,
        // these are the views from the latest update.
        return ((TextView) shadowOf(widgets).getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    @Test
    public void theWidgetShowsTheWeatherOfTheLastAreaOpensTheAppAndRefreshes() throws Exception {
        Area area = new Area();
        area.setAreaCode("440305");
        area.setName("深圳市-南山区");
        PrefsUtil.putString("last_area", new Gson().toJson(area), app);
        // Each update replaces the widget's views whole, as a home screen does.
        shadowOf(widgets).setAlwaysRecreateViewsDuringUpdate(true);
        int id = shadowOf(widgets).createWidget(MyWeatherWidget.class, R.layout.new_app_weather_widget);

        // The service's timer ticks at once: it loads the weather of last_area into the widget.
        UpdateWeatherService service = Robolectric.buildService(UpdateWeatherService.class).create().get();
        // Polls because the service loads the weather off the test thread.
        Wait.until(() -> "深圳市-南山区".equals(text(id, R.id.location)));
        // Its foreground notification has what Android 8+ needs: a channel and a small icon.
        assertNotNull(shadowOf(service).getLastForegroundNotification().getChannelId());
        assertNotNull(shadowOf(service).getLastForegroundNotification().getSmallIcon());

        assertEquals(temperature("440305") + " °", text(id, R.id.real_time_temperature));
        // The second day's label is the fixed text 明天.
        assertEquals("明天", text(id, R.id.tomorrow_date));
        // The answer's daily rows hold no weather: no day shows an icon (nor today's live one).
        assertNull(((ImageView) shadowOf(widgets).getViewFor(id).findViewById(R.id.tomorrow_icon)).getDrawable());

        // After the data update the widget still opens the app.
        shadowOf(widgets).getViewFor(id).findViewById(R.id.bg).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The refresh button loads the weather of the area now stored.
        area.setAreaCode("440303");
        area.setName("深圳市-罗湖区");
        // The prefs are rewritten before refresh is pressed, so the refresh must reread last_area
        // rather than reuse the area from the first load.
        PrefsUtil.putString("last_area", new Gson().toJson(area), app);
        shadowOf(widgets).getViewFor(id).findViewById(R.id.refresh_lin).performClick();
        Wait.until(() -> "深圳市-罗湖区".equals(text(id, R.id.location)));
        assertEquals(temperature("440303") + " °", text(id, R.id.real_time_temperature));

        // The system's periodic update keeps the weather shown.
        new MyWeatherWidget().onUpdate(app, widgets, new int[]{id});
        // Checked at once, with no wait: the direct onUpdate call must leave the shown area in
        // place.
        assertEquals("深圳市-罗湖区", text(id, R.id.location));
    }

    @Test
    public void theWidgetJobEndsOnceItsWeatherIsInAndOfflineShowsAToast() throws Exception {
        Area area = new Area();
        area.setAreaCode("440305");
        area.setName("深圳市-南山区");
        PrefsUtil.putString("last_area", new Gson().toJson(area), app);
        int id = shadowOf(widgets).createWidget(MyWeatherWidget.class, R.layout.new_app_weather_widget);
        JobIntentWeatherService service = Robolectric.buildService(JobIntentWeatherService.class).create().get();
        // onHandleWork is reached by reflection; setAccessible lifts the access check so invoke
        // can call it from the test.
        Method work = JobIntentWeatherService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // As JobIntentService does: the work runs on a worker thread, the service is destroyed when it returns.
        Future<?> done = worker.submit(() -> {
            work.invoke(service, new Intent());
            service.onDestroy();
            return null;
        });
        Wait.until(done::isDone);
        // get rethrows any exception from the work, so a failure inside onHandleWork or onDestroy
        // fails the test.
        done.get();
        assertEquals("深圳市-南山区", text(id, R.id.location));

        // Marks the default network inactive before the second run of the work.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        worker.submit(() -> work.invoke(service, new Intent())).get();
        // The work's get has already returned; idling then runs whatever it posted to the main
        // looper, so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络连接未打开", ShadowToast.getTextOfLatestToast());
    }
}
