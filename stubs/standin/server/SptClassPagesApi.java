/*
 * Stand-in for the app's class-suspension pages (not the real service): the stop-class and
 * delayed-class pages of a city, /spt/page/stopClass/<city>00.html and
 * /spt/page/delayClass/<city>00.html, listing the stop entries of the city's areas in
 * data/spt_weather.json (level 6 is a delay, the others are stops).
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SptClassPagesApi implements LocalServer.Module {

    @Override
    public void register(LocalServer server) {
        final JsonObject areas = LocalServer.data("spt_weather.json").getAsJsonObject().getAsJsonObject("areas");
        Set<String> cities = new LinkedHashSet<>();
        for (String code : areas.keySet()) {
            cities.add(code.substring(0, 4));
        }
        for (final String city : cities) {
            server.route("/spt/page/stopClass/" + city + "00.html", req -> page(areas, city, false));
            server.route("/spt/page/delayClass/" + city + "00.html", req -> page(areas, city, true));
        }
    }

    static String page(JsonObject areas, String city, boolean delays) {
        String title = delays ? "延迟上课信息" : "停课信息";
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(title)
                .append("</title></head><body><h3>").append(title).append("</h3>");
        int count = 0;
        for (Map.Entry<String, JsonElement> area : areas.entrySet()) {
            if (!area.getKey().startsWith(city)) {
                continue;
            }
            JsonObject a = area.getValue().getAsJsonObject();
            for (JsonElement e : a.getAsJsonArray("stops")) {
                JsonObject stop = e.getAsJsonObject();
                if ("6".equals(stop.get("stop_level").getAsString()) == delays) {
                    html.append("<p>").append(a.get("name").getAsString()).append("：")
                            .append(stop.get("stop_title").getAsString()).append("，")
                            .append(stop.get("stop_des").getAsString()).append("</p>");
                    count++;
                }
            }
        }
        if (count == 0) {
            html.append("<p>暂无").append(title).append("</p>");
        }
        return html.append("</body></html>").toString();
    }
}
