/*
 * Base activity for the screens built around the navigation drawer. It copies MenuType ordinals
 * into the POS fields, and onNavigationDrawerItemSelected sends each drawer selection either to a
 * weather screen through startWx or to one of the start* launchers. The launchers share openIntent
 * as a one-shot guard: each starts an activity only while openIntent is null and keeps the intent
 * it used, and onResumeFragments clears it again, so repeated taps before this activity resumes
 * launch only one screen. Subclasses must assign mNavigationDrawerFragment in linkUI and supply
 * setFragment and restoreActionBar; they can also override openWx.
 */
package co.dorvevio.tingkeling;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import co.dorvevio.tingkeling.fragment.AboutFragment;
import co.dorvevio.tingkeling.fragment.MainFragment;
import co.dorvevio.tingkeling.fragment.OtherServiceFragment;
import co.dorvevio.tingkeling.fragment.WarnFragment;

import com.tencent.map.geolocation.TencentLocation;

public abstract class TingkelingBaseActivity extends ActionBarActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {

	// 启动方向
	public static final String INTENT_FLAG_TELOP			= "intent_flag_telop";

	/**
	 * Extra keys shared by the subclasses and WebContentActivity; INTENT_FLAG_POS carries a drawer
	 * position, which is a MenuType ordinal.
	 */
	public static final String INTENT_FLAG_POS				= "intent_flag_pos";
	public static final String INTENT_FLAG_AKEY				= "intent_flag_akey";
	public static final String INTENT_FLAG_AREA_ID			= "intent_flag_areaid";
	public static final String INTENT_FLAG_LAT				= "intent_flag_lat";
	public static final String INTENT_FLAG_LON				= "intent_flag_lon";
	public static final String INTENT_FLAG_WEB_URL			= "intent_flag_web_url";
	public static final String INTENT_FLAG_NAVBAR			= "intent_flag_navbar";
	public static final String INTENT_FLAG_SPLASH			= "intent_flag_from_splash";
	public static final String INTENT_FLAG_SEARCH			= "intent_flag_from_search";
	public static final String INTENT_FLAG_IS_DETAIL		= "intent_flag_detail";

	public static final String INTENT_IS_FROM_PUSH		= "intent_is_from_push";

	/**
	 * Request code that startCloseSchool passes to startActivityForResult, so the close-school
	 * result comes back to this activity's onActivityResult.
	 */
	public static final int INTENT_STOP_SCHOOL = 10002;

	/*	 变量*/
	protected Intent openIntent = null;
	/**
	 * location and akey are fetched again from the Tingkeling application on every drawer
	 * selection.
	 */
	protected TencentLocation location;
	protected String akey;
	protected String areaid;

	/**
	 * isSearch is true after a history entry and false after the current-location entry; isSplash
	 * is cleared after either weather selection.
	 */
	protected boolean isSplash = false;
	protected boolean isSearch = false;

	/**
	 * Set when the screen was opened from a push message; each drawer selection resets it before
	 * it is forwarded to the warning and close-school screens.
	 */
	protected boolean isPush = false;

	// 应用初始化
	private boolean isOnce = true;

	// 主窗口
	protected FragmentManager fragmentManager;
	protected Tingkeling app;
	protected ActionBar actionBar;
	protected WarnFragment warnFragment = null;
	protected MainFragment mainFragmentHist = null;
	protected AboutFragment aboutFragment = null;
	protected OtherServiceFragment otherServiceFragment = null;

	protected int telop = 0;
	protected boolean navbar = false;

	// 侧边菜单
	protected int navi_pos = 0;
	protected String webcon_url;
	protected NavigationDrawerFragment mNavigationDrawerFragment;

	// 位置定义
	protected int POS_WX_CUR;
	/**
	 * Filled by menuEnum2Int, so positions follow MenuType declaration order; the range check
	 * POS_WX_HIST1..POS_WX_HIST5 counts on HISTORY1 to HISTORY5 being declared one after another.
	 */
	protected int POS_WX_HIST1;
	protected static final int DEF_POS_HIST = 1;
	protected int POS_WX_HIST2;
	protected int POS_WX_HIST3;
	protected int POS_WX_HIST4;
	protected int POS_WX_HIST5;
	protected int POS_SEARCH_WX;
	protected int POS_WARN;
	protected int POS_NOTIFICATION;
	protected int POS_SPECIAL_LINKS;
	protected int POS_CLOSE_SCHOOL;
	protected int POS_MARKET_LINK;
	protected int POS_ABOUT;
	protected int POS_FEEDBACK;
	protected int POS_SHARE;

