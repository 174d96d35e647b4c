/*
 * Makes a WebView load every clicked link itself instead of handing it to another app.
 */
package com.weather.spt.common;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebViewClient of the app's web pages: links open inside the same WebView.
 */
public class CustomWebViewClient extends WebViewClient {

    public CustomWebViewClient() {
    }

    public CustomWebViewClient(Context context) {
    }

    /**
     * Returning true after loadUrl tells the WebView that this client has handled the load. This
     * overload is only called from Android API 24 on.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        view.loadUrl(request.getUrl().toString());
        return true;
    }
}
