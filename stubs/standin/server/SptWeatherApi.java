/*
 * Stand-in for the spt weather server (not the real service): the weather of an area (a WeatherBean
 * JSON) and its stop-class state, computed from data/spt_weather.json and the clock.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SptWeatherApi implements LocalServer.Module {
    static final DateTimeFormatter FULL = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final String[] AQI_NAMES = {"优", "良", "轻度污染", "中度污染", "重度污染", "严重污染"};
    static final int[] AQI_BOUNDS = {50, 100, 150, 200, 300};

    private final JsonObject data = LocalServer.data("spt_weather.json").getAsJsonObject();
    private final JsonObject areas = data.getAsJsonObject("areas");

    @Override
    public void register(LocalServer server) {
        server.route("/spt/weather", req -> weather(req.param("code", ""), req.param("lng", ""), req.param("lat", ""), LocalDateTime.now()));
        server.route("/spt/stopClass", req -> stopClass(req.param("code", "")));
        server.route("/spt/alertIcon", req -> {
            req.contentType = "image/png";
            return SptCommonApi.png(req.param("c", "").hashCode() | 0x800000);
        });
    }

    /** The area of this code, else (with coordinates) the nearest area, else null. */
    JsonObject findArea(String code, String lng, String lat) {
        if (areas.has(code)) {
            return withCode(code);
        }
        if (lng.isEmpty() || lat.isEmpty()) {
            return null;
        }
        double x = Double.parseDouble(lng), y = Double.parseDouble(lat), best = Double.MAX_VALUE;
        String found = null;
        for (String c : areas.keySet()) {
            JsonObject a = areas.getAsJsonObject(c);
            double d = Math.hypot(a.get("lng").getAsDouble() - x, a.get("lat").getAsDouble() - y);
            if (d < best) {
                best = d;
                found = c;
            }
        }
        return withCode(found);
    }

    private JsonObject withCode(String code) {
        JsonObject a = areas.getAsJsonObject(code).deepCopy();
        a.addProperty("code", code);
        return a;
    }

    Map<String, Object> weather(String code, String lng, String lat, LocalDateTime now) {
        Map<String, Object> bean = new LinkedHashMap<>();
        List<Object> rows = new ArrayList<>();
        bean.put("rows", rows);
        JsonObject a = findArea(code, lng, lat);
        if (a == null) {
            return bean;
        }
        double base = a.get("t").getAsDouble(), amp = a.get("amp").getAsDouble();
        int aqi = a.get("aqi").getAsInt();
        String sky = a.get("s").getAsString();
        LocalDateTime hour = now.truncatedTo(ChronoUnit.HOURS);
        Map<String, Object> row = new LinkedHashMap<>();
        String t = oneDecimal(temperatureAt(base, amp, now.getHour()));
        row.put("sk_t", t);
        row.put("sk_s", sky);
        row.put("sk_h", a.get("h").getAsInt());
        row.put("sk_w", a.get("w").getAsString());
        row.put("sk_p", a.get("p").getAsInt());
        row.put("sk_time", hour.format(FULL));
        row.put("sk_lng", a.get("lng").getAsDouble());
        row.put("sk_lat", a.get("lat").getAsDouble());
        row.put("r", a.get("code").getAsString().substring(0, 4) + "00");
        row.put("pm_aqi_city", aqi);
        row.put("pm_q_city", aqiName(aqi));
        row.put("pm_pm25", Math.round(aqi * 0.7));
        row.put("pm_pm10", Math.round(aqi * 1.1));
        row.put("pm_co", String.format(Locale.US, "%.1f", 0.4 + aqi / 200.0));
        row.put("pm_so2", Math.round(aqi * 0.15));
        row.put("pm_no2", Math.round(aqi * 0.4));
        row.put("pm_o3", Math.round(aqi * 0.9));
        row.put("pm_aqi_city_rank", rank(aqi));
        // The daily forecast issued at 08 or 20 o'clock: day maxima and night minima alternate,
        // starting with the day for an 08 issue and with the night for a 20 issue.
        LocalDateTime issue = now.getHour() >= 20 ? hour.withHour(20)
                : now.getHour() >= 8 ? hour.withHour(8) : hour.minusDays(1).withHour(20);
        row.put("f_et", issue.format(FULL));
        List<Object> fRows = new ArrayList<>();
        boolean day = issue.getHour() == 8;
        for (int i = 0; i < 13; i++) {
            int d = (i + (day ? 0 : 1)) / 2;
            double shift = ((d * 7 + a.get("code").getAsString().hashCode()) & 3) - 1.5;
            fRows.add(map("t", oneDecimal(base + shift + (day ? amp : -amp)), "aqi_s", aqiName(aqi + d * 9)));
            day = !day;
        }
        row.put("f_rows", fRows);
        // The hourly forecast: two-hour steps from four hours back for Guangdong (44), else
        // three-hour steps from now.
        boolean gd = a.get("code").getAsString().startsWith("44");
        List<Object> g = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            LocalDateTime at = gd ? hour.plusHours(2L * i - 4) : hour.plusHours(3L * i);
            g.add(map("t", oneDecimal(temperatureAt(base, amp, at.getHour())), "i", sky, "aqi_s", aqiName(aqi), "dt", at.format(FULL)));
        }
        row.put("g", g);
        // Minute rain for the next two hours, rising to the area's rate and easing off.
        double rate = a.get("rain").getAsDouble();
        List<Object> qpf = new ArrayList<>();
        int firstRain = -1;
        LocalDateTime step = now.truncatedTo(ChronoUnit.MINUTES).withMinute(now.getMinute() / 6 * 6);
        for (int i = 0; i < 20; i++) {
            double r = rate * Math.max(0, Math.sin(Math.PI * (i + 1) / 21));
            if (r > 0 && firstRain < 0) {
                firstRain = i;
            }
            qpf.add(map("r", String.format(Locale.US, "%.2f", r), "dt", step.plusMinutes(6L * i).format(MINUTE)));
        }
        row.put("qpf6min", qpf);
        row.put("qpf6min_summary", firstRain < 0 ? "未来两小时无降水" : (firstRain * 6) + "分钟后有降水，请注意携带雨具");
        List<Object> yj = new ArrayList<>();
        for (JsonElement e : a.getAsJsonArray("warnings")) {
            JsonObject w = e.getAsJsonObject();
            Map<String, Object> m = new LinkedHashMap<>();
            for (String k : new String[] {"category", "yjseverity", "yjseverity_cnname", "yjtitle", "sender_cnname", "content", "alerttype"}) {
                m.put(k, w.get(k).getAsString());
            }
            m.put("publishdate", hour.minusHours(w.get("hoursAgo").getAsLong()).format(FULL));
            m.put("areacode", a.get("code").getAsString());
            m.put("yjicon", "http://127.0.0.1:" + LocalServer.PORT + "/spt/alertIcon?c=" + w.get("category").getAsString());
            yj.add(m);
        }
        row.put("yjrows", yj);
        // The stop-class signal of the area: the most severe of its stop entries.
        String level = topStopLevel(a.getAsJsonArray("stops"));
        row.put("is_tk", level != null);
        row.put("tk_code", level == null ? "" : "11B44_" + level);
        row.put("tk_name", level == null ? "" : data.getAsJsonObject("stopNames").get(level).getAsString());
        rows.add(row);
        bean.put("now_summarys", List.of(sky + "，气温" + t + "℃，" + a.get("w").getAsString()));
        LocalDate date = now.toLocalDate();
        bean.put("srt", sunTime(date, a.get("lat").getAsDouble(), a.get("lng").getAsDouble(), true));
        bean.put("sst", sunTime(date, a.get("lat").getAsDouble(), a.get("lng").getAsDouble(), false));
        bean.put("ln_sdt", date.toString());
        return bean;
    }

    Map<String, Object> stopClass(String code) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (!areas.has(code)) {
            out.put("status", 1);
            out.put("desc", "unknown area " + code);
            return out;
        }
        List<String> delayed = new ArrayList<>();
        for (String c : areas.keySet()) {
            for (JsonElement s : areas.getAsJsonObject(c).getAsJsonArray("stops")) {
                if ("6".equals(s.getAsJsonObject().get("stop_level").getAsString()) && !delayed.contains(c)) {
                    delayed.add(c);
                }
            }
        }
        out.put("status", 0);
        out.put("desc", "ok");
        out.put("delay_school_codes", String.join(",", delayed));
        out.put("stop_list", areas.getAsJsonObject(code).getAsJsonArray("stops"));
        return out;
    }

    /** Levels 1 (red) to 3 (yellow) outrank 6 (delay); null when there is no entry. */
    static String topStopLevel(JsonArray stops) {
        String top = null;
        for (JsonElement s : stops) {
            String l = s.getAsJsonObject().get("stop_level").getAsString();
            if (top == null || Integer.parseInt(l) < Integer.parseInt(top)) {
                top = l;
            }
        }
        return top;
    }

    /** A daily curve: coldest at 2 o'clock, warmest at 14. */
    static double temperatureAt(double base, double amp, double hour) {
        return base + amp * Math.sin((hour - 8) / 24 * 2 * Math.PI);
    }

    static String oneDecimal(double v) {
        return String.format(Locale.US, "%.1f", v);
    }

    static String aqiName(int aqi) {
        int i = 0;
        while (i < AQI_BOUNDS.length && aqi > AQI_BOUNDS[i]) {
            i++;
        }
        return AQI_NAMES[i];
    }

    /** 1 for the cleanest air among the served areas. */
    private int rank(int aqi) {
        int rank = 1;
        for (String c : areas.keySet()) {
            if (areas.getAsJsonObject(c).get("aqi").getAsInt() < aqi) {
                rank++;
            }
        }
        return rank;
    }

    /** Sunrise or sunset (local clock time "yyyy-MM-dd HH:mm:ss") from the solar declination. */
    static String sunTime(LocalDate date, double lat, double lng, boolean rise) {
        int n = date.getDayOfYear();
        double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + n) / 365.0);
        double cosH = -Math.tan(Math.toRadians(lat)) * Math.tan(decl);
        double h = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosH)))) / 15.0;
        double noonUtc = 12 - lng / 15.0;
        double utc = rise ? noonUtc - h : noonUtc + h;
        ZonedDateTime at = date.atStartOfDay(ZoneId.of("UTC")).plusSeconds(Math.round(utc * 3600));
        return at.withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime().format(FULL);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
