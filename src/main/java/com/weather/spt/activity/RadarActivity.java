/*
 * Shows a radar web page for a location passed in the launching intent's "latitude", "longitude",
 * "city" and "code" extras. initWebView configures the WebView, then either fills
 * UrlConstants.RADAR_URL with those values or loads a bundled error page when no network is
 * reported. A 30-second check also falls back to the error page if no page title has arrived.
 * Leaving by the back key or the back button posts CloseEvent(1) on EventBus before finishing.
 */
package com.weather.spt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import co.dorvevio.tingkeling.R;

import com.weather.spt.api.config.UrlConstants;
import com.weather.spt.event.CloseEvent;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.common.CustomWebViewClient;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.util.Logger;

import org.greenrobot.eventbus.EventBus;

public class RadarActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private ImageView backButton;
    /**
     * Set only by onReceivedTitle and read by the 30-second timeout. Both run on the main thread.
     */
    boolean pageLoaded;

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        Intent intent = getIntent();
        // These default coordinates are used when the caller passes no location extras.
        double lat = intent.getDoubleExtra("latitude", 23.13);
        double lng = intent.getDoubleExtra("longitude", 113.26);
        String areaName = intent.getStringExtra("city");
        String code = intent.getStringExtra("code");

        webView.getSettings().setDisplayZoomControls(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setSavePassword(false);
        // JavaScript is enabled above, and these three named JavaScript interfaces are removed
        // from the WebView.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.clearCache(true);
        webView.clearHistory();
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webSettings.setBuiltInZoomControls(false);
        // The arrival of a title counts as a successful load for the timeout below.
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                pageLoaded = true;
            }
        };

        // Show the error page if no title has arrived within 30 seconds
        webView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // When offline, no chrome client is set, so pageLoaded stays false and the error
                // page is loaded a second time after 30 seconds.
                if (!pageLoaded) {
                    webView.loadUrl("file:///android_asset/error.html");
                }
            }
        }, 30000);

        if (DeviceUtils.isNetworkAvailable(this)) {
            webView.setWebViewClient(new CustomWebViewClient());
            webView.setWebChromeClient(chromeClient);

            // The arguments go in the order code, longitude, latitude, name, and must match the
            // placeholders in RADAR_URL.
            String baseUrl = String.format(UrlConstants.RADAR_URL, code, lng, lat, areaName);
            Logger.log("radarTag2", code + " ---- " + areaName);
            Logger.log("radarTag2", baseUrl);
            webView.loadUrl(baseUrl);
        } else {
            webView.loadUrl("file:///android_asset/error.html");
        }
    }

    @Override
    public void onBackPressed() {
        // Posts the same event as the back button, so both ways of leaving notify subscribers
        // alike.
        EventBus.getDefault().post(new CloseEvent(1));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                EventBus.getDefault().post(new CloseEvent(1));
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        pageName = "radar";

        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy releases the WebView.
        webView.removeAllViews();
        webView.destroy();
    }
}
