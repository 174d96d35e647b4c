/*
 * Holds process-wide state as mutable static fields that any screen reads and writes directly,
 * with no locking. reset clears only the per-user values. location, guestMode, isOldUser,
 * radarEnabled and showProducts all survive a sign-out.
 */
package com.weather.spt.app;

import android.content.Context;

import com.weather.spt.bean.LocationCodeBean;
import com.weather.spt.bean.UserBean;
import com.weather.spt.bean.UserHomeAndChildSchool;
import com.weather.spt.bean.WarningInformationQuery;

import java.util.ArrayList;

/**
 * What the com.weather.spt screens share while the app runs, one field for each value.
 */
public class AppState {
    /** The signed-in user's home and children (never null; empty until loaded). */
    public static UserHomeAndChildSchool userHomeAndChildSchool = emptyHomeAndSchool();
    /** The signed-in user's profile, null when not known. */
    public static UserBean currentUser;
    /** The cached alert push settings (warning API query). */
    public static WarningInformationQuery warningInfo;
    /** The last located place. */
    public static LocationCodeBean location;
    /** The WeChat user JSON handed from the WeChat sign-in to the bind screens. */
    public static String userInfo;

    /**
     * These flags have no initializer, so they start false.
     */
    public static boolean typhoonWarning;
    public static boolean updateRequired;
    public static boolean guestMode;
    public static boolean isOldUser;
    /**
     * Only radarEnabled and showProducts start true.
     */
    public static boolean radarEnabled = true;
    public static boolean showProducts = true;

    /**
     * Builds a bean whose home and children lists are empty but not null, so readers can iterate
     * without null checks. Each call returns a new instance, so callers never share lists.
     */
    public static UserHomeAndChildSchool emptyHomeAndSchool() {
        UserHomeAndChildSchool bean = new UserHomeAndChildSchool();
        UserHomeAndChildSchool.DataBean data = new UserHomeAndChildSchool.DataBean();
        data.setHome(new ArrayList<com.weather.spt.bean.HomeBean>());
        data.setChildren(new ArrayList<com.weather.spt.bean.ChildrenBean>());
        bean.setData(data);
        return bean;
    }

    /** Forgets the signed-in user's values (sign-out, cache cleared). */
    public static void reset(Context context) {
        // A fresh empty bean, not null, keeps userHomeAndChildSchool non-null after a sign-out.
        userHomeAndChildSchool = emptyHomeAndSchool();
        currentUser = null;
        warningInfo = null;
        userInfo = null;
        typhoonWarning = false;
        // location, guestMode, isOldUser, radarEnabled and showProducts are deliberately left as
        // they are.
        updateRequired = false;
    }
}
