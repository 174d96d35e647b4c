/*
 * Builds the app's side drawer and reports each tap on a row to the host activity. onCreateView
 * inflates the drawer and fills its list, and updateHistory refills it later from the same code.
 * The host must then call setUp with the drawer's container id and its DrawerLayout; until that
 * call, isDrawerOpen returns false and closeDrawer does nothing. setUp also makes one selection of
 * the CURRENT row, so the host's callback fires once before any tap. Every tap, and that first
 * selection, closes the drawer before the callback is called.
 */
package co.dorvevio.tingkeling;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.dorvevio.tingkeling.search.SearchHistory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Side drawer: one row per MenuType, the history rows HISTORY1-5 taken from the search history.
 * Each tap goes to the host's NavigationDrawerCallbacks with the row's position (its MenuType
 * ordinal) and, for a history row, its area id.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * position is always the ordinal of a MenuType; areaId is null except for the history rows.
	 */
	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position, String areaId);
	}

	/**
	 * Maps the index in the search history to the row type that shows it, so at most five history
	 * rows are ever built.
	 */
	private static final MenuType[] HISTORY = { MenuType.HISTORY1, MenuType.HISTORY2,
			MenuType.HISTORY3, MenuType.HISTORY4, MenuType.HISTORY5 };

	private NavigationDrawerCallbacks mCallbacks;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;
	private LinearLayout mMenuList;
	private LayoutInflater mInflater;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// NavigationDrawerCallbacks.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that a tap after detach reaches selectItem, which checks for null and skips
		// the callback.
		mCallbacks = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept because buildMenu runs again from updateHistory, outside this method.
		mInflater = inflater;
		View root = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		mMenuList = (LinearLayout) root.findViewById(R.id.drawer_list);
		buildMenu();
		return root;
	}

	/**
	 * Links the drawer to the action bar's home button and selects the current position once,
	 * which is the call that lets the host read the application's state.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// The view that the drawer opens and closes; isDrawerOpen and closeDrawer pass it to the
		// DrawerLayout.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		// The host must be an AppCompatActivity with a support action bar, or the cast or the
		// calls below fail.
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		// Makes the home icon match whether the drawer is open or closed at this moment.
		mDrawerToggle.syncState();
		// Without this the fragment is never given onOptionsItemSelected, so taps on the home
		// button would not reach the toggle.
		setHasOptionsMenu(true);

		selectItem(MenuType.CURRENT.ordinal(), null);
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void closeDrawer() {
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
	}

	/** Re-reads the search history and rebuilds the rows. */
	public void updateHistory() {
		// mMenuList is null before onCreateView; skipping then loses nothing, because onCreateView
		// builds the rows itself.
		if (mMenuList != null) {
			buildMenu();
		}
	}

	private void selectItem(int position, String areaId) {
		// The drawer is closed before the host is told, so the host acts with the drawer already
		// closing.
		closeDrawer();
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(position, areaId);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle takes the home-button tap to open or close the drawer; before setUp it is
		// null and every item goes to the superclass.
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void buildMenu() {
		// Clears the old rows so that a rebuild does not add a second copy of the menu.
		mMenuList.removeAllViews();
		addCategory(R.string.menu_category_weather);
		addLine(MenuType.CURRENT, null, null);
		// A JSONException, from malformed text or an entry that is not an object, ends the history
		// rows where it happened; rows already added stay and the rest of the menu is still built.
		try {
			String json = new SearchHistory(getActivity()).getHistoryJson();
			// TextUtils.isEmpty is true for null and for "", so a missing history parses as "[]"
			// and gives no history rows.
			JSONArray history = new JSONArray(TextUtils.isEmpty(json) ? "[]" : json);
			// Both bounds apply: seven saved entries give rows HISTORY1 to HISTORY5, and two give
			// only HISTORY1 and HISTORY2.
			for (int i = 0; i < history.length() && i < HISTORY.length; i++) {
				JSONObject obj = history.getJSONObject(i);
				// optString gives "" when a key is absent, so such a row has an empty title or an
				// empty area id rather than null.
				addLine(HISTORY[i], obj.optString("name"), obj.optString(SearchHistory.KEY_AREAID));
			}
		} catch (JSONException e) {
		}
		addLine(MenuType.SEARCH, null, null);
		addCategory(R.string.menu_category_service);
		addLine(MenuType.WARN, null, null);
		addLine(MenuType.NOTIFICATION, null, null);
		addLine(MenuType.SPECIAL_LINKS, null, null);
		addCategory(R.string.menu_category_other);
		addLine(MenuType.ABOUT, null, null);
		addLine(MenuType.FEEDBACK, null, null);
		addLine(MenuType.SHARE, null, null);
	}

	private void addCategory(int titleId) {
		SideMenuCategoryView category = (SideMenuCategoryView) mInflater.inflate(
				R.layout.side_menu_category, mMenuList, false);
		mMenuList.addView(category);
		category.setSideMenuCategoryLayout(getString(titleId));
	}

	private void addLine(MenuType menuType, String title, final String areaId) {
		// Inflated with the list as parent but not attached, so the list's layout parameters
		// apply; addView attaches it.
		final SideMenuLineView line = (SideMenuLineView) mInflater.inflate(
				R.layout.side_menu_line, mMenuList, false);
		mMenuList.addView(line);
		line.setSideMenuLayout(menuType, title);
		line.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position comes from the line's own menu type, read at tap time; the area id
				// is the one captured when the row was built.
				selectItem(line.getMenuType().ordinal(), areaId);
			}
		});
	}
}
