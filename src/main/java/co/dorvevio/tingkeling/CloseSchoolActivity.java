/*
 * Hosts a CloseSchoolFragment for an area, either at a given web URL or at its default page when
 * none is passed. Intent extras fill isPush, areaid and url, which decide the fragment arguments
 * and the action bar title. The up button returns the push flag and area id to the caller as
 * RESULT_OK, while back first walks the fragment's web history and then finishes with the default
 * result.
 */
package co.dorvevio.tingkeling;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import co.dorvevio.tingkeling.fragment.CloseSchoolFragment;

public class CloseSchoolActivity extends ActionBarActivity {
	private boolean isPush;
	private String areaid;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.closeschool_activity);
		// Extras must be read before restoreActionBar, since the title depends on url.
		getBundleValue(getIntent());
		restoreActionBar();
		
		CloseSchoolFragment closeschoolFragment = CloseSchoolFragment.getInstance(0);
		Bundle bundle = new Bundle();
		bundle.putString("intent_flag_areaid", areaid);
		// An empty or missing url leaves the key out of the arguments instead of storing an empty
		// string.
		if(!TextUtils.isEmpty(url)){
			bundle.putString("intent_flag_web_url", url);
		}
		closeschoolFragment.setArguments(bundle);
		// A restored activity already has the fragment back from its saved state.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.noschool_container, closeschoolFragment).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		restoreActionBar();
		return true;
	}

	/**
	 * タイトルの復元
	 */
    public void restoreActionBar() {
    	ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		// With a URL the screen shows the warn title, otherwise the no-school title.
		if(!TextUtils.isEmpty(url)){
			actionBar.setTitle( getString(R.string.title_warn));
		}else{
			actionBar.setTitle( getString(R.string.title_noschool));
		}
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// These are the same extra keys MainActivity.onActivityResult reads, so a caller that
			// started this screen for a result gets its push flag and area back.
			Intent returnMain = new Intent();
			returnMain.putExtra("intent_is_from_push", isPush);
			returnMain.putExtra("intent_flag_areaid", areaid);
			setResult(RESULT_OK,returnMain);
			finish();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void getBundleValue(Intent intent) {
		if (intent != null) {
			isPush = intent.getBooleanExtra("intent_is_from_push", false);
			areaid = intent.getStringExtra("intent_flag_areaid");
			url = intent.getStringExtra("intent_flag_web_url");

		}
	}

	@Override
	public void onBackPressed() {
		Fragment webview = getFragmentManager().findFragmentById(R.id.noschool_container);
		if(webview instanceof CloseSchoolFragment){
			boolean goback = ((CloseSchoolFragment)webview).canGoBack();
			if(!goback){
				super.onBackPressed();
			}else{
				((CloseSchoolFragment)webview).GoBack();
			}
		}else{
			super.onBackPressed();
		}
	}
}
