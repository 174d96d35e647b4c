/*
 * Each public method asks the shared service for an Observable and passes it to enqueue with a
 * kind number, which picks both the success and the error callback. enqueue runs the call on the
 * io scheduler, parses the reply with Gson into a CityManageBean on the main thread and routes it.
 * The callback must be set before any reply arrives, since it is used without a null check.
 */
package com.weather.spt.request;

import com.google.gson.Gson;
import com.weather.spt.api.ApiService;
import com.weather.spt.api.client.RetrofitClient;
import com.weather.spt.bean.CityManageBean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * The user's cloud city list on the server: query, add and delete. Each answer comes back on the
 * main thread as a CityManageBean, or as the error.
 */
public class CityRequest {

    public interface CityRequestCallback {
        void onQueryResult(CityManageBean cityManageBean);

        void onQueryError(Throwable throwable);

        void onAddResult(CityManageBean cityManageBean);

        void onAddError(Throwable throwable);

        void onStatusResult(CityManageBean cityManageBean);

        void onStatusError(Throwable throwable);
    }

    private CityRequestCallback callback;
    /**
     * Built once, when the CityRequest is constructed, and reused by every request of this
     * instance.
     */
    private final ApiService api = RetrofitClient.getRetrofit().create(ApiService.class);

    public void setCallback(CityRequestCallback callback) {
        this.callback = callback;
    }

    public void queryCities(String userId) {
        enqueue(api.queryCities(userId), 0);
    }

    /** Adds the city in body ({area_code, user_id}) for the client (device) id. */
    public void addCity(String clientId, JSONObject body) {
        enqueue(api.addCity(clientId, body), 1);
    }

    /**
     * A delete reports through onStatusResult or onStatusError, not through a delete-specific
     * method.
     */
    public void deleteCity(int cityId) {
        enqueue(api.deleteCity(cityId), 2);
    }

    /** kind: 0 query, 1 add, 2 delete (a status answer). */
    private void enqueue(Observable<JSONObject> call, final int kind) {
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject json) {
                        // The JSONObject is turned back into text and parsed again by Gson; a
                        // fresh Gson is created for every reply.
                        CityManageBean bean = new Gson().fromJson(json.toString(), CityManageBean.class);
                        if (kind == 0) {
                            callback.onQueryResult(bean);
                        } else if (kind == 1) {
                            callback.onAddResult(bean);
                        } else {
                            callback.onStatusResult(bean);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        if (kind == 0) {
                            callback.onQueryError(t);
                        } else if (kind == 1) {
                            callback.onAddError(t);
                        } else {
                            callback.onStatusError(t);
                        }
                    }
                });
    }
}
