/*
 * Two-layer area search: the first list shows history, the province list or keyword results.
 * Choosing an item that has a next layer slides in a second list filled with that area's children.
 * Two loaders report to one listener, and the tag passed to onFinish picks which list gets the
 * results. Keyboard state switches the first list between edit and browse modes. Choosing a final
 * area opens MainActivity with its area id and closes this screen; back first leaves the second
 * layer, then edit mode, then the activity.
 */
package co.dorvevio.tingkeling;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import co.dorvevio.tingkeling.anim.ModAnimListener;
import co.dorvevio.tingkeling.anim.ModTranslateAnim;
import co.dorvevio.tingkeling.common.KeyboardDetector;
import co.dorvevio.tingkeling.data.SearchData;
import co.dorvevio.tingkeling.loader.ProvinceDataLoader;
import co.dorvevio.tingkeling.loader.SearchCityDataLoader;
import co.dorvevio.tingkeling.loader.SearchDataLoaderBase;
import co.dorvevio.tingkeling.search.OnSearchListener;
import co.dorvevio.tingkeling.search.SearchHistory;
import co.dorvevio.tingkeling.search.SearchListView;
import co.dorvevio.tingkeling.view.LoadingView;

import java.util.ArrayList;

public class SearchActivity extends ActionBarActivity {

	/**
	 * Tags passed to the loaders and echoed back to onFinish; every city load, by word or by area
	 * id, uses TAG_SEARCH.
	 */
	private static final int TAG_PROVINCE = 10000;
	private static final int TAG_SEARCH   = 10001;
	
	/**
	 * Used both as the slide duration and as the delay before reacting to a hidden keyboard.
	 */
	private final int ANIM_DURATION = 300;
	
	private SearchListView listview;

	private SearchListView listview_2nd_layer;
	
	private LoadingView loading_view;
	
	private SearchCityDataLoader mSearchCityDataLoader = null;
	
	private ProvinceDataLoader mProvinceDataLoader = null;
	
	private SearchHistory mSearchHistory = null;
	
