/*
 * Stand-in for the tingkeling weather servers (not the real service): push-id registration
 * (akey), splash weather, launch message and the top weather of an area or of the place nearest
 * to lat/lon, answered from data/tk_weather.json and an in-memory store of registrations.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TkWeatherApi implements LocalServer.Module {

    /** Points farther than this from every place are outside the service ("foreign point"). */
    private static final double MAX_KM = 300;
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};
    private static final String[] AQI_LEVEL = {"优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"};

    /** did + tid -> akey handed out by regist_tid. */
    private final Map<String, String> akeys = new ConcurrentHashMap<>();

    @Override
    public void register(LocalServer server) {
        server.route("/tk/regist_tid", this::registTid);
        server.route("/tk/splash_wx", this::splashWx);
        server.route("/tk/launch_msg", req -> launchMsg());
        server.route("/tk/top_wx", this::topWx);
    }

    private static JsonObject data() {
        return LocalServer.data("tk_weather.json").getAsJsonObject();
    }

    private Map<String, Object> registTid(LocalServer.Request req) throws Exception {
        Map<String, Object> out = new LinkedHashMap<>();
        String did = req.param("did", "");
        String tid = req.param("tid", "");
        if (!"POST".equals(req.method) || tid.isEmpty()) {
            out.put("status", "NG");
            return out;
        }
        String akey = akeys.get(did + "/" + tid);
        if (akey == null) {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest((did + "/" + tid).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder("ak");
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", hash[i]));
            }
            akey = hex.toString();
            akeys.put(did + "/" + tid, akey);
        }
        out.put("status", "OK");
        out.put("akey", akey);
        return out;
    }

    private Map<String, Object> splashWx(LocalServer.Request req) {
        Map<String, Object> out = new LinkedHashMap<>();
        JsonObject place = nearest(req);
        if (place == null) {
            out.put("status", "NG");
            return out;
        }
        out.put("WX", place.getAsJsonObject("obs").get("WX").getAsInt());
        out.put("areaid", place.get("areaid").getAsString());
        out.put("ver", data().get("ver").getAsString());
        out.put("region", place.get("region").getAsString());
        return out;
    }

    /** The newest message that is still valid, or an answer without a message. */
    private static Object launchMsg() {
        long now = System.currentTimeMillis() / 1000;
        JsonObject best = null;
        for (JsonElement e : data().getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("valid-until").getAsLong() >= now
                    && (best == null || m.get("message-id").getAsInt() > best.get("message-id").getAsInt())) {
                best = m;
            }
        }
        if (best != null) {
            return best;
        }
        Map<String, Object> none = new LinkedHashMap<>();
        none.put("status", "NONE");
        return none;
    }

    private Map<String, Object> topWx(LocalServer.Request req) {
        Map<String, Object> out = new LinkedHashMap<>();
        String areaid = req.param("areaid", "");
        JsonObject place = areaid.isEmpty() ? nearest(req) : byArea(areaid);
        if (place == null) {
            out.put("status", "NG");
            return out;
        }
        ZonedDateTime now = ZonedDateTime.now(ZONE);
        JsonObject d = data();
        out.put("status", "OK");
        out.put("region", place.get("region").getAsString());
        out.put("name", place.get("name").getAsString());
        out.put("date", now.getMonthValue() + "月" + now.getDayOfMonth() + "日 " + WEEK[now.getDayOfWeek().getValue() - 1]);
        out.put("areaid", place.get("areaid").getAsString());
        out.put("is_notification", false);
        out.put("is_guangdong", place.get("guangdong").getAsBoolean());
        String lunar = lunarDate(now);
        if (lunar != null) {
            out.put("qreki", lunar);
        }
        out.put("astro", place.get("astro"));
        Map<String, Object> obsAttr = new LinkedHashMap<>();
        obsAttr.put("time", now.withMinute(0).withSecond(0).toEpochSecond());
        out.put("obs_attr", obsAttr);
        out.put("obs", place.get("obs"));

        List<Map<String, Object>> mrf = new ArrayList<>();
        int i = 0;
        for (JsonElement e : place.getAsJsonArray("mrf")) {
            JsonArray a = e.getAsJsonArray();
            Map<String, Object> day = new LinkedHashMap<>();
            ZonedDateTime t = now.plusDays(i);
            day.put("DAY", i == 0 ? "今天" : i == 1 ? "明天" : WEEK[t.getDayOfWeek().getValue() - 1].replace("星期", "周"));
            day.put("WX_DAY", a.get(0).getAsInt());
            day.put("WX_NIGHT", a.get(1).getAsInt());
            day.put("AIRTMP_MAX", a.get(2).getAsInt());
            day.put("AIRTMP_MIN", a.get(3).getAsInt());
            mrf.add(day);
            i++;
        }
        out.put("mrf", mrf);

        // The short forecast starts at the next 3-hour step and goes on in 3-hour steps.
        List<Map<String, Object>> srf = new ArrayList<>();
        ZonedDateTime slot = now.withMinute(0).withSecond(0).withNano(0).plusHours(3 - now.getHour() % 3);
        for (JsonElement e : place.getAsJsonArray("srf")) {
            JsonArray a = e.getAsJsonArray();
            Map<String, Object> hour = new LinkedHashMap<>();
            hour.put("HOUR", String.format("%02d", slot.getHour()));
            hour.put("TIME", String.format("%02d%02d", slot.getHour(), slot.getMinute()));
            hour.put("WX", a.get(0).getAsInt());
            JsonElement text = d.getAsJsonObject("wxcn").get(a.get(0).getAsString());
            hour.put("WXCN", text == null ? "" : text.getAsString());
            hour.put("AIRTMP", a.get(1).getAsInt());
            srf.add(hour);
            slot = slot.plusHours(3);
        }
        out.put("srf", srf);

        out.put("school", place.get("school").getAsBoolean());
        List<Map<String, String>> warn = new ArrayList<>();
        for (JsonElement e : place.getAsJsonArray("warn")) {
            Map<String, String> w = new LinkedHashMap<>();
            w.put("img", e.getAsString());
            warn.add(w);
        }
        out.put("warn", warn);

        JsonObject aqi = place.getAsJsonObject("aqi").deepCopy();
        int value = aqi.get("aqi").getAsInt();
        int level = value <= 50 ? 1 : value <= 100 ? 2 : value <= 150 ? 3 : value <= 200 ? 4 : value <= 300 ? 5 : 6;
        aqi.addProperty("level", level);
        aqi.addProperty("aqi_level", AQI_LEVEL[level - 1]);
        out.put("aqi", aqi);
        if (place.getAsJsonArray("tide").size() > 0) {
            out.put("tide", place.get("tide"));
        }
        return out;
    }

    /** The Chinese calendar date (e.g. 十月廿四), or null where no Chinese calendar is at hand. */
    private static String lunarDate(ZonedDateTime now) {
        try {
            android.icu.util.ChineseCalendar cal = new android.icu.util.ChineseCalendar(
                    android.icu.util.TimeZone.getTimeZone("Asia/Shanghai"));
            cal.setTimeInMillis(now.toInstant().toEpochMilli());
            int month = cal.get(android.icu.util.ChineseCalendar.MONTH) + 1;
            int day = cal.get(android.icu.util.ChineseCalendar.DAY_OF_MONTH);
            boolean leap = cal.get(android.icu.util.ChineseCalendar.IS_LEAP_MONTH) == 1;
            String[] months = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
            String[] tens = {"初", "十", "廿", "三"};
            String[] ones = {"十", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
            String dayText = day == 10 ? "初十" : day == 20 ? "二十" : day == 30 ? "三十" : tens[day / 10] + ones[day % 10];
            return (leap ? "闰" : "") + months[month - 1] + "月" + dayText;
        } catch (Throwable e) {
            return null;
        }
    }

    private static JsonObject byArea(String areaid) {
        for (JsonElement e : data().getAsJsonArray("places")) {
            if (e.getAsJsonObject().get("areaid").getAsString().equals(areaid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The place nearest to the request's lat/lon, or null when none is within MAX_KM. */
    private static JsonObject nearest(LocalServer.Request req) {
        double lat;
        double lon;
        try {
            lat = Double.parseDouble(req.param("lat", ""));
            lon = Double.parseDouble(req.param("lon", ""));
        } catch (NumberFormatException e) {
            return null;
        }
        JsonObject best = null;
        double bestKm = MAX_KM;
        for (JsonElement e : data().getAsJsonArray("places")) {
            JsonObject p = e.getAsJsonObject();
            double km = distanceKm(lat, lon, p.get("lat").getAsDouble(), p.get("lon").getAsDouble());
            if (km <= bestKm) {
                bestKm = km;
                best = p;
            }
        }
        return best;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
