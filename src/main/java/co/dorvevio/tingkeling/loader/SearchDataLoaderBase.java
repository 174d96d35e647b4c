/*
 * Shared base for loaders that fetch a JSON array of SearchData over HTTP and report to one
 * listener. A subclass builds a URL and calls startTask, which cancels any running request and
 * starts a new one. The completion callback sends a cancel to onCancel, a failure or empty body to
 * onFinish with false, and a good body to the subclass's loadFinish, which parses it and calls
 * notifyFinish. Both finishing paths clear mHttpGetTask, and that is what marks the loader idle.
 */
package co.dorvevio.tingkeling.loader;

import android.content.Context;
import android.text.TextUtils;

import co.dorvevio.tingkeling.data.SearchData;

import com.renvanix.libwnihttp.HttpGetTask;
import com.renvanix.libwnihttp.HttpListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地點資料讀取基底
 */
public abstract class SearchDataLoaderBase {
	private Context mContext = null;
	protected HttpGetTask mHttpGetTask = null;

	/**
	 * Read by every notify method, so each callback carries the tag of the latest startTask.
	 */
	protected int tag;

	public SearchDataLoaderBase(Context context) {
		mContext = context;
	}

	// listener
	public interface OnDataLoaderListener {
		void onStart(int tag);
		void onFinish(int tag, boolean result, ArrayList<SearchData> infoArray);
		void onCancel(int tag);
	};

	private OnDataLoaderListener mOnDataLoaderListener = null;
	public void setOnDataLoaderListener(OnDataLoaderListener l) {
		mOnDataLoaderListener = l;
	}

	private void notifyStart() {
		if (mOnDataLoaderListener != null) {
			mOnDataLoaderListener.onStart(tag);
		}
	}
	
	private void notifyCancel() {
		if (mOnDataLoaderListener != null) {
			mOnDataLoaderListener.onCancel(tag);
		}

		mHttpGetTask = null;
	}

	protected void notifyFinish(boolean result, ArrayList<SearchData> infoArray) {
		if (mOnDataLoaderListener != null) {
			mOnDataLoaderListener.onFinish(tag, result, infoArray);
		}

		mHttpGetTask = null;
	}


	abstract protected void loadFinish(String resultString);

	protected void startTask(int tag, String url) {
		this.tag = tag;

		stopTask();

		mHttpGetTask = new HttpGetTask(new HttpListener.OnHttpTaskListener() {
			@Override
			public void onStart() {
				notifyStart();
			}
			
			@Override
			public void onFinish(HttpListener.HttpResult resultCode, String result) {
				if (resultCode == HttpListener.HttpResult.RES_CANCEL) {
					notifyCancel();
				} else {
					if ((resultCode == HttpListener.HttpResult.RES_OK) && (TextUtils.isEmpty(result) == false)) {
						loadFinish(result);
					} else {
						notifyFinish(false, null);
					}
				}
			}
		});

		mHttpGetTask.start(url);
	}

	// json parse
	// param : hasNextLayer = false -> no next layer
	public static ArrayList<SearchData> parse(String resultString, boolean hasNextLayer) {
		// Null or empty input yields null, and "[]" yields an empty but non-null list, which the
		// subclasses count as success. Any JSONException, such as a non-array body or a non-object
		// element, drops the partly filled list and yields null.
		ArrayList<SearchData> infoArray = null;

		if (TextUtils.isEmpty(resultString) == false) {
			// new data array
			infoArray = new ArrayList<SearchData>();

			try {
				JSONArray jsonArray = new JSONArray(resultString);

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					infoArray.add(new SearchData(jsonObject, hasNextLayer));
				}
			} catch (JSONException e) {
				infoArray.clear();
				infoArray = null;
			}
		}

		return infoArray;
	}

	/**
	 * Cancels without calling the listener itself and marks the loader idle; does nothing when no
	 * request is running.
	 */
	public void stopTask() {
		if (mHttpGetTask != null) {
			mHttpGetTask.cancel(true);
			mHttpGetTask = null;
		}
	}

	/**
	 * Returns null when no Context was given, so the URL built from it is also null.
	 */
	protected String getString(int resId) {
		return (mContext == null) ? null : mContext.getString(resId);
	}

	protected String getString(int resId, Object... formatArgs) {
		return (mContext == null) ? null : mContext.getString(resId, formatArgs);
	}
}
