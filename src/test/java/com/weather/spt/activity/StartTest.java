/*
 * Robolectric tests of the launch path and of MainActivity's drawer: the launcher screen, the
 * first-open agreement, permission prompt and guide, locating, update checks, ad screens, clearing
 * data, push retries and sharing. Responses come from the local server, whose shared JSON in
 * SptCommonApi.APP some tests edit and restore in a finally block, since that state outlives a
 * test. setUp grants permissions and registers the CityManageService binder so every MainActivity
 * binds its service. Screens built through startMain are remembered in started, and tearDown
 * unregisters them and their fragments from the JVM-wide EventBus. The location fix comes from a
 * system property each locating test sets and clears.
 */
package com.weather.spt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.weather.spt.adapter.WeatherAdapter;
import com.weather.spt.api.config.UrlConstants;
import com.weather.spt.db.Area;
import com.weather.spt.db.OperationDB;
import com.weather.spt.app.AppState;
import com.weather.spt.event.MessageEvent;
import com.weather.spt.event.RefreshEvent;
import com.weather.spt.event.SwitchEvent;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import co.dorvevio.tingkeling.R;
import standin.server.LocalServer;
import standin.server.SptCommonApi;
import testutil.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** W1 start, W3 locating, W13 update at start, W14 drawer: the launcher and the hub. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        LocalServer.start();
        // Granted up front so permission checks at start pass and no test stops at a system
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.CAMERA);
        // The city service MainActivity binds (Robolectric hands a binder only when told which).
        CityManageService service = Robolectric.setupService(CityManageService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, CityManageService.class), service.onBind(new Intent()));
    }

    /**
     * Advances the main looper clock by ms, running whatever was posted to run within that time;
     * idle(0) runs only what is due now.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Pops the next activity started by the screen and returns null when none is left, which ends
     * the draining loops below.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /** The page areas stored in the database (read on its background task). */
    private static List<Area> dbRows() {
        final List<List<Area>> answer = new ArrayList<>();
        new OperationDB(answer::add).selectAreaItem(true);
        Wait.until(() -> !answer.isEmpty());
        return answer.get(0) == null ? new ArrayList<Area>() : answer.get(0);
    }

    /**
     * Matches by substring against the standard message view of dialogs still showing, so dialogs
     * with only a custom layout never count.
     */
    private static boolean shown(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View message = d.findViewById(android.R.id.message);
            if (d.isShowing() && message instanceof TextView && ((TextView) message).getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every MainActivity this test builds, whether through startMain or added by hand, so tearDown
     * can reach it.
     */
    private final List<Object> started = new ArrayList<>();

    private MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        started.add(main);
        return main;
    }

    @After
    public void tearDown() {
        Wait.settle();
        // One EventBus per JVM: the screens of this test and their weather pages stop listening
        // (pages left registered answer every later menu event and slow later tests down).
        for (Object o : started) {
            // The activity's fragments are copied into a new list and the activity added to it, so
            // one loop unregisters both.
            List<Object> screens = new ArrayList<Object>(((Activity) o).getFragmentManager().getFragments());
            screens.add(o);
            for (Object screen : screens) {
                if (EventBus.getDefault().isRegistered(screen)) {
                    EventBus.getDefault().unregister(screen);
                }
            }
        }
    }

    @Test
    public void launcherOpensMainWithAgreementAndGuideOnFirstOpenOnly() {
        SplashLauncherActivity launcher = Robolectric.buildActivity(SplashLauncherActivity.class).setup().get();
        // The launcher has fetched and stored the splash ad before the assertions read its
        // background url.
        Wait.until(() -> PrefsUtil.getString("splash_ads_img_obj", context) != null);
        assertTrue(PrefsUtil.getString("splash_ads_background_url", context).contains("/spt/image"));
        // Three seconds let the launcher's delay run out; it then starts MainActivity and
        // finishes.
        idle(3000);
        Intent main = next(launcher);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
        // closed while the agreement is still shown
        Robolectric.buildActivity(MainActivity.class, main).setup().destroy();

        // isFirstOpen is still unset here, so this MainActivity shows the agreement again.
        MainActivity first = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        started.add(first);
        Dialog agreement = ShadowDialog.getLatestDialog();
        click(agreement, R.id.dialog_msg_agreement1);
        // Each agreement link opens a screen with its url in the "url" extra.
        assertEquals(UrlConstants.serviceAgreementUrl, next(first).getStringExtra("url"));
        click(agreement, R.id.dialog_msg_agreement2);
        assertEquals(UrlConstants.privacyAgreementUrl, next(first).getStringExtra("url"));
        click(agreement, R.id.agree);
        // Agreeing brings up the permission dialog, the latest one shown.
        click(ShadowDialog.getLatestDialog(), R.id.permission);
        // initPage: the signature check refuses here and says so; the start goes on behind it.
        assertTrue(shown("非法篡改"));
        // The login tip leads to the sign-in screen.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.btn_to_login) != null) {
                click(d, R.id.btn_to_login);
            }
        }
        // The guide, ad and sign-in screens start on delays; two seconds lets them all start.
        idle(2000);
        Intent guide = null;
        Intent ad = null;
        Intent login = null;
        // All started intents are drained and sorted by class, so their order does not matter.
        for (Intent i = next(first); i != null; i = next(first)) {
            if (GuideActivity.class.getName().equals(i.getComponent().getClassName())) {
                guide = i;
            } else if (SplashActivity.class.getName().equals(i.getComponent().getClassName())) {
                ad = i;
            } else if (LoginActivity.class.getName().equals(i.getComponent().getClassName())) {
                login = i;
            }
        }
        assertNotNull(guide);
        assertNotNull(login);
        assertTrue(ad.getStringExtra("imgAdUrl").contains("name=ad"));
        GuideActivity guideScreen = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        guideScreen.findViewById(R.id.btn_enter).performClick();
        // btn_enter on the guide ends the first open by writing isFirstOpen false.
        assertFalse(PrefsUtil.getBoolean("isFirstOpen", true, context));
        // Swiped to the last page, a tap on it ends the first open too.
        PrefsUtil.putBoolean("isFirstOpen", true, context);
        // Position 1 is taken here as the last guide page.
        Robolectric.buildActivity(GuideActivity.class, guide).setup().get().onItemClick(1);
        assertFalse(PrefsUtil.getBoolean("isFirstOpen", true, context));

        MainActivity second = startMain();
        assertNotNull(second.weatherPager);
        assertNull(second.getSupportActionBar());
        idle(2000);
        // isFirstOpen is false now, so no GuideActivity may appear among the second start's
        // intents.
        for (Intent i = next(second); i != null; i = next(second)) {
            assertFalse(GuideActivity.class.getName().equals(i.getComponent().getClassName()));
        }
    }

    @Test
    public void locateStoresTheFixAndNamesPageZero() {
        PrefsUtil.putBoolean("isFirstOpen", false, context);
        // Comma-separated coordinates, area code and names with the street last; the assertions
        // look for the area code and street.
        System.setProperty(standin.LocationSetting.PROPERTY, "23.12,113.28,440104,广东省,广州市,越秀区,测试定位路");
        try {
            MainActivity main = startMain();
            // Posting RefreshEvent(5) starts the locate the waits below observe.
            EventBus.getDefault().post(new RefreshEvent(5));
            // String.valueOf turns a missing value into "null" rather than throwing while polling.
            Wait.until(() -> String.valueOf(PrefsUtil.getString("last_area", context)).contains("测试定位路"));
            WeatherAdapter pages = (WeatherAdapter) main.weatherPager.getAdapter();
            Wait.until(() -> pages.getFirstItem() != null && pages.getFirstItem().fragment != null
                    && pages.getFirstItem().fragment.getView() != null);
            TextView name = pages.getFirstItem().fragment.getView().findViewById(R.id.location_name);
            Wait.until(() -> name.getText().toString().contains("测试定位路"));
            assertEquals("440104", pages.getFirstItem().fragment.getArea().getAreaCode());
        } finally {
            System.clearProperty(standin.LocationSetting.PROPERTY);
        }
    }

    @Test
    public void locatingOfflineRetriesWhenTheNetworkReturns() {
        PrefsUtil.putBoolean("isFirstOpen", false, context);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the finally block can bring the network back for later tests.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        System.setProperty(standin.LocationSetting.PROPERTY, "23.13,113.26,440103,广东省,广州市,荔湾区,离线定位路");
        try {
            MainActivity main = startMain();
            shadowOf(cm).setActiveNetworkInfo(null);
            EventBus.getDefault().post(new RefreshEvent(5));
            idle(0);
            // With no active network the locate stops with this toast.
            assertEquals("请连接到网络", ShadowToast.getTextOfLatestToast());
            // A different street in the new fix tells the retried locate apart from the first one.
            System.setProperty(standin.LocationSetting.PROPERTY, "23.13,113.26,440103,广东省,广州市,荔湾区,联网定位路");
            shadowOf(cm).setActiveNetworkInfo(network);
            // The connectivity broadcast is what sets off the retry once the network is back.
            context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            WeatherAdapter pages = (WeatherAdapter) main.weatherPager.getAdapter();
            Wait.until(() -> pages.getFirstItem().fragment != null && pages.getFirstItem().fragment.getView() != null
                    && ((TextView) pages.getFirstItem().fragment.getView().findViewById(R.id.location_name)).getText().toString().contains("联网定位路"));
        } finally {
            shadowOf(cm).setActiveNetworkInfo(network);
            System.clearProperty(standin.LocationSetting.PROPERTY);
        }
    }

    @Test
    public void newerReleaseAtStartShowsTheUpdateDialogAndAnEqualOneDoesNot() {
        PrefsUtil.putBoolean("isFirstOpen", false, context);
        JsonObject release = SptCommonApi.APP.getAsJsonObject("release");
        // Version 2 makes the release newer than the installed one, and must_update 1 makes it
        // forced.
        release.addProperty("version", 2);
        release.addProperty("must_update", 1);
        try {
            MainActivity main = startMain();
            Wait.until(() -> shown("天气、预警与停课信号"));
            // A forced update offers only "exit" beside "update".
            android.support.v7.app.AlertDialog forced = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(main.getString(R.string.exit_text), forced.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).getText().toString());
            // No store of this brand or the general ones is installed: the download page opens.
            forced.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            // The positive button opens the download url as the intent's data.
            assertEquals(UrlConstants.appDownloadUrl, String.valueOf(next(main).getData()));
            release.addProperty("version", 1);
            release.addProperty("must_update", 0);
            // Clearing shown dialogs and lastChecked makes the next start check again and lets
            // shown() see only dialogs from it.
            ShadowDialog.reset();
            PrefsUtil.remove(context, "lastChecked");
            startMain();
            idle(1000);
            // lastChecked is written once the check finishes, so only after it does the dialog's
            // absence prove anything.
            Wait.until(() -> PrefsUtil.getLong("lastChecked", -1L, context) > 0);
            assertFalse(shown("天气、预警与停课信号"));
        } finally {
            release.addProperty("version", 1);
            release.addProperty("must_update", 0);
        }
    }


    @Test
    public void anOptionalUpdateIsOfferedAtStartOnceADay() {
        PrefsUtil.putBoolean("isFirstOpen", false, context);
        JsonObject release = SptCommonApi.APP.getAsJsonObject("release");
        release.addProperty("version", 2);
        try {
            // A second ago is within a day, so the first start checks and records a later time but
            // offers no optional update; moving it back 24 * 3600 * 1000 = 86,400,000 ms more
            // makes the next start offer it.
            long checkedAt = System.currentTimeMillis() - 1000;
            PrefsUtil.putLong("lastChecked", checkedAt, context);
            startMain();
            Wait.until(() -> PrefsUtil.getLong("lastChecked", 0L, context) > checkedAt);
            assertFalse(shown("天气、预警与停课信号"));
            PrefsUtil.putLong("lastChecked", checkedAt - 24 * 3600 * 1000L, context);
            startMain();
            Wait.until(() -> shown("天气、预警与停课信号"));
        } finally {
            release.addProperty("version", 1);
        }
    }

    @Test
    public void clearCacheSignsOutAndEmptiesTheDatabase() {
        PrefsUtil.putBoolean("isFirstOpen", false, context);
        PrefsUtil.putBoolean("isLogin", true, context);
        PrefsUtil.putString("userId", "clear-cache-user", context);
        Area saved = new Area();
        saved.setAreaCode("440305");
        saved.setName("深圳市-南山区");
        // Saved straight to the database with no callback, then awaited, so the clear below has a
        // row to remove.
        new OperationDB(null).addAreaItem(saved, false);
        Wait.until(() -> !dbRows().isEmpty());
        MainActivity main = startMain();
        main.findViewById(R.id.nav_menu_clear_data).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Clearing signs out: isLogin false and userId gone from preferences.
        assertFalse(PrefsUtil.getBoolean("isLogin", true, context));
        assertNull(PrefsUtil.getString("userId", context));
        Wait.until(() -> dbRows().isEmpty());
        // the page buttons still switch pages
        main.setViewPagerPosition(new SwitchEvent(2));
    }

    @Test
    public void anAdImageSavedAtOneStartOpensTheAdScreenAtTheNext() {
        PrefsUtil.putBoolean("isFirstOpen", false, context);
        // The location service is on, so the start asks for the ad background; the server has one ad.
        shadowOf((android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        JsonObject ad = new JsonObject();
        ad.addProperty("img_url", "http://127.0.0.1:18080/spt/image?color=ff7043");
        ad.addProperty("click_url", UrlConstants.ABOUT_PAGE_URL);
        com.google.gson.JsonArray ads = SptCommonApi.APP.getAsJsonObject("background").getAsJsonArray("ads");
        ads.add(ad);
        try {
            startMain();
            // The first start must store the ad's click url and cache its image before the ad is
            // taken off the server.
            Wait.until(() -> PrefsUtil.getString("ads_background_click_url", context) != null
                    && com.weather.spt.util.BitmapUtil.getCachedSplashImages().length > 0);
        } finally {
            // Removed even on failure, so later tests see no ad.
            ads.remove(ad);
        }
        MainActivity second = startMain();
        Intent adScreen = next(second);
        // Other intents are skipped; if no SplashActivity was started adScreen ends null and the
        // assertion below fails.
        while (adScreen != null && !SplashActivity.class.getName().equals(adScreen.getComponent().getClassName())) {
            adScreen = next(second);
        }
        // With no imgAdUrl extra, the ad screen goes by what the first start cached.
        assertFalse(adScreen.hasExtra("imgAdUrl"));
    }

    @Test
    public void adScreenCountsDownAndOpensTheAdPage() {
        // an ad of an older version was cached: the server's newer one replaces it
        PrefsUtil.putValue("ad_update_time_NEW_ad", "2026-11-01 08:00:00", context);
        Intent intent = new Intent(context, SplashActivity.class).putExtra("imgAdUrl", "http://127.0.0.1:18080/spt/image?color=ff7043");
        SplashActivity ad = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        TextView skip = ad.findViewById(R.id.skip_textview);
        // The click url is stored and the cached update time replaced by the server's splash
        // status before the countdown is read.
        Wait.until(() -> PrefsUtil.getValue("ad_img_click_url", context) != null);
        Wait.until(() -> SptCommonApi.APP.getAsJsonObject("splash").get("status").getAsString()
                .equals(PrefsUtil.getValue("ad_update_time_NEW_ad", context)));
        idle(1000);
        assertEquals("跳过 3", skip.getText().toString());
        ad.findViewById(R.id.splash_imageview).performClick();
        // Tapping the image opens a screen with the stored click url.
        assertEquals(PrefsUtil.getValue("ad_img_click_url", context), next(ad).getStringExtra("url"));
        idle(4000);
        // Four more seconds run the countdown out and the ad screen ends itself.
        assertTrue(ad.isFinishing());
    }

    @Test
    public void offlineStartShowsTheBundledSplashAndStillOpensMain() {
        // With no active network the launcher gets no splash ad and stores none.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PrefsUtil.remove(context, "splash_ads_img_obj");
        SplashLauncherActivity launcher = Robolectric.buildActivity(SplashLauncherActivity.class).setup().get();
        idle(3000);
        assertNull(PrefsUtil.getString("splash_ads_img_obj", context));
        assertEquals(MainActivity.class.getName(), next(launcher).getComponent().getClassName());
        // An ad screen with no image url still ends on its own within five seconds.
        SplashActivity ad = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(5000);
        assertTrue(ad.isFinishing());
    }

    @Test
    public void adServerDownStillOpensMain() {
        LocalServer server = LocalServer.start();
        // An AtomicBoolean because the route handler runs on the server's thread, not the test's.
        java.util.concurrent.atomic.AtomicBoolean asked = new java.util.concurrent.atomic.AtomicBoolean();
        server.route("/spt/ad/splash", req -> {
            asked.set(true);
            req.status = 503;
            return "down";
        });
        try {
            PrefsUtil.remove(context, "splash_ads_img_obj");
            SplashLauncherActivity launcher = Robolectric.buildActivity(SplashLauncherActivity.class).setup().get();
            // Waiting until the server was asked makes sure the failing request happened before
            // the launcher's delay is run out.
            Wait.until(asked::get);
            idle(3000);
            assertEquals(MainActivity.class.getName(), next(launcher).getComponent().getClassName());
            assertNull(PrefsUtil.getString("splash_ads_img_obj", context));
        } finally {
            // Re-registering SptCommonApi puts the normal routes back over this test's failing
            // one.
            new SptCommonApi().register(server);
        }
    }

    @Test
    public void refusingTheAgreementEndsTheApp() {
        // No isFirstOpen value means a first open, so the agreement dialog is shown.
        PrefsUtil.remove(context, "isFirstOpen");
        startMain();
        SecurityManager saved = System.getSecurityManager();
        // Allows every permission check but turns System.exit into an exception carrying its
        // status, so the JVM keeps running and the status can be checked.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            click(ShadowDialog.getLatestDialog(), R.id.noagree);
            // Reached only if refusing did not call System.exit.
            throw new AssertionError("the app went on");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The earlier security manager is put back even when the assertion fails.
            System.setSecurityManager(saved);
        }
    }

    @Test
    public void updateCheckWithoutAnAnswerSaysItFailed() {
        PrefsUtil.putBoolean("isFirstOpen", false, context);
        // With the release object removed, the update check gets no answer to compare against.
        JsonElement release = SptCommonApi.APP.remove("release");
        try {
            MainActivity main = startMain();
            main.findViewById(R.id.nav_menu_check_update).performClick();
            Wait.until(() -> main.getString(R.string.check_update_failed).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            SptCommonApi.APP.add("release", release);
        }
    }

    private static boolean hasText(View view, String text) {
        // contentEquals compares the view's CharSequence, styled text included, without turning it
        // into a String first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Intent touch(MainActivity main, int navId) {
        // The drawer items are driven by a single ACTION_UP at 0,0 with no down before it; the
        // screen started in answer is returned.
        main.findViewById(navId).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        return next(main);
    }

    @Test
    public void drawerItemsOpenTheirScreensAndLogPageViews() {
        PrefsUtil.putBoolean("isFirstOpen", false, context);
        PrefsUtil.putBoolean("isLogin", false, context);
        // Typhoon status 1 sets AppState.typhoonWarning; both it and the static flag are reset in
        // the finally block, since they outlive the test.
        SptCommonApi.APP.getAsJsonObject("typhoon").addProperty("Status", 1);
        MainActivity main;
        try {
            main = startMain();
            Wait.until(() -> AppState.typhoonWarning);
        } finally {
            SptCommonApi.APP.getAsJsonObject("typhoon").addProperty("Status", 0);
            AppState.typhoonWarning = false;
        }
        EventBus.getDefault().post(new MessageEvent(-1, "网络连接失败"));
        idle(0);
        // A message event with code -1 leaves a retry control somewhere in the window.
        assertTrue(hasText(main.getWindow().getDecorView(), "重试"));
        assertEquals(View.GONE, main.findViewById(R.id.nav_menu_gray_test).getVisibility());
        // Signed out, settings leads to sign-in; after isLogin is set it opens the notification
        // settings instead.
        assertEquals(LoginActivity.class.getName(), touch(main, R.id.nav_menu_setting).getComponent().getClassName());
        assertEquals(FeedbackActivity.class.getName(), touch(main, R.id.nav_menu_feedback).getComponent().getClassName());
        assertEquals(UrlConstants.guideUrl, touch(main, R.id.nav_menu_live).getStringExtra("url"));
        assertEquals(AlertInfoActivity.class.getName(), touch(main, R.id.nav_menu_info).getComponent().getClassName());
        assertEquals(WebAboutActivity.class.getName(), touch(main, R.id.nav_menu_about).getComponent().getClassName());
        PrefsUtil.putBoolean("isLogin", true, context);
        assertEquals(NotificationSettingActivity.class.getName(), touch(main, R.id.nav_menu_setting).getComponent().getClassName());
        Intent log = null;
        // All started services are drained and the last one carrying a "logs" extra kept, which
        // belongs to the settings screen just opened.
        for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); i != null;
             i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            if (i.hasExtra("logs")) {
                log = i;
            }
        }
        assertEquals("app.warningPushSetting", ((com.weather.spt.bean.LogsBean) log.getSerializableExtra("logs")).getPage());
    }

    @Test
    public void pushRegistrationIsRetriedThreeTimesAtMost() {
        PrefsUtil.putBoolean("isFirstOpen", false, context);
        MainActivity main = startMain();
        // The body is empty on purpose: the condition itself pops each service started so far, so
        // only services started below are counted.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // The start's own registration and logs.
        }
        // Straight to this screen's subscriber: screens of other test classes may still listen.
        for (int i = 0; i < 4; i++) {
            // Four failures in a row, yet at most three retries may start a RegisterPushService.
            main.onEventMainThread(new MessageEvent(-4, "注册失败"));
        }
        int retries = 0;
        for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); i != null;
             i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            retries += com.weather.spt.service.RegisterPushService.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(3, retries);
    }

    @Test
    public void sharingTheAppNeedsTheChosenAppInstalled() {
        PrefsUtil.putBoolean("isFirstOpen", false, context);
        MainActivity main = startMain();
        // The board lists QQ, QZone, WeChat and Moments.
        main.findViewById(R.id.nav_menu_share_app).performClick();
        // Item 2 of the share list; with its package not installed the share stops with a toast.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        assertEquals("您还未安装微信", ShadowToast.getTextOfLatestToast());
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installing the package it checks for lets the same choice go ahead.
        shadowOf(context.getPackageManager()).installPackage(weChat);
        main.findViewById(R.id.nav_menu_share_app).performClick();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        // The share ends when WeChat hands its result back.
        main.onActivityResult(10103, Activity.RESULT_OK, null);
        assertEquals("成功分享到WEIXIN", ShadowToast.getTextOfLatestToast());
    }
}
