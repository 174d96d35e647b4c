/*
 * Shows a web page, with full-screen video support, in a WebView. onCreate reads title, url and
 * mIsMovie from the intent and binds the views. initWebView then configures the settings and
 * installs a WebChromeHandler, which drives the progress bar, the WebView's visibility and the
 * full-screen container through this activity's VideoViewCallback methods. The back key leaves
 * full screen first, then steps back through web history, then finishes. onPause and onResume
 * pause and resume the WebView together with analytics page tracking, and onDestroy detaches and
 * destroys it.
 */
package com.weather.spt.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.umeng.analytics.MobclickAgent;
import com.weather.spt.webview.FullScreenFrameLayout;
import com.weather.spt.webview.VideoViewCallback;
import com.weather.spt.webview.WebChromeHandler;
import com.weather.spt.common.CustomWebViewClient;
import com.weather.spt.common.BaseActivity;
import com.weather.spt.util.DeviceUtils;

public class MovieWebViewActivity extends BaseActivity implements VideoViewCallback {
    private final String pageTitle = "科普视频";
    private ImageView backImageView;
    private TextView titleTextView;
    WebView webView;
    /**
     * Starts as the layout's container, but fullViewAddView replaces it with a new
     * FullScreenFrameLayout attached to the decor view. The show and hide methods and onDestroy
     * act on whichever container was set last.
     */
    FrameLayout fullViewContainer;
    private WebChromeHandler webChromeClient;
    ProgressBar progressBar;
    private String url;
    private boolean isMovie;

    private void bindViews() {
        backImageView = (ImageView) findViewById(R.id.back);
        titleTextView = (TextView) findViewById(android.support.v4.R.id.title);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        fullViewContainer = (FrameLayout) findViewById(R.id.video_fullView);
        webView = (WebView) findViewById(R.id.webview_detail);
    }

    /**
     * Must run after bindViews and after url is read, because it loads url at the end. Without a
     * network it loads the bundled error page instead.
     */
    private void initWebView() {
        progressBar.setVisibility(View.VISIBLE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setSaveFormData(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setUseWideViewPort(true);
        // The initial scale and the text zoom are both fixed at 100, so pages start unscaled
        // whatever the system font size.
        webView.setInitialScale(100);
        webView.getSettings().setSavePassword(false);

        // 移除系统注入的 JS 接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // JavaScript is enabled only after the injected interfaces above have been removed.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 5.0以上禁止混合内容加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setTextZoom(100);
        webChromeClient = new WebChromeHandler(this);

        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new CustomWebViewClient(this));

        webView.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!webChromeClient.isLoadFinished()) {
                        }
                    }
                }, 10 * 1000);
        // Network availability is checked once here; later loss of connection is left to the
        // client classes.
        if (DeviceUtils.isNetworkAvailable(this))
            webView.loadUrl(url);
        else
            webView.loadUrl("file:///android_asset/error.html");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_web_view);
        bindViews();
        this.pageName = "commWebView";
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        isMovie = getIntent().getBooleanExtra("mIsMovie", false);
        titleTextView.setText(title);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title-bar back button steps back through web history first and finishes only
                // when there is none.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        initWebView();

    }

    /**
     * 更新进度条
     *
     * @param progress 0-100
     */
    @Override
    public void updateProgress(int progress) {
        // Any value shows the bar, and only exactly 100 hides it again.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
        if (progress == 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 显示 WebView
     */
    @Override
    public void showWebView() {
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏 WebView
     */
    @Override
    public void hideWebView() {
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * 全屏视频界面展示
     */
    @Override
    public void showFullView() {
        fullViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 全屏视频界面隐藏
     */
    @Override
    public void hideFullView() {
        fullViewContainer.setVisibility(View.GONE);
    }

    @Override
    public void onWebLoadComplete() {
    }

    /**
     * Wraps the given view in a new FullScreenFrameLayout and adds it on top of the window's decor
     * view, which is cast to FrameLayout.
     */
    public void fullViewAddView(View view) {
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        fullViewContainer = new FullScreenFrameLayout(this);
        fullViewContainer.addView(view);
        decor.addView(fullViewContainer);
    }

    public FrameLayout getFullViewContainer() {
        return fullViewContainer;
    }


    /**
     * 退出全屏播放
     */
    public void exitFullView() {
        // The chrome handler tears down the custom view first, then the orientation is forced back
        // to portrait.
        webChromeClient.onHideCustomView();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Routes camera and album results to the handler by its own request codes. Other codes are
        // ignored, and the base implementation is not called.
        if (requestCode == WebChromeHandler.REQUEST_CODE_CAMERA) {
            webChromeClient.handleCameraResult(intent, resultCode);
        } else if (requestCode == WebChromeHandler.REQUEST_CODE_ALBUM) {
            webChromeClient.handleAlbumResult(intent, resultCode);
        }
    }

    /**
     * 重写返回键
     */
    @Override
    public void onBackPressed() {
        // Finishes without checking web history or full-screen state. onKeyDown applies those
        // checks to the back key.
        finish();
    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent before destroy and the field is set to null, so
        // the null check stops a second teardown.
        super.onDestroy();
        fullViewContainer.removeAllViews();
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            webView = null;
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only when the key was used to leave full screen or go back. When the screen
        // finishes, and for every other key, it returns false without calling the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webChromeClient.isFullScreen()) {
                //全屏时按返回键，退出全屏播放
                exitFullView();
                return true;
            }
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return false;
    }


    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
        MobclickAgent.onPageEnd(pageTitle);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        // resumeTimers resumes JavaScript timers for all WebViews in the process, alongside this
        // view's own onResume.
        webView.resumeTimers();
        // Keeps an explicitly requested landscape orientation and otherwise locks the screen to
        // portrait.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        MobclickAgent.onPageStart(pageTitle);
        MobclickAgent.onResume(this);
    }
}
