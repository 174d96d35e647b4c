/*
 * Shows a web page whose URL and akey come from the arguments. onCreateView reads them, configures
 * the WebView through initWebview, then picks what to load: a blank page for an empty URL, the
 * cant-connect page when offline, or the URL with akey added as a query parameter.
 */
package co.dorvevio.tingkeling.fragment;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import co.dorvevio.tingkeling.R;

/**
 * Fragment for contents of other services.
 */
public class OtherServiceFragment extends Fragment {
	private View rootView;
	
	/**
	 * Becomes null when the arguments lack the key; TextUtils.isEmpty treats null and empty alike.
	 */
	private String url = "";
	private String akey = "";
	
	private static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Only the section number is stored, so onCreateView loads the blank page unless the caller
	 * adds "intent_value_url".
	 */
	public static OtherServiceFragment newInstance(int sectionNumber) {
		OtherServiceFragment fragment = new OtherServiceFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);

		return fragment;
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.webcontent_fragment, container, false);		
		getBundleValues();
		
		WebView webview = (WebView)rootView.findViewById(R.id.webcontent_webview);
		this.initWebview(webview, true, container.getContext());
		
		if (TextUtils.isEmpty(url)) {
			this.url = "about:blank";
		} else {
			ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nInfo = cm.getActiveNetworkInfo();
			// akey is appended only when the device is online and there is one. Offline, the
			// cant-connect page is loaded instead.
			if(nInfo != null && nInfo.isConnected()) {
				if (!TextUtils.isEmpty(this.akey)) {
					this.url = Uri.parse(this.url).buildUpon()
							.appendQueryParameter("akey", this.akey).toString();
				}
			}
			else {
				this.url = getString(R.string.url_cant_connect_network);
			}
		}
		webview.loadUrl(this.url);

		return rootView;
	}
	
	private void getBundleValues() {
		Bundle b = getArguments();
		if (b != null) {
			this.url = getArguments().getString("intent_value_url");
			this.akey = getArguments().getString("intent_value_akey");

		} 
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}
	
	/**
	 * Turns on JavaScript, DOM storage and an app cache in the context's cache directory, prefers
	 * cached copies over the network, and makes the background transparent. A null view is
	 * ignored.
	 */
	protected void initWebview(WebView webview, Boolean isClearCache, Context context) {
		if (webview == null) {
			return;
		}
		
		if (isClearCache) {
			webview.clearCache(true);
		}
		
		webview.getSettings().setAppCacheEnabled(true);
		// A NullPointerException while reading the cache directory is only logged, and the cache
		// path is left unset.
		try {
			String dir = context.getCacheDir().toString();
			webview.getSettings().setAppCachePath(dir);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// Cached resources are used even when expired; the network is used only when nothing is
		// cached.
		webview.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		webview.clearView();
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.setWebChromeClient(new WebChromeClient());
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
        webview.setVerticalFadingEdgeEnabled(false);
        webview.setHorizontalFadingEdgeEnabled(false);
        webview.setBackgroundColor(Color.TRANSPARENT);
    	
        webview.requestFocus(View.FOCUS_DOWN);  
		// Gives the WebView focus on touch-down or touch-up if it lacks it. Returning false leaves
		// the touch itself to the WebView.
		webview.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event){
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                    }
                return false;
            }
    	});

	}
	
}
