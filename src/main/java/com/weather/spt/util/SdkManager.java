/*
 * Holds one channel name and stores the push registration id in the shared settings under
 * KEY_REGISTRATION_ID, so getRegistrationId gives null until savePushRegistrationId has run.
 * openPushNotification turns a tapped notification's JSON payload into the start of a screen.
 */
package com.weather.spt.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push SDK of one channel: keeps the push registration id it was given.
 */
public class SdkManager {
    public static final String KEY_REGISTRATION_ID = "PushRegistrationID";

    private final String channel;

    public SdkManager(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void init(Application application) {
        // Here init only logs the channel.
        Logger.debug("SdkManager", "push channel " + channel);
    }

    public String getRegistrationId(Context context) {
        return PrefsUtil.getString(KEY_REGISTRATION_ID, context);
    }

    public void savePushRegistrationId(String id, Context context) {
        PrefsUtil.putString(KEY_REGISTRATION_ID, id, context);
    }

    /**
     * Opens what a tapped push notification points at: its "url" page in the web screen, else
     * the main screen.
     */
    public void openPushNotification(Context context, String jsonData, String title) {
        String url = null;
        try {
            // optString with a null fallback yields null when "url" is absent. A payload that is
            // not JSON is logged and also leaves url null.
            url = jsonData == null ? null : new JSONObject(jsonData).optString("url", null);
        } catch (JSONException e) {
            Logger.warn("SdkManager", "push data not JSON: " + e);
        }
        Intent intent = new Intent();
        // A null or empty url falls through to the main screen.
        if (!TextUtils.isEmpty(url)) {
            intent.setClassName(context, "com.weather.spt.activity.CommWebViewActivity");
            intent.putExtra("title", title);
            intent.putExtra("url", url);
        } else {
            intent.setClassName(context, "com.weather.spt.activity.MainActivity");
        }
        // NEW_TASK lets this start from a context that is not an Activity. CLEAR_TOP finishes the
        // screens above an existing instance of the target in its task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
