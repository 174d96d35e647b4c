/*
 * Wraps one Retrofit call for WarningApi's alert list. load() sends it asynchronously and reports
 * the outcome through the listener given at construction, which must not be null.
 */
package com.weather.spt.loader;

import com.weather.spt.api.WarningApi;
import com.weather.spt.api.client.RetrofitClient;
import com.weather.spt.bean.AlertInfo;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the active alerts from the alert server and hands them to the listener on the main thread.
 */
public class AlertInfoLoader {

    public interface AlertLoadListener {
        void onLoadFailed();

        void onAlertsLoaded(List<AlertInfo> alerts);
    }

    private final AlertLoadListener listener;

    public AlertInfoLoader(AlertLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Each call sends a new request, and each request ends in exactly one listener call.
     */
    public void load() {
        RetrofitClient.getRetrofit().create(WarningApi.class).getAlertList().enqueue(new Callback<List<AlertInfo>>() {
            @Override
            public void onResponse(Call<List<AlertInfo>> call, Response<List<AlertInfo>> response) {
                // isSuccessful means an HTTP 2xx code. Any other code goes to onLoadFailed with no
                // detail, the same as a network or parse failure.
                if (response.isSuccessful()) {
                    listener.onAlertsLoaded(response.body());
                } else {
                    listener.onLoadFailed();
                }
            }

            @Override
            public void onFailure(Call<List<AlertInfo>> call, Throwable t) {
                listener.onLoadFailed();
            }
        });
    }
}
