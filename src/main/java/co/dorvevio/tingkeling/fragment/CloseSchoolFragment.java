/*
 * Shows a web page in the inherited web view. When the network check yields no URL, the address
 * comes from the arguments or a built-in default, with an optional area id added as a query
 * parameter. getBundleValues fills the areaid and url fields that onCreateView then reads.
 */
package co.dorvevio.tingkeling.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.dorvevio.tingkeling.R;
import co.dorvevio.tingkeling.view.LoadingView;

public class CloseSchoolFragment extends WebAppFragmentBase {

	private String areaid = null, url = null;

	/**
	 * Returns a new instance of this fragment for the given position.
	 */
	public static CloseSchoolFragment getInstance(int position) {
		CloseSchoolFragment f = new CloseSchoolFragment();
		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.closeschool_fragment,
				container, false);
		initWebview(rootView, R.id.noschool_webview, true, container.getContext());
		errorUrl = getString(R.string.url_cant_connect_network);
		loadingView = (LoadingView) rootView.findViewById(R.id.loading_view);
		// A non-null result from checkNetwork is loaded unchanged; only a null result leads to
		// building the URL from the arguments.
		url = checkNetwork();
		if (url == null) {
			getBundleValues();
			// getString gives null for a key the arguments lack, and isEmpty treats null and ""
			// alike, so either case falls back to the url_noschool resource.
			if (TextUtils.isEmpty(url)) {
				url = getString(R.string.url_noschool);
			}
			Uri.Builder builder = Uri.parse(url).buildUpon();
			if (!TextUtils.isEmpty(areaid)) {
				builder.appendQueryParameter("areaid", areaid);
			}
			url = builder.toString();
		}
		webview.loadUrl(url);
		return rootView;
	}
	
	private void getBundleValues() {
		areaid = getArguments().getString("intent_flag_areaid");
		url = getArguments().getString("intent_flag_web_url");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}
