/*
 * Sends the home and child requests through one Retrofit ApiService and routes each reply to its
 * own listener, which must be set before the matching call. Four calls go through enqueue, which
 * treats a non-zero status as a failure. The photo upload instead posts a form with a new
 * OkHttpClient and judges the raw body itself. Listener fields are plain references read when the
 * answer arrives, so a later setter call redirects answers that are still pending.
 */
package com.weather.spt.presenter;

import com.google.gson.Gson;
import com.weather.spt.api.ApiService;
import com.weather.spt.api.client.RetrofitClient;
import com.weather.spt.api.config.UrlConstants;
import com.weather.spt.bean.UserHomeAndChildSchool;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * The user's home and children on the server: load both, save the home, save or delete a child
 * and upload a child's photo. Answers come back on the main thread, except the photo upload's,
 * which come on OkHttp's thread.
 */
public class AddHomePresenter {

    public interface SchoolDataCallback {
        void onSchoolDataLoaded(UserHomeAndChildSchool homeAndChild);

        void onQueryError(Throwable e);
    }

    public interface AddHomeCallback {
        void onAddHomeFailed(Throwable error);

        void onAddHomeSuccess(JSONObject resultObj);
    }

    public interface AddChildListener {
        void onAddChildFailed(Throwable e);

        void onAddChildSucceeded(JSONObject jsonObject);
    }

    public interface UploadPhotoListener {
        void onUploadFailed(IOException e);

        void onUploadSucceeded(String json);
    }

    public interface DeleteChildListener {
        void onDeleteChildFailed(Throwable e);

        void onDeleteChildSucceeded(JSONObject jsonObject);
    }

    /**
     * Created in the field initializer, so RetrofitClient must already be usable when the
     * presenter is constructed.
     */
    private final ApiService api = RetrofitClient.getRetrofit().create(ApiService.class);
    private SchoolDataCallback schoolDataCallback;
    private AddHomeCallback addHomeCallback;
    private AddChildListener addChildListener;
    private UploadPhotoListener uploadPhotoListener;
    private DeleteChildListener deleteChildListener;

    /** A JSON answer; status other than 0 counts as a failure. */
    private interface JsonAnswer {
        void onAnswer(JSONObject json);

        void onError(Throwable e);
    }

    /**
     * The two setCallback overloads differ only by parameter type, so a literal null argument
     * needs a cast to pick one.
     */
    public void setCallback(SchoolDataCallback callback) {
        this.schoolDataCallback = callback;
    }

    public void setCallback(AddHomeCallback callback) {
        this.addHomeCallback = callback;
    }

    public void setAddChildListener(AddChildListener listener) {
        this.addChildListener = listener;
    }

    public void setUploadPhotoListener(UploadPhotoListener listener) {
        this.uploadPhotoListener = listener;
    }

    public void setDeleteChildListener(DeleteChildListener listener) {
        this.deleteChildListener = listener;
    }

    public void loadSchoolData(String userId, String clientId, String token) {
        // Only a reply with status 0 or no status reaches Gson, so the UserHomeAndChildSchool
        // handed on always has status 0.
        enqueue(api.loadSchoolData(userId, clientId, token), new JsonAnswer() {
            @Override
            public void onAnswer(JSONObject json) {
                schoolDataCallback.onSchoolDataLoaded(new Gson().fromJson(json.toString(), UserHomeAndChildSchool.class));
            }

            @Override
            public void onError(Throwable e) {
                schoolDataCallback.onQueryError(e);
            }
        });
    }

    public void addHome(JSONObject params) {
        enqueue(api.addHome(params), new JsonAnswer() {
            @Override
            public void onAnswer(JSONObject json) {
                addHomeCallback.onAddHomeSuccess(json);
            }

            @Override
            public void onError(Throwable e) {
                addHomeCallback.onAddHomeFailed(e);
            }
        });
    }

    public void addChild(JSONObject params) {
        enqueue(api.addChild(params), new JsonAnswer() {
            @Override
            public void onAnswer(JSONObject json) {
                addChildListener.onAddChildSucceeded(json);
            }

            @Override
            public void onError(Throwable e) {
                addChildListener.onAddChildFailed(e);
            }
        });
    }

    /**
     * childId is sent as an int here, while uploadPhoto takes the child id as a String.
     */
    public void deleteChild(String userId, String clientId, String token, int childId) {
        enqueue(api.deleteChild(userId, clientId, token, childId), new JsonAnswer() {
            @Override
            public void onAnswer(JSONObject json) {
                deleteChildListener.onDeleteChildSucceeded(json);
            }

            @Override
            public void onError(Throwable e) {
                deleteChildListener.onDeleteChildFailed(e);
            }
        });
    }

    /** Posts the base64 image of the child's slot ("c01"...); the answer JSON holds "photo", its URL. */
    public void uploadPhoto(String userId, String clientId, String token, String name, String childId, String image) {
        // String.valueOf turns a null user_id, client_id or token into the text "null" instead of
        // throwing. name, child_id and image are added as given.
        RequestBody form = new FormBody.Builder()
                .add("user_id", String.valueOf(userId)).add("client_id", String.valueOf(clientId))
                .add("token", String.valueOf(token)).add("name", name).add("child_id", childId)
                .add("image", image).build();
        Request request = new Request.Builder().url(UrlConstants.HOST + "place/childPhoto").post(form).build();
        new OkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                uploadPhotoListener.onUploadFailed(e);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // A response body can be read only once, so it is kept in a String for both the
                // check and the success call.
                String body = response.body().string();
                // Success needs both a 2xx code and a "photo" key in the text. A 200 reply without
                // that key still arrives as onUploadFailed, carrying the body in the message.
                if (!response.isSuccessful() || !body.contains("\"photo\"")) {
                    uploadPhotoListener.onUploadFailed(new IOException("upload refused: " + body));
                } else {
                    // Runs on OkHttp's thread, so the listener must switch to the main thread
                    // before touching views.
                    uploadPhotoListener.onUploadSucceeded(body);
                }
            }
        });
    }

    /**
     * Runs the call on the io scheduler and answers on the main thread, where every JsonAnswer
     * method therefore runs.
     */
    private static void enqueue(Observable<JSONObject> call, final JsonAnswer answer) {
        call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject json) {
                        // A missing status counts as 0, so a reply without one goes to onAnswer. A
                        // reply such as {status:3, desc:...} becomes onError, with desc as the
                        // IOException message.
                        if (json.optInt("status", 0) != 0) {
                            answer.onError(new IOException(json.optString("desc")));
                        } else {
                            answer.onAnswer(json);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        // Transport and parse errors pass through unchanged, so onError receives
                        // both these and the IOException built above.
                        answer.onError(t);
                    }
                });
    }
}
