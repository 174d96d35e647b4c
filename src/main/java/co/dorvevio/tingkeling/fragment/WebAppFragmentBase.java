/*
 * Base fragment that sets up a WebView inside a given root view and checks connectivity.
 * initWebview finds the WebView, sets caching, JavaScript and DOM storage, and installs a client.
 * That client drives loadingView and records load errors in mIsFailure, which onPageFinished reads
 * and resets. Subclasses must assign loadingView before any page loads. They may set errorUrl,
 * which is the page shown after a failure.
 */
package co.dorvevio.tingkeling.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import co.dorvevio.tingkeling.R;
import co.dorvevio.tingkeling.view.LoadingView;
import co.dorvevio.tingkeling.web.MyWebViewClient;

public class WebAppFragmentBase extends Fragment {

    /**
     * Must be set by the subclass; the page callbacks call it without a null check.
     */
    protected LoadingView loadingView;
    protected WebView webview;
    /**
     * Set by onReceivedError and cleared in onPageFinished, so it covers one page load at a time.
     */
    protected boolean mIsFailure = false;
    protected String errorUrl = "";

    /**
     * Returns the offline page's URL when there is no active connected network, otherwise null, so
     * callers treat an empty result as "go online".
     */
    protected String checkNetwork() {
        String url = null;
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();
        if (nInfo == null || !nInfo.isConnected()) {
            url = getString(R.string.url_cant_connect_network);
        }
        return url;
    }

    protected void initWebview(View rootView, int id, Boolean isClearCache, Context context) {
        webview = (WebView) rootView.findViewById(id);

        // Clearing first means the LOAD_CACHE_ELSE_NETWORK mode below cannot serve a stale copy on
        // this first load.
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
                // After a failed load finishes, the error page is loaded. The flag is reset before
                // that load completes, so its own finish does not trigger another redirect.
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
                    // ACTION_DOWN falls through to ACTION_UP, so either one gives the WebView
                    // focus, which text fields in the page need for key input.
                    case MotionEvent.ACTION_DOWN:

                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                // Returning false leaves the event to the WebView for scrolling and clicks.
                return false;
            }
        });
    }

    public boolean canGoBack() {
        return webview != null && webview.canGoBack();
    }
    /**
     * Always returns true; call canGoBack first.
     */
    public boolean GoBack() {
        webview.goBack();
        return true;
    }
}
