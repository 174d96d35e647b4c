/*
 * Shows either an almanac page or a typhoon map in a WebView, chosen from the starting intent. The
 * action "12111", or an IsUseAlmanac extra set to false, selects the typhoon URL, filled with
 * longitude then latitude from extras that default to 113.36 and 23.13. Otherwise the almanac URL
 * loads. Without a network, a bundled error page loads instead and no web clients are set. Both
 * back buttons and the system back key close the page, and onDestroy releases the WebView.
 */
package com.weather.spt.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import co.dorvevio.tingkeling.R;

import com.umeng.analytics.MobclickAgent;
import com.weather.spt.api.config.UrlConstants;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.common.CustomWebViewClient;
import com.weather.spt.util.Logger;
import com.weather.spt.util.DeviceUtils;

/**
 * 黄历 / 台风图页面
 */

public class AlmanacActivity extends BaseActivity {

    private final String pageTitle = "黄历/台风图页";

    private WebView webView;
    /**
     * Set to true by the chrome client once the page reports a title.
     */
    boolean pageLoaded;

    private ImageView backButton;
    private ImageView backRightButton;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_almanac);
        pageName = "almanac";
        Intent intent = getIntent();

        boolean isUseAlmanac = intent.getBooleanExtra("IsUseAlmanac", true);
        backButton = (ImageView) findViewById(R.id.back);
        backRightButton = (ImageView) findViewById(R.id.back_right);
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setDisplayZoomControls(false);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }
        // LOAD_NO_CACHE makes each open fetch the page from the network rather than from a stored
        // copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        settings.setBuiltInZoomControls(false);
        webView.getSettings().setSavePassword(false);

        // 移除系统注入的JavaScript接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(false);
        }

        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                pageLoaded = true;
            }
        };

        // The clients and a remote URL are only set when the network check passes; otherwise only
        // the local error asset is loaded.
        boolean networkExist = DeviceUtils.isNetworkAvailable(this);
        if (networkExist) {
            webView.setWebViewClient(new CustomWebViewClient());
            webView.setWebChromeClient(chromeClient);
            if ("12111".equals(intent.getAction())) {
                // 跳转到台风图
                ((View) backRightButton.getParent()).setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                double latitude = intent.getDoubleExtra("latitude", 23.13);
                double longitude = intent.getDoubleExtra("longitude", 113.36);
                intent.getStringExtra("city");
                // TYPHOON_URL takes longitude first and latitude second; with no extras it is
                // filled with 113.36 and 23.13.
                String url = String.format(UrlConstants.TYPHOON_URL, longitude, latitude);

                Logger.log("111", url);
                webView.loadUrl(url);
            } else {
                // IsUseAlmanac defaults to true, so an intent without it opens the almanac.
                if (isUseAlmanac) {
                    webView.loadUrl(UrlConstants.ALMANAC_URL);

                } else {
                    webView.loadUrl(String.format(UrlConstants.TYPHOON_URL,
                            intent.getDoubleExtra("longitude", 113.36), intent.getDoubleExtra("latitude", 23.13)));
                }
            }
        } else {
            webView.loadUrl("file:///android_asset/error.html");
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        backRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is emptied and destroyed when the page closes, so it does not keep loading
        // after the activity is gone.
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageTitle); //统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start here and page end in onPause bracket the time the page is visible for
        // analytics.
        MobclickAgent.onPageStart(pageTitle);
        MobclickAgent.onResume(this);
    }
}
