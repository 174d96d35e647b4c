/*
 * Searches cities by a typed word or by an area id, both through the base HTTP task, and hands the
 * parsed list to the listener without keeping it.
 */
package co.dorvevio.tingkeling.loader;

import android.content.Context;
import android.text.TextUtils;

import co.dorvevio.tingkeling.R;
import co.dorvevio.tingkeling.data.SearchData;

import java.util.ArrayList;

public class SearchCityDataLoader extends SearchDataLoaderBase {
	private static final int RESID_SEARCH = R.string.api_search_byname;
	private static final int RESID_CITY_LIST = R.string.api_search_city_list;

	public SearchCityDataLoader(Context context) {
		super(context);
	}

	/**
	 * A null or empty word starts nothing and fires no callback; otherwise the word is URL-encoded
	 * as UTF-8, so "new york" goes out as query=new+york, followed by the timestamp.
	 */
	public void loadByWord(int tag, String searchWord) {
		if (TextUtils.isEmpty(searchWord) == false) {
			UtilUrl utilUrl = new UtilUrl(getString(RESID_SEARCH));
			utilUrl.add("query", searchWord);
			utilUrl.addTime();

			super.startTask(tag, utilUrl.get());
		}
	}

	public void loadByAreaId(int tag, String areaid) {
		if (TextUtils.isEmpty(areaid) == false) {
			UtilUrl utilUrl = new UtilUrl(getString(RESID_CITY_LIST, areaid)).addTime();

			super.startTask(tag, utilUrl.get());
		}
	}

	@Override
	protected void loadFinish(String resultString) {
		ArrayList<SearchData> dataArray = SearchDataLoaderBase.parse(resultString, false);
		notifyFinish(dataArray != null, dataArray);
	}

	/**
	 * True from startTask until a finish, cancel or stopTask clears the task.
	 */
	public boolean isLoading() {
		return (mHttpGetTask != null);
	}
}
