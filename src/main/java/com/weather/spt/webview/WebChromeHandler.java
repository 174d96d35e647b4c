/*
 * Extends WebChromeClient for one MovieWebViewActivity and calls that screen directly. Progress is
 * forwarded on every change, and onWebLoadComplete fires once, the first time a page reaches 100.
 * A full-screen video is kept in customView until onHideCustomView, which also tells WebView
 * through the saved callback. A file request keeps its ValueCallback until the screen passes its
 * activity result to handleCameraResult or handleAlbumResult; deliver then answers it once and
 * clears it.
 */
package com.weather.spt.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.weather.spt.activity.MovieWebViewActivity;

/**
 * Page progress, full-screen video and file picking for MovieWebViewActivity. A page's file field
 * opens the camera (when it asks for a capture) or the album; the screen hands the result back
 * through handleCameraResult / handleAlbumResult.
 */
public class WebChromeHandler extends WebChromeClient {
    public static final int REQUEST_CODE_CAMERA = 1001;
    public static final int REQUEST_CODE_ALBUM = 1002;

    private final MovieWebViewActivity activity;
    private View customView;
    private CustomViewCallback customViewCallback;
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Never reset, so onWebLoadComplete fires only for the first page that completes.
     */
    private boolean loadFinished;

    public WebChromeHandler(MovieWebViewActivity activity) {
        this.activity = activity;
    }

    public boolean isLoadFinished() {
        return loadFinished;
    }

    public boolean isFullScreen() {
        return customView != null;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        activity.updateProgress(newProgress);
        if (newProgress == 100 && !loadFinished) {
            loadFinished = true;
            activity.onWebLoadComplete();
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second video while one is shown is refused at once by telling its callback it is
        // hidden.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        // Switches the screen to landscape before the video view is added and the page is hidden.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        activity.fullViewAddView(view);
        activity.showFullView();
        activity.hideWebView();
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        // Detaches the video view from whatever container holds it.
        if (customView.getParent() instanceof ViewGroup) {
            ((ViewGroup) customView.getParent()).removeView(customView);
        }
        // Cleared before the screen is restored, so isFullScreen already reads false during those
        // calls.
        customView = null;
        activity.hideFullView();
        activity.showWebView();
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, FileChooserParams params) {
        if (filePathCallback != null) {
            // WebView expects every file callback to be answered, so an earlier unanswered request
            // gets null before the new one replaces it.
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        // A capture request opens the camera; otherwise the user picks any openable image.
        if (params.isCaptureEnabled()) {
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
        } else {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
            activity.startActivityForResult(pick, REQUEST_CODE_ALBUM);
        }
        // Returning true tells WebView this handler took the request and will answer the callback.
        return true;
    }

    public void handleCameraResult(Intent intent, int resultCode) {
        deliver(intent, resultCode);
    }

    public void handleAlbumResult(Intent intent, int resultCode) {
        deliver(intent, resultCode);
    }

    private void deliver(Intent intent, int resultCode) {
        if (filePathCallback == null) {
            return;
        }
        // A cancelled result, a missing intent or an intent without data answers null, which
        // WebView takes as no file chosen.
        Uri uri = resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
        filePathCallback.onReceiveValue(uri == null ? null : new Uri[] {uri});
        // Cleared so a later result for the same request is ignored.
        filePathCallback = null;
    }
}
