package com.weather.spt.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * A push SDK that knows the screen in front (MainActivity registers itself while shown), so a
 * clicked push opens its page on top of that screen instead of in a new task.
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
    protected void startFrom(Context context, Intent intent) {
        Activity activity = foreground.get();
        if (activity != null && !activity.isFinishing()) {
            activity.startActivity(intent);
        } else {
            super.startFrom(context, intent);
        }
    }
}
