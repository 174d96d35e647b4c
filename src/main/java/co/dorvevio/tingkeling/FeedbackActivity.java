/*
 * Hosts a FeedbackFragment for the area id in the launching intent and passes it the application's
 * akey. Up finishes the activity, and back first steps back through the fragment's web history.
 */
package co.dorvevio.tingkeling;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import co.dorvevio.tingkeling.fragment.FeedbackFragment;

public class FeedbackActivity extends ActionBarActivity{
	public static final String INTENT_VALUE_URL = "intent_value_url";
	public static final String INTENT_VALUE_AKEY = "intent_value_akey";
	private String areaid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		restoreActionBar();
		// akey comes from the Tingkeling application object, not from the intent.
		Tingkeling app = (Tingkeling) getApplication();
		String akey = app.getAkey();
		// A missing extra leaves areaid null, and the fragment then receives a null area id.
		areaid = getIntent().getStringExtra("intent_flag_areaid");
		FeedbackFragment feedbackFragment = FeedbackFragment.getInstance(0);
		Bundle bundle = new Bundle();
		bundle.putString("intent_flag_areaid", areaid);
		bundle.putString("intent_flag_akey", akey);
		feedbackFragment.setArguments(bundle);
		// A restored activity already has the fragment back from its saved state.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.feedback_container, feedbackFragment).commit();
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
		// Enables the up arrow, which onOptionsItemSelected handles as android.R.id.home.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle( getString(R.string.title_feedback));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The container holds the fragment added in onCreate; if it can go back in its web
		// history, that step is taken instead of closing the screen.
		Fragment webview = getFragmentManager().findFragmentById(R.id.feedback_container);
		if(webview instanceof FeedbackFragment){
			boolean goback = ((FeedbackFragment)webview).canGoBack();
			if(!goback){
				super.onBackPressed();
			}else{
				((FeedbackFragment)webview).GoBack();
			}
		}else{
			super.onBackPressed();
		}
	}
}
