/*
 * Opens each web-view screen with the extras its callers send and checks the last URL its WebView
 * was asked to load, as recorded by Robolectric's shadow. The loaded helper points the intent at
 * the activity class, sets the activity up and reads that URL for the given view id. Tests that
 * need the activity itself build it directly. Other tests check that the stop-class screen
 * finishes on the back key only, and that with no active network every screen loads the asset
 * error page instead of its URL.
 */
package com.weather.spt.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.weather.spt.api.config.UrlConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import co.dorvevio.tingkeling.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    /**
     * The URL every screen is expected to load instead of its own when no network is active.
     */
    private static final String ERROR_PAGE = "file:///android_asset/error.html";

    /**
     * setClass changes the passed intent itself, so callers can pass a bare Intent or one built
     * only from an action and extras.
     */
    private static String loaded(Class<? extends Activity> type, Intent intent, int webViewId) {
        Activity activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type))
                .setup().get();
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void theCommonWebScreenShowsItsTitleAndLoadsItsUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommWebViewActivity.class)
                .putExtra("title", "天气追踪").putExtra("url", UrlConstants.WEATHER_TRACK_URL);
        Activity activity = Robolectric.buildActivity(CommWebViewActivity.class, intent).setup().get();
        // The title view's id comes from the support library's R, not the app's.
        assertEquals("天气追踪", ((android.widget.TextView) activity.findViewById(android.support.v4.R.id.title)).getText().toString());
        assertEquals(UrlConstants.WEATHER_TRACK_URL, shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void radarLoadsTheAreasRadarPageWithDefaultsInGuangzhou() {
        Intent intent = new Intent().putExtra("code", "440106").putExtra("city", "天河区")
                .putExtra("latitude", 23.12).putExtra("longitude", 113.33);
        // RADAR_URL takes code, longitude, latitude and city in that order, so the extras 23.12
        // and 113.33 appear as 113.33 then 23.12.
        assertEquals(String.format(UrlConstants.RADAR_URL, "440106", 113.33, 23.12, "天河区"),
                loaded(RadarActivity.class, intent, R.id.webview));
        // Without coordinates: latitude 23.13, longitude 113.26.
        assertEquals(String.format(UrlConstants.RADAR_URL, "440106", 113.26, 23.13, "天河区"),
                loaded(RadarActivity.class, new Intent().putExtra("code", "440106").putExtra("city", "天河区"), R.id.webview));
    }

    @Test
    public void aboutAlmanacTyphoonStopClassAndVideoPagesLoadTheirUrls() {
        assertEquals(UrlConstants.ABOUT_PAGE_URL, loaded(WebAboutActivity.class, new Intent(), R.id.web_view));
        assertEquals(UrlConstants.ALMANAC_URL, loaded(AlmanacActivity.class, new Intent(), R.id.web_view));
        // With action "12111" the same activity loads TYPHOON_URL, which takes longitude before
        // latitude, so 113.3 precedes 23.1.
        assertEquals(String.format(UrlConstants.TYPHOON_URL, 113.3, 23.1), loaded(AlmanacActivity.class,
                new Intent("12111").putExtra("latitude", 23.1).putExtra("longitude", 113.3), R.id.web_view));
        // The products layer opens the typhoon map without coordinates: latitude 23.13, longitude 113.36.
        assertEquals(String.format(UrlConstants.TYPHOON_URL, 113.36, 23.13), loaded(AlmanacActivity.class, new Intent("12111"), R.id.web_view));
        // The almanac flag off, without the action: the typhoon map at the same defaults.
        assertEquals(String.format(UrlConstants.TYPHOON_URL, 113.36, 23.13),
                loaded(AlmanacActivity.class, new Intent().putExtra("IsUseAlmanac", false), R.id.web_view));
        // Actions "122" and "123" select the stop-class or delay-class base URL. The page name is
        // the code with "00" appended, so 440106 becomes 44010600.html.
        assertEquals(UrlConstants.STOP_CLASS_URL + "44010600.html", loaded(StopClassInfoActivity.class,
                new Intent("122").putExtra("code", "440106"), R.id.wv_stop_class_info));
        assertEquals(UrlConstants.DELAY_CLASS_URL + "44010600.html", loaded(StopClassInfoActivity.class,
                new Intent("123").putExtra("code", "440106"), R.id.wv_stop_class_info));
        assertEquals(UrlConstants.VIDEO_GUIDE_URL, loaded(MovieWebViewActivity.class,
                new Intent().putExtra("title", "科普视频").putExtra("url", UrlConstants.VIDEO_GUIDE_URL), R.id.webview_detail));
    }

    @Test
    public void theStopClassPageClosesOnBackOnly() {
        Activity a = Robolectric.buildActivity(StopClassInfoActivity.class, new Intent("122")
                .setClass(RuntimeEnvironment.getApplication(), StopClassInfoActivity.class).putExtra("code", "440106")).setup().get();
        // A key other than back must leave the activity running.
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
    }

    @Test
    public void offlineTheScreensShowTheErrorPage() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, every screen built after this sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // Each screen loads ERROR_PAGE whatever URL or code it was given.
        assertEquals(ERROR_PAGE, loaded(CommWebViewActivity.class, new Intent().putExtra("url", UrlConstants.FAQ_URL), R.id.web_view));
        assertEquals(ERROR_PAGE, loaded(RadarActivity.class, new Intent().putExtra("code", "440106"), R.id.webview));
        assertEquals(ERROR_PAGE, loaded(WebAboutActivity.class, new Intent(), R.id.web_view));
        assertEquals(ERROR_PAGE, loaded(AlmanacActivity.class, new Intent("12111"), R.id.web_view));
        assertEquals(ERROR_PAGE, loaded(StopClassInfoActivity.class, new Intent("122").putExtra("code", "440106"), R.id.wv_stop_class_info));
        assertEquals(ERROR_PAGE, loaded(MovieWebViewActivity.class, new Intent().putExtra("url", UrlConstants.VIDEO_GUIDE_URL), R.id.webview_detail));
    }
}
