/*
 * Counts started activities through the Application's lifecycle callbacks to tell whether any of
 * the app's screens is visible. register must be called from an already started activity;
 * unregister drops the callbacks and resets the count, and only the started and stopped events
 * change it.
 */
package com.weather.spt.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * A push SDK manager that also knows whether the app's screens are in the foreground (a push
 * arriving then need not be shown as a notification). MainActivity registers it on start.
 */
public class ForegroundTracker extends SdkManager implements Application.ActivityLifecycleCallbacks {
    private Application application;
    private int startedActivities;

    public ForegroundTracker(String channel) {
        super(channel);
    }

    public void register(Activity activity) {
        // Unregistering first keeps a second register call from adding the callbacks twice and
        // counting each start double.
        unregister();
        application = activity.getApplication();
        application.registerActivityLifecycleCallbacks(this);
        // The registering activity has already started, so its own start event will not arrive;
        // counting it here keeps isForeground true until it stops.
        startedActivities = 1;
    }

    public void unregister() {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
            application = null;
        }
        startedActivities = 0;
    }

    public boolean isForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at 0 so a stop without a matching start cannot make the count negative.
        startedActivities = Math.max(0, startedActivities - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
