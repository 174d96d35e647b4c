/*
 * Robolectric tests of the WebView screens. Each loads a page under BASE, built from its intent
 * extras and the stored akey, location or area. The open, loaded and offline helpers build an
 * activity from an intent, read a WebView's last loaded URL, and drop the active network. Other
 * tests cover the cant-connect page after an error or with no network, and which links the
 * WebViewClient hands to other apps.
 */
package co.dorvevio.tingkeling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.map.geolocation.TencentLocation;

import java.lang.reflect.Proxy;

import co.dorvevio.tingkeling.fragment.NotificationSettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

	/**
	 * Prefix that every expected page URL starts with.
	 */
	private static final String BASE = "http://127.0.0.1:18080/tk/web/";

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setClass fills in the component, so callers pass a bare Intent with extras.
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	private static String loaded(Activity a, int webviewId) {
		return shadowOf((WebView) a.findViewById(webviewId)).getLastLoadedUrl();
	}

	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how these screens are made to count as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void eachWebScreenLoadsItsPageWithItsParameters() {
		((Tingkeling) RuntimeEnvironment.getApplication()).writeValue(Tingkeling.PREFERENCE_AKEY_KEY, "k1");

		// The close-school page puts only the area in its query, even though an akey is stored.
		CloseSchoolActivity school = open(CloseSchoolActivity.class, new Intent()
				.putExtra("intent_flag_areaid", "440100").putExtra("intent_is_from_push", true));
		assertEquals(BASE + "noschool?areaid=440100", loaded(school, R.id.noschool_webview));
		// Up hands the area back so MainActivity reopens it.
		school.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		// Up returns RESULT_OK with the area and the push flag copied back.
		assertEquals(Activity.RESULT_OK, shadowOf(school).getResultCode());
		assertEquals("440100", shadowOf(school).getResultIntent().getStringExtra("intent_flag_areaid"));
		assertTrue(shadowOf(school).getResultIntent().getBooleanExtra("intent_is_from_push", false));

		CloseSchoolActivity detail = open(CloseSchoolActivity.class, new Intent()
				.putExtra("intent_flag_areaid", "440300").putExtra("intent_flag_web_url", BASE + "warn_detail"));
		// With intent_flag_web_url set, that URL replaces noschool and gets the area added.
		assertEquals(BASE + "warn_detail?areaid=440300", loaded(detail, R.id.noschool_webview));

		assertEquals(BASE + "notification_setting?akey=k1",
				loaded(open(NotificationSettingActivity.class, new Intent()), R.id.notification_setting_webview));
		assertEquals(BASE + "feedback?akey=k1", loaded(open(FeedbackActivity.class, new Intent()), R.id.feedback_webview));
		assertEquals(BASE + "fortune?areaid=440100", loaded(open(FortuneActivity.class,
				new Intent().putExtra("intent_flag_areaid", "440100")), R.id.fortune_webview));
		// A URL that already has a query gets &akey rather than ?akey.
		assertEquals(BASE + "news?id=3&akey=k1", loaded(open(WebContentActivity.class,
				new Intent().putExtra(WebContentActivity.INTENT_VALUE_URL, BASE + "news?id=3")), R.id.webcontent_webview));

		// Recreated after a rotation, the screen keeps its one page.
		NotificationSettingActivity turned = Robolectric.buildActivity(NotificationSettingActivity.class).setup().recreate().get();
		// Counts NotificationSettingFragment instances; a second one would mean recreation added a
		// copy.
		assertEquals(1, turned.getFragmentManager().getFragments().stream()
				.filter(f -> f instanceof NotificationSettingFragment).count());
	}

	@Test
	public void drawerScreensLoadTheWarningsAndTheServices() {
		// Robolectric gives each test a fresh application, so no akey is stored at first.
		Tingkeling app = (Tingkeling) RuntimeEnvironment.getApplication();
		// Before registration gives an akey, the services page is asked for without one.
		assertEquals(BASE + "guangdong_links", loaded(open(OtherServiceActivity.class,
				new Intent().putExtra("intent_flag_pos", MenuType.SPECIAL_LINKS.ordinal())), R.id.webcontent_webview));
		app.writeValue(Tingkeling.PREFERENCE_AKEY_KEY, "k2");
		// A dynamic proxy implements TencentLocation. Latitude and longitude return Tingkeling's
		// defaults, and every other method returns null.
		app.setLocation((TencentLocation) Proxy.newProxyInstance(TencentLocation.class.getClassLoader(),
				new Class<?>[] { TencentLocation.class }, (proxy, method, args) ->
						method.getName().equals("getLatitude") ? Tingkeling.DEF_LAT
								: method.getName().equals("getLongitude") ? Tingkeling.DEF_LON : null));

		WarnActivity warn = open(WarnActivity.class, new Intent().putExtra("intent_flag_pos", MenuType.WARN.ordinal()));
		// The drawer's warnings page carries lat and lon from the set location, then the akey.
		assertEquals(BASE + "warn?lat=23.108934&lon=113.324704&akey=k2", loaded(warn, R.id.warn_webview));
		// Opened from a push: the warning details of the pushed area.
		WarnActivity pushed = open(WarnActivity.class, new Intent().putExtra("intent_flag_pos", MenuType.WARN.ordinal())
				.putExtra("intent_flag_areaid", "440100").putExtra("intent_is_from_push", true));
		// From a push, warn_detail for the pushed area replaces the location query.
		assertEquals(BASE + "warn_detail?areaid=440100&akey=k2", loaded(pushed, R.id.warn_webview));
		// A history city picked in the drawer here opens that city's weather.
		warn.onNavigationDrawerItemSelected(MenuType.HISTORY1.ordinal(), "350200");
		// Picking a history city here starts an intent with its areaid and from_search set.
		Intent city = shadowOf(warn).getNextStartedActivity();
		assertEquals("350200", city.getStringExtra("intent_flag_areaid"));
		assertTrue(city.getBooleanExtra("intent_flag_from_search", false));

		OtherServiceActivity other = open(OtherServiceActivity.class,
				new Intent().putExtra("intent_flag_pos", MenuType.SPECIAL_LINKS.ordinal()));
		// Once an akey exists, the services page carries it.
		assertEquals(BASE + "guangdong_links?akey=k2", loaded(other, R.id.webcontent_webview));
	}

	@Test
	public void offlineOrAFailedLoadShowsTheCantConnectPage() {
		String cant = BASE + "cant_connect_network";
		FortuneActivity fortune = open(FortuneActivity.class, new Intent().putExtra("intent_flag_areaid", "440100"));
		WebView webview = fortune.findViewById(R.id.fortune_webview);
		WebViewClient client = shadowOf(webview).getWebViewClient();
		// A connection error followed by page-finished swaps in the cant_connect page.
		client.onReceivedError(webview, WebViewClient.ERROR_CONNECT, "refused", BASE + "fortune");
		client.onPageFinished(webview, BASE + "fortune");
		assertEquals(cant, shadowOf(webview).getLastLoadedUrl());

		offline();
		// Offline, Feedback loads the cant_connect page bare, while WebContentActivity still
		// appends ?akey= with the empty akey.
		assertEquals(cant, loaded(open(FeedbackActivity.class, new Intent()), R.id.feedback_webview));
		assertEquals(cant + "?akey=", loaded(open(WebContentActivity.class,
				new Intent().putExtra(WebContentActivity.INTENT_VALUE_URL, BASE + "news")), R.id.webcontent_webview));
	}

	@Test
	public void pageLinksGoToMailSettingsOrAViewer() {
		FeedbackActivity a = open(FeedbackActivity.class, new Intent());
		WebView webview = a.findViewById(R.id.feedback_webview);
		WebViewClient client = shadowOf(webview).getWebViewClient();

		// Returning true means the WebView does not load the link itself.
		assertTrue(client.shouldOverrideUrlLoading(webview, "mailto:info@example.com"));
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:info@example.com", mail.getDataString());

		assertTrue(client.shouldOverrideUrlLoading(webview, "tingkeling://setting"));
		assertEquals(NotificationSettingActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		String[][] cases = {{"opensafari://h/a.mp3", "audio/*"}, {"opensafari://h/b.m4v", "video/*"},
				{"opensafari://h/c.html", null}};
		for (String[] c : cases) {
			assertTrue(client.shouldOverrideUrlLoading(webview, c[0]));
			Intent view = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(c[0].replace("opensafari", "http"), view.getDataString());
			assertEquals(c[1], view.getType());
		}
		// Ordinary links stay in the WebView.
		assertEquals(false, client.shouldOverrideUrlLoading(webview, BASE + "feedback"));
	}
}
