/*
 * Shows warning content in a WarnFragment under the shared drawer. Position, area id and push flag
 * come from the launching intent, read in onCreate and again in every onResumeFragments, which
 * then clears the base launch guard and rebuilds the fragment unless the share popup is closing.
 * setFragment depends on actionBar and fragmentManager having been filled by the base drawer
 * callback. Back presses go first to the fragment's own page history.
 */
package co.dorvevio.tingkeling;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;

import co.dorvevio.tingkeling.fragment.WarnFragment;

import com.tencent.android.tpush.XGPushManager;

public class WarnActivity extends TingkelingBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so navi_pos, areaid and isPush are already set when the base
        // class runs.
        getIntentValue(getIntent());

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_tk);
        linkUI();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A reused instance refreshes the drawer's history list before taking the new extras.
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

    	getIntentValue(getIntent());
    	openIntent = null;
        // is_popup is true only after the base startShare, so returning from the popup keeps the
        // current fragment; the flag is then reset.
        if(!is_popup){
        	setFragment(navi_pos,true);
        }
        is_popup = false;
    }
    @Override
    protected void setFragment(int position, boolean isActive) {
        actionBar.setTitle(getString(R.string.title_warn));

        // The previous WarnFragment is removed before a new one replaces the container content.
        removeWarnFragment();

        warnFragment = WarnFragment.newInstance(position+1);
        Bundle bundle = new Bundle();
        if (location != null) {
            bundle.putDouble(INTENT_FLAG_LAT, location.getLatitude());
            bundle.putDouble(INTENT_FLAG_LON, location.getLongitude());
        }
        bundle.putString(INTENT_FLAG_AREA_ID, areaid);
        bundle.putString(INTENT_FLAG_AKEY, akey);
        // warn detail: True is from warnactivity,false is from sidemenu
        if (!isPush) {
        	// A drawer selection (isActive true) stores false here and a push launch always stores
        	// true; onResumeFragments passes true, so a non-push launch gets false.
        	bundle.putBoolean(INTENT_FLAG_IS_DETAIL, isActive ? false : true);
		}else{
			bundle.putBoolean(INTENT_FLAG_IS_DETAIL, true);
		}

        warnFragment.setArguments(bundle);

        fragmentManager.beginTransaction()
                .replace(R.id.container, warnFragment)
                .commit();
    }

    @Override
    protected void onStop() {
        super.onStop();
        XGPushManager.onActivityStoped(this);
    }

    private void getIntentValue(Intent intent) {
        if (intent != null) {
            navi_pos = intent.getIntExtra(INTENT_FLAG_POS, 0);
            areaid = intent.getStringExtra(INTENT_FLAG_AREA_ID);
            isPush = intent.getBooleanExtra(INTENT_IS_FROM_PUSH, false);
        }
    }

    public void onDecisionPointListener(String areaName) {
        // A push launch keeps the title it has; otherwise a non-empty area name becomes the title.
        if (!TextUtils.isEmpty(areaName) && !isPush) {
            actionBar.setTitle(areaName);
        }
    }

    @Override
    public void onBackPressed() {
    		// Back handling runs only while mainFragmentHist is null, which this class never
    		// assigns.
    		if(mainFragmentHist == null){
        		// if the current view is the webview of the warning detail, go back in the webview instead of finishing
        		Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
        		if(f instanceof WarnFragment){
        			// If the warning page can go back, the press moves back within it; otherwise
        			// the activity handles Back normally.
        			boolean goback = ((WarnFragment)f).canGoBack();
        			if(!goback){
        				super.onBackPressed();
        			}else {
        				((WarnFragment)f).GoBack();
        			}
    			}else{
    				super.onBackPressed();
    			}
        	}

    }

	@Override
	protected void linkUI() {
		// Must run after setContentView, since both the drawer fragment and the drawer layout come
		// from the inflated layout.
		mNavigationDrawerFragment = (NavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
	}


	/**
	 * Remove fragment WarnFragment
	 */
    private void removeWarnFragment() {
    	if(warnFragment!= null ){
			FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
			tx.remove(warnFragment).commit();
    	}
	}

	@Override
	protected void restoreActionBar() {
		if (actionBar == null) {
			actionBar = getSupportActionBar();
		}
		actionBar.setDisplayShowTitleEnabled(true);
	}
}
