/*
 * Declares seven notifications a web screen receives. updateProgress gets the page's load value,
 * from 0 to 100.
 */
package com.weather.spt.webview;

/**
 * What WebChromeHandler tells its screen: page progress, and the swap between the page and a
 * full-screen video.
 */
public interface VideoViewCallback {
    void updateProgress(int progress);

    void showWebView();

    void hideWebView();

    void hideProgress();

    void showFullView();

    void hideFullView();

    void onWebLoadComplete();
}
