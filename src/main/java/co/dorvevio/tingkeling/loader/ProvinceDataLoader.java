/*
 * Loads the province list from a timestamped URL through the base HTTP task and keeps the parsed
 * result for getProvinceArray.
 */
package co.dorvevio.tingkeling.loader;

import android.content.Context;

import co.dorvevio.tingkeling.R;
import co.dorvevio.tingkeling.data.SearchData;

import java.util.ArrayList;

public class ProvinceDataLoader extends SearchDataLoaderBase {
	private static final int RESID_PROVINCE = R.string.api_search_province_list;

	/**
	 * Null until the first load finishes, and set back to null whenever a response fails to parse.
	 */
	private ArrayList<SearchData> provinceArray = null;

	public ProvinceDataLoader(Context context) {
		super(context);
	}

	public ArrayList<SearchData> getProvinceArray() {
		return provinceArray;
	}

	public void startLoad(int tag) {
		String url = new UtilUrl(getString(RESID_PROVINCE)).addTime().get();
		super.startTask(tag, url);
	}

	@Override
	protected void loadFinish(String resultString) {
		provinceArray = SearchDataLoaderBase.parse(resultString, true);
		notifyFinish(provinceArray != null, provinceArray);
	}

}
