package com.weather.spt.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.weather.spt.activity.CommWebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The push SDK of one channel: keeps the push registration id it was given.
 */
public class SdkManager {
    public static final String KEY_REGISTRATION_ID = "pushRegistrationId";

    private final String channel;

    public SdkManager(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public void init(Application application) {
        Logger.debug("SdkManager", "push channel " + channel);
    }

    public String getRegistrationId(Context context) {
        return PrefsUtil.getString(KEY_REGISTRATION_ID, context);
    }

    public void savePushRegistrationId(String id, Context context) {
        PrefsUtil.putString(KEY_REGISTRATION_ID, id, context);
    }

    /**
     * Opens what a clicked push points at: its "url" as a web page titled with the push title,
     * otherwise the weather screen.
     */
    public void openPushNotification(Context context, String jsonData, String title) {
        String url = null;
        if (!TextUtils.isEmpty(jsonData)) {
            try {
                url = new JSONObject(jsonData).optString("url", null);
            } catch (JSONException e) {
                Logger.warn("SdkManager", "push data is not JSON: " + jsonData);
            }
        }
        Intent intent;
        if (!TextUtils.isEmpty(url)) {
            intent = new Intent(context, CommWebViewActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
        } else {
            intent = new Intent().setClassName(context, "com.weather.spt.activity.MainActivity");
        }
        startFrom(context, intent);
    }

    /** Starts the screen from a context outside any activity task. */
    protected void startFrom(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
