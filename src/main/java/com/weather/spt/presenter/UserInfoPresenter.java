/*
 * Each public method builds the ApiService through api(), runs its request on the io scheduler and
 * hands the result to the one callback on the main thread. Because every callback method has an
 * empty default, a screen can implement just the ones it needs, and the rest are silently ignored.
 * The callback must be set before a request, since the handlers call it without a null check.
 * getUserInfo and updateUserInfo share onUserInfoFailed, so the caller has to track which one is
 * pending.
 */
package com.weather.spt.presenter;

import com.weather.spt.api.ApiService;
import com.weather.spt.api.client.RetrofitClient;
import com.weather.spt.bean.UserBean;

import org.json.JSONObject;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The signed-in user's info, its update, the avatar upload, the phone info and the unread-message
 * state. Answers arrive on the main thread; a callback overrides the ones it uses.
 */
public class UserInfoPresenter {
    private UserInfoCallback callback;

    public interface UserInfoCallback {
        /** getUserInfo's answer; a status other than 0 means the token is no longer valid. */
        default void onUserInfoLoaded(UserBean userBean) {
        }

        default void onUserInfoFailed(Throwable t) {
        }

        /** updateUserInfo's answer; its failure goes to onUserInfoFailed. */
        default void onUserInfoUpdated(UserBean userBean) {
        }

        default void onPhotoUploaded(UserBean userBean) {
        }

        default void onPhotoUploadFailure(Throwable t) {
        }

        /** One status per message; "1" marks an unread one. */
        default void onUnreadLoaded(List<String> data) {
        }

        default void onUnreadFailed(Throwable t) {
        }

        /** uploadPhoneInfo's failure. */
        default void onSocketError(Throwable e) {
        }
    }

    public void setCallback(UserInfoCallback callback) {
        this.callback = callback;
    }

    /**
     * Creates a fresh service on each call; no service is held in a field.
     */
    private ApiService api() {
        return RetrofitClient.getRetrofit().create(ApiService.class);
    }

    /**
     * A status other than 0 in the bean still arrives through onUserInfoLoaded; only a failed
     * request reaches onUserInfoFailed.
     */
    public void getUserInfo(String mobile, String deviceId, String token) {
        api().getUserInfo(mobile, deviceId, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> callback.onUserInfoLoaded(bean), e -> callback.onUserInfoFailed(e));
    }

    /** body: city, province, nickname, sex and email. */
    public void updateUserInfo(String mobile, String deviceId, String token, JSONObject body) {
        api().updateUserInfo(mobile, deviceId, token, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> callback.onUserInfoUpdated(bean), e -> callback.onUserInfoFailed(e));
    }

    /** photo: the Base64 of the cropped image. */
    public void uploadPhoto(String deviceId, String userId, String token, String photo) {
        // The photo goes inside a JSON body under the key "photo" rather than as a separate
        // parameter.
        JSONObject body = new JSONObject();
        try {
            body.put("photo", photo);
        } catch (org.json.JSONException e) {
            callback.onPhotoUploadFailure(e);
            return;
        }
        api().uploadPhoto(deviceId, userId, token, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bean -> callback.onPhotoUploaded(bean), e -> callback.onPhotoUploadFailure(e));
    }

    public void uploadPhoneInfo(String mobile, String deviceId, String token) {
        // The success value is ignored, so a caller hears only about failures, through
        // onSocketError.
        api().uploadPhoneInfo(mobile, deviceId, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> { }, e -> callback.onSocketError(e));
    }

    public void loadMessageStatus(String mobile) {
        // The list is passed on as it is; counting the entries equal to "1" is left to the
        // callback.
        api().loadMessageStatus(mobile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> callback.onUnreadLoaded(list), e -> callback.onUnreadFailed(e));
    }
}
