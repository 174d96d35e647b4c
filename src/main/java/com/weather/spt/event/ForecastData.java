/*
 * Immutable bundle passed to the hourly forecast drawing: the page uuid, its Area, the reply and
 * the ExecutorService to run on. The constructor stores the references as given, so the receiver
 * works on the sender's own bean and executor.
 */
package com.weather.spt.event;

import com.weather.spt.bean.WeatherBean;
import com.weather.spt.db.Area;

import java.util.concurrent.ExecutorService;

/**
 * The hourly forecast of one page, with the executor that draws it.
 */
public class ForecastData {
    private final String uuid;
    private final Area area;
    private final WeatherBean weatherBean;
    private final ExecutorService executor;

    public ForecastData(String uuid, Area area, WeatherBean weatherBean, ExecutorService executor) {
        this.uuid = uuid;
        this.area = area;
        this.weatherBean = weatherBean;
        this.executor = executor;
    }

    public String getUuid() {
        return uuid;
    }

    public Area getArea() {
        return area;
    }

    public WeatherBean getWeatherBean() {
        return weatherBean;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
