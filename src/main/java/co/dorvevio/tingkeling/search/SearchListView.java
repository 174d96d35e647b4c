/*
 * List of search results with an optional SearchListHeader for the search field and history.
 * initListView must be called once before use. It adds the header, installs an adapter backed by
 * an empty list and clears it to the null placeholder. Taps on results, taps on header rows and
 * searches become calls on the single outer listener. update replaces the results and restarts the
 * row fade-in.
 */
package co.dorvevio.tingkeling.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import co.dorvevio.tingkeling.R;
import co.dorvevio.tingkeling.common.KeyboardDetector;
import co.dorvevio.tingkeling.data.SearchData;
import co.dorvevio.tingkeling.loader.SearchDataLoaderBase;

import java.util.ArrayList;

public class SearchListView extends ListView implements AdapterView.OnItemClickListener {

  private Context context;
  private SearchListAdapter mAdapter = null;
  private SearchListHeader mHeaderView = null;
  private OnSearchListener mOnSearchListener = null;
  private KeyboardDetector mKeyboardDetector = null;


  /**
   * This is a constructor.
   */
  public SearchListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;

    if (isInEditMode()) {
      return;
    }
  }

  /**
   * Initializes the list, its optional header and its adapter.
   */
  public void initListView(boolean withHeader, OnSearchListener l) {

    mOnSearchListener = l;

    if (withHeader) {
      // The header is added before setAdapter, which older ListView versions require.
      addHeader(context);
    }

    setScrollingCacheEnabled(false);

    ArrayList<SearchData> searchDataArray = new ArrayList<SearchData>();
    mAdapter = new SearchListAdapter(context, R.layout.search_list_line,
                                     searchDataArray);

    setAdapter(mAdapter);

    resetList();

    setOnItemClickListener(this);
  }

  public void addHeader(Context context) {
    if (context != null) {
      mHeaderView = (SearchListHeader)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
          .inflate(R.layout.search_list_header, this, false);
      mHeaderView.init(new OnSearchListener() {

        @Override
        public void onItemClick(SearchData searchData, boolean hasNextLayer) {
          // A tap on a history row first reports UPDATE, then reports the click with the flag the
          // row passed.
          notifyHistoryControl(HistoryControlType.UPDATE, searchData);
          notifyOnClickItem(searchData, hasNextLayer);
        }

        @Override
        public void onHistoryControl(HistoryControlType type, SearchData searchData) {
          // Any history control from the header is reported as REMOVE, whatever type the row sent.
          notifyHistoryControl(HistoryControlType.REMOVE, searchData);
        }

        @Override
        public void onSearch(String word) {
          notifySearch(word);
        }
      });
      super.addHeaderView(mHeaderView);
    }
  }


  public void showHistoryView(String jsonString) {

    ArrayList<SearchData> searchHistoryDataArray = SearchDataLoaderBase.parse(jsonString, false);

    if (mHeaderView != null) {
      mHeaderView.setHistoryView(searchHistoryDataArray);
    }
  }


  public void resetList() {
    try {
      if (mAdapter != null) {
        mAdapter.clear();
      }
      invalidateViews();
    } catch (Exception e) {
    }
  }

  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
    // The header occupies position 0, so with a header a tap at position 3 reads adapter item 2,
    // and a tap on the header itself becomes -1 and is ignored.
    if (mHeaderView != null) {
      position--;
    }

    if (mAdapter != null) {
      if (position >= 0) {
        SearchData searchData = mAdapter.getItem(position);
        // The null placeholder is skipped.
        if (searchData != null) {
          boolean hasNextLayer = searchData.isHasNextLayer();
          notifyOnClickItem(searchData, hasNextLayer);

          // Only entries without a next layer are added to history, after the click has been
          // reported.
          if (!hasNextLayer) {
            notifyHistoryControl(OnSearchListener.HistoryControlType.ADD, searchData);
          }
        }
      }
    }
  }

  public void update(ArrayList<SearchData> arrayList) {

    // Clearing leaves the null placeholder, which the first add removes; a null or empty list
    // leaves it in place.
    resetList();

    if ((arrayList == null) || (mAdapter == null)) {
      return;
    }

    for (int i = 0; i < arrayList.size(); i++) {
      mAdapter.add(arrayList.get(i));
    }
    // Restarts the fade-in window and counter so the new rows animate from the top.
    mAdapter.resetCnt();
    mAdapter.notifyDataSetChanged();
    invalidateViews();

    setSelection(0);
  }

  public void hideKeyBoard() {
    if (mHeaderView != null) {
      mHeaderView.hideKeyBoard();
    }
  }

  private void notifyOnClickItem(SearchData searchData, boolean hasNextLayer) {
    // Null entries are never forwarded, and nothing happens before initListView supplies a
    // listener.
    if ((mOnSearchListener != null) && (searchData != null)) {
      mOnSearchListener.onItemClick(searchData, hasNextLayer);
    }
  }

  private void notifyHistoryControl(OnSearchListener.HistoryControlType type, SearchData searchData) {
    if ((mOnSearchListener != null) && (searchData != null)) {
      mOnSearchListener.onHistoryControl(type, searchData);
    }
  }

  private void notifySearch(String word) {
    if (mOnSearchListener != null) {
      mOnSearchListener.onSearch(word);
    }
  }

  public void setKeyboardDetector(KeyboardDetector.OnKeyboardStateChangeListener l) {
    // Each call creates a new detector for this view.
    mKeyboardDetector = new KeyboardDetector(this);
    mKeyboardDetector.setOnKeyBoardChangeListener(l);
  }

  public boolean isEditing() {
    return mHeaderView != null ? mHeaderView.isEditing() : false;
  }

  public void changeMode(boolean isSearchMode) {
    if (mHeaderView != null) {
      mHeaderView.changeMode(isSearchMode);
    }
  }

  public void resetEditText() {
    if (mHeaderView != null) {
      mHeaderView.resetEditText();
    }
  }

  public boolean isKeyboardClose() {
    // Reports closed when no detector was set.
    return mKeyboardDetector == null ? true : mKeyboardDetector.isHide();
  }

}
