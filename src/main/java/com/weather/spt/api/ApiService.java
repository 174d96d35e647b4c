package com.weather.spt.api;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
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
}
