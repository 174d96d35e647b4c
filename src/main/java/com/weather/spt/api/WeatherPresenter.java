/*
 * Loads the weather of one db Area at a time and passes the result to WeatherCallback, tagged with
 * the area that was asked for. queryWeather hands the area's code and coordinates to WeatherLoader
 * and keeps the Subscription it returns, so that cancel can stop the load. Each call replaces the
 * stored Subscription, so cancel reaches only the most recent load.
 */
package com.weather.spt.api;

import android.app.Application;

import com.weather.spt.bean.StopClassBean;
import com.weather.spt.bean.WeatherBean;
import com.weather.spt.db.Area;
import com.weather.spt.request.WeatherLoader;

import rx.Subscription;

/**
 * Loads the weather of one place after another for the places screen. A placeholder has nothing
 * to load: it is reported as onCycleStart. Answers come on the main thread.
 */
public class WeatherPresenter {

    public interface WeatherCallback {
        void onCycleStart();

        void onWeatherLoaded(Area area, WeatherBean weatherBean);

        void onWeatherError(Area area, Throwable e);
    }

    private final WeatherCallback callback;
    /**
     * Set only when a load starts; a placeholder area leaves it as it was.
     */
    private Subscription subscription;

    public WeatherPresenter(WeatherCallback callback, Application application) {
        this.callback = callback;
    }

    public void queryWeather(final Area area) {
        // An area with nothing to load finishes at once: onCycleStart runs synchronously and no
        // loader is created.
        if (area.isPlaceholderArea() || area.getAreaCode() == null) {
            callback.onCycleStart();
            return;
        }
        // Missing coordinates are sent as empty strings rather than null; for example, an area
        // with a code but no lat is passed "" for lat.
        subscription = new WeatherLoader(new WeatherLoader.WeatherLoadCallback() {
            @Override
            public void onWeatherLoaded(WeatherBean weatherBean, boolean fromRemote) {
                // fromRemote is dropped, so network and cached answers reach the screen in the
                // same way.
                callback.onWeatherLoaded(area, weatherBean);
            }

            // StopClassBean results are ignored; this presenter reports weather only.
            @Override
            public void onStopClassLoaded(StopClassBean stopClassBean) {
            }

            @Override
            public void onLoadError(int loadingType, Throwable throwable) {
                // The loading type is dropped, so every kind of failure arrives as one
                // onWeatherError for this area.
                callback.onWeatherError(area, throwable);
            }
        }).loadWeather(area.getAreaCode(), area.getLng() == null ? "" : area.getLng(),
                area.getLat() == null ? "" : area.getLat());
    }

    /**
     * Does nothing before the first load. Unsubscribing stops further callbacks from the load
     * started last.
     */
    public void cancel() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
