/*
 * Robolectric tests of the start, weather and drawer flows against LocalServer. They cover the
 * splash with its launch message, version check and early exit, and MainActivity for a searched
 * area, a refused area and a location fix set through LocationSetting.PROPERTY. They also cover
 * the drawer's history and About rows. settled runs a step with AsyncTask work held until the main
 * looper is idle, so answers arrive after the first layout.
 */
package co.dorvevio.tingkeling;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.dorvevio.tingkeling.data.SearchData;
import co.dorvevio.tingkeling.search.SearchHistory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import standin.LocationSetting;
import standin.server.LocalServer;
import testutil.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** T1 start, T2 weather for a place, T3 side drawer. */
@RunWith(RobolectricTestRunner.class)
public class TkWeatherTest {

	/**
	 * Every test needs LocalServer running before any activity is built.
	 */
	@Before
	public void setUp() {
		LocalServer.start();
	}

	@After
	public void tearDown() {
		Wait.settle();
		// The location setting is a JVM system property and would reach later tests unless
		// cleared.
		System.clearProperty(LocationSetting.PROPERTY);
	}

	@Test
	public void splashRegistersLocatesShowsTheLaunchMessageAndOpensTheWeather() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Advances the main looper clock by 1100 ms so the splash's delayed steps run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog message = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("欢迎使用", shadowOf(message).getTitle().toString());
		// Confirming the launch message opens its page instead of the weather.
		message.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent page = shadowOf(splash).getNextStartedActivity();
		assertEquals(WebContentActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/tk/web/news", page.getStringExtra(WebContentActivity.INTENT_VALUE_URL));

		// A message is shown once: the next start goes straight on to the weather.
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// This second splash shows no dialog; the test waits until it has started its next
		// activity.
		Wait.until(() -> shadowOf(again).peekNextStartedActivity() != null);
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The splash hands MainActivity 440100, telop 1 and the from-splash flag.
		assertEquals("440100", next.getStringExtra("intent_flag_areaid"));
		assertEquals(1, next.getIntExtra("intent_flag_telop", -1));
		assertTrue(next.getBooleanExtra("intent_flag_from_splash", false));
		Tingkeling app = (Tingkeling) splash.getApplication();
		// Registration finishes in the background; the akey it stores starts with ak.
		Wait.until(() -> !app.getAkey().isEmpty());
		assertTrue(app.getAkey().startsWith("ak"));
	}

	@Test
	public void aNewerServerVersionOffersTheStorePage() {
		// "1" is the server's "1.0": no update, so the launch message comes, and dismissing it goes on.
		shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "1";
		// The shadow's package info is changed before the splash is built.
		SplashActivity same = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog message = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("欢迎使用", shadowOf(message).getTitle().toString());
		// Cancelling the message also lets the splash go on to the weather.
		message.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(same).getNextStartedActivity().getComponent().getClassName());

