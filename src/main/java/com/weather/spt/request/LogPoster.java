/*
 * post serialises the bean with Gson, sends it as a JSON body to UrlConstants.LOG_URL and blocks
 * until the response arrives, so it must not run on the main thread. One static OkHttpClient
 * serves every instance.
 */
package com.weather.spt.request;

import com.google.gson.Gson;
import com.weather.spt.api.config.UrlConstants;
import com.weather.spt.bean.LogsBean;
import com.weather.spt.util.Logger;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends one usage log event to the log server, on the calling (worker) thread.
 */
public class LogPoster {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    /** True when the server took the event. */
    public boolean post(LogsBean logsBean) {
        if (logsBean == null) {
            return false;
        }
        Request request = new Request.Builder()
                .url(UrlConstants.LOG_URL)
                .post(RequestBody.create(JSON, new Gson().toJson(logsBean)))
                .build();
        // try-with-resources closes the response; any status outside 200 to 299 gives false, and
        // an IOException is logged and also gives false.
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful();
        } catch (IOException e) {
            Logger.warn("LogPoster", "log not sent: " + e);
            return false;
        }
    }
}
