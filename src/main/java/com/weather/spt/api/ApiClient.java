/*
 * Holds the one listener that a page sets for failed requests.
 */
package com.weather.spt.api;

/**
 * Holds the listener that a page gives for failed requests.
 */
public class ApiClient {
    private Listener listener;

    public interface Listener {
        void onRequestFailed(int statusCode, Throwable throwable);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
