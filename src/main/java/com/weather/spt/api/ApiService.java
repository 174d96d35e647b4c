/*
 * Declares the app server's Retrofit endpoints, each returning an RxJava Observable, which in
 * Retrofit's usual adapter sends the request only when subscribed. Paths are relative to the base
 * URL given when the service is built. Query values go into the URL, and Retrofit leaves out a
 * parameter whose value is null. Bodies are either org.json's JSONObject or Gson's JsonObject,
 * fixed by each method's signature, so the converter given to Retrofit has to write both.
 */
package com.weather.spt.api;

import com.google.gson.JsonObject;
import com.weather.spt.bean.AuthCodeBean;
import com.weather.spt.bean.LoginUserBean;
import com.weather.spt.bean.ResponseResult;
import com.weather.spt.bean.UserBean;
import com.weather.spt.bean.WXLoginBean;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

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

    /**
     * The feedback fields are whatever the caller puts in the body; nothing here fixes them.
     */
    @POST("feedback")
    Observable<JSONObject> postFeedback(@Body JSONObject body);

    /** Users: SMS codes (register, password reset, WeChat bind) with {mobile, imei, md5_imei, md5_imei_test}. */
    @POST("user/registerCode")
    Observable<AuthCodeBean> getAuthCode(@Query("client_id") String deviceId, @Body JSONObject body);

    /**
     * Unlike getAuthCode, the reply is read as a UserBean.
     */
    @POST("user/resetCode")
    Observable<UserBean> sendResetCode(@Query("client_id") String deviceId, @Body JSONObject body);

    /**
     * Takes a Gson JsonObject, and the reply is an untyped map.
     */
    @POST("user/bindCode")
    Observable<HashMap<String, Object>> sendBindCode(@Query("client_id") String clientId, @Body JsonObject body);

    /** {mobile, password, sms_code} */
    @POST("user/register")
    Observable<UserBean> register(@Query("mobile") String mobile, @Body JSONObject body);

    /** {mobile, password, sms_code (encoded)} */
    @POST("user/resetPassword")
    Observable<UserBean> resetPassword(@Query("mobile") String mobile, @Body JSONObject body);

    /** {password, client_id, app_type, registration_id, manufactor, phone_info} */
    @POST("user/login")
    Observable<LoginUserBean> login(@Query("mobile") String mobile, @Body JSONObject body);

    /** {unionid, client_id, app_type, registration_id} */
    @POST("user/wxLogin")
    Observable<WXLoginBean> wxLogin(@Body JsonObject body);

    /** the WeChat user info with sms_code, client_id, app_type, registration_id */
    @POST("user/bindMobile")
    Observable<LoginUserBean> bindMobile(@Query("mobile") String mobile, @Body JsonObject body);

    /**
     * Sends the WeChat user object as the body and the user and mobile in the query string.
     */
    @POST("user/bindWx")
    Observable<HashMap<String, Object>> bindWx(@Query("user_id") String userId, @Query("mobile") String mobile, @Body JsonObject wxUser);

    /**
     * Has no body; both values go in the query string.
     */
    @POST("user/unbindWx")
    Observable<HashMap<String, Object>> unbindWx(@Query("user_id") String userId, @Query("mobile") String mobile);

    /**
     * A GET, so the token travels in the URL query.
     */
    @GET("user/info")
    Observable<UserBean> getUserInfo(@Query("mobile") String mobile, @Query("client_id") String deviceId, @Query("token") String token);

    /** {city, province, nickname, sex, email} */
    @POST("user/update")
    Observable<UserBean> updateUserInfo(@Query("mobile") String mobile, @Query("client_id") String deviceId, @Query("token") String token, @Body JSONObject body);

    /** {photo: Base64 image} */
    @POST("user/photo")
    Observable<UserBean> uploadPhoto(@Query("client_id") String deviceId, @Query("user_id") String userId, @Query("token") String token, @Body JSONObject body);

    /**
     * A POST with no body; all values are query parameters.
     */
    @POST("user/phoneInfo")
    Observable<JSONObject> uploadPhoneInfo(@Query("mobile") String mobile, @Query("client_id") String deviceId, @Query("token") String token);

    /**
     * The reply is read as a list of strings.
     */
    @GET("user/messageStatus")
    Observable<List<String>> loadMessageStatus(@Query("mobile") String mobile);

    /** {client_id, user_id} */
    @POST("user/logout")
    Observable<ResponseResult> logout(@Body JSONObject body);

    /** The weather of an area (a WeatherBean JSON); lng and lat may be empty. */
    @GET("weather")
    Observable<JSONObject> getWeather(@Query("code") String code, @Query("lng") String lng, @Query("lat") String lat);

    /** Places: the user's cloud cities {status, desc, list[{id, area_code}]}. */
    @GET("place/cityList")
    Observable<JSONObject> queryCities(@Query("user_id") String userId);

    /** {area_code, user_id} for this client; {status (0 added, 1 already there), id} */
    @POST("place/cityAdd")
    Observable<JSONObject> addCity(@Query("client_id") String clientId, @Body JSONObject body);

    /**
     * Deleting is a GET that takes the cloud city's numeric id, as returned by cityAdd or
     * cityList.
     */
    @GET("place/cityDelete")
    Observable<JSONObject> deleteCity(@Query("id") int cityId);

    /** {status, data{home[], children[]}} */
    @GET("place/homeAndSchool")
    Observable<JSONObject> loadSchoolData(@Query("user_id") String userId, @Query("client_id") String clientId, @Query("token") String token);

    /** {user_id, client_id, token, home_name, home_lnglat, home_areacode, home_address, [home_id]}; {status, id} */
    @POST("place/homeAdd")
    Observable<JSONObject> addHome(@Body JSONObject body);

    /** {user_id, client_id, token, child_name, child_school, school_lnglat, school_areacode, child_sex, child_address, [child_logo], [child_id]}; {status, id} */
    @POST("place/childAdd")
    Observable<JSONObject> addChild(@Body JSONObject body);

    /**
     * Deletes one child entry by its numeric id, with the user, client and token in the query
     * string.
     */
    @GET("place/childDelete")
    Observable<JSONObject> deleteChild(@Query("user_id") String userId, @Query("client_id") String clientId, @Query("token") String token, @Query("child_id") int childId);

    /** {status, desc, delay_school_codes, stop_list[{stop_title, stop_des, stop_level}]} */
    @GET("stopClass")
    Observable<JSONObject> getStopClass(@Query("code") String code);
}
