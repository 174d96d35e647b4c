/*
 * Shows a notice page in a WebView, with a title and base URL chosen by the intent action "122" or
 * "123" and the "code" extra appended as code plus "00.html". A title callback marks the page as
 * loaded, and a five-second timer swaps in a bundled error page if no title has arrived by then.
 * Without network the error page is loaded at once. The back button and back key step through
 * WebView history only while online; otherwise they leave the screen.
 */
package com.weather.spt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.weather.spt.api.config.UrlConstants;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.common.CustomWebViewClient;
import com.weather.spt.util.DeviceUtils;

public class StopClassInfoActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    /**
     * Set by onReceivedTitle and read by the five-second timer in onCreate; both run on the main
     * thread.
     */
    boolean  pageLoaded = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Going back offline would request a page that cannot load, so without network the
                // activity finishes instead.
                if (webView.canGoBack() && DeviceUtils.isNetworkAvailable(this))
                    webView.goBack();
                else
                    finish();

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_class_info);
        pageName = "stopClassInfo";
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        Intent intent = getIntent();
        // getExtras must be non-null here; the code extra becomes part of the page URL.
        String code = intent.getExtras().getString("code");
        webView = (WebView) findViewById(R.id.wv_stop_class_info);
        WebSettings webSettings = webView.getSettings();
        //设置是否支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        //设置是否支持缩放
        webSettings.setSupportZoom(true);
        //设置是否在webview中显示zoom控件
        webSettings.setBuiltInZoomControls(true);
        //设置是否隐藏webview中的zoom控件
        webSettings.setDisplayZoomControls(false);
        //设置是否使用宽视口
        webSettings.setUseWideViewPort(true);
        //使用overview模式加载页面
        webSettings.setLoadWithOverviewMode(true);
        //隐藏webview滚动条
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // The software layer type makes this WebView render without hardware acceleration.
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webSettings.setSavePassword(false);
        // These three names are removed so the loaded page cannot reach objects the platform may
        // inject under them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        WebChromeClient  webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Any received title counts as loaded, including the one from the local error
                // page.
                pageLoaded = true;
            }
        };

        // 5秒内未收到页面标题则显示错误页
        webView.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Example: a page whose title arrives at three seconds stays on screen; with no
                // title by five seconds the bundled error.html replaces it.
                if (!pageLoaded) {
                    webView.loadUrl("file:///android_asset/error.html");
                }

            }
        }, 5000);
        CustomWebViewClient webClient = new CustomWebViewClient();
        webView.setWebViewClient(webClient);
        webView.setWebChromeClient(webChromeClient);
        // getAction must be non-null; an action other than these two loads nothing, leaving the
        // page blank until the timer shows the error page.
        if (intent.getAction().equals("122")) {
            tv_title.setText(R.string.stop_class_title);
            // Example: code "4401" gives STOP_CLASS_URL followed by "440100.html".
            String stopClassUrl = UrlConstants.STOP_CLASS_URL + code + "00.html";
            if (DeviceUtils.isNetworkAvailable(this))
                webView.loadUrl(stopClassUrl);
            else
                webView.loadUrl("file:///android_asset/error.html");
        } else if (intent.getAction().equals("123")) {
            tv_title.setText(R.string.delay_class_title);
            String delayUrl = UrlConstants.DELAY_CLASS_URL + code + "00.html";
            if (DeviceUtils.isNetworkAvailable(this))
                webView.loadUrl(delayUrl);
            else
                webView.loadUrl("file:///android_asset/error.html");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy so the WebView is torn down with nothing still
        // attached.
        webView.removeAllViews();
        webView.destroy();
    }

    /**
     * The back key steps back in history only when online; otherwise the activity finishes. Other
     * keys are passed on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK && DeviceUtils.isNetworkAvailable(this)) {
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
