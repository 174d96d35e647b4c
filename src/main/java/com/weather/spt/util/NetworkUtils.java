/*
 * Reads the active network through ConnectivityManager to classify the connection, and shows the
 * single no-connection toast. Every failure helper ends in onConnectionFailed, which posts the
 * toast to the main looper, so network threads can call it. Both the availability check and the
 * toast use the application context: while it is null, availability reads false and no toast is
 * shown.
 */
package com.weather.spt.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.weather.spt.app.WeatherApplication;

import co.dorvevio.tingkeling.R;

/**
 * The network state, and the one place that tells the user a request could not connect.
 */
public class NetworkUtils {
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;

    /** 0 offline, 1 Wi-Fi, 2 mobile or any other connected network. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network counts as offline, the same as a network that
        // exists but is not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than Wi-Fi, Ethernet for example, is reported as
        // NETWORK_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NETWORK_WIFI : NETWORK_MOBILE;
    }

    public static boolean isNetworkAvailable() {
        Context context = WeatherApplication.getAppContext();
        return context != null && getNetworkType(context) != NETWORK_NONE;
    }

    /** Toasts the network error on the main thread. */
    public static void onConnectionFailed() {
        final Context context = WeatherApplication.getAppContext();
        if (context == null) {
            return;
        }
        // Posting lets any thread call this, since a Toast must be shown from a looper thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, R.string.internet_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * showNetworkError, handleConnectException and onConnectException all show the same toast and
     * add nothing else.
     */
    public static void showNetworkError() {
        onConnectionFailed();
    }

    public static void handleConnectException() {
        onConnectionFailed();
    }

    public static void onConnectException() {
        onConnectionFailed();
    }
}
