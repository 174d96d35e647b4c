package com.weather.spt.api;

import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Query;
import rx.Observable;

/**
 * App server look-ups (paths under UrlConstants.HOST).
 */
public interface ApiService2 {

    /** The meaning of an alert code such as "211B34": {alertCode, alertMean, alertHelp}. */
    @GET("alert/mean")
    Observable<JSONObject> getAlertMean(@Query("code") String code);
}
