/*
 * Record for the "LocalWeatherData" table holding an id key and a WeatherBean in column "data". It
 * is declared Parcelable so it can pass between components, rebuilt through CREATOR.
 */
package com.weather.spt.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.weather.spt.bean.WeatherBean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "LocalWeatherData")
public class LocalWeatherData implements Parcelable {

    @Column(name = "id", isId = true)
    private int id;

    @Column(name = "data")
    private WeatherBean weatherBean;

    protected LocalWeatherData(Parcel in) {
    }

    public static final Creator<LocalWeatherData> CREATOR = new Creator<LocalWeatherData>() {
        @Override
        public LocalWeatherData createFromParcel(Parcel in) {
            return new LocalWeatherData(in);
        }

        @Override
        public LocalWeatherData[] newArray(int size) {
            return new LocalWeatherData[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
