/*
 * logout creates the ApiService, posts the body on the io scheduler and hands the ResponseResult
 * or the error to the LogoutCallback on the main thread. setView must be called first, since
 * neither handler checks the callback for null.
 */
package com.weather.spt.presenter;

import com.weather.spt.api.ApiService;
import com.weather.spt.api.client.RetrofitClient;
import com.weather.spt.bean.ResponseResult;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Signs the user out on the server; the answer arrives on the main thread.
 */
public class LogoutPresenter {
    private LogoutCallback callback;

    public interface LogoutCallback {
        void onLogoutSuccess(ResponseResult result);

        void onLogoutFailed(Throwable t);
    }

    public void setView(LogoutCallback callback) {
        this.callback = callback;
    }

    /** body: client_id and user_id. */
    public void logout(JSONObject body) {
        // Any reply the request yields goes to onLogoutSuccess; reading its contents is left to
        // the callback.
        RetrofitClient.getRetrofit().create(ApiService.class).logout(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> callback.onLogoutSuccess(result), e -> callback.onLogoutFailed(e));
    }
}
