package com.weather.spt.util;

import android.app.Application;
import android.content.Context;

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
}
