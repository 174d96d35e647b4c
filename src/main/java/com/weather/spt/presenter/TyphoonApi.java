/*
 * getTyphoonStatus keeps no state: it builds a Retrofit service declared here, issues the GET on
 * the io scheduler and hands the raw JSONObject, or the error, to the callback passed in, on the
 * main thread. Reading the Status field is left to that callback.
 */
package com.weather.spt.presenter;

import com.weather.spt.api.client.RetrofitClient;

import org.json.JSONObject;

import retrofit2.http.GET;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Whether a typhoon is active: the server's {Status} (0 none), answered on the main thread.
 */
public class TyphoonApi {

    public interface TyphoonCallback {
        void onSuccess(JSONObject json);

        void onError(Throwable e);
    }

    interface TyphoonService {
        @GET("typhoon/status")
        Observable<JSONObject> status();
    }

    /**
     * The callback is captured per call and must not be null, since neither handler checks it.
     */
    public static void getTyphoonStatus(final TyphoonCallback callback) {
        RetrofitClient.getRetrofit().create(TyphoonService.class).status()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject json) {
                        callback.onSuccess(json);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        callback.onError(e);
                    }
                });
    }
}
