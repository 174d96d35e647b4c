/*
 * Loads the feedback web page into the inherited web view, adding the akey argument as a query
 * parameter when it is present. A non-null URL from the network check is loaded in place of that
 * page.
 */
package co.dorvevio.tingkeling.fragment;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.dorvevio.tingkeling.R;
import co.dorvevio.tingkeling.view.LoadingView;

public class FeedbackFragment extends WebAppFragmentBase {

	private String akey = null;

	/**
	 * Returns a new instance of this fragment for the given position.
	 */
	public static FeedbackFragment getInstance(int position) {
		FeedbackFragment f = new FeedbackFragment();
		// Supply index input as an argument.
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.feedback_fragment, container,
				false);
		Resources res = rootView.getResources();
		// Reads akey from the arguments before the network check, so the field is set whichever
		// URL is finally loaded.
		getBundleValues();
		errorUrl = getString(R.string.url_cant_connect_network);
		loadingView = (LoadingView) rootView.findViewById(R.id.loading_view);
		initWebview(rootView, R.id.feedback_webview, true, container.getContext());
		
		String url = checkNetwork();
		if (url == null) {
			url = res.getString(R.string.url_feedback);
			
			// Skipped for a null or empty akey. Otherwise, for example, akey "abc" appends
			// ?akey=abc, or &akey=abc if the resource URL already has a query.
			if (!TextUtils.isEmpty(akey)) {
				url = Uri.parse(url).buildUpon()
						.appendQueryParameter("akey", akey).toString();
			}
		}
		webview.loadUrl(url);
		return rootView;
	}

	private void getBundleValues() {
		akey = getArguments().getString("intent_flag_akey");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}
}
