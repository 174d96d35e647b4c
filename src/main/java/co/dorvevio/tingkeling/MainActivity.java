/*
 * Main screen that shows a MainFragment for the current location, a searched area or a history
 * entry inside the navigation drawer of TingkelingBaseActivity. Intent extras, push notification
 * clicks and the close-school screen's result set shared fields such as navi_pos, areaid, isSearch
 * and isPush, and openWx turns them into the fragment's arguments. Push clicks are read on each
 * fragment resume and routed by content type to the warn, close-school or web screens. Back steps
 * through a WarnFragment's web history and otherwise asks before leaving.
 */
package co.dorvevio.tingkeling;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;

import co.dorvevio.tingkeling.fragment.MainFragment;
import co.dorvevio.tingkeling.fragment.WarnFragment;
import co.dorvevio.tingkeling.share.WechatShare;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;

public class MainActivity extends TingkelingBaseActivity
implements
MainFragment.OnMenuItemSelectedListener,
MainFragment.OnDecisionPointListener{
	private final String TAG = "MainActivity";
	private AlertDialog mAwayAlertDialog;

	public interface MainActivityListener {

	}
	public MainActivityListener mainActivityListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntentValue(getIntent());
		new WechatShare(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tk);
		linkUI();
		openWx(navi_pos);
		// The leave dialog is built once and reused by every back press; yes dismisses and
		// finishes, no only dismisses.
		mAwayAlertDialog = new AlertDialog.Builder(this)
		    .setMessage(R.string.confirm_away)
		    .setPositiveButton(R.string.confirm_away_yes,
		            new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		            		mAwayAlertDialog.dismiss();
		                    finish();
		                }
		            }
		    ).setNegativeButton(R.string.confirm_away_no,
		            new DialogInterface.OnClickListener() {
		                @Override
		                public void onClick(DialogInterface dialog, int which) {
		                	mAwayAlertDialog.dismiss();
		                }
		            }
		    ).create();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mNavigationDrawerFragment.updateHistory();
		getIntentValue(intent);
		// A new intent from search reopens the main fragment at the first history position;
		// getIntentValue has already set areaid and isSearch.
		if(isSearch){
			openWx(POS_WX_HIST1);
		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Reports the start to the Tencent push statistics and returns the clicked notification,
		// or null when none was clicked.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if(click != null){
			// Custom content is JSON with a content type and an areacode; empty content, bad JSON
			// or either key absent falls back to the current-location view.
			String customContent = click.getCustomContent();
			if(TextUtils.isEmpty(customContent)){
				openWx(POS_WX_CUR);
				return;
			}
			JSONObject customJson;
			String contentType;
			try {
				customJson = new JSONObject(customContent);
				contentType = customJson.getString("content");
				areaid = customJson.getString("areacode");
			} catch (Exception e) {
				openWx(POS_WX_CUR);
				return;
			}
			if(TextUtils.isEmpty(contentType)){
				openWx(POS_WX_CUR);
				return;
			}
			// isPush is set before routing, so onDecisionPointListener ignores fragment titles
			// while a pushed screen is open.
			isPush = true;
			if(TextUtils.equals(contentType, "WRN")){
				startWarnWeb(POS_WARN, false);
				return;
			}else if(TextUtils.equals(contentType,"CSH")){
				startCloseSchool();
				return;
			}else if(TextUtils.equals(contentType,"WEB")){
				// A WEB push without a url key falls through to the unknown-type path below.
				try {
					webcon_url = customJson.getString("url");
					startWeb();
					return;
				} catch (Exception e) {
					// URLが無い場合は通常の表示に戻る
				}
			}else if(TextUtils.equals(contentType,"FCT")){
				openWx(POS_WX_CUR);
				return;
			}
			// Unknown types, and WEB without a URL, reach here with isPush reset and continue as a
			// normal resume.
			isPush = false;
		}
		// isPush can also come from onActivityResult after the close-school screen returns; the
		// first history entry is then shown once and the flag cleared.
		if(isPush){
			isPush = false;
			openWx(POS_WX_HIST1);
		}
		// Resumes that routed a push return early and skip this drawer history refresh.
		mNavigationDrawerFragment.updateHistory();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		//腾讯推送数据统计
		XGPushManager.onActivityStoped(this);
	}

	@Override
	protected void onDestroy() {
		if(mAwayAlertDialog != null){
			mAwayAlertDialog.dismiss();
		}
		super.onDestroy();
	}

	/** Intentから値を取り出す */
	private void getIntentValue(Intent intent) {
		if (intent != null) {
			telop = intent.getIntExtra("intent_flag_telop", 0); 
			navi_pos = intent.getIntExtra("intent_flag_pos", 0);
			areaid = intent.getStringExtra("intent_flag_areaid");
			isSplash = intent.getBooleanExtra("intent_flag_from_splash", false);
			isSearch = intent.getBooleanExtra("intent_flag_from_search", false);
			// A search overrides any position in the intent with DEF_POS_HIST.
			if(isSearch){
				navi_pos = DEF_POS_HIST;
			}

		}
	}

	public void onMenuItemSelected(int pos, String areaid) {
		this.areaid = areaid;
		// The warn entry opens the warn detail; any other position goes through the drawer
		// selection with the chosen area.
		if(pos == POS_WARN){
			startWarnDetail(pos);
		}else{
			onNavigationDrawerItemSelected(pos, areaid);
		}

	}

	/**
	 * titleを設置する
	 */
	public void onDecisionPointListener(String title) {
		if(!TextUtils.isEmpty(title)){
			if(!isPush){
				actionBar.setTitle(title);
			}
		} 
	}
	
	/**
	 *  获取到KeyCode
     *
     * @param event 事件
     * @return 是否处理事件。
     */
   @Override
   public boolean dispatchKeyEvent(KeyEvent event) {
       // Both down and up of the back key are consumed, but onBackPressed runs only on the down
       // event, so one press shows the dialog once.
       if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
           if (event.getAction() == KeyEvent.ACTION_DOWN) {
               onBackPressed();
           }
           return true; //不执行父类点击事件
       }

       return super.dispatchKeyEvent(event);//继续执行父类其他点击事件
   }


	/**
	 * WebViewが戻れる場合は戻り、それ以外は終了確認ダイアログを表示する。
	 */
	@Override
	public void onBackPressed() {
		Fragment webview = getSupportFragmentManager().findFragmentById(
					R.id.container);
			// Unlike AboutActivity, the final fallback here is the leave dialog rather than the
			// default back.
			if (webview instanceof WarnFragment) {
				boolean goback = ((WarnFragment) webview).canGoBack();
				if (!goback) {
					mAwayAlertDialog.show();
				} else {
					((WarnFragment) webview).GoBack();
				}
			} else {
				mAwayAlertDialog.show();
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

	@Override
	protected void setFragment(int position, boolean fromSideMenu) {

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

	@Override
	protected void openWx(int position){
		// openWx does nothing while openIntent is set.
		if(openIntent == null){
			removeMainFragment();
			Bundle bundle = new Bundle();
			actionBar.setTitle( getString(R.string.title_top));
			mainFragmentHist = MainFragment.newInstance(1);
			// Position 0, or a launch from splash, uses the coordinates held by the application
			// object, or the area id when there is no application object.
			if(isSplash || position == 0){
				if(app != null){
					bundle.putDouble("intent_flag_lat", app.getLat());
					bundle.putDouble("intent_flag_lon", app.getLon());
				}else{
					bundle.putString("intent_flag_areaid", areaid);
				}
				bundle.putBoolean("intent_flag_from_search", isSearch);
			}else{
				// A search result uses its area once; clearing isSearch sends later calls to the
				// area-or-location branch.
				if(isSearch){
					bundle.putString("intent_flag_areaid", areaid);
					bundle.putBoolean("intent_flag_from_search", isSearch);
					isSearch = false;
				}else{
					if(areaid != null){
						bundle.putString("intent_flag_areaid", areaid);
					}else{
						bundle.putDouble("intent_flag_lat", app.getLat());
						bundle.putDouble("intent_flag_lon", app.getLon());
					}
					// In this branch isSearch is already false, so the stored from-search flag is
					// always true.
					bundle.putBoolean("intent_flag_from_search", isSearch ? false : true);
				}
			}
			bundle.putInt("intent_flag_telop", telop);
			bundle.putString("intent_flag_akey", akey);
			bundle.putBoolean("intent_flag_navbar", navbar);
			bundle.putBoolean("intent_flag_from_splash", isSplash);
			mainFragmentHist.setArguments(bundle);
			fragmentManager.beginTransaction().replace(R.id.container, mainFragmentHist).commit();
			// Clearing isSplash after the first build means later calls take the location branch
			// only for position 0.
			isSplash = false;
		}
	}

	private void removeMainFragment(){
		if(mainFragmentHist != null){
			FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
			tx.remove(mainFragmentHist).commit();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		// Only RESULT_OK with data for INTENT_STOP_SCHOOL is taken; when the returned push flag is
		// true, the next onResumeFragments reopens the first history entry with the returned area.
		if (resultCode == RESULT_OK && requestCode == INTENT_STOP_SCHOOL && data != null) {
			isPush = data.getBooleanExtra("intent_is_from_push", false);
			areaid = data.getStringExtra("intent_flag_areaid");
			isSearch = true;
		}
	}
}
