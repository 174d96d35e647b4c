/*
 * Stand-in for Tencent LBS search (not served here). Suggestions come from the local stand-in
 * server's place data (GET <standin.lbs.url>?keyword=..&region=.., default
 * http://127.0.0.1:18080/lbs/suggestion), fetched off the main thread; the listener is called on
 * the main thread: onSuccess for status 0, else onFailure.
 */
package com.tencent.lbssearch;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.SuggestionParam;
import com.tencent.lbssearch.object.result.SuggestionResultObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class TencentSearch {
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * The context is ignored here, so no app key is read or sent, unlike the real SDK.
     */
    public TencentSearch(Context context) {
    }

    public void suggestion(SuggestionParam param, final HttpResponseListener listener) {
        final String url = Uri.parse(System.getProperty("standin.lbs.url", "http://127.0.0.1:18080/lbs/suggestion"))
                .buildUpon()
                .appendQueryParameter("keyword", param.keyword == null ? "" : param.keyword)
                .appendQueryParameter("region", param.region == null ? "" : param.region)
                .build().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    int code = conn.getResponseCode();
                    if (code != 200) {
                        fail(listener, code, "HTTP " + code, null);
                        return;
                    }
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] b = new byte[8192];
                        for (int n; (n = in.read(b)) > 0; ) {
                            buf.write(b, 0, n);
                        }
                    }
                    final SuggestionResultObject result = new Gson().fromJson(
                            new String(buf.toByteArray(), StandardCharsets.UTF_8), SuggestionResultObject.class);
                    if (result.status != 0) {
                        fail(listener, result.status, result.message, null);
                        return;
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(0, result);
                        }
                    });
                } catch (final Exception e) {
                    fail(listener, -1, String.valueOf(e.getMessage()), e);
                }
            }
        }, "standin-lbs").start();
    }

    private void fail(final HttpResponseListener listener, final int code, final String text, final Throwable t) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(code, text, t);
            }
        });
    }
}
