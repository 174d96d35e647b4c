/*
 * Shows the about page inside the shared drawer layout of TingkelingBaseActivity. Intent extras
 * set navi_pos, and each fragment resume rebuilds the AboutFragment from it unless is_popup is
 * set, which is then cleared again. Back first steps through a WarnFragment's web history, and
 * stopping the activity reports to the Tencent push statistics.
 */
package co.dorvevio.tingkeling;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;

import co.dorvevio.tingkeling.fragment.AboutFragment;
import co.dorvevio.tingkeling.fragment.WarnFragment;

import com.tencent.android.tpush.XGPushManager;

public class AboutActivity extends TingkelingBaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// navi_pos is read before super.onCreate, so it already holds the intent's position when
		// the base class's creation runs.
		getIntentValue(getIntent());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tk);
		linkUI();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Android delivers onNewIntent before the activity resumes, so the navi_pos read here is
		// the one the following onResumeFragments hands to setFragment.
		mNavigationDrawerFragment.updateHistory();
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
		// When is_popup is set the current fragment is kept for this one resume; the flag is then
		// reset so the next resume rebuilds it.
		if (is_popup == false){
			setFragment(navi_pos, true);
		}
		is_popup = false;
	}

	@Override
	protected void setFragment(int position, boolean fromSideMenu) {
		actionBar.setTitle( getString(R.string.title_about));
		// The old AboutFragment is removed in its own transaction before the new one replaces the
		// container content.
		removeAboutFragment();
		// The fragment gets the position plus one, so navi_pos 0, the intent default, creates
		// AboutFragment.newInstance(1).
		aboutFragment = AboutFragment.newInstance(position + 1);
		fragmentManager.beginTransaction().replace(R.id.container, aboutFragment).commit();
	}

	@Override
	protected void onStop() {
		super.onStop();
		//腾讯推送数据统计
		XGPushManager.onActivityStoped(this);
	}

	/** Intentから値を取り出す */
	private void getIntentValue(Intent intent) {
		if (intent != null) {
			// A missing extra gives position 0.
			navi_pos = intent.getIntExtra("intent_flag_pos", 0);
		}
	}

	public void onDecisionPointListener(String title) {
		if(!TextUtils.isEmpty(title)){
			// Titles reported by the fragment are ignored when empty or when the screen came from
			// a push.
			if(!isPush){
				actionBar.setTitle(title);
			}
		} 
	}

	/**
	 * メインの画面が無い場合、WebViewが戻れるなら戻り、それ以外は通常の戻る操作を行う。
	 */
	@Override
	public void onBackPressed() {
		// Back is only handled when no main fragment is held; a WarnFragment in the container
		// first goes back through its own web history, and only when it cannot does the normal
		// back run.
		if (mainFragmentHist == null) {
			Fragment webview = getSupportFragmentManager().findFragmentById(
					R.id.container);
			if (webview instanceof WarnFragment) {
				boolean goback = ((WarnFragment) webview).canGoBack();
				if (!goback) {
					super.onBackPressed();
				} else {
					((WarnFragment) webview).GoBack();
				}
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void linkUI(){
		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mNavigationDrawerFragment.setUp(
				R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
	}

	private void removeAboutFragment(){
		if(aboutFragment != null){
			FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
			tx.remove(aboutFragment).commit();
		}
	}

	/**
	 * アクションバーの表示を復元する。
	 */
	@Override
	protected void restoreActionBar() {
		if (actionBar == null) {
			actionBar = getSupportActionBar();
		}
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
	}
}
