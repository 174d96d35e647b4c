/*
 * Hosts a WebView that shows a bundled local HTML page fed with data passed in from Java.
 * initWebView prepares the WebView once when the view is built. setWebView loads the asset page
 * and, once it finishes loading, calls the page's loadData function with the escaped data and two
 * padding values. Links clicked in the page load inside the same WebView.
 */
package com.weather.spt.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import co.dorvevio.tingkeling.R;

import com.weather.spt.util.DeviceUtils;
import com.weather.spt.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WebRainingLayout extends FrameLayout {
    private WebView webView;
    private Context context;

    public WebRainingLayout(@NonNull Context context) {
        this(context, null);
    }

    public WebRainingLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebRainingLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initWebView(LayoutInflater.from(context));
    }

    private void initWebView(LayoutInflater inflater){
        // Inflated with this as parent, so the WebView becomes a child of this layout.
        View rootView = inflater.inflate(R.layout.fragment_home_web_raining_forecast, this);
        webView = (WebView) rootView.findViewById(R.id.minutes_raining_webview);
        webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setHorizontalScrollBarEnabled(false);// 水平不显示滚动条
        webView.setVerticalScrollBarEnabled(false);// 垂直不显示滚动条
        // Script is allowed, but saved passwords, the three named JavaScript interfaces and
        // cross-file access from file URLs are turned off.
        webView.getSettings().setSavePassword(false);

        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
        } else {
            // Below JELLY_BEAN the setter is looked up by reflection; if it is missing or fails,
            // the stack trace is printed and the setting is left as it was.
            try {
                Method m = webView.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", Boolean.TYPE);
                if (m != null) {
                    m.invoke(webView.getSettings(), false);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any requested scroll is replaced by (0, 0), so this layout itself always stays at its
     * origin.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(0, 0);
    }

    public void setWebView(String data) {
        this.webView.loadUrl("file:///android_asset/index.html");
        // Both paddings are the pixel size of 15dp on this device, passed to the page as strings.
        final String rightPadding = String.valueOf(DeviceUtils.dp2px(this.getContext(), 15.0f));
        final String leftPadding = String.valueOf(DeviceUtils.dp2px(this.getContext(), 15.0f));
        // escape for use inside a single-quoted JavaScript string literal
        final String escapedData = data == null ? null : data.replace("\\", "\\\\").replace("'", "\\'");
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after each finished page load, passing the data, then right padding, then
                // left padding, each as a single-quoted string.
                webView.loadUrl("javascript:loadData('" + escapedData + "','" + rightPadding + "','" + leftPadding + "')");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.debug("webViewTag2", url);
                // Loads every navigated URL inside this WebView after logging it; returning true
                // stops the default handling.
                view.loadUrl(url);
                return true;
            }
        });
    }

}
