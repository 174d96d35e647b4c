/*
 * Like ForecastData, but for the daily forecast and without an Area. The constructor keeps the
 * given references, so the bean and executor are shared with the sender.
 */
package com.weather.spt.event;

import com.weather.spt.bean.WeatherBean;

import java.util.concurrent.ExecutorService;

/**
 * The daily forecast of one page, with the executor that draws it.
 */
public class ForecastRequest {
    private final String uuid;
    private final WeatherBean weatherBean;
    private final ExecutorService executor;

    public ForecastRequest(String uuid, WeatherBean weatherBean, ExecutorService executor) {
        this.uuid = uuid;
        this.weatherBean = weatherBean;
        this.executor = executor;
    }

    public String getUuid() {
        return uuid;
    }

    public WeatherBean getWeatherBean() {
        return weatherBean;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
