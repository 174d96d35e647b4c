package com.weather.spt.api;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import rx.Observable;

/**
 * App server calls with JSON bodies (paths under UrlConstants.HOST).
 */
public interface ApiService {

    /** {user_id, client_id, app_type, registration_id, manufactory, phone_info, location, last_city_code} */
    @POST("client/addOrUpdate")
    Observable<JSONObject> addOrUpdateClient(@Body JSONObject body);

    @POST("feedback")
    Observable<JSONObject> postFeedback(@Body JSONObject body);

    /** The weather of an area (a WeatherBean JSON); lng and lat may be empty. */
    @GET("weather")
    Observable<JSONObject> getWeather(@Query("code") String code, @Query("lng") String lng, @Query("lat") String lat);

    /** {status, desc, delay_school_codes, stop_list[{stop_title, stop_des, stop_level}]} */
    @GET("stopClass")
    Observable<JSONObject> getStopClass(@Query("code") String code);
}
