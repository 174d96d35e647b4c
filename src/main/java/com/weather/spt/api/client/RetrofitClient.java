/*
 * Builds the shared Retrofit instance once, on first use, and every service interface is created
 * from it. Converter factories are tried in order: the org.json factory claims JSONObject bodies
 * first, and Gson handles every other type. Calls may return Call or an RxJava 1 Observable.
 * getRetrofit is synchronized so that two threads asking at the same moment still get the same
 * instance.
 */
package com.weather.spt.api.client;

import android.os.Handler;
import android.os.Looper;

import com.weather.spt.api.config.UrlConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit of the com.weather.spt screens, on UrlConstants.HOST: calls return Call or
 * RxJava 1 Observable; JSONObject bodies go and come as JSON text, other types through Gson.
 */
public class RetrofitClient {
    /**
     * The content type of every JSONObject request body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created on first use and then kept; nothing in this class ever clears it.
     */
    private static Retrofit retrofit;

    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            // A call fails if connecting takes more than 10 s, or if the reply stalls for more
            // than 20 s between reads.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
            // Factory order matters here. JsonObjectConverterFactory must stay before the Gson
            // factory, which would otherwise accept JSONObject as well.
            retrofit = new Retrofit.Builder()
                    .baseUrl(UrlConstants.HOST)
                    .client(client)
                    // Call callbacks on the main thread, as on a phone (also where Retrofit does not detect Android).
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(new JsonObjectConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * Same instance as getRetrofit.
     */
    public static Retrofit getInstance() {
        return getRetrofit();
    }

    /** org.json bodies: a JSONObject request is sent as its text, a JSONObject reply is parsed. */
    static class JsonObjectConverterFactory extends Converter.Factory {
        /**
         * Returning null makes Retrofit ask the next factory, which here is Gson.
         */
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (type != JSONObject.class) {
                return null;
            }
            return new Converter<ResponseBody, JSONObject>() {
                @Override
                public JSONObject convert(ResponseBody value) throws IOException {
                    try {
                        // Reads the whole body as text, so a reply that is an array or plain text
                        // fails this parse.
                        return new JSONObject(value.string());
                    } catch (JSONException e) {
                        // Rethrown as an IOException, so Retrofit reports it as a failed call
                        // (onFailure, or an Observable error).
                        throw new IOException("not a JSON object", e);
                    } finally {
                        // Closes the body after both success and failure.
                        value.close();
                    }
                }
            };
        }

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            if (type != JSONObject.class) {
                return null;
            }
            return new Converter<JSONObject, RequestBody>() {
                @Override
                public RequestBody convert(JSONObject value) {
                    // Sends the object's text unchanged; for example, {"a":1} goes out as exactly
                    // those characters.
                    return RequestBody.create(JSON, value.toString());
                }
            };
        }
    }
}
