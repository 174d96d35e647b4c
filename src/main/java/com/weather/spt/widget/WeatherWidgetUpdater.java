/*
 * Turns the first row of a weather reply into JSON for the home-screen widget: the current
 * observation goes under TODAY_WEATHER_DATA and up to four days of temperatures go under
 * TODAY_AFTER_WEATHER_DATA. It then sends a broadcast limited to this app's package so the widget
 * redraws. The location text is read from the Area JSON saved under last_area. A null or empty
 * reply writes nothing and sends nothing.
 */
package com.weather.spt.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.weather.spt.bean.WeatherBean;
import com.weather.spt.db.Area;
import com.weather.spt.util.DateUtil;
import com.weather.spt.util.Logger;
import com.weather.spt.util.PrefsUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;
import java.util.List;

/**
 * Writes a weather reply as the home-screen widget reads it (prefs TODAY_WEATHER_DATA and
 * TODAY_AFTER_WEATHER_DATA), then asks the widget to redraw. The place is the saved last_area.
 */
public class WeatherWidgetUpdater {
    /**
     * Labels for days 0 to 2; day 3 uses DateUtil's week text for that offset instead.
     */
    private static final String[] DAY_NAMES = {"今天", "明天", "后天"};

    public static void update(Context context, WeatherBean weatherBean) {
        if (weatherBean == null || weatherBean.getRows() == null || weatherBean.getRows().isEmpty()) {
            return;
        }
        // Only the first row is read; any further rows are ignored.
        WeatherBean.RowsBean row = weatherBean.getRows().get(0);
        Date now = new Date();
        try {
            JSONObject today = new JSONObject();
            today.put("temperature", row.getSk_t());
            today.put("weather_status", row.getSk_s());
            today.put("date_and_week", DateUtil.getDateText(0, now) + " " + DateUtil.getWeekText(0, now));
            today.put("date_nl", weatherBean.getLn_sdt());
            today.put("location", savedAreaName(context));
            today.put("is_tk", row.getIs_tk());

            // f_rows alternate day maxima and night minima, from the day when issued at 08 and
            // from the night when issued at 20. They hold no weather, so a day has no weather_img.
            List<WeatherBean.RowsBean.FRowsBean> halfDays = row.getF_rows();
            // This is 1 when f_et contains " 20", which shifts every index back by one so each
            // pair still reads maximum then minimum.
            int offset = row.getF_et() != null && row.getF_et().contains(" 20") ? 1 : 0;
            JSONArray next = new JSONArray();
            for (int day = 0; day < 4 && halfDays != null; day++) {
                // Issued at 08 (offset 0), day 0 pairs max 0 with min 1 and day 1 pairs 2 with 3.
                // Issued at 20 (offset 1), day 0 gets max -1, so only the night minimum at index 0
                // shows, and day 1 pairs 1 with 2.
                int max = 2 * day - offset;
                int min = max + 1;
                // With six half-days and offset 0, day 3 needs index 7, so three days are written.
                if (min >= halfDays.size()) {
                    break;
                }
                JSONObject item = new JSONObject();
                // The minimum comes first, e.g. "18~25°".
                item.put("temperature", (max >= 0 ? halfDays.get(min).getT() + "~" + halfDays.get(max).getT()
                        : halfDays.get(min).getT()) + "°");
                item.put("date_str", day < DAY_NAMES.length ? DAY_NAMES[day] : DateUtil.getWeekText(day, now));
                next.put(item);
            }
            PrefsUtil.putString("TODAY_WEATHER_DATA", today.toString(), context);
            PrefsUtil.putString("TODAY_AFTER_WEATHER_DATA", new JSONObject().put("next_weather", next).toString(), context);
        } catch (JSONException e) {
            Logger.warn("WeatherWidgetUpdater", "widget data not written: " + e);
            // A JSON failure returns before the broadcast.
            return;
        }
        Intent redraw = new Intent("co.dorvevio.tingkeling.updateWeather");
        // setPackage keeps receivers outside this app's package from getting the broadcast.
        redraw.setPackage(context.getPackageName());
        context.sendBroadcast(redraw);
    }

    /** From a weather page: the page's reply is written the same way. */
    public static void update(Context context, Bundle pageData, WeatherBean weatherBean) {
        update(context, weatherBean);
    }

    private static String savedAreaName(Context context) {
        String json = PrefsUtil.getString("last_area", context);
        Area area = TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, Area.class);
        // Uses a fixed fallback name when nothing is saved or the saved Area has no name.
        return area == null || area.getName() == null ? "广州市-天河区" : area.getName();
    }
}
