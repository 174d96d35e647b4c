package com.weather.spt.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.weather.spt.util.Logger;

/**
 * Keeps web pages (http, https and the bundled file pages) inside the WebView; any other link
 * (tel:, mailto:, an app's own scheme) is handed to the app that handles it.
 */
public class CustomWebViewClient extends WebViewClient {

    public CustomWebViewClient() {
    }

    public CustomWebViewClient(Context context) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String scheme = Uri.parse(url).getScheme();
        if ("http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)) {
            return false;
        }
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Logger.warn("CustomWebViewClient", "no app for " + url);
        }
        return true;
    }
}
