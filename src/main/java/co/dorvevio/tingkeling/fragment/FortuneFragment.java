/*
 * Loads the fortune web page into the inherited web view, appending the areaid argument as a query
 * parameter when it is non-empty. A non-null URL from the network check replaces that page.
 */
package co.dorvevio.tingkeling.fragment;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.dorvevio.tingkeling.R;
import co.dorvevio.tingkeling.view.LoadingView;

public class FortuneFragment extends WebAppFragmentBase {

	private String areaid = null;

	/**
	 * Returns a new instance of this fragment for the given position.
	 */
	public static FortuneFragment getInstance(int position) {
		FortuneFragment f = new FortuneFragment();
		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fortune_fragment, container,
				false);
		Resources res = rootView.getResources();
		getBundleValues();
		errorUrl = getString(R.string.url_cant_connect_network);
		loadingView = (LoadingView) rootView.findViewById(R.id.loading_view);
		initWebview(rootView, R.id.fortune_webview, true, container.getContext());
		
		// Null means the resource URL is used; any other value is loaded exactly as returned,
		// without the area id.
		String url = checkNetwork();
		if (url == null) {
			url = res.getString(R.string.url_fortune);
			if (!TextUtils.isEmpty(areaid)) {
				url = Uri.parse(url).buildUpon()
						.appendQueryParameter("areaid", areaid).toString();
			}
		}
		// Logs the final URL, whichever branch produced it, just before it is loaded.
		Log.e("Fortune", "url = " + url);
		webview.loadUrl(url);
		return rootView;
	}

	/**
	 * Leaves areaid null when the arguments hold no "intent_flag_areaid" string, which the isEmpty
	 * check in onCreateView treats as absent.
	 */
	private void getBundleValues() {
		areaid = getArguments().getString("intent_flag_areaid");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}
}
