/*
 * start issues a single GET through a Retrofit service declared here, runs it on the io scheduler
 * and passes the raw JSONObject, or the error, to the callback on the main thread. Of the
 * PresenterCallback methods, only handleAdsResponse and onRequestError are called in this class.
 */
package com.weather.spt.presenter;

import com.weather.spt.api.client.RetrofitClient;
import com.weather.spt.bean.UserBean;

import org.json.JSONObject;

import java.util.List;

import retrofit2.http.GET;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Started by MainActivity once the device can locate: fetches the home screen's ad background
 * ({update_time, ads:[{img_url, click_url}]}) and answers on the main thread. The callback also
 * holds MainActivity's answers to the other presenters that it names.
 */
public class LocationPresenter {
    /**
     * May stay null; both handlers check it, so a reply that arrives with no callback set is
     * dropped instead of thrown.
     */
    private PresenterCallback callback;

    public interface PresenterCallback {
        void handleAdsResponse(JSONObject json);

        void onRequestError(Throwable e);

        void onStringsReceived(List<String> strings);

        void onUserBeanReceived(UserBean info);

        void onQueryError(Throwable e);

        void onLoadError(Throwable e);
    }

    /**
     * Declared inside the presenter; its path is resolved against the base URL of the Retrofit
     * instance from RetrofitClient.
     */
    interface AdsService {
        @GET("ad/background")
        Observable<JSONObject> background();
    }

    public void setCallback(PresenterCallback callback) {
        this.callback = callback;
    }

    public void start() {
        RetrofitClient.getRetrofit().create(AdsService.class).background()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject json) {
                        // The field is read when the reply arrives, not when start is called, so a
                        // callback set or cleared in between decides delivery.
                        if (callback != null) {
                            callback.handleAdsResponse(json);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        if (callback != null) {
                            callback.onRequestError(e);
                        }
                    }
                });
    }
}
