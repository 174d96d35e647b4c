/*
 * Gathers network and location checks, permission lists, screen metrics, input checks for phone
 * numbers, e-mails and nicknames, and the alert vocabulary. The alert arrays are parallel: index i
 * of TYPE_NAMES, TYPE_CODES and DEFAULT_LEVELS describes one type, whose settings menu code is (i
 * + 1) × 10, and a level's code is its index in LEVEL_NAMES plus one. indexOf and levelIndex turn
 * a name or code into that index, and the get methods map it back, returning unknown input
 * unchanged. Many short methods are aliases of these.
 */
package com.weather.spt.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Device facts for the app, input checks, and the alert type and level mapping
 * (names such as "台风"/"蓝色预警" to codes such as "11B01"/"4" and back).
 */
public class DeviceUtils {

    /**
     * Shared mutable values that stay 0 until other code stores the measured bar heights.
     */
    public static int statusBarHeight = 0;
    public static int navigationBarHeight = 0;

    /** Alert type names, their codes and the settings menu code (10..100) at the same index. */
    private static final String[] TYPE_NAMES = {"台风", "高温", "暴雨", "冰雹", "大雾", "寒冷", "雷雨大风", "森林火险", "灰霾", "道路结冰"};
    private static final String[] TYPE_CODES = {"11B01", "11B09", "11B03", "11B15", "11B17", "11B34", "11B20", "11B25", "11B19", "11B21"};
    /** Level names; the level code is the index + 1 (1 red ... 5 white). */
    private static final String[] LEVEL_NAMES = {"红色预警", "橙色预警", "黄色预警", "蓝色预警", "白色预警"};
    /** The level each type starts with when it is switched on. */
    private static final String[] DEFAULT_LEVELS = {"白色预警", "黄色预警", "黄色预警", "橙色预警", "黄色预警", "黄色预警", "黄色预警", "黄色预警", "黄色预警", "黄色预警"};

    /**
     * Eleven digits, starting with 1 and then 3 to 9; surrounding spaces are trimmed before
     * matching.
     */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * Any one of these characters anywhere in the text makes hasIllegalChars true.
     */
    private static final Pattern ILLEGAL = Pattern.compile("[<>\"'%;()&+\\\\/|*#$@!?~`^=\\[\\]{}]");

