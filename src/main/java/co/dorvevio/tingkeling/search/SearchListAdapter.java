/*
 * Adapter that shows SearchData rows in SearchListLine views. It keeps a null placeholder item
 * after every clear and fades in rows drawn shortly after resetCnt.
 */
package co.dorvevio.tingkeling.search;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import co.dorvevio.tingkeling.anim.ModAlphaAnim;
import co.dorvevio.tingkeling.data.SearchData;

import java.util.List;

public class SearchListAdapter extends ArrayAdapter<SearchData> {

  private static final int ANIM_DURATION = 100;
  private static final int ANIM_SPAN = 30;

  private LayoutInflater mInflater = null;
  private int mResId = 0;
  private int mCnt = 0;
  /**
   * Set by resetCnt; rows bound within 300 ms of it (three times ANIM_DURATION) are animated.
   */
  private long mStartAnimTime = 0l;

public SearchListAdapter(Context context, int textViewResourceId,
                           List<SearchData> items) {
    super(context, textViewResourceId, items);

    mResId = textViewResourceId;
    mInflater =
      (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

public View getView(int position, View convertView, ViewGroup parent) {
    SearchListLine v = (SearchListLine)convertView;

    if (v == null) {
      v = (SearchListLine)mInflater.inflate(mResId, null);
      v.init();
    }

    v.reset();

    SearchData searchData = getItem(position);

    if (searchData != null) {

      v.setSearchData(searchData);
      // Each animated row gets ANIM_SPAN times a running counter as its offset, so the third row
      // bound after resetCnt gets 60 and the fourth gets 90.
      if (System.currentTimeMillis() - mStartAnimTime < (ANIM_DURATION * 3)) {
        v.startAnimation(new ModAlphaAnim(0f, 1.0f, ANIM_SPAN * mCnt++,
                                          ANIM_DURATION));
      }

      v.setVisibility(View.VISIBLE);
    } else {
      // Null items, such as the placeholder added by clear, are hidden.
      v.setVisibility(View.GONE);
    }

    return v;
  }

@Override
  public void add(SearchData data) {
    log("add1", data);

    // Drops the null placeholder at index 0 so real data starts at the top.
    if ((getCount() >= 1) && (getItem(0) == null)) {
      remove(null);
      log("remove", data);
    }

    super.add(data);
    log("add2", data);
  }

@Override
  public void clear() {
    log("clear1", null);
    super.clear();
    log("clear2", null);

    // Leaves exactly one null item after every clear; the add override sees an empty list here, so
    // nothing is removed first.
    add(null);

    notifyDataSetChanged();
  }

@Override
  public void unregisterDataSetObserver(DataSetObserver observer) {
    if (observer != null) {
      super.unregisterDataSetObserver(observer);
    }
  }

public void resetCnt() {
    mCnt = 0;
    mStartAnimTime = System.currentTimeMillis();
  }

private void log(String tag, SearchData data) {
  }
}
