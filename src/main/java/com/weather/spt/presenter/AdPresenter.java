/*
 * Declares a one-method Retrofit interface for the splash endpoint and runs it as an RxJava
 * Observable. The request runs on the io scheduler, and the result switches to the main thread
 * before it reaches the callback.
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
 * Fetches the splash and ad JSON ({status, pic_fir, pic_ad, pic_ad_click}, each picture with
 * imageUrl and isUpdate) and hands it to the callback on the main thread.
 */
public class AdPresenter {
    /**
     * Read when the answer arrives, not when the request starts, so setting it to null in between
     * drops the answer.
     */
    private AdCallback callback;

    public interface AdCallback {
        void onSplashAdLoaded(JSONObject json);

        void onSplashAdFailed(Throwable error);
    }

    interface AdApi {
        @GET("ad/splash")
        Observable<JSONObject> splash();
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    /**
     * Each call starts a new request. An error reaches onSplashAdFailed and ends that request.
     */
    public void requestSplashAd() {
        RetrofitClient.getRetrofit().create(AdApi.class).splash()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject json) {
                        if (callback != null) {
                            callback.onSplashAdLoaded(json);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        if (callback != null) {
                            callback.onSplashAdFailed(error);
                        }
                    }
                });
    }
}
