/*
 * Keeps a most-recent-first list of at most five search entries as one JSON array string in
 * private shared preferences, with a copy cached in memory. Entries are matched by their areaid
 * field. Adding moves an entry to the front and drops duplicates, and removing filters entries by
 * areaid. Each write updates the cache and commits. Reads use the cache, so writes made through
 * another instance are seen only after getHistoryJson(true).
 */
package co.dorvevio.tingkeling.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import co.dorvevio.tingkeling.data.SearchData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistory {

public static final String KEY_SEARCH_HISTORY = "key_search_history";
public static final String PREF_NAME = "_preferences";
public static final String KEY_AREAID = "areaid";

public static final int MAX_HISTORY = 5;

private SharedPreferences mPrefs = null;

/**
 * In-memory copy of the stored array; null or empty means there is no history.
 */
private String jsonString;

/**
 * This is a constructor.
 */
public SearchHistory(Context context) {

    if (context != null) {
      mPrefs = context.getSharedPreferences(context.getPackageName() + PREF_NAME,
          Context.MODE_PRIVATE);
      jsonString = loadPrefString();
    }
  }

public String getHistoryJson() {
    return jsonString;
  }

public String getHistoryJson(boolean isReload) {
    if (isReload) {
      jsonString = loadPrefString();
    }

    return jsonString;
  }

public void addHistory(SearchData searchData) {
    if (searchData == null) {
      return;
    }

    // A malformed stored string or entry ends in a caught JSONException and leaves the history
    // unchanged.
    try {
      JSONArray srcHistory;
      if (TextUtils.isEmpty(jsonString)) {
        srcHistory = new JSONArray();
      } else {
        srcHistory = new JSONArray(jsonString);
      }

      // The new entry goes first, and older entries follow in stored order, skipping any with the
      // same areaid, until five are kept. For [A,B,C,D,E], adding C gives [C,A,B,D,E], while
      // adding F gives [F,A,B,C,D] and E is dropped.
      JSONArray dstHistory = new JSONArray();
      dstHistory.put(searchData.createJsonObj());

      for (int i = 0; i < srcHistory.length(); i++) {
        JSONObject obj = srcHistory.getJSONObject(i);

        String areaid = getString(obj, KEY_AREAID, null);

        if (TextUtils.equals(searchData.getAreaid(), areaid)) {
          continue;
        }
        dstHistory.put(obj);

        if (dstHistory.length() == MAX_HISTORY) {
          break;
        }
      }
      savePrefString(dstHistory.toString());
    } catch (JSONException e) {
    }
  }

public boolean removeHistory(String areaid) {
    if (!TextUtils.isEmpty(areaid)) {
      JSONArray srcHistory;

      try {
        srcHistory = new JSONArray(jsonString);

        JSONArray dstHistory = new JSONArray();

        for (int i = 0; i < srcHistory.length(); i++) {
          JSONObject obj = srcHistory.getJSONObject(i);

          // getString throws when an entry has no areaid, which aborts the whole removal and
          // returns false with nothing saved.
          String tgtKey = obj.getString(KEY_AREAID);

          if (TextUtils.isEmpty(tgtKey)
              || TextUtils.equals(areaid, tgtKey)) {
            continue;
          }

          dstHistory.put(obj);
        }

        savePrefString(dstHistory.toString());
        return true;
      } catch (JSONException e) {
      }
    }

    return false;
  }

/**
 * Returns null when nothing is stored and an empty string when no context was given; callers treat
 * both as empty history.
 */
private String loadPrefString() {
    if (mPrefs != null) {
      return mPrefs.getString(KEY_SEARCH_HISTORY, null);
    }
    return "";
  }

private boolean savePrefString(String value) {
    if (mPrefs == null) {
      return false;
    }
    // The cache is updated before the commit, and it stays unchanged when there are no
    // preferences.
    jsonString = value;
    SharedPreferences.Editor editor = mPrefs.edit();
    editor.putString(KEY_SEARCH_HISTORY, value);
    return editor.commit();
  }

public SearchData getSearchData(String areaid) {
    if (TextUtils.isEmpty(areaid) || TextUtils.isEmpty(jsonString)) {
      return null;
    }

    JSONArray rootArray;

    try {
      rootArray = new JSONArray(jsonString);

      for (int i = 0; i < rootArray.length(); i++) {
        JSONObject obj = rootArray.getJSONObject(i);

        String tgtAreaId = getString(obj, KEY_AREAID, null);

        if (TextUtils.equals(areaid, tgtAreaId)) {
          return new SearchData(obj, false);
        }
      }
    } catch (JSONException e) {
    }

    return null;
  }

/**
 * Moves a stored entry to the front by re-adding it through addHistory; an unknown areaid does
 * nothing.
 */
public void bringToTop(String areaid) {

    SearchData tgtData = getSearchData(areaid);

    if (tgtData != null) {
      addHistory(tgtData);
    }
  }

private String getString(JSONObject jsonObject, String key, String def) {
    String ret = def;

    if ((jsonObject != null) && (key != null)) {
      try {
        ret = jsonObject.getString(key);
      } catch (JSONException e) {
        // Cannot get string.
      }
    }
    return ret;
  }

}