    /** The IMEI where the app may read it, else the device id. */
    public static String getImei(Context context) {
        // Reading the IMEI can throw when the phone permission is missing or the platform refuses
        // it; that is logged and the ANDROID_ID is used instead, as it is for a null or empty
        // IMEI.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            if (imei != null && !imei.isEmpty()) {
                return imei;
            }
        } catch (RuntimeException e) {
            Logger.warn("DeviceUtils", "no IMEI: " + e);
        }
        return DeviceInfo.getDeviceId(context);
    }

    public static String getDeviceId(Context context) {
        return DeviceInfo.getDeviceId(context);
    }

    /** The client id the servers know this device by: the device id. */
    public static String getClientId(Context context) {
        return getDeviceId(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isLocationServiceOn(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** The permissions of a group still denied: 1290 phone, storage and camera; 1291 location; 1292 phone. */
    public static ArrayList<String> getMissingPermissions(Context context, int group) {
        List<String> wanted;
        // Any group number other than 1290 and 1291 is treated as 1292, the phone permission
        // alone.
        if (group == 1290) {
            wanted = Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        } else if (group == 1291) {
            wanted = Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {
            wanted = Arrays.asList(Manifest.permission.READ_PHONE_STATE);
        }
        ArrayList<String> denied = new ArrayList<>();
        for (String p : wanted) {
            // The result keeps the order of the wanted list and is empty when everything is
            // granted.
            if (context.checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        return denied;
    }

    public static ArrayList<String> getDeniedPermissions(Context context, int group) {
        return getMissingPermissions(context, group);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // The flag 0 asks for no extra package details; only whether the lookup throws
            // matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isQQInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isWeixinInstalled(Context context) {
        return isAppInstalled(context, "com.tencent.mm");
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5 =
        // 28 px.
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    private static int screenSize(Context context) {
        // The mask keeps only the size bits of screenLayout, so isTablet compares one of SMALL,
        // NORMAL, LARGE or XLARGE.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static boolean isTablet(Context context) {
        // LARGE and XLARGE both count as tablets.
        return screenSize(context) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPhone(Context context) {
        return !isTablet(context);
    }

    public static boolean isLargeScreen(Context context) {
        return isTablet(context);
    }

    public static boolean isMediumScreen(Context context) {
        // Measured in pixels, so it depends on density, not on physical size.
        return getScreenWidth(context) >= 1080;
    }

    public static boolean isInvalidNumber(int value) {
        // Treats these as markers of a missing value: the int extremes, -1 and 9999.
        return value == Integer.MAX_VALUE || value == Integer.MIN_VALUE || value == -1 || value == 9999;
    }

    public static boolean isEmptyValue(String value) {
        // The literal texts "null" and "9999" also count as empty.
        return TextUtils.isEmpty(value) || "null".equals(value) || "9999".equals(value);
    }

    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile.trim()).matches();
    }

    public static boolean isMobileNumber(String mobile) {
        return isMobile(mobile);
    }

    public static boolean isValidMobile(String mobile) {
        return isMobile(mobile);
    }

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    public static boolean hasIllegalChars(String text) {
        return text != null && ILLEGAL.matcher(text).find();
    }

    /** True when a nickname is too long or holds characters that are not allowed. */
    public static boolean isInvalidNickname(String nickname) {
        // The length check is on the trimmed text, counted in chars; null is invalid too.
        return nickname == null || nickname.trim().length() > 16 || hasIllegalChars(nickname);
    }

    /** The child slot number (0 based) as the server names it: "1", "2". */
    public static String formatIndex(int index) {
        return String.valueOf(index + 1);
    }

    /** The pager page of tab position 2 or 3 (first or second school): after page 0 and the homes. */
    public static int computePageIndex(int homeCount, int position) {
        // Two homes and position 2 give page 3, and position 3 gives page 4.
        return homeCount + position - 1;
    }

    private static int indexOf(String[] names, String[] codes, String value) {
        if (value == null) {
            return -1;
        }
        value = value.trim();
        for (int i = 0; i < names.length; i++) {
            // Values are trimmed, names must match exactly and codes ignore case, so "11b20" finds
            // 雷雨大风.
            if (names[i].equals(value) || (codes != null && codes[i].equalsIgnoreCase(value))) {
                return i;
            }
        }
        return -1;
    }

    private static int levelIndex(String level) {
        // A level is found by name first, then as a number 1 to 5: "3" gives index 2, while "0",
        // "6" or other text give -1.
        int i = indexOf(LEVEL_NAMES, null, level);
        if (i < 0 && level != null) {
            try {
                i = Integer.parseInt(level.trim()) - 1;
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return i >= 0 && i < LEVEL_NAMES.length ? i : -1;
    }

    /** Type code (or name) to name, e.g. "11B20" to "雷雨大风"; unknown values come back as given. */
    public static String getWeatherTypeName(String type) {
        int i = indexOf(TYPE_NAMES, TYPE_CODES, type);
        // Unknown input is passed through unchanged, null included.
        return i < 0 ? type : TYPE_NAMES[i];
    }

    /** Level code (or name) to name, e.g. "4" to "蓝色预警". */
    public static String getWeatherLevelName(String level) {
        int i = levelIndex(level);
        return i < 0 ? level : LEVEL_NAMES[i];
    }

    /** Type name (or code) to code, e.g. "雷雨大风" to "11B20". */
    public static String getWeatherTypeCode(String type) {
        int i = indexOf(TYPE_NAMES, TYPE_CODES, type);
        // "台风" gives "11B01"; a code already given comes back in its upper-case form.
        return i < 0 ? type : TYPE_CODES[i];
    }

    /** Level name (or code) to code, e.g. "蓝色预警" to "4". */
    public static String getWeatherLevelCode(String level) {
        int i = levelIndex(level);
        // "红色预警" gives "1"; "04" parses to 4 and gives "4".
        return i < 0 ? level : String.valueOf(i + 1);
    }

    public static String getLevelCode(String level) {
        return getWeatherLevelCode(level);
    }

    public static CharSequence getLevelText(String level) {
        return getWeatherLevelName(level);
    }

    public static String convertWeatherType(String type) {
        return getWeatherTypeName(type);
    }

    public static String normalizeLevel(String level) {
        return getWeatherLevelName(level);
    }

    public static String toWeatherCode(String type) {
        return getWeatherTypeCode(type);
    }

    public static String toLevelCode(String level) {
        return getWeatherLevelCode(level);
    }

    /** The type name of a settings menu code 10, 20 ... 100. */
    public static String getWarningType(int menuCode) {
        // 30 gives index 2 and so "暴雨"; codes that are not multiples of ten round down, so 35 also
        // gives "暴雨", and codes below 10 or above 109 give "".
        int i = menuCode / 10 - 1;
        return i >= 0 && i < TYPE_NAMES.length ? TYPE_NAMES[i] : "";
    }

    /** Every type at its default level, as "type-level" entries. */
    public static ArrayList<String> getAllWarningTypes() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < TYPE_NAMES.length; i++) {
            // Built from the parallel arrays, so the first entry is "台风-白色预警".
            list.add(TYPE_NAMES[i] + "-" + DEFAULT_LEVELS[i]);
        }
        return list;
    }

    /** Adds "type-level" unless the list holds it already. */
    public static void addCityAlert(List<String> alerts, boolean isLast, String type, String level) {
        // Both parts are trimmed and duplicates are found by exact string, so "台风-蓝色预警" and "台风-4"
        // count as different entries.
        String entry = type.trim() + "-" + level.trim();
        if (!alerts.contains(entry)) {
            alerts.add(entry);
        }
    }

    public static void addCityAlertByCode(List<String> alerts, boolean isLast, int menuCode, String level) {
        // An unknown menu code gives an empty type, so the entry starts with "-".
        addCityAlert(alerts, isLast, getWarningType(menuCode), level);
    }
}
