/*
 * Robolectric tests of SearchActivity against LocalServer's search routes. They cover the province
 * list, word search, a province's second-layer city list, the history kept in R.id.layout_history,
 * and the toasts for an empty or unreadable answer. The helpers read names from the SearchData
 * rows of an adapter, click rows by name, and type a word followed by Enter.
 */
package co.dorvevio.tingkeling;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import co.dorvevio.tingkeling.data.SearchData;
import co.dorvevio.tingkeling.search.SearchListLine;
import co.dorvevio.tingkeling.search.SearchListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.LocalServer;
import standin.server.TkSearchApi;
import testutil.Wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Before
	public void setUp() {
		LocalServer.start();
	}

	@After
	public void tearDown() {
		Wait.settle();
		// Puts back the search routes a test replaced.
		new TkSearchApi().register(LocalServer.start());
	}

	/**
	 * Opens a new SearchActivity and waits until the first list holds 广东, i.e. until the province
	 * list has arrived.
	 */
	private static SearchActivity open() {
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		SearchListView list = a.findViewById(R.id.listview);
		Wait.until(() -> names(list).contains("广东"));
		return a;
	}

	private static List<String> names(SearchListView list) {
		List<String> out = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// A null adapter gives an empty list, so Wait.until keeps polling rather than failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Rows that are not SearchData are skipped, both in the names and in the click
			// positions matched by name.
			if (item instanceof SearchData)
				out.add(((SearchData) item).getName());
		}
		return out;
	}

	private static void click(SearchListView list, String name) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof SearchData && name.equals(((SearchData) item).getName())) {
				list.performItemClick(null, i, 0);
				return;
			}
		}
		// A missing row fails the test here rather than at some later assertion.
		throw new AssertionError("no row " + name);
	}

	private static void search(SearchActivity a, String word) {
		EditText edit = a.findViewById(R.id.edittext_search);
		edit.setText(word);
		// Pressing Enter on the field starts the search.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	private static List<String> history(SearchActivity a) {
		LinearLayout rows = a.findViewById(R.id.layout_history);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++)
			out.add(((TextView) rows.getChildAt(i).findViewById(R.id.text_name)).getText().toString());
		return out;
	}

	@Test
	public void provinceCitiesAndWordSearchOpenTheWeatherAndKeepTheHistory() {
		SearchActivity a = open();
		SearchListView list = a.findViewById(R.id.listview);
		SearchListView second = a.findViewById(R.id.listview_2nd_layer);

		// A word search lists the matching places.
		search(a, "州");
		// Compared as an ordered list, so the order of the answer matters.
		Wait.until(() -> names(list).equals(Arrays.asList("广州", "柳州", "福州")));
		click(list, "广州");
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		// 440100 is the areaid the 广州 result carries.
		assertEquals("440100", started.getStringExtra("intent_flag_areaid"));
		assertTrue(started.getBooleanExtra("intent_flag_from_search", false));

		// A province slides in its cities; each pick goes to the history, 5 at most, newest first.
		a = open();
		// A new activity reads the history saved by the earlier pick.
		assertEquals(Arrays.asList("广州"), history(a));
		SearchListView list2 = a.findViewById(R.id.listview);
		SearchListView cities = a.findViewById(R.id.listview_2nd_layer);
		click(list2, "广东");
		Wait.until(() -> names(cities).contains("东莞"));
		// Five picks after 广州 make six in all. Only the last five are kept, newest first, so 广州
		// drops out.
		for (String city : Arrays.asList("深圳", "珠海", "汕头", "佛山", "东莞"))
			click(cities, city);
		a = open();
		assertEquals(Arrays.asList("东莞", "佛山", "汕头", "珠海", "深圳"), history(a));

		// A history row opens its place and moves to the top; its delete icon removes it.
		LinearLayout rows = a.findViewById(R.id.layout_history);
		// Child 3 of 东莞, 佛山, 汕头, 珠海, 深圳 is 珠海, which opens 440400.
		rows.getChildAt(3).performClick();
		started = shadowOf(a).getNextStartedActivity();
		assertEquals("440400", started.getStringExtra("intent_flag_areaid"));
		a = open();
		// 珠海 moves to the top; the rest keep their order.
		assertEquals(Arrays.asList("珠海", "东莞", "佛山", "汕头", "深圳"), history(a));
		((SearchListLine) ((LinearLayout) a.findViewById(R.id.layout_history)).getChildAt(1))
				.findViewById(R.id.image_right_icon).performClick();
		// Child 1 was 东莞. Its row goes at once, without reopening the screen.
		assertEquals(Arrays.asList("珠海", "佛山", "汕头", "深圳"), history(a));
	}

	@Test
	public void anEmptyAnswerSaysNoResultAndABadOneSaysFailed() {
		SearchActivity a = open();
		search(a, "xyz");
		// An answer with no places gives the no_result toast.
		Wait.until(() -> a.getString(R.string.no_result).equals(ShadowToast.getTextOfLatestToast()));

		// Returns a truncated JSON answer for the name search; tearDown registers the real routes
		// again.
		LocalServer.start().route("/tk/search/byname", req -> "[{\"areaid\":");
		search(a, "abc");
		// An unparseable answer gives failed_to_get_data.
		Wait.until(() -> a.getString(R.string.failed_to_get_data).equals(ShadowToast.getTextOfLatestToast()));
	}
}
