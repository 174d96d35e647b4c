/*
 * Hosts the Guangdong service page inside the shared drawer layout. The drawer position arrives as
 * the intent extra intent_flag_pos and is stored in navi_pos. On every fragment resume, a fresh
 * OtherServiceFragment is built with the links URL, title and akey as arguments. onNewIntent only
 * rereads the position, and an is_popup flag lets one resume pass skip the rebuild. Back presses
 * step through a WarnFragment's own history before leaving.
 */
package co.dorvevio.tingkeling;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;

import co.dorvevio.tingkeling.fragment.OtherServiceFragment;
import co.dorvevio.tingkeling.fragment.WarnFragment;

import com.tencent.android.tpush.XGPushManager;

public class OtherServiceActivity extends TingkelingBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads navi_pos before the base onCreate runs, so the value is already set by the time
		// base setup code executes.
		getIntentValue(getIntent());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tk);
		linkUI();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		mNavigationDrawerFragment.updateHistory();
		
		// Only the position changes here; the fragment is rebuilt when onResumeFragments runs as
		// the activity resumes.
		getIntentValue(intent);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		
		openIntent = null;
		
		// is_popup skips exactly one rebuild and is then cleared, so the next resume rebuilds
		// again.
		if(!is_popup)
			setFragment(navi_pos, true);

		is_popup = false;
	}
	
	@Override
	protected void setFragment(int position, boolean fromSideMenu) {
		actionBar.setTitle(getString(R.string.title_guangdong_service));
		removeOtherServiceFragment();

		// The drawer position is zero-based while newInstance receives it plus one, e.g. position
		// 0 gives 1; fromSideMenu is not used.
		otherServiceFragment = OtherServiceFragment.newInstance(position + 1);
		String url = getString(R.string.url_guangdong_links);
		String title = getString(R.string.title_guangdong_service);
		Bundle bundle = new Bundle();
		bundle.putString("intent_value_url", url);
		bundle.putString("intent_value_title", title);
		bundle.putString("intent_value_akey", akey);
		otherServiceFragment.setArguments(bundle);
		
		fragmentManager.beginTransaction().replace(R.id.container, otherServiceFragment).commit();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		XGPushManager.onActivityStoped(this);
	}
		
	
	private void getIntentValue(Intent intent) {
		
		if(intent != null) {
			navi_pos = intent.getIntExtra("intent_flag_pos", 0);
		}
	}

	
	
	public void onDecisionPointListener(String title) {
	  if(!TextUtils.isEmpty(title) && ! isPush){
	    
		actionBar.setTitle(title);
      
	}
	  
	}
	
	
	@Override
	public void onBackPressed() {
		// Only with no mainFragmentHist is back handled: a WarnFragment in the container that can
		// go back steps back, and anything else gets default handling.
		if (mainFragmentHist == null) {
			Fragment webview = getSupportFragmentManager().findFragmentById(R.id.container);
			if(webview instanceof WarnFragment){
				boolean goback = ((WarnFragment)webview).canGoBack();
				if(!goback) {
					super.onBackPressed();
				} else {
					((WarnFragment)webview).GoBack();
				}
			
			}else{
				super.onBackPressed();
			}
			
		}
	}

	
	@Override
	protected void linkUI() {
		mNavigationDrawerFragment =
			(NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
			(DrawerLayout) findViewById(R.id.drawer_layout));
	}

	private void removeOtherServiceFragment() {
		if (otherServiceFragment != null) {
			FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
			tx.remove(otherServiceFragment).commit();
		}
	}

	@Override
	protected void restoreActionBar() {
		if (actionBar == null) {
			actionBar = getSupportActionBar();
		}

		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
	}
}
