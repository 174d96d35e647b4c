/*
 * Each call builds the ApiService through RetrofitClient, runs the request on the io scheduler and
 * hands the reply map or the error to the attached BindView on the main thread. The view is the
 * only state, so attachView must come first: both handlers call the view without a null check.
 */
package com.weather.spt.presenter;

import com.google.gson.JsonObject;
import com.weather.spt.api.ApiService;
import com.weather.spt.api.client.RetrofitClient;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Binds the signed-in user to a WeChat account and unbinds it. The answers are maps whose
 * "status" is a Double (0.0 on success) beside a "desc"; they arrive on the main thread.
 */
public class BindPresenter {
    /**
     * Set by attachView and read only when a reply or error arrives, so a view swapped in between
     * a call and its reply is the one that gets that reply.
     */
    private BindView view;

    public interface BindView {
        void onBindResult(HashMap<String, Object> result);

        void onBindError(Throwable e);

        void onUnbindResult(HashMap<String, Object> result);

        void onUnbindError(Throwable e);
    }

    public void attachView(BindView view) {
        this.view = view;
    }

    /** wxUser: the WeChat user info (with its unionid). */
    public void bindWx(String userId, String mobile, JsonObject wxUser) {
        RetrofitClient.getRetrofit().create(ApiService.class).bindWx(userId, mobile, wxUser)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(map -> view.onBindResult(map), e -> view.onBindError(e));
    }

    public void unbindWeChat(String userId, String mobile) {
        RetrofitClient.getRetrofit().create(ApiService.class).unbindWx(userId, mobile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(map -> view.onUnbindResult(map), e -> view.onUnbindError(e));
    }
}
