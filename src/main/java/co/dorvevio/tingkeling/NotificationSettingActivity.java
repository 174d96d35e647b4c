/*
 * Hosts a NotificationSettingFragment for the launching intent's area id, with the akey read from
 * the Tingkeling application. The up arrow just finishes, and back first walks the fragment's web
 * history.
 */
package co.dorvevio.tingkeling;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

import co.dorvevio.tingkeling.fragment.NotificationSettingFragment;

public class NotificationSettingActivity extends ActionBarActivity{
	private String areaid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_setting_activity);
		restoreActionBar();
		Tingkeling app = (Tingkeling) getApplication();
		String akey = app.getAkey();
		// A missing extra leaves areaid null, and the null is put into the fragment arguments.
		areaid = getIntent().getStringExtra("intent_flag_areaid");
		NotificationSettingFragment notificationSettingFragment = NotificationSettingFragment.getInstance(0);
		Bundle bundle = new Bundle();
		bundle.putString("intent_flag_areaid", areaid);
		bundle.putString("intent_flag_akey", akey);
		// Arguments are set on a new fragment on every onCreate, but it is only added when there
		// is no saved state.
		notificationSettingFragment.setArguments(bundle);
		// A restored activity already has the fragment back from its saved state.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.notification_setting_container, notificationSettingFragment).commit();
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
		// Shows the up arrow, which arrives in onOptionsItemSelected as android.R.id.home.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle( getString(R.string.title_notification_setting));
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
		// If the container fragment can go back in its web history, back goes there instead of
		// closing the screen.
		Fragment webview = getFragmentManager().findFragmentById(R.id.notification_setting_container);
		if(webview instanceof NotificationSettingFragment){
			boolean goback = ((NotificationSettingFragment)webview).canGoBack();
			if(!goback){
				super.onBackPressed();
			}else{
				((NotificationSettingFragment)webview).GoBack();
			}
		}else{
			super.onBackPressed();
		}
	}
}