	 /**
     * Enum to integer
     */
    protected void menuEnum2Int() {
    	POS_WX_CUR = MenuType.CURRENT.ordinal();
    	POS_WX_HIST1= MenuType.HISTORY1.ordinal();
    	POS_WX_HIST2= MenuType.HISTORY2.ordinal();
    	POS_WX_HIST3= MenuType.HISTORY3.ordinal();
    	POS_WX_HIST4= MenuType.HISTORY4.ordinal();
    	POS_WX_HIST5= MenuType.HISTORY5.ordinal();
    	POS_SEARCH_WX= MenuType.SEARCH.ordinal();
    	POS_WARN= MenuType.WARN.ordinal();
    	POS_NOTIFICATION= MenuType.NOTIFICATION.ordinal();
    	POS_SPECIAL_LINKS= MenuType.SPECIAL_LINKS.ordinal();
    	POS_CLOSE_SCHOOL= MenuType.CLOSE_SCHOOL.ordinal();
    	POS_MARKET_LINK= MenuType.MARKET_LINK.ordinal();
    	POS_ABOUT= MenuType.ABOUT.ordinal();
    	POS_FEEDBACK= MenuType.FEEDBACK.ordinal();
    	POS_SHARE= MenuType.SHARE.ordinal();


    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Positions are set before super.onCreate, because every POS field is zero until then and
		// subclasses build the drawer right after this call.
		menuEnum2Int();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// Reopens the launch guard once this activity is back in front, so the next drawer tap can
		// start a screen again.
		openIntent = null;
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Any focus change closes an open drawer; mNavigationDrawerFragment must already be
		// assigned by linkUI.
		if (mNavigationDrawerFragment.isDrawerOpen()) {
			mNavigationDrawerFragment.closeDrawer();
		}
	}

	@Override
	public void onNavigationDrawerItemSelected(int position, String areaId) {
		// Subclasses get actionBar and fragmentManager from here, since they are refreshed on
		// every selection.
		app = (Tingkeling) this.getApplication();
		actionBar = getSupportActionBar();
		fragmentManager = getSupportFragmentManager();
		location = app.getLocation();
		akey = app.getAkey();

		isPush = false;
		// 应用初始化后立即选择，不再启用本函数
		if (isOnce) {
			isOnce = false;
			if(position == POS_WX_CUR){
				return;
			}
		}
		if (position == POS_WX_CUR) {
			isSearch = false;
			// "-999" marks the current location, so startWx leaves the area id extra out.
			startWx(position, "-999");
			isSplash = false;
		} else if(position >= POS_WX_HIST1 && position <= POS_WX_HIST5){
			isSearch = true;
			// Keeps the chosen history area in the field, because startWx forwards this.areaid and
			// not its own argument.
			if(position != 0 && areaId != null){
				this.areaid = areaId;
			}
			startWx(position, areaId);
			isSplash = false;
		} else if (position == POS_SEARCH_WX) {
			startActivity(new Intent(this, SearchActivity.class));
		} else if (position == POS_WARN) {
			isPush = false;
			startWarnWeb(position, true);
		} else if (position == POS_NOTIFICATION) {
			Intent intent = new Intent(this,NotificationSettingActivity.class);
			intent.putExtra(INTENT_FLAG_AREA_ID, areaid);
			startActivity(intent);
		} else if (position == POS_CLOSE_SCHOOL) {
			startCloseSchool();
		} else if (position == POS_SPECIAL_LINKS) {
			startOtherService(position);
		} else if (position == POS_MARKET_LINK) {
			gotoMarket();
		} else if (position == POS_ABOUT) {
			startAbout(position);
		} else if (position == POS_FEEDBACK) {
			startFeedback(position);
		} else if (position == POS_SHARE) {
			startShare();
		}

	}

	public void onSectionAttached(int number) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// With the drawer closed the subclass restores its action bar and the menu is reported as
		// shown; while the drawer is open the default handling decides.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings action is consumed without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the weather screen for the given menu position.
	 * @param position menu position
	 * @param areaid area id, "-999" for the current location
	 */
	protected void startWx(int position, String areaid) {
		// An empty area id stops here, so a history entry selected with a null areaId opens
		// nothing.
		if(TextUtils.isEmpty(areaid)){
			return;
		}
		// When this activity already shows a weather position the subclass swaps content in place
		// via openWx; otherwise MainActivity is brought forward, clearing activities above it.
		if(navi_pos >= POS_WX_CUR && navi_pos <= POS_WX_HIST5 ){
			openWx(position);
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
					| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra(INTENT_FLAG_POS, position);

			// static value->-999 , default value->null
			if(TextUtils.isEmpty(areaid) || !areaid.equals("-999")){
				intent.putExtra(INTENT_FLAG_AREA_ID, this.areaid);
			}
			intent.putExtra(INTENT_FLAG_SPLASH, false);
			// intent from current locatoin or city search
			if(position >= POS_WX_HIST1 && position <= POS_WX_HIST5){
				intent.putExtra(INTENT_FLAG_SEARCH, true);
			}
			startActivity(intent);
		}

	}

