/*
 * Shows air-quality readings from a WeatherPmData event in a pollution panel. The layout is
 * inflated into this view once, and updateAirQuality then fills the arc gauge and the pollutant
 * texts. Every value read from the event's Bundle has an N/A fallback, so a partial Bundle still
 * fills every field.
 */
package com.weather.spt.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.dorvevio.tingkeling.R;

import com.weather.spt.event.WeatherPmData;
import com.weather.spt.view.ColorArcProgressBar;

public class WeatherLiveBelowLayout extends FrameLayout {
    View rootView;
    private TextView pm25Text;
    private TextView pm10Text;
    private TextView coText;
    private TextView aqiRankText;
    private TextView so2Text;
    private TextView no2Text;
    private TextView o3Text;
    private ColorArcProgressBar airProgressBar;
    private Context context;

    public WeatherLiveBelowLayout(@NonNull Context context) {
        this(context, null);
    }

    public WeatherLiveBelowLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherLiveBelowLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews(LayoutInflater.from(context));
    }

    /**
     * Inflated with this as parent, so the panel's views are attached at once and rootView is this
     * layout.
     */
    public View initViews(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_home_below_weatherlive, this);
        airProgressBar = (ColorArcProgressBar) rootView.findViewById(R.id.air_progress_bar);
        pm25Text = (TextView) rootView.findViewById(R.id.pm_25);
        pm10Text = (TextView) rootView.findViewById(R.id.pm_10);
        so2Text = (TextView) rootView.findViewById(R.id.so2);
        no2Text = (TextView) rootView.findViewById(R.id.no2);
        o3Text = (TextView) rootView.findViewById(R.id.o3);
        coText = (TextView) rootView.findViewById(R.id.co);
        aqiRankText = (TextView) rootView.findViewById(R.id.aqi_rank);
        return rootView;
    }

    /**
     * Can be called again on each new event; every field is overwritten on every call, so no value
     * from a previous update survives.
     */
    public void updateAirQuality(WeatherPmData pmData) {
        Bundle mData = pmData.getBundle();
        // The gauge is made visible on every update, even when there is no AQI to show.
        airProgressBar.setVisibility(VISIBLE);
        // 设置AQI
        if (mData.getInt("aqiNumber") != 0 && mData.getString("aqiMessage") != null) {
            int aqiNumber = mData.getInt("aqiNumber");
            String aqiMessage = mData.getString("aqiMessage");
            airProgressBar.setCurrentValues(aqiNumber);
            airProgressBar.setCurrentText(aqiMessage);
        } else {
            airProgressBar.setCurrentValues(0.0f);
            airProgressBar.setCurrentText("N/A");
        }
        // 设置空气污染预警信息
        if (mData.getInt("alertResourser") != 0) {
            airProgressBar.setShowCurBitmap(true);
            airProgressBar.setCurrentBitmap(mData.getInt("alertResourser"));
            airProgressBar.setCurrentValColor(mData.getString("alertColor"));
        } else {
            airProgressBar.setShowCurBitmap(false);
        }

        if (mData.getString("pm_pm25") != null) {
            // Each pollutant text is built from its string resource with the value, or N/A, as the
            // format argument, so units and labels come from resources.
            pm25Text.setText(String.format(context.getString(R.string.pm_25), mData.getString("pm_pm25")));
        } else {
            pm25Text.setText(String.format(context.getString(R.string.pm_25), "N/A"));
        }

        if (mData.getString("pm_pm10") != null) {
            pm10Text.setText(String.format(context.getString(R.string.pm_10), mData.getString("pm_pm10")));
        } else {
            pm10Text.setText(String.format(context.getString(R.string.pm_10), "N/A"));
        }

        if (mData.getString("pm_co") != null) {
            coText.setText(String.format(context.getString(R.string.CO), mData.getString("pm_co")));
        } else {
            coText.setText(String.format(context.getString(R.string.CO), "N/A"));
        }

        if (mData.getString("pm_so2") != null) {
            so2Text.setText(String.format(context.getString(R.string.SO2), mData.getString("pm_so2")));
        } else {
            so2Text.setText(String.format(context.getString(R.string.SO2), "N/A"));
        }

        if (mData.getString("pm_no2") != null) {
            no2Text.setText(String.format(context.getString(R.string.NO2), mData.getString("pm_no2")));
        } else {
            no2Text.setText(String.format(context.getString(R.string.NO2), "N/A"));
        }

        if (mData.getString("pm_o3") != null) {
            o3Text.setText(String.format(context.getString(R.string.O3), mData.getString("pm_o3")));
        } else {
            o3Text.setText(String.format(context.getString(R.string.O3), "N/A"));
        }

        if (mData.getString("pm_aqi_city_rank") != null) {
            // The rank string is shown with " 位" appended; a missing rank shows plain N/A with no
            // suffix.
            aqiRankText.setText(mData.getString("pm_aqi_city_rank") + " 位");
        } else {
            aqiRankText.setText("N/A");
        }

    }
}
