package com.weather.spt.util;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * A push SDK that knows the screen in front (MainActivity registers itself while shown), so a
 * tapped push opens its page from that screen.
 */
public class ForegroundTracker extends SdkManager {
    private WeakReference<Activity> foreground = new WeakReference<>(null);

    public ForegroundTracker(String channel) {
        super(channel);
    }

    public void register(Activity activity) {
        foreground = new WeakReference<>(activity);
    }

    public void unregister() {
        foreground.clear();
    }

    @Override
    public void openPushNotification(Context context, String jsonData, String title) {
        Activity activity = foreground.get();
        boolean shown = activity != null && !activity.isFinishing();
        super.openPushNotification(shown ? activity : context, jsonData, title);
    }
}
