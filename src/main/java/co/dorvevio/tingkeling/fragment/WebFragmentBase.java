/*
 * Support-library base fragment shared by web fragments such as WarnFragment. Its onCreateView
 * inflates a layout and stores the offline-page URL in errorUrl, so subclasses call it first.
 * initWebview looks up the WebView inside rootView and configures caching, scripting and touch
 * focus. It also installs a client that runs loadingView during loads and redirects to errorUrl
 * after an error. checkConnectNetwork lets subclasses pick that offline page up front when no
 * network is connected.
 */
package co.dorvevio.tingkeling.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import co.dorvevio.tingkeling.R;
import co.dorvevio.tingkeling.view.LoadingView;
import co.dorvevio.tingkeling.web.MyWebViewClient;

public class WebFragmentBase extends Fragment {

    /**
     * Argument key for the section number, written by WarnFragment.newInstance and read there in
     * onAttach.
     */
    protected static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * initWebview searches this view, so it must be assigned before that call.
     */
    protected View rootView;
    protected WebView webview;
    /**
     * Assigned by subclasses; the page callbacks use it without a null check, so it must be set
     * before a page loads.
     */
    protected LoadingView loadingView;
    /**
     * Set on a load error and reset when the page finishes; only the anonymous client touches it.
     */
    private boolean mIsFailure = false;
    private String errorUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.warn_fragment, container, false);
        // Also used as the error redirect target in onPageFinished, so subclasses must call this
        // method even when they inflate their own view.
        errorUrl = getString(R.string.url_cant_connect_network);
        return rootView;
    }

    protected String checkConnectNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        // Returns null when connected, so callers build their own URL only when the result is
        // empty.
        return nInfo == null || !nInfo.isConnected() ?
                getString(R.string.url_cant_connect_network) : null;
    }

    protected void initWebview(int resId, Boolean isClearCache, Context context) {
        // An id of 0 skips all setup and leaves webview unchanged.
        if(resId != 0){
            webview = (WebView) rootView.findViewById(resId);
            // Clearing first matters because the cache mode set below prefers cached copies over
            // the network.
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
            webview.setWebViewClient(new MyWebViewClient(getActivity()) {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    loadingView.start();
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    // The error is noted in onReceivedError, but the redirect waits until the
                    // failed load finishes. Clearing the flag afterwards keeps the error page's
                    // own finish from loading it again.
                    if(mIsFailure) {
                        view.loadUrl(errorUrl);
                    }
                    mIsFailure = false;
                    loadingView.stop();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    mIsFailure = true;
                }
            });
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
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        // DOWN and UP share this branch so that any touch gives the view focus,
                        // which input fields in the page need.
                        case MotionEvent.ACTION_UP:
                            if (!v.hasFocus()) {
                                v.requestFocus();
                            }
                            break;
                    }
                    // Returning false passes the touch on to the WebView for normal scrolling and
                    // clicks.
                    return false;
                }
            });
        }
    }
}
