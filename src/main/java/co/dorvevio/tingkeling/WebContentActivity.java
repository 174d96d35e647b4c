/*
 * Hosts a WebContentFragment that loads a URL taken from the intent, together with a title, a
 * side-menu flag and a telop value. The fragment also gets the application's akey, and an offline
 * page URL replaces the requested one when no network is connected. Leaving through Up or Back
 * opens MainActivity with the telop value, unless the screen was opened from the side menu.
 */
package co.dorvevio.tingkeling;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import co.dorvevio.tingkeling.fragment.WebContentFragment;

public class WebContentActivity extends ActionBarActivity {

	public static final String INTENT_VALUE_URL = "intent_value_url";
	public static final String INTENT_VALUE_AKEY = "intent_value_akey";
	public static final String	INTENT_VALUE_TITLE = "intent_value_title";
	public static final String	INTENT_SIDEMENU = "intent_value_is_from_sidemenu";

	private String title;
	private int telop = 0;
	private boolean isSidemenu = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webcontent_activity);

		// Must come before restoreActionBar, which reads the title this call stores.
		String url = getIntentValue(getIntent());

		restoreActionBar();

		ConnectivityManager cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cManager.getActiveNetworkInfo();
        // With no active network, or one that is not connected, the requested URL is swapped for
        // the offline page.
        if (nInfo == null || !nInfo.isConnected()) {
        	url = getString(R.string.url_cant_connect_network);
		}

        Tingkeling app = (Tingkeling) getApplication();
		// The akey passed to the fragment comes from the application, not from INTENT_VALUE_AKEY
		// in the intent.
		String akey = app.getAkey();

		WebContentFragment fragment = WebContentFragment.getInstance(0);
		Bundle bundle = new Bundle();
		bundle.putString(INTENT_VALUE_URL, url);
		bundle.putString(INTENT_VALUE_AKEY, akey);
		fragment.setArguments(bundle);
		// Uses the framework fragment manager, so WebContentFragment must be a framework Fragment.
		// A restored activity already has the fragment back from its saved state.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.webcontent_container, fragment).commit();
		}
	}

	private String getIntentValue(Intent intent) {
		String url = null;
		if (intent != null) {
			url = intent.getStringExtra(INTENT_VALUE_URL);
			title = intent.getStringExtra(INTENT_VALUE_TITLE);
			isSidemenu = intent.getBooleanExtra(INTENT_SIDEMENU, false);
			telop = intent.getIntExtra(TingkelingBaseActivity.INTENT_FLAG_TELOP, 0);
		}

		// A missing or empty URL becomes about:blank, so the fragment always receives a URL.
		if (TextUtils.isEmpty(url)) {
			url = "about:blank";
		}
		return url;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		restoreActionBar();
		return true;
	}

	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		// Without a title extra the generic information title is shown.
		if (!TextUtils.isEmpty(title)) {
			actionBar.setTitle(title);
		}else{
			actionBar.setTitle(getString(R.string.title_infomation));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isSelected = true;
		switch (item.getItemId()) {
		case android.R.id.home: {
			// Up from a screen not opened by the side menu starts MainActivity with the telop
			// value; either way this activity finishes.
			if (!isSidemenu) {
				Intent intent = new Intent(WebContentActivity.this,
						MainActivity.class);
				intent.putExtra(TingkelingBaseActivity.INTENT_FLAG_TELOP, telop);
				startActivity(intent);
			}
			this.finish();
			break;
		}
		default:
			isSelected = super.onOptionsItemSelected(item);
			break;
		}

		return isSelected;
	}

	@Override
    public void onBackPressed() {
		// Same rule as Up: unless opened from the side menu, MainActivity is started with telop
		// before the default Back finishes this screen.
		if (!isSidemenu) {
			Intent intent = new Intent(WebContentActivity.this,
					MainActivity.class);
			intent.putExtra(TingkelingBaseActivity.INTENT_FLAG_TELOP, telop);
			startActivity(intent);
		}
		super.onBackPressed();
	}
}
