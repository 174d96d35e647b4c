/*
 * Declares the alert server's endpoints for Retrofit. They cover one read of the active alerts,
 * and the calls that read, add, switch and delete a user's per-area push settings. Each method
 * returns a Retrofit Call, which the caller must enqueue or execute. Every argument except the
 * settings list goes in the query string, and the write calls all answer with a ResponseResult.
 */
package com.weather.spt.api;

import com.weather.spt.bean.AlertInfo;
import com.weather.spt.bean.ResponseResult;
import com.weather.spt.bean.WarningInformationAdd;
import com.weather.spt.bean.WarningInformationQuery;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The alert server: active alerts and the alert push settings kept per user and client.
 */
public interface WarningApi {

    /** The active alerts of every area. */
    @GET("alert/list")
    Call<List<AlertInfo>> getAlertList();

    /** The settings of a user ("-1" or none: of the client alone) and the client's push switch. */
    @GET("warning/query")
    Call<WarningInformationQuery> queryWarningSettings(@Query("user_id") String userId, @Query("client_id") String clientId);

    /** Adds the areas' settings; an area already set is replaced. */
    @POST("warning/add")
    Call<ResponseResult> addWarningSettings(@Query("user_id") String userId, @Body List<WarningInformationAdd> settings);

    /** Switches one area's setting on (1) or off (0). */
    @POST("warning/status")
    Call<ResponseResult> updateWarningStatus(@Query("id") int id, @Query("status") int status);

    /** Switches all alert pushes of the user and client on (1) or off (0). */
    @POST("warning/push")
    Call<ResponseResult> setPushStatus(@Query("client_id") String clientId, @Query("user_id") String userId, @Query("status") int status);

    /**
     * Removes one area's setting, named by an int id sent in the query string, like the id that
     * updateWarningStatus takes.
     */
    @POST("warning/delete")
    Call<ResponseResult> deleteWarningSetting(@Query("id") int id);
}
