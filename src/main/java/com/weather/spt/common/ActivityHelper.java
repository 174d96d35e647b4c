/*
 * Keeps a static, synchronized list of registered Activity objects so that one call can finish a
 * group of screens. Callers add each screen with addActivity and later close them either by exact
 * class or all at once.
 */
package com.weather.spt.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The sign-in flow's open screens, so they can be closed together.
 */
public class ActivityHelper {
    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        // contains compares by equals, which for an Activity is identity, so registering the same
        // instance twice keeps one entry.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** Finishes the open screens of that class. */
    public static synchronized void finishActivity(Class<?> type) {
        // Iterates over a copy so that removing from the live list inside the loop does not throw
        // ConcurrentModificationException. The class test is exact, so instances of subclasses of
        // type stay open.
        for (Activity a : new ArrayList<>(activities)) {
            if (a.getClass() == type) {
                activities.remove(a);
                a.finish();
            }
        }
    }

    public static synchronized void finishAllActivities() {
        for (Activity a : activities) {
            if (!a.isFinishing()) {
                a.finish();
            }
        }
        activities.clear();
    }
}
