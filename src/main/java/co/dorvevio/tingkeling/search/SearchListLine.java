/*
 * Row view that shows one SearchData's name and an optional right icon; it is used both as a list
 * row and as a history row. init binds the child views and must come before the other calls.
 * setOnSearchListener turns the row into a clickable history entry whose icon deletes it.
 */
package co.dorvevio.tingkeling.search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;
import co.dorvevio.tingkeling.data.SearchData;
import co.dorvevio.tingkeling.view.ImageViewTap;

public class SearchListLine extends RelativeLayout {

  private TextView text_name;
  private ImageViewTap image_right_icon;

  private SearchData mSearchData = null;
  private OnSearchListener mOnSearchListener = null;

  /**
   * This is a constructor.
   */
  public SearchListLine(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void init() {
    findViews();
  }

  private void findViews() {
    text_name = (TextView)findViewById(R.id.text_name);
    image_right_icon = (ImageViewTap)findViewById(R.id.image_right_icon);
  }

  private void setName(String name) {
    if (text_name != null) {
      text_name.setText(name);
    }
  }

  public void showRightIcon(boolean isShow) {
    // Visibility is set on the icon's parent container, so anything else inside that container
    // shows or hides with it.
    if (image_right_icon != null) {
      ((View) image_right_icon.getParent()).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
  }

  public SearchData getSearchData() {
    return mSearchData;
  }

  public void setSearchData(SearchData searchData) {
    mSearchData = searchData;
    if (mSearchData != null) {
      setName(mSearchData.getName());
      // The icon appears only for entries that have a next layer.
      showRightIcon(mSearchData.isHasNextLayer());
    }
  }

  public void reset() {
    // Clears the data and the name but leaves icon visibility as last set.
    mSearchData = null;
    setName(null);
  }

  public void setOnSearchListener(OnSearchListener l) {
    mOnSearchListener = l;

    setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (mOnSearchListener != null) {
          // A tap always reports false for hasNextLayer, whatever the entry holds.
          mOnSearchListener.onItemClick(mSearchData, false);
        }
      }
    });

    // Forces the icon container and text_right_word visible, overriding the choice made by
    // setSearchData, and replaces the icon with the delete image.
    if (image_right_icon != null) {
      ((View) image_right_icon.getParent()).setVisibility(View.VISIBLE);
      findViewById(R.id.text_right_word).setVisibility(View.VISIBLE);
      image_right_icon.setColorFilterMode();
      image_right_icon.setImageResource(R.drawable.list_button_delete);
      image_right_icon.setOnClickListener(new OnClickListener(){

        @Override
        public void onClick(View v) {
          if (mOnSearchListener != null) {
            mOnSearchListener.onHistoryControl(OnSearchListener.HistoryControlType.REMOVE,
                mSearchData);
          }
        }
      });
    }

  }

}
