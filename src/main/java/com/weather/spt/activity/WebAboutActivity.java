/*
 * Shows the about page in a WebView with a title bar, a back button and a refresh button. onCreate
 * binds the views, configures the WebView settings and calls loadPage, and the refresh button
 * calls loadPage again. loadPage shows the bundled error.html asset when there is no network, or
 * when no page title has arrived within ten seconds. Leaving through the back key or the back
 * button posts CloseEvent(1) before finishing, and onPause and onResume report the page to
 * MobclickAgent.
 */
package com.weather.spt.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.umeng.analytics.MobclickAgent;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.common.CustomWebViewClient;
import com.weather.spt.event.CloseEvent;
import com.weather.spt.api.config.UrlConstants;
import com.weather.spt.util.DeviceUtils;

import org.greenrobot.eventbus.EventBus;

public class WebAboutActivity extends BaseActivity {

    private final String pageUrl = UrlConstants.ABOUT_URL;
    /**
     * Used both as the visible title and as the MobclickAgent page name, so the onPageStart and
     * onPageEnd calls carry the same name.
     */
    private final String titleText = "关于我们";

    private TextView titleView;
    private ImageView backButton;
    private ImageView refreshButton;
    private WebView webView;
    boolean pageLoaded;

    private void loadPage() {
        // A received title is taken as proof that the page loaded. This client is installed only
        // on the online path.
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                pageLoaded = true;
            }
        };
        // Scheduled before the network check, so it also fires when offline: ten seconds later, if
        // no title has been received, error.html is loaded again.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!pageLoaded) {
                    webView.loadUrl("file:///android_asset/error.html");
                }
            }
        }, 10000);
        if (DeviceUtils.isNetworkAvailable(this)) {
            webView.setWebViewClient(new CustomWebViewClient());
            webView.setWebChromeClient(webChromeClient);
            webView.loadUrl(UrlConstants.ABOUT_PAGE_URL);
        } else {
            webView.loadUrl("file:///android_asset/error.html");
        }
    }

    /**
     * Posts the same CloseEvent(1) as the back button, so subscribers see one event whichever way
     * the user leaves.
     */
    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new CloseEvent(1));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_webview);
        pageName = "commWebView";

        backButton = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(android.support.v4.R.id.title);
        webView = (WebView) findViewById(R.id.web_view);
        refreshButton = (ImageView) findViewById(R.id.web_refresh);
        refreshButton.setVisibility(View.VISIBLE);
        titleView.setText(titleText);
        //设置是否显示WebView内置的缩放工具
        webView.getSettings().setDisplayZoomControls(false);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE together with clearCache(true) below makes each load fetch the page from
        // the network instead of the HTTP cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webView.clearHistory();
        webView.clearCache(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//允许js自动打开窗口
        webView.getSettings().setJavaScriptEnabled(true); // 设置WebView属性，能够执行Javascript脚本
        webView.getSettings().setSupportZoom(true); //支持缩放
        webView.getSettings().setBuiltInZoomControls(true); //设置是否出现缩放工具
        webView.getSettings().setUseWideViewPort(true);//使用宽视口
        webView.getSettings().setLoadWithOverviewMode(true);//自适应屏幕
        webView.getSettings().setAppCacheEnabled(true);//设置缓冲
        webView.getSettings().setDomStorageEnabled(true);//开启DOM存储
        webView.getSettings().setSavePassword(false);

        // Removes these named JavaScript bridges, which some older system WebViews add on their
        // own, so page script cannot reach them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        loadPage();
        //返回按钮点击函数的定义
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EventBus.getDefault().post(new CloseEvent(1));
                finish();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed first, then destroy() releases the WebView. The WebView must not
        // be used after this point.
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page report opened by onPageStart in onResume; the two calls must stay paired
        // for the page time to be recorded.
        MobclickAgent.onPageEnd(titleText);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(titleText);
        MobclickAgent.onResume(this);
    }
}
