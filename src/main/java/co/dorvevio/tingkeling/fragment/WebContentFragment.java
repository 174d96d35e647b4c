/*
 * Shows a page in a WebView, with the URL and key taken from the fragment arguments. onCreateView
 * reads the arguments, configures the WebView, and loads the URL with akey appended as a query
 * parameter. An empty or missing URL loads about:blank. Unlike the base fragments, it installs no
 * WebViewClient, so it has no loading indicator and no error-page redirect.
 */
package co.dorvevio.tingkeling.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import co.dorvevio.tingkeling.R;

public class WebContentFragment extends Fragment {
    private String url;
    private String akey;

    /**
     * Puts only "position" in the arguments, so a fragment built here alone finds no URL and shows
     * about:blank.
     */
    public static WebContentFragment getInstance(int position) {
        WebContentFragment f = new WebContentFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        f.setArguments(args);
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.webcontent_fragment, container, false);

        getBundleValues();
        WebView webview = (WebView) rootView.findViewById(R.id.webcontent_webview);
        initWebview(webview, true, container.getContext());
        if(TextUtils.isEmpty(url)) {
            url = "about:blank";
        } else {
            url = Uri.parse(url).buildUpon().appendQueryParameter("akey", akey).toString();
        }
        webview.loadUrl(url);
        return rootView;
    }

    private void getBundleValues() {
        Bundle bundle = getArguments();
        // Without arguments, url stays null and the blank page is loaded.
        if(bundle != null) {
            url = getArguments().getString("intent_value_url");
            akey = getArguments().getString("intent_value_akey");
        }
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Takes the WebView itself instead of a layout id, and does nothing if it is null.
     */
    protected void initWebview(WebView webview, Boolean isClearCache, Context context) {
        if(webview != null){
            // Clearing the cache first keeps LOAD_CACHE_ELSE_NETWORK from serving an old copy on
            // this load.
            if (isClearCache) webview.clearCache(true);

            webview.getSettings().setAppCacheEnabled(true);
            try {
                String dir = context.getCacheDir().toString();
                webview.getSettings().setAppCachePath(dir);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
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
            webview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // DOWN falls through to UP, so either event focuses the view, letting the
                    // page's input fields take keys.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    // Returning false lets the WebView still handle the touch.
                    return false;
                }
            });
        }
    }

}