		// 0.9 is older than the server's version, so an update dialog comes instead.
		shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionName = "0.9";
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		// Waits for a dialog other than the cancelled one, since that one is still the latest from
		// the first half.
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != message);
		AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string.please_update_app), shadowOf(update).getMessage().toString());
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the update opens the store page and finishes the splash.
		assertEquals("market://details?id=co.dorvevio.tingkeling", shadowOf(splash).getNextStartedActivity().getDataString());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void leavingTheSplashEarlyOpensNothing() {
		// Back before the location step, and back while the weather answer is on its way.
		ActivityController<SplashActivity> early = Robolectric.buildActivity(SplashActivity.class).setup();
		// Finished before any looper time passes.
		early.get().finish();
		early.pause().stop().destroy();
		// The second splash is closed after 1100 ms. Its requests are held until it is destroyed,
		// so their answers reach a finished screen.
		settled(() -> {
			ActivityController<SplashActivity> late = Robolectric.buildActivity(SplashActivity.class).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
			late.get().finish();
			return late.pause().stop().destroy();
		});
		Wait.settle();
		// The early splash started nothing, and no dialog appeared from either splash.
		assertNull(shadowOf(early.get()).peekNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void searchedAreaShowsItsObservationAndForecast() {
		MainActivity main = openArea("440300");
		// The values checked here are the ones LocalServer answers for 440300.
		Wait.until(() -> "20.1°".equals(text(main, R.id.cur_temp)));
		assertEquals("晴", text(main, R.id.cur_weather));
		assertEquals("深圳市气象台 提供", text(main, R.id.offer));
		View day0 = main.findViewById(R.id.view_day0);
		assertEquals("今天", ((TextView) day0.findViewById(R.id.day_of_week)).getText().toString());
		assertEquals("23°", ((TextView) day0.findViewById(R.id.temp_max)).getText().toString());
		// One warning icon is shown and the second is hidden.
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_warn_01).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.iv_warn_02).getVisibility());
		assertEquals("深圳", main.getSupportActionBar().getTitle().toString());

		// The AQI icon opens the balloon with the area's values.
		assertEquals(View.GONE, main.findViewById(R.id.aqi_balloon_view).getVisibility());
		// The balloon stays hidden until the AQI icon is clicked.
		main.findViewById(R.id.iv_aqi).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.aqi_balloon_view).getVisibility());
		assertEquals("45", text(main, R.id.text_aqi_value));

		// The forecast's fortune button and a warning icon open their pages for the area.
		main.findViewById(R.id.button_fortune).performClick();
		Intent fortune = shadowOf(main).getNextStartedActivity();
		assertEquals(FortuneActivity.class.getName(), fortune.getComponent().getClassName());
		assertEquals("440300", fortune.getStringExtra("intent_flag_areaid"));
		main.findViewById(R.id.iv_warn_01).performClick();
		Intent warn = shadowOf(main).getNextStartedActivity();
		// The warning page gets the detail URL and the area as extras.
		assertEquals(main.getString(R.string.url_warn_detail), warn.getStringExtra("intent_flag_web_url"));
		assertEquals("440300", warn.getStringExtra("intent_flag_areaid"));

		// Back asks before leaving; yes closes the screen.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog away = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.confirm_away), shadowOf(away).getMessage().toString());
		// Back alone only shows the dialog; the screen keeps running.
		assertTrue(away.isShowing() && !main.isFinishing());
		away.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void areaTheServerRefusesShowsTheForeignPointText() {
		// LocalServer refuses 999999, so the screen hides the scroll view and shows the
		// foreign-point text.
		MainActivity main = openArea("999999");
		Wait.until(() -> main.findViewById(R.id.foreign_point).getVisibility() == View.VISIBLE);
		assertEquals(main.getString(R.string.foreign_point), text(main, R.id.foreign_point));
		assertEquals(View.GONE, main.findViewById(R.id.main_scroll).getVisibility());
	}

	@Test
	public void currentPlaceShowsTheWeatherAtTheLocationFix() {
		// Latitude and longitude as "lat,lon" for LocationSetting.
		System.setProperty(LocationSetting.PROPERTY, "24.48,118.09");
		// No areaid is given, so the screen uses the location fix.
		MainActivity main = settled(() -> Robolectric.buildActivity(MainActivity.class).setup().get());
		Wait.until(() -> "17.6°".equals(text(main, R.id.cur_temp)));

		// Leaving while the weather is on its way and coming back asks for it again.
		ActivityController<MainActivity> left = settled(() -> Robolectric.buildActivity(MainActivity.class).setup().pause().stop());
		// Restart and resume must start a new request, since the first answer was for a stopped
		// screen.
		settled(() -> left.restart().resume());
		Wait.until(() -> "17.6°".equals(text(left.get(), R.id.cur_temp)));
	}

	@Test
	public void currentPlaceWithoutLocationFixShowsTheLocationError() {
		// "none" gives no fix, so the location error replaces the weather.
		System.setProperty(LocationSetting.PROPERTY, "none");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Wait.until(() -> main.getString(R.string.failed_location).equals(text(main, R.id.foreign_point)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.foreign_point).getVisibility());
	}

	@Test
	public void drawerListsHistoryRowsAndOpensTheirScreens() {
		// Saved before MainActivity is built, so the drawer lists 厦门 as a history row.
		new SearchHistory(context()).addHistory(new SearchData("350200", "厦门", false));
		MainActivity main = openArea("440300");
		Wait.until(() -> "20.1°".equals(text(main, R.id.cur_temp)));
		LinearLayout list = (LinearLayout) main.findViewById(R.id.drawer_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			// No row beyond SHARE in MenuType order may appear in this drawer.
			assertFalse(v instanceof SideMenuLineView && ((SideMenuLineView) v).getMenuType().ordinal() > MenuType.SHARE.ordinal());
		}

		// Clicking the history row loads 350200 in the same screen. It runs under settled so the
		// answer waits for layout.
		settled(() -> row(main, MenuType.HISTORY1, "厦门").performClick());
		Wait.until(() -> "17.6°".equals(text(main, R.id.cur_temp)));

		row(main, MenuType.ABOUT, main.getString(R.string.title_about)).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), next.getComponent().getClassName());
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Opens the weather of an area as the search does.
	 */
	private static MainActivity openArea(String areaid) {
		Intent intent = new Intent(context(), MainActivity.class)
				.putExtra("intent_flag_areaid", areaid)
				.putExtra("intent_flag_from_search", true);
		return settled(() -> Robolectric.buildActivity(MainActivity.class, intent).setup().get());
	}

	/**
	 * Runs a step with the requests it starts held until the window is shown and laid out, as on
	 * a device, where the answer comes after the first layout pass.
	 */
	private static <T> T settled(Supplier<T> step) {
		// Order of steps: tasks started in step land in held, and idle() then runs layout and
		// other main-looper work. The real executor is restored before the held tasks are
		// submitted, so any tasks they start run straight away.
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		T result = step.get();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		// Held tasks are submitted in the order they were started.
		held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		return result;
	}

	private static SideMenuLineView row(MainActivity main, MenuType type, String title) {
		LinearLayout list = (LinearLayout) main.findViewById(R.id.drawer_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (v instanceof SideMenuLineView && ((SideMenuLineView) v).getMenuType() == type) {
				// The row must carry the expected title, not only the right type.
				assertEquals(title, ((TextView) v.findViewById(R.id.sidemenu_text)).getText().toString());
				return (SideMenuLineView) v;
			}
		}
		// A missing row fails with its type named.
		throw new AssertionError("no drawer row " + type);
	}

	private static String text(MainActivity main, int id) {
		TextView tv = (TextView) main.findViewById(id);
		// A missing view fails here instead of as a NullPointerException.
		assertNotNull(tv);
		return tv.getText().toString();
	}
}
