/*
 * Robolectric tests of push handling through XGPushManager. A shown notification must land in the
 * notification table of tingkeling.db. For a clicked notification, its custom JSON decides which
 * screen MainActivity starts. Each test starts LocalServer first.
 */
package co.dorvevio.tingkeling;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.tencent.android.tpush.XGPushManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import standin.server.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Before
	public void setUp() {
		LocalServer.start();
	}

	@Test
	public void aShownNotificationIsStored() {
		Application app = RuntimeEnvironment.getApplication();
		XGPushManager.deliver(app, new Intent().putExtra("type", "showed").putExtra("msg_id", 4711L)
				.putExtra("title", "暴雨预警").putExtra("content", "广州 暴雨橙色预警"));
		// Lets queued main-looper work finish before the database is read.
		ShadowLooper.idleMainLooper();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("tingkeling.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT title, content, update_time FROM notification WHERE msg_id = ?",
				new String[] { "4711" });
		assertTrue(c.moveToFirst());
		assertEquals("暴雨预警", c.getString(0));
		assertEquals("广州 暴雨橙色预警", c.getString(1));
		// update_time is stored as text in yyyy-MM-dd HH:mm:ss form.
		assertTrue(c.getString(2).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		c.close();
		db.close();
	}

	/**
	 * Builds MainActivity with the click intent for the custom string. Returns the first activity
	 * it started, or null when it started none.
	 */
	private static Intent clicked(String custom) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// The weather's own request waits until the window is shown, as on a device.
		List<Runnable> held = new ArrayList<>();
		// Every AsyncTask started during setup is collected in held instead of running.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
				XGPushManager.clickIntent(intent, custom)).setup();
		// The real executor is restored before the held tasks run, so work they start is not held
		// too.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		// Stopping cancels the weather request, so its answer can't reach a later test.
		c.pause().stop();
		return next;
	}

	@Test
	public void aClickedNotificationOpensTheScreenItsContentNames() {
		// WRN opens WarnActivity with the area and a from-push flag.
		Intent warn = clicked("{\"content\":\"WRN\",\"areacode\":\"440100\"}");
		assertEquals(WarnActivity.class.getName(), warn.getComponent().getClassName());
		assertEquals("440100", warn.getStringExtra("intent_flag_areaid"));
		assertTrue(warn.getBooleanExtra("intent_is_from_push", false));

		// CSH opens CloseSchoolActivity for its area.
		Intent school = clicked("{\"content\":\"CSH\",\"areacode\":\"440300\"}");
		assertEquals(CloseSchoolActivity.class.getName(), school.getComponent().getClassName());
		assertEquals("440300", school.getStringExtra("intent_flag_areaid"));

		// WEB opens WebContentActivity with the url field.
		Intent web = clicked("{\"content\":\"WEB\",\"areacode\":\"440100\",\"url\":\"http://127.0.0.1:18080/tk/web/news\"}");
		assertEquals(WebContentActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/tk/web/news", web.getStringExtra(WebContentActivity.INTENT_VALUE_URL));
	}

	@Test
	public void unknownOrBrokenContentStaysOnTheWeather() {
		// An unknown code, FCT, and non-JSON text all start nothing.
		assertNull(clicked("{\"content\":\"XYZ\",\"areacode\":\"440100\"}"));
		assertNull(clicked("{\"content\":\"FCT\",\"areacode\":\"440100\"}"));
		assertNull(clicked("not json"));
	}
}
