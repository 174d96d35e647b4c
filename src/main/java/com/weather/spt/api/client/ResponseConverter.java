/*
 * Maps an org.json reply onto a bean through Gson and emits it as an RxJava 1 Observable of one
 * item.
 */
package com.weather.spt.api.client;

import com.google.gson.Gson;

import org.json.JSONObject;

import rx.Observable;

/**
 * Turns a JSON reply into a bean (Gson, fields named as the JSON keys), as an Observable of one.
 */
public class ResponseConverter {

    public static <T> Observable<T> convert(JSONObject json, Class<T> type) {
        try {
            // Unchecked Gson failures become an error emission instead of being thrown.
            return Observable.just(new Gson().fromJson(json.toString(), type));
        } catch (RuntimeException e) {
            return Observable.error(e);
        }
    }

    public static <T> Observable<T> parse(JSONObject json, Class<T> type) {
        return convert(json, type);
    }
}
