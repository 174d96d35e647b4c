/*
 * Callback contract through which search rows, the search header and the search list report item
 * taps, history edits and typed search words.
 */
package co.dorvevio.tingkeling.search;

import co.dorvevio.tingkeling.data.SearchData;

public interface OnSearchListener {

  public enum HistoryControlType {
    ADD,
    REMOVE,
    UPDATE
  };

  public void onItemClick(SearchData searchData, boolean hasNextLayer);

  public void onHistoryControl(HistoryControlType type, SearchData searchData);

  public void onSearch(String word);

}
