/*
 * Shows a web page whose title and URL come from intent extras, normally set through start().
 * onCreate configures the WebView and loads the URL when the network is available, or a bundled
 * error page otherwise. It also schedules a 10-second check that switches to the error page if no
 * page title has arrived. The back button and the system back key go back in web history only when
 * url equals UrlConstants.NAVIGABLE_URL and there is history; otherwise they post CloseEvent(1) on
 * EventBus and finish. finish is overridden to open MainActivity unless
 * WeatherApplication.debugMode is set.
 */
package com.weather.spt.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.umeng.analytics.MobclickAgent;
import com.weather.spt.api.config.UrlConstants;
import com.weather.spt.app.WeatherApplication;
import com.weather.spt.event.CloseEvent;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.common.CustomWebViewClient;
import com.weather.spt.util.DeviceUtils;
import com.weather.spt.util.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * 通用WebView
 *
 */
public class CommWebViewActivity extends BaseActivity {
    /**
     * Set once WebChromeClient reports a page title, and read by the 10-second check.
     */
    boolean pageLoaded;
    String title;
    String url;
    private ImageView backButton;
    private WebView webView;
    private TextView titleView;
    private final String pageTitle = "天气追踪|科普视频|使用攻略";

    /**
     * NEW_TASK allows a non-activity context to start this screen; CLEAR_TOP clears activities
     * above an existing instance in the task.
     */
    public static void start(Context context, String title, String url) {
        Intent starter = new Intent(context, CommWebViewActivity.class);
        starter.putExtra("title", title);
        starter.putExtra("url", url);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_webview);
        pageName = "commWebView";
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");

        backButton = (ImageView) findViewById(R.id.back);
        // The title view is looked up by the support library's id, not this app's R.id.
        titleView = (TextView) findViewById(android.support.v4.R.id.title);
        webView = (WebView) findViewById(R.id.web_view);

        titleView.setText(title);

        WebSettings webSettings = webView.getSettings();
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // No-cache loading, together with clearCache below, makes each opening fetch the page from
        // the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only on API 21 and above, where the setting exists; mixed HTTP content on HTTPS
            // pages is blocked.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        // Clearing history makes canGoBack false until the user navigates inside the page.
        webView.clearHistory();
        webView.clearCache(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSavePassword(false);

        // Removes these named JavaScript interfaces so loaded pages cannot call them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        final WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Any received title, whatever its text, counts as loaded and stops the fallback.
                pageLoaded = true;
            }
        };

        //10秒内未收到页面标题则显示错误页
        webView.postDelayed(new Runnable() {
            public void run() {
                try {
                    // The fallback runs 10 seconds after onCreate; in the offline branch no chrome
                    // client is set, so pageLoaded stays false and the error page loads again.
                    if (!pageLoaded && null != webView) {
                        webView.loadUrl("file:///android_asset/error.html");
                    }
                } catch (Exception e) {
                    Logger.log("BaseActivity", e.getLocalizedMessage() + "");
                }
            }
        }, 10000);
        try {

            if (DeviceUtils.isNetworkAvailable(this)) {
                // The clients are attached only when online, so title tracking applies only to the
                // real URL.
                webView.setWebViewClient(new CustomWebViewClient());
                webView.setWebChromeClient(webChromeClient);
                webView.loadUrl(url);
            } else {
                webView.loadUrl("file:///android_asset/error.html");
            }
        } catch (Exception e) {
            Logger.log("BaseActivity", e.getLocalizedMessage() + "");
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matches onBackPressed: web back navigation only for the navigable URL; any other
                // page closes the screen.
                if (UrlConstants.NAVIGABLE_URL.equals(url) && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    EventBus.getDefault().post(new CloseEvent(1));
                    CommWebViewActivity.this.finish();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Stops and destroys the WebView before the activity is torn down.
        if (null != webView) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (UrlConstants.NAVIGABLE_URL.equals(url) && webView.canGoBack()) {
            webView.goBack();
        } else {
            EventBus.getDefault().post(new CloseEvent(1));
            this.finish();
        }
    }

    @Override
    public void finish() {
        // Outside debug mode, every close, from either back path, opens MainActivity first, so the
        // user lands on the main screen.
        if (!WeatherApplication.debugMode) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        super.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume under the same name.
        MobclickAgent.onPageEnd(pageTitle);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageTitle);
        MobclickAgent.onResume(this);
    }
}
