/*
 * Shows one alert's title, time, content and icon, plus its guide text and help when an
 * "alertmean" extra is present; without that extra both guide cards are hidden. For a fixed set of
 * category and type pairs it also loads a guide web page into a JavaScript-enabled WebView, using
 * the guide's area code, category and type, and the refresh view reloads that page. The WebView is
 * configured before the extras are read, so it is ready when showAlertMean loads a URL. Page
 * tracking pairs onResume with onPause under pageTitle.
 */
package com.weather.spt.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.weather.spt.api.config.UrlConstants;
import com.weather.spt.bean.AlertInfo;
import com.weather.spt.bean.AlertMean;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.common.CustomWebViewClient;

/**
 * 预警“情报”的详细View
 */

public class AlertInfoMeanActivity extends BaseActivity {
    private CardView helpCard;
    private TextView alertMeanText;
    private TextView alertHelpText;
    private TextView alertPublishText;
    private TextView alertTitleText;
    private TextView alertTimeText;
    private ImageLoader imageLoader;
    /**
     * Null unless the caller passed "alertmean". It decides both whether the guide cards show and
     * whether the web page loads.
     */
    private AlertMean alertMean;
    private AlertInfo alertInfo;
    private ImageView alertIcon,backButton;
    /**
     * Reloads the WebView; showAlertMean makes its parent visible together with the web card.
     */
    private View webRefresh;
    private final String pageTitle/* 预警信息指引页 */ = "预警信息指引页";
    private CardView webCard, meanCard;
    private WebView webView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_info_mean);
        pageName = "alertInfoMean";
        imageLoader = ImageLoader.getInstance();
        meanCard = (CardView) findViewById(R.id.cardview_alert_mean);
        helpCard = (CardView) findViewById(R.id.cardview_alert_help);
        alertMeanText = (TextView) findViewById(R.id.alert_mean);
        alertHelpText = (TextView) findViewById(R.id.alert_help);
        alertPublishText = (TextView) findViewById(R.id.alert_publish);
        alertTitleText = (TextView) findViewById(R.id.alert_title);
        alertTimeText = (TextView) findViewById(R.id.alert_time);
        alertIcon = (ImageView) findViewById(R.id.alert_icon);
        backButton = (ImageView) findViewById(R.id.back);
        webRefresh = findViewById(R.id.web_refresh);
        webRefresh.setOnClickListener(refreshListener);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webCard = (CardView) findViewById(R.id.webview_card);
        webView = (WebView) findViewById(R.id.webview);
        initWebView();

        Intent intent = getIntent();
        if (intent.hasExtra("alertmean")) {
            alertMean = (AlertMean) intent.getSerializableExtra("alertmean");
        }
        // If alertInfo is null the header views keep their layout text, but the guide step below
        // still runs.
        alertInfo = (AlertInfo) intent.getSerializableExtra("alertInfo");

        if (alertInfo != null) {
            // Exceptions are only printed. The Glide icon load comes last, so it is skipped if any
            // earlier step throws.
            try {
                alertTitleText.setText(alertInfo.getTitle());
                alertTimeText.setText(alertInfo.getPublishDate());
                alertPublishText.setText(alertInfo.getContent());
                if (alertMean != null) {
                    alertMeanText.setText(alertMean.getAlertMean());
                    alertHelpText.setText(alertMean.getAlertHelp());
                } else {
                    meanCard.setVisibility(View.GONE);
                    helpCard.setVisibility(View.GONE);
                }
                Glide.with(AlertInfoMeanActivity.this).load(alertInfo.getIcon()).into(alertIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 有预警指引时，按预警类型加载指引网页
        if (alertMean != null) {
            showAlertMean(alertMean);
        }

    }

    /**
     * This WebView runs JavaScript, uses DOM storage and the app cache, and skips the HTTP cache
     * with LOAD_NO_CACHE after clearing its history and cache.
     */
    private void initWebView() {
        webView.getSettings().setDisplayZoomControls(false);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.clearHistory();
        webView.clearCache(true);
        webView.setLayerType(View.LAYER_TYPE_NONE, null);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // 支持缩放
        webView.getSettings().setSupportZoom(true);
        // 启用内置缩放装置
        webView.getSettings().setBuiltInZoomControls(true);
        // 启用支持 html 标签的 viewport
        webView.getSettings().setUseWideViewPort(true);
        // 适合屏幕
        webView.getSettings().setLoadWithOverviewMode(true);
        // 开启  ApplicationCache 功能
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // Text autosizing needs KitKat or later; older versions fall back to the normal layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }

        // The chrome client only passes the title on to the default handler; page loading is left
        // to CustomWebViewClient.
        WebChromeClient mWebChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        };
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(mWebChromeClient);
    }


    private void showAlertMean(AlertMean alertMean) {
        String alertType = alertMean.getAlertType();
        String category = alertMean.getCategory();
        String url;
        // Without both type and category no URL can be built, so nothing loads and the web card
        // keeps its layout visibility.
        if (TextUtils.isEmpty(alertType) || TextUtils.isEmpty(category)) {
            return;
        }
        // Category "11B44" matches any type. "11B01" matches types "1", "2" and "3", and "11B03"
        // matches only type "1".
        if (("11B03".equals(category) && alertType.equals("1")) ||
                ("11B01".equals(category) && alertType.equals("1")) ||
                ("11B01".equals(category) && alertType.equals("2")) ||
                ("11B01".equals(category) && alertType.equals("3")) ||
                ("11B44".equals(category))) {

            // ALERT_GUIDE_URL_FORMAT must take three string placeholders, in the order area code,
            // category, type.
            url = String.format(UrlConstants.ALERT_GUIDE_URL_FORMAT, alertMean.getAreaCode(), alertMean.getCategory(), alertMean.getAlertType());
            webCard.setVisibility(View.VISIBLE);
            ((View) webRefresh.getParent()).setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
    }

    /**
     * A field initializer, so it already exists when onCreate registers it. The null check covers
     * a click that comes before the WebView has been found.
     */
    private View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (webView != null) {
                webView.reload();
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking; onPageStart and onResume here pair with onPageEnd and onPause in onPause
        // under the same pageTitle.
        MobclickAgent.onPageStart(pageTitle);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageTitle);
        MobclickAgent.onPause(this);
    }
}
