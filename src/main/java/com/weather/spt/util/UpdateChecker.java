/*
 * Sends one GET to UPDATE_URL on a shared OkHttpClient and parses the body with Gson into
 * UpdateInfo. Both outcomes are posted to the main looper, so the callback may touch views. A
 * network error, a non-2xx status, a body that is not valid JSON and an empty body all end in
 * onCheckFailed.
 */
package com.weather.spt.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;
import com.weather.spt.api.config.UrlConstants;
import com.weather.spt.bean.UpdateInfo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the server for the latest release ({version, must_update, version_desc}); the caller
 * compares it with its own version. Answers on the main thread.
 */
public class UpdateChecker {
    public static final String UPDATE_URL = UrlConstants.HOST + "app/version";
    /**
     * One client serves every check, so all checks share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public interface UpdateCallback {
        void onCheckFailed();

        void onUpdateAvailable(UpdateInfo info);
    }

    public static void check(final UpdateCallback callback) {
        // Bound to the main looper, so the result runs on the main thread whichever thread called
        // check.
        final Handler main = new Handler(Looper.getMainLooper());
        client.newCall(new Request.Builder().url(UPDATE_URL).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.warn("UpdateChecker", "no update info: " + e);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCheckFailed();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                UpdateInfo info = null;
                try {
                    if (response.isSuccessful()) {
                        // Gson gives null for an empty body, and that null is then reported as a
                        // failure.
                        info = new Gson().fromJson(response.body().string(), UpdateInfo.class);
                    }
                } catch (RuntimeException e) {
                    Logger.warn("UpdateChecker", "bad update info: " + e);
                } finally {
                    // Closing in finally releases the connection whatever the parse did.
                    response.close();
                }
                // A final copy is needed so the anonymous Runnable can read it.
                final UpdateInfo result = info;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            callback.onCheckFailed();
                        } else {
                            callback.onUpdateAvailable(result);
                        }
                    }
                });
            }
        });
    }

    public static void showToast(Context context, String message) {
        // Toast needs a looper thread, usually the main thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
