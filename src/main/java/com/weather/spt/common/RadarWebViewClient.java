/*
 * Same link handling as CustomWebViewClient: each link request is loaded again in the view that
 * raised it.
 */
package com.weather.spt.common;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the radar page's own links inside the radar WebView.
 */
public class RadarWebViewClient extends WebViewClient {

    /**
     * Returning true stops the default handling, so the WebView does not pass these links
     * elsewhere.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        view.loadUrl(request.getUrl().toString());
        return true;
    }
}
