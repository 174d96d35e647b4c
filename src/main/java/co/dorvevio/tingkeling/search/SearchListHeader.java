/*
 * Header view that holds the search field and the search-history rows. init must run after
 * inflation to bind child views and attach key and text listeners, and methods silently do nothing
 * while views are unbound. Pressing Enter sends the typed word to the parent listener, and
 * emptying the field sends null. changeMode switches between showing the history and hiding it for
 * search results. History rows report taps and delete presses back to the parent through an inner
 * listener.
 */
package co.dorvevio.tingkeling.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;
import co.dorvevio.tingkeling.data.SearchData;

import java.util.ArrayList;

public class SearchListHeader extends RelativeLayout {

  private Context mContext = null;

  private TextView text_label_history;
  private TextView text_label_select_by_list;
  private EditText edittext_search;
  private LinearLayout layout_history;

  private OnSearchListener mOnSearchListenerFromParent = null;
  private InputMethodManager mImm = null;
  /**
   * Last word delivered to the parent, used to suppress repeat notifications.
   */
  private String mPrevSearchWord = null;

  /**
   * Given to each history row; forwards taps and history controls to the parent and ignores
   * onSearch, which rows do not send.
   */
  private OnSearchListener onSearchListener = new OnSearchListener() {

    @Override
    public void onItemClick(SearchData searchData, boolean hasNextLayer) {
      if (mOnSearchListenerFromParent != null) {
        mOnSearchListenerFromParent.onItemClick(searchData, hasNextLayer);
      }
    }

    @Override
    public void onHistoryControl(HistoryControlType type, SearchData searchData) {
      if (mOnSearchListenerFromParent != null) {
        mOnSearchListenerFromParent.onHistoryControl(type, searchData);
      }
    }

    @Override
    public void onSearch(String word) {
    }

  };

  /**
   * This is a constructor.
   */
  public SearchListHeader(Context context, AttributeSet attrs) {
    super(context, attrs);

    mContext = context;
    mImm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
  }

  /**
   * Sets the parent listener and initializes the child views.
   */
  public void init(OnSearchListener l) {
    mOnSearchListenerFromParent = l;

    findViews();
    initEditText();
  }

  /**
   * Finds all child views of this header.
   */
  private void findViews() {
    text_label_history = (TextView)findViewById(R.id.text_label_history);
    text_label_select_by_list = (TextView)findViewById(R.id.text_label_select_by_list);
    layout_history = (LinearLayout)findViewById(R.id.layout_history);
    edittext_search = (EditText)findViewById(R.id.edittext_search);
  }

  /**
   * This is for EditText.<br>
   * Add OnKeyListener comparing if enter key is pressed.<br>
   * Add TextWatcher notifying a cleared search when the text becomes empty.
   */
  private void initEditText() {
    if (edittext_search != null) {
      edittext_search.setOnKeyListener(new OnKeyListener() {
        public boolean onKey(View v, int keyCode, KeyEvent event) {
          boolean ret = false;

          // Only the key-down event is handled, so one Enter press searches once; other keys are
          // left unconsumed.
          if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            // Falling through to the empty default has no effect.
            case KeyEvent.KEYCODE_ENTER:
              search();
              ret = true;
            default:
            }
          }
          return ret;
        }

      });

      edittext_search.addTextChangedListener(new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
            int count) {
          if (edittext_search != null) {
            // Reacts only when the field becomes empty, sending null; typed characters trigger
            // nothing until Enter.
            if (edittext_search.length() == 0) {
              notifyOnSearch(null);
            }
          }
        }
      });
    }
  }

  private void search() {
    hideKeyBoard();
    if (edittext_search != null) {
      String word = edittext_search.getText().toString();
      notifyOnSearch(word);
    }
  }

  public void hideKeyBoard() {
    if ((mImm != null) && (edittext_search != null)) {
      mImm.hideSoftInputFromWindow(edittext_search.getWindowToken(), 0);
    }
  }

  private void notifyOnSearch(String word) {
    // TextUtils.equals treats null as equal only to null, so pressing Enter on an empty field
    // sends an empty string even right after null was sent for clearing. Repeating the same word
    // is ignored. The previous word is recorded only when a parent listener exists.
    if (!TextUtils.equals(mPrevSearchWord, word)) {
      if (mOnSearchListenerFromParent != null) {
        mOnSearchListenerFromParent.onSearch(word);
        mPrevSearchWord = word;
      }
    }
  }

  /**
   * Set search history list to view.
   */
  public void setHistoryView(ArrayList<SearchData> searchDataArray) {
    if ((layout_history != null) && (searchDataArray != null)) {
      // Rebuilds all rows from the list and skips null entries; if the layout or the list is null,
      // existing rows stay and only the label is refreshed.
      layout_history.removeAllViews();

      LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      for (int i = 0; i < searchDataArray.size(); i++) {
        SearchData data = searchDataArray.get(i);
        if (data != null) {
          // Inflated with the history layout as parent but not attached, so layout parameters come
          // from that parent before addView.
          SearchListLine historyView = (SearchListLine)inflater.inflate(R.layout.search_list_line, layout_history, false);
          if (historyView != null) {
            historyView.init();
            historyView.setSearchData(data);
            // Setting the listener also turns the row's right icon into a delete button that
            // reports REMOVE.
            historyView.setOnSearchListener(onSearchListener);
            layout_history.addView(historyView);
          }
        }
      }
      showHideHistoryLabel();
    } else {
      showHideHistoryLabel();
    }
  }

  private void showHideHistoryLabel() {
    if ((layout_history != null) && (text_label_history != null)) {
      text_label_history.setVisibility(layout_history.getChildCount() > 0
          ? View.VISIBLE : View.GONE);
    }
  }

  public void changeMode(boolean isSearchMode) {
    // While the field has text, a request to leave search mode is ignored and the current
    // visibility stays.
    if (isEditing() && !isSearchMode) {
      return;
    }

    if ((layout_history != null) && (text_label_history != null)) {
      layout_history.setVisibility(isSearchMode ? View.GONE : View.VISIBLE);
      // In search mode the history and both labels are hidden; otherwise the history label appears
      // only when rows exist.
      if (isSearchMode) {
        text_label_history.setVisibility(View.GONE);
      } else {
        text_label_history.setVisibility(layout_history.getChildCount() > 0
            ? View.VISIBLE : View.GONE);
      }
    }

    if (text_label_select_by_list != null) {
      text_label_select_by_list.setVisibility(isSearchMode ? View.GONE : View.VISIBLE);
    }

  }

  public boolean isEditing() {
    return edittext_search != null && edittext_search.getText().length() > 0;
  }

  public void resetEditText() {
    if (edittext_search != null) {
      edittext_search.setText("");
    }
  }


}
