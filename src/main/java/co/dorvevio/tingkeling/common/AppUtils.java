/*
 * Reads the app's own versionName from PackageManager. It returns INVALID_VERSION instead of null
 * or an exception when the context, manager, package info or name is absent.
 */
package co.dorvevio.tingkeling.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

public class AppUtils {
    private static final String TAG = AppUtils.class.getSimpleName();
    public static final String INVALID_VERSION = "";

    private AppUtils() {
    }

    @NonNull
    public static String getVersion(@NonNull final Context context) {
        // @NonNull is not enforced at runtime, so a null context is still checked here.
        if (context == null) {
            return INVALID_VERSION;
        }

        final PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return INVALID_VERSION;
        }

        PackageInfo pi;
        try {
            // Flags 0 requests no extra data, only the basic package fields such as versionName.
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            return INVALID_VERSION;
        }

        if (pi == null) {
            return INVALID_VERSION;
        }

        if (pi.versionName == null) {
            return INVALID_VERSION;
        }

        return pi.versionName;
    }

}
