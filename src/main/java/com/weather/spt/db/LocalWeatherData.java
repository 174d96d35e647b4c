package com.weather.spt.db;

import android.os.Parcel;
import android.os.Parcelable;

import com.weather.spt.bean.WeatherBean;

import org.a.b.a.a_2;
import org.a.b.a.b_2;

@b_2(a = "LocalWeatherData")
public class LocalWeatherData implements Parcelable {

    @a_2(a = "id", c = true)
    private int id;

    @a_2(a = "data")
    private WeatherBean weatherBean;

    /**
     * Nothing is read here or written in writeToParcel, so an instance rebuilt from a Parcel has
     * id 0 and a null weatherBean.
     */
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
