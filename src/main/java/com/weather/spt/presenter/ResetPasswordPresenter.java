/*
 * The two steps are separate calls on the same attached view: sendVerificationCode first, then
 * resetPassword with the code the user received. Both create the ApiService, run on the io
 * scheduler and deliver their UserBean or error on the main thread. attachView must come first, as
 * the handlers use the view without a null check.
 */
package com.weather.spt.presenter;

import com.weather.spt.api.ApiService;
import com.weather.spt.api.client.RetrofitClient;
import com.weather.spt.bean.UserBean;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Password reset: an SMS code for a registered mobile, then the new password with that code.
 * Answers arrive on the main thread.
 */
public class ResetPasswordPresenter {
    private ResetPasswordView view;

    public interface ResetPasswordView {
        void onSendCodeResult(UserBean userBean);

        void onSendCodeFailure(Throwable throwable);

        void onModifyResult(UserBean resData);

        void onModifyFailure(Throwable throwable);
    }

    public void attachView(ResetPasswordView view) {
        this.view = view;
    }

    public void sendVerificationCode(String deviceKey, JSONObject body) {
        // The reply is a UserBean, and whether the code was sent is read from it by the view; only
        // a failed request reaches onSendCodeFailure.
        RetrofitClient.getRetrofit().create(ApiService.class).sendResetCode(deviceKey, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> view.onSendCodeResult(bean), e -> view.onSendCodeFailure(e));
    }

    public void resetPassword(String mobile, JSONObject body) {
        RetrofitClient.getRetrofit().create(ApiService.class).resetPassword(mobile, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> view.onModifyResult(bean), e -> view.onModifyFailure(e));
    }
}
