/*
 * Shows the notification settings web page in a WebView set up by the base class. onCreateView
 * reads akey from the arguments. A non-null URL from checkNetwork is loaded as it is; otherwise
 * the settings URL from resources is loaded, with akey added as a query parameter when present.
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

public class NotificationSettingFragment extends WebAppFragmentBase {
	private String akey = null;
	
	/**
	 * Only the position is stored, so akey stays null unless the caller adds "intent_flag_akey" to
	 * the arguments.
	 */
	public static NotificationSettingFragment getInstance(int position) {
		NotificationSettingFragment f = new NotificationSettingFragment();
		
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);

		return f;
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.notification_setting_fragment, container, false);

		Resources res = rootView.getResources();
		
		this.getBundleValues();
		
		// Init Web Content
		errorUrl = getString(R.string.url_cant_connect_network);
		loadingView = (LoadingView)rootView.findViewById(R.id.loading_view);
		this.initWebview(rootView, R.id.notification_setting_webview, true, container.getContext());
		
		// WebView
		String url = this.checkNetwork();
		if(url == null) {
			url = res.getString(R.string.url_notification_setting);
			if (!TextUtils.isEmpty(this.akey)) {
				url = Uri.parse(url).buildUpon()
						.appendQueryParameter("akey", this.akey).toString();
			}
		}
		webview.loadUrl(url);

		return rootView;
	}
	
	/**
	 * Needs arguments to be set; getInstance sets them.
	 */
	private void getBundleValues() {
		this.akey = getArguments().getString("intent_flag_akey");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

}
