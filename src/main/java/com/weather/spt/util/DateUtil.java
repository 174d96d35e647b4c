/*
 * Parses server times by trying several patterns in turn, formats dates and short times for
 * display, builds day and week labels and the six rain-chart time labels, and compares saved and
 * server times. Every format object is made per call with Locale.CHINA.
 */
package com.weather.spt.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dates and times as the weather pages and the splash/ad caches use them. Server times are
 * "yyyy-MM-dd HH:mm:ss" (or a prefix of it).
 */
public class DateUtil {
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    /**
     * Tried from longest to shortest: SimpleDateFormat.parse stops after its pattern and ignores
     * the rest, so "yyyy-MM-dd" tried first would accept "2024-05-01 05:48:00" and drop the time.
     */
    private static final String[] FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyyMMddHHmmss"};

    public static Date parseDate(String text, String format) {
        try {
            return new SimpleDateFormat(format, Locale.CHINA).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    private static Date parse(String text) {
        if (text == null) {
            return null;
        }
        for (String f : FORMATS) {
            Date d = parseDate(text.trim(), f);
            if (d != null) {
                return d;
            }
        }
        return null;
    }

    public static String formatDate(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    /** The hour of now, "00".."23". */
    public static String getCurrentHour() {
        return new SimpleDateFormat("HH", Locale.CHINA).format(new Date());
    }

    /** The day of month of now, "01".."31". */
    public static String getDayOfMonth() {
        return new SimpleDateFormat("dd", Locale.CHINA).format(new Date());
    }

    private static Date plusDays(int days, Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar carries across month and year ends: 1 January moved by -1 gives 31 December.
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    /** "MM月dd日" of the date moved by the given days. */
    public static String getDateText(int days, Date date) {
        return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(plusDays(days, date));
    }

    /** "星期一" ... of the date moved by the given days. */
    public static String getWeekText(int days, Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(plusDays(days, date));
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so minus one indexes WEEK, which starts with 星期日.
        return WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** "HH:mm" of a time such as "2024-05-01 05:48:00", "05:48:00", "0548" or "05:48". */
    public static String formatTime(String time) {
        if (time == null) {
            return "";
        }
        String t = time.trim();
        if (t.contains(" ")) {
            // Keeps what follows the last space: "2024-05-01 05:48:00" becomes "05:48:00" and then
            // "05:48"; "0548" becomes "05:48".
            t = t.substring(t.lastIndexOf(' ') + 1);
        }
        if (t.length() == 4 && !t.contains(":")) {
            return t.substring(0, 2) + ":" + t.substring(2);
        }
        return t.length() >= 5 ? t.substring(0, 5) : t;
    }

    /** Six labels "HH:mm" from the given time on, 20 minutes apart (the two-hour rain chart). */
    public static List<String> getTimeList(String hhmm) {
        List<String> list = new ArrayList<>();
        // The time is read as hour and minute only; when it cannot be read the labels start from
        // new Date(0) in local time.
        Date start = parseDate(formatTime(hhmm), "HH:mm");
        Calendar c = Calendar.getInstance();
        c.setTime(start == null ? new Date(0) : start);
        SimpleDateFormat f = new SimpleDateFormat("HH:mm", Locale.CHINA);
        // A start of 05:48 gives 05:48, 06:08, 06:28, 06:48, 07:08 and 07:28.
        for (int i = 0; i < 6; i++) {
            list.add(f.format(c.getTime()));
            c.add(Calendar.MINUTE, 20);
        }
        return list;
    }

    /** True when the server's time differs from the saved one. */
    public static boolean isTimeChanged(String saved, String server) {
        Date a = parse(saved);
        Date b = parse(server);
        if (a == null || b == null) {
            // If either side cannot be parsed the raw strings are compared: two nulls count as
            // unchanged, null against text as changed.
            return saved == null ? server != null : !saved.equals(server);
        }
        // Compared as instants, so "2024-05-01 05:48" and "2024-05-01 05:48:00" count as the same
        // time.
        return a.getTime() != b.getTime();
    }

    public static boolean isSameDay(String first, String second) {
        Date a = parse(first);
        Date b = parse(second);
        if (a == null || b == null) {
            // An unparsable side never matches, even for two equal strings.
            return false;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        return f.format(a).equals(f.format(b));
    }

    /** True when newTime is later than oldTime. */
    public static boolean isNewer(String oldTime, String newTime) {
        Date a = parse(oldTime);
        Date b = parse(newTime);
        // Equal times or an unparsable side give false.
        return a != null && b != null && b.after(a);
    }

    public static boolean isVersionEqual(String oldVersion, String newVersion) {
        // A null old version never counts as equal, even against null.
        return oldVersion != null && oldVersion.equals(newVersion);
    }
}
