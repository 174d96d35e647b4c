/*
 * Built through with() and used once. apply() reads the first row of the reply and sets one
 * drawable on the image view.
 */
package com.weather.spt.fragment;

import android.app.Activity;
import android.widget.ImageView;

import co.dorvevio.tingkeling.R;

import com.weather.spt.bean.WeatherBean;

/**
 * Picks the page background for the live weather: rain, cloud or clear by the weather text, and
 * night outside 06:00-18:00 of the observation time.
 */
class BackgroundHelper {
    private final Activity activity;
    private final ImageView imageView;
    private final WeatherBean weatherBean;

    private BackgroundHelper(Activity activity, ImageView imageView, WeatherBean weatherBean) {
        this.activity = activity;
        this.imageView = imageView;
        this.weatherBean = weatherBean;
    }

    static BackgroundHelper with(Activity activity, ImageView imageView, WeatherBean weatherBean) {
        return new BackgroundHelper(activity, imageView, weatherBean);
    }

    void apply() {
        // A missing activity or image view leaves the current image unchanged.
        if (activity == null || imageView == null || weatherBean.getRows().isEmpty()) {
            return;
        }
        WeatherBean.RowsBean row = weatherBean.getRows().get(0);
        String sky = row.getSk_s() == null ? "" : row.getSk_s();
        int hour = 12;
        // Characters 11 and 12 give the hour: a yyyy-MM-dd 19:30 value yields 19. Text shorter
        // than 13 characters keeps the default of 12, which counts as day.
        if (row.getSk_time() != null && row.getSk_time().length() >= 13) {
            hour = Integer.parseInt(row.getSk_time().substring(11, 13));
        }
        int res;
        // The checks run in order, so the rain group wins over cloud when the text has both, and
        // night is chosen only for a sky that matches neither group. For example, hour 5 with no
        // match gives night, and hour 12 gives sunny.
        if (sky.contains("雨") || sky.contains("雪")) {
            res = R.drawable.weather_bg_rain;
        } else if (sky.contains("云") || sky.contains("阴") || sky.contains("雾")) {
            res = R.drawable.weather_bg_cloudy;
        } else if (hour < 6 || hour >= 18) {
            res = R.drawable.weather_bg_night;
        } else {
            res = R.drawable.weather_bg_sunny;
        }
        imageView.setImageResource(res);
    }
}