	private KeyboardDetector.OnKeyboardStateChangeListener mKeyboardStateListener = new KeyboardDetector.OnKeyboardStateChangeListener() {
		@Override
		public void onChange(int state) {
			
			if(listview != null){
				switch(state){
				// SHOW switches to edit mode and clears the list unless the user is mid-edit.
				// HIDE is the keyboard-close case.
				case KeyboardDetector.KEYBOARD_STATE_SHOW:
					if(!listview.isEditing())
						listview.resetList();
					listview.changeMode(true);
					break;
				case KeyboardDetector.KEYBOARD_STATE_HIDE:
					//Delayed for 300ms to change mode (wait for Keyboard close Animation is done)
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							
							// After the delay, a list that is not mid-edit also gets the province
							// list back, stopping any running city search.
							if(!listview.isEditing())
								changeToProvinceMode();
							listview.changeMode(false);

						}
					}, ANIM_DURATION);
					break;
				}
			}
		}
	};
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		
		restoreActionBar();
		
		mSearchHistory = new SearchHistory(this);
		
		// findViews must run before initListViews, which dereferences listview; loaders are
		// created last and first used by the province load in onStart.
		findViews();
		
		initListViews();

		initDataLoader();

	}
	
	/**
	 * 查找页面中的视图
	 */
	private void findViews() {
		listview 				= (SearchListView) findViewById(R.id.listview);
		listview_2nd_layer      = (SearchListView) findViewById(R.id.listview_2nd_layer);
		loading_view			= (LoadingView) findViewById(R.id.loading_view);
	}
	
	/**
	 * 触发INIT动作(初始化)
	 */
	private void initListViews() {
		listview.initListView(true, onSearchListener);
		// Only the first list gets the keyboard detector and the saved history; the second list is
		// filled solely by area-id loads.
		listview.setKeyboardDetector(mKeyboardStateListener);
		
		listview_2nd_layer.initListView(false, onSearchListener);
		
		if(mSearchHistory != null)
			listview.showHistoryView(mSearchHistory.getHistoryJson());
	}

	private void changeToProvinceMode() {

		if(mProvinceDataLoader != null){
			stopSearchCityDataLoader();
			updateFirstLayer(mProvinceDataLoader.getProvinceArray());
		}
	}
	
	private void startActivity(String areaid) {
		
		// Returns early when already finishing, so a second call during finish does not start
		// MainActivity again.
		if(isFinishing())
			return;
		
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
	           | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
	           | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("intent_flag_areaid", areaid);
		intent.putExtra("intent_flag_from_search", true);
		startActivity(intent);
		
		finish();
	}
	
	private void initDataLoader() {
		mSearchCityDataLoader = new SearchCityDataLoader(this);
		mSearchCityDataLoader.setOnDataLoaderListener(onDataLoaderListener);
		
		mProvinceDataLoader = new ProvinceDataLoader(this);
		mProvinceDataLoader.setOnDataLoaderListener(onDataLoaderListener);
	}
	
	private void updateFirstLayer(ArrayList<SearchData> searchDataArray) {
		
		if(listview != null){
			listview.update(searchDataArray);
		}
	}

	private void updateSecondLayer(ArrayList<SearchData> searchDataArray) {
		
		if(listview_2nd_layer != null){
			listview_2nd_layer.update(searchDataArray);
		}
	}
	
	
	
	/**
	 * 资料搜寻动作
	 * @param word
	 */
	private void search(String word) {
		if(listview != null)
			listview.resetList();
		
		if(mSearchCityDataLoader != null)
			mSearchCityDataLoader.loadByWord(TAG_SEARCH, word);
	}

	private void load2ndLayer(String areaid) {
		
		if(mSearchCityDataLoader != null)
			mSearchCityDataLoader.loadByAreaId(TAG_SEARCH, areaid);
	}

	
	
	private void goto2ndLayerView() {
		
		if(isFirstLayer()){
			
			// The first list's width is the slide distance for both animations. The second layer
			// becomes VISIBLE at once, so isFirstLayer turns false before the slide ends, while
			// the first list is set GONE only when its animation finishes.
			int x = listview.getWidth();
			
			/*
			 *  渐入(   right to left   )
			 */
			listview_2nd_layer.setVisibility(View.VISIBLE);
			listview_2nd_layer.startAnimation(new ModTranslateAnim(x, 0, 0, 0, 0, ANIM_DURATION));
			
			/*
			 *  渐出(  right to left  )
			 */
			listview.startAnimation(new ModTranslateAnim(0, -x, 0, 0, 0, ANIM_DURATION, new ModAnimListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					/*
					 *  Hide 1st layer
					 */
					listview.setVisibility(View.GONE);
				}
			}));
		}
	}
	
	private boolean isFirstLayer() {
		// The second layer's visibility is the only layer state; a missing second list counts as
		// not being on the first layer.
		return listview_2nd_layer != null && listview_2nd_layer.getVisibility() != View.VISIBLE;
	}
	
	private boolean goto1stLayerView() {
		
		if(isFirstLayer()){
			// False tells onBackPressed that nothing was undone, so it falls through to its
			// edit-mode and default handling.
			return false;
		}else{
			int x = listview.getWidth();
			
			/*
			 *  渐入(  left to right  )
			 */
			listview.setVisibility(View.VISIBLE);
			listview.startAnimation(new ModTranslateAnim(-x, 0, 0, 0, 0, ANIM_DURATION));
			
			/*
			 *  渐出(  left to right   )
			 */
			listview_2nd_layer.startAnimation(new ModTranslateAnim(0, x, 0, 0, 0, ANIM_DURATION, new ModAnimListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					/*
					 *  Reset 2nd layer
					 */
					listview_2nd_layer.resetList();
					/*
					 *  Hide 2nd layer
					 */
					listview_2nd_layer.setVisibility(View.GONE);
				}
			}));

			// Stops any second-layer load still running as that list slides away.
			stopSearchCityDataLoader();
		}
		
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated; returning true still lets the action bar be restored here.
		restoreActionBar();
		return true;
	}
	
	public void restoreActionBar() {
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(R.string.actionbar_title);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch(item.getItemId()) {
		case android.R.id.home :
			
			finish();
			
			return true;
		default :
			return super.onOptionsItemSelected(item);
		}
	}


	@Override
	protected void onStart() {
		super.onStart();
		
		if(mProvinceDataLoader != null)
			mProvinceDataLoader.startLoad(TAG_PROVINCE);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		stopSearchCityDataLoader();
		
		// Loaders are stopped before being dropped; later null checks in the loader helpers then
		// skip them.
		mSearchCityDataLoader = null;
		
		stopProvinceDataLoader();

		mProvinceDataLoader = null;
	}
	
	private void stopSearchCityDataLoader() {
		
		if(mSearchCityDataLoader != null){
			mSearchCityDataLoader.stopTask();
		}
	}
	
	private void stopProvinceDataLoader() {
		
		if(mProvinceDataLoader != null){
			mProvinceDataLoader.stopTask();
		}
	}
	
	private void startLoadingView() {
		
		if(loading_view != null)
			loading_view.start();
	}
	
	private void stopLoadingView() {
		
		if(loading_view != null)
			loading_view.stop();
	}
	
	private void addHistory(SearchData searchData) {
		
		if(mSearchHistory != null && searchData != null){
			mSearchHistory.addHistory(searchData);
		}
	}

	private void removeHistory(String areaid) {
		
		if(mSearchHistory != null && ! TextUtils.isEmpty(areaid)){
			mSearchHistory.removeHistory(areaid);
		}
		
		/*
		 * Re-draw history list
		 */
		if(listview != null)
			listview.showHistoryView(mSearchHistory.getHistoryJson());
	}
	
	private OnSearchListener onSearchListener = new OnSearchListener() {
		
		@Override
		public void onItemClick(SearchData searchData, boolean hasNextLayer) {
			
			// Taps are ignored while a city load is running, so one selection cannot start a
			// second load or launch over a pending one.
			if(searchData == null || mSearchCityDataLoader.isLoading())
				return;

			String areaid = searchData.getAreaid();
			
			if(!TextUtils.isEmpty(areaid)) {
				
				// An item with a next layer opens it only from the first layer; on the second
				// layer, or for an item without one, the area is opened in MainActivity.
				if(hasNextLayer && isFirstLayer()) {

					if(listview != null)
						listview.hideKeyBoard();

					goto2ndLayerView();
					load2ndLayer(areaid);

				}else{

					startActivity(areaid);
				}
			}
		}
		
		@Override
		public void onSearch(String word) {

			// Typing only searches on the first layer. An empty word restores provinces if the
			// keyboard is closed and otherwise does nothing; any other word clears the list and
			// loads matches.
			if(isFirstLayer()){
				if(TextUtils.isEmpty(word)){
					// Pull-down the whole province list
					if(listview.isKeyboardClose()){
						changeToProvinceMode();
					}
				} else {
					search(word);
				}
			}
		}

		@Override
		public void onHistoryControl(OnSearchListener.HistoryControlType type, SearchData searchData) {
			
			switch(type){
			case ADD:
			case UPDATE:
				addHistory(searchData);
				break;
			case REMOVE:
				removeHistory(searchData.getAreaid());
			}
		}
	};
	
	
	private SearchDataLoaderBase.OnDataLoaderListener onDataLoaderListener = new SearchDataLoaderBase.OnDataLoaderListener() {
		
		@Override
		public void onStart(int tag) {
			startLoadingView();
		}
		
		@Override
		public void onCancel(int tag) {
			stopLoadingView();
		}
		
		@Override
		public void onFinish(int tag, boolean result, ArrayList<SearchData> searchDataArray) {
			stopLoadingView();
			
			// Results are checked in order: failed load, then null or empty array, each shown as a
			// toast, before any list is updated.
			if(! result){
				// Failed to load data
				toast(R.string.failed_to_get_data);
				
			}else if(searchDataArray == null || searchDataArray.size() == 0){
				// No data
				toast(R.string.no_result);

			}else{
				
				switch(tag){
				case TAG_PROVINCE:
					/*
					 * Show province data only while the IME/Keyboard is closed
					 */
					if(listview.isKeyboardClose())
						updateFirstLayer(searchDataArray);
					break;
					
					
				case TAG_SEARCH:

					// Keyword and area-id loads share TAG_SEARCH, so the current layer decides
					// which list is updated; the array is cleared after it is handed over.
					if(isFirstLayer()){
						updateFirstLayer(searchDataArray);
					}else{
						updateSecondLayer(searchDataArray);
					}
					
					if(searchDataArray != null)
						searchDataArray.clear();
					
					break;
				}
			}
		}
	};

	private void toast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	
	@Override
	public void onBackPressed() {
		
		if(!goto1stLayerView()){

			// Back order: leave the second layer first, then clear the search text and leave edit
			// mode, and only then close the activity.
			if(listview != null && listview.isEditing()){

				listview.resetEditText();
				listview.changeMode(false);

			} else {
				super.onBackPressed();
			}
		}
	}
}