	/**
	 * overridden by subclasses
	 * @param position
	 */
	protected void openWx(int position) {
	}
	/**
	 * set fragment - Override
	 * @param position
	 */
	protected abstract void setFragment(int position, boolean isActive);

	/**
	 * Sends position, current areaid and isPush; REORDER_TO_FRONT moves an existing WarnActivity
	 * forward, where the extras arrive through onNewIntent.
	 */
	protected void startWarnWeb(int position, boolean isActive) {
		if (openIntent == null) {
			Bundle bundle = new Bundle();
			bundle.putInt(INTENT_FLAG_POS, position);
			bundle.putString(INTENT_FLAG_AREA_ID, areaid);
			bundle.putBoolean(INTENT_IS_FROM_PUSH, isPush);

			openIntent = new Intent(this, WarnActivity.class);
			openIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			openIntent.putExtras(bundle);
			startActivity(openIntent);
		}
	}

	protected void startOtherService(int position) {
		if (openIntent == null) {
			Bundle bundle = new Bundle();
			bundle.putInt(INTENT_FLAG_POS, position);

			openIntent = new Intent(this, OtherServiceActivity.class);
			openIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			openIntent.putExtras(bundle);
			startActivity(openIntent);
		}
	}

	protected void startAbout(int position) {
		if (openIntent == null) {
			Bundle bundle = new Bundle();
			bundle.putInt(INTENT_FLAG_POS, position);

			openIntent = new Intent(this, AboutActivity.class);
			openIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			openIntent.putExtras(bundle);
			startActivity(openIntent);
		}
	}

	protected void startCloseSchool() {
		if (openIntent == null) {
			openIntent = new Intent(this, CloseSchoolActivity.class);
			openIntent.putExtra(INTENT_FLAG_AREA_ID, areaid);
			openIntent.putExtra(INTENT_IS_FROM_PUSH, isPush);
			startActivityForResult(openIntent,INTENT_STOP_SCHOOL);
		}
	}

	protected void startWarnDetail(int position) {
		if (openIntent == null) {
			// Reuses CloseSchoolActivity, adding the warning-detail URL as an extra.
			openIntent = new Intent(this, CloseSchoolActivity.class);
			openIntent.putExtra(INTENT_FLAG_AREA_ID, areaid);
			openIntent.putExtra(INTENT_FLAG_WEB_URL, getString(R.string.url_warn_detail));
			startActivity(openIntent);
		}
	}

	protected void startWeb() {
		if (openIntent == null) {
			// webcon_url must be set by the caller first; it travels with akey under
			// WebContentActivity's keys.
			openIntent = new Intent(this, WebContentActivity.class);
			openIntent.putExtra(WebContentActivity.INTENT_VALUE_AKEY, akey);
			openIntent.putExtra(WebContentActivity.INTENT_VALUE_URL, webcon_url);
			startActivity(openIntent);
		}
	}

	protected void startFeedback(int position) {
		if (openIntent == null) {
			String url = getString(R.string.url_feedback);
			openIntent = new Intent(this, FeedbackActivity.class);
			// Feedback reads the same URL and akey keys that WebContentActivity defines.
			openIntent.putExtra(WebContentActivity.INTENT_VALUE_AKEY, akey);
			openIntent.putExtra(WebContentActivity.INTENT_VALUE_URL, url);
			startActivity(openIntent);
		}
	}

	protected void startShare() {
		if (openIntent == null) {
			// Set before launching so WarnActivity's onResumeFragments skips rebuilding its
			// fragment when the popup closes.
			is_popup = true;
			openIntent = new Intent(this, PopupActivity.class);
			startActivity(openIntent);

			// 一个进入动画，一个退出动画
	        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		}
	}

	protected boolean is_popup = false;
	/**
	 * call market
	 */
	public void gotoMarket(){
		if(openIntent == null){
			String packagename = this.getPackageName();
			// Opens the store listing for this app's own package through the market scheme.
			openIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id="+packagename));
			startActivity(openIntent);
		}
	}
	/**
	 * Must assign mNavigationDrawerFragment, which onWindowFocusChanged and onCreateOptionsMenu
	 * use without a null check.
	 */
	protected abstract void linkUI();

	protected abstract void restoreActionBar();

}
