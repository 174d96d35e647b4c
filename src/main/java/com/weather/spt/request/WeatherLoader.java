/*
 * Each method creates the ApiService, runs its request on the io scheduler, then parses the
 * JSONObject reply with the shared Gson and judges it on the main thread before choosing a
 * callback method. The returned Subscription lets the caller unsubscribe, which drops a reply
 * still pending. The error methods take a type: 0 for a failed request, or ERROR_NO_ROWS or
 * ERROR_STATUS when a reply arrived but could not be used.
 */
package com.weather.spt.request;

import com.google.gson.Gson;
import com.weather.spt.api.ApiService;
import com.weather.spt.api.client.RetrofitClient;
import com.weather.spt.bean.StopClassBean;
import com.weather.spt.bean.WeatherBean;

import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Loads the weather of an area and its stop-class state from the weather server, reporting to the
 * callback on the main thread.
 */
public class WeatherLoader {
    /** The weather reply had no rows. */
    public static final int ERROR_NO_ROWS = 1;
    /** The stop-class reply had a non-zero status. */
    public static final int ERROR_STATUS = 2;

    /**
     * Fixed at construction; it must not be null, as the handlers never check it.
     */
    private final WeatherLoadCallback callback;
    private final Gson gson = new Gson();

    public interface WeatherLoadCallback {
        /** fromRemote is true for a server reply. */
        void onWeatherLoaded(WeatherBean weatherBean, boolean fromRemote);

        void onStopClassLoaded(StopClassBean stopClassBean);

        /** The weather could not be loaded: no network, a server error or no rows. */
        default void onLoadError(int loadingType, Throwable throwable) {
        }

        /** The stop-class state could not be loaded. */
        default void onRefreshError(int type, Throwable error) {
        }
    }

    public WeatherLoader(WeatherLoadCallback callback) {
        this.callback = callback;
    }

    private static ApiService service() {
        return RetrofitClient.getRetrofit().create(ApiService.class);
    }

    public Subscription loadWeather(String code, String lng, String lat) {
        return service().getWeather(code, lng, lat)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject json) {
                        WeatherBean bean = gson.fromJson(json.toString(), WeatherBean.class);
                        // A null rows field counts the same as an empty list: a reply with "rows":
                        // [] reaches onLoadError(1, ...) and never onWeatherLoaded.
                        if (bean.getRows() == null || bean.getRows().isEmpty()) {
                            callback.onLoadError(ERROR_NO_ROWS, new IllegalStateException("no weather rows"));
                        } else {
                            // Always true here, since this class reports only server replies.
                            callback.onWeatherLoaded(bean, true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Type 0 marks a transport or server failure, as opposed to the 1 used for
                        // a reply without rows.
                        callback.onLoadError(0, throwable);
                    }
                });
    }

    public Subscription requestStopClass(String code) {
        return service().getStopClass(code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject json) {
                        StopClassBean bean = gson.fromJson(json.toString(), StopClassBean.class);
                        // Any non-zero status, such as 1, becomes onRefreshError(2, ...) with the
                        // reply's desc as the exception message.
                        if (bean.getStatus() != 0) {
                            callback.onRefreshError(ERROR_STATUS, new IllegalStateException(bean.getDesc()));
                        } else {
                            callback.onStopClassLoaded(bean);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Type 0 again marks a failed request, so 0 versus ERROR_STATUS tells
                        // whether the server answered at all.
                        callback.onRefreshError(0, throwable);
                    }
                });
    }
}
