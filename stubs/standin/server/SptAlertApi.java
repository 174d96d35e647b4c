/*
 * Stand-in for the app's alert server (not the real service): the active alerts, what an alert
 * code means, and the alert push settings kept per user and client in memory.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class SptAlertApi implements LocalServer.Module {
    /** Settings by id; each remembers its owner (a user id, else "client:" + client id). */
    private final Map<Integer, JsonObject> settings = new LinkedHashMap<>();
    private final Map<Integer, String> owners = new LinkedHashMap<>();
    /** Push switch per owner: 1 on (the default), 0 off. */
    private final Map<String, Integer> push = new LinkedHashMap<>();
    private int nextId = 1;

    @Override
    public void register(LocalServer server) {
        server.route("/spt/alert/list", req -> LocalServer.data("spt_alerts.json"));
        server.route("/spt/alert/mean", this::mean);
        server.route("/spt/warning/query", this::query);
        server.route("/spt/warning/add", this::add);
        server.route("/spt/warning/status", this::status);
        server.route("/spt/warning/push", this::push);
        server.route("/spt/warning/delete", this::delete);
        // The alert page of each city with active alerts (code + "00.html").
        for (JsonElement e : LocalServer.data("spt_alerts.json").getAsJsonArray()) {
            String city = e.getAsJsonObject().get("areaCode").getAsString().substring(0, 4);
            server.route("/spt/page/alert/" + city + "00.html", req -> cityPage(city));
        }
    }

    private static String cityPage(String city) {
        StringBuilder page = new StringBuilder("<html><body>");
        for (JsonElement e : LocalServer.data("spt_alerts.json").getAsJsonArray()) {
            JsonObject alert = e.getAsJsonObject();
            if (alert.get("areaCode").getAsString().startsWith(city)) {
                page.append("<p>").append(alert.get("title").getAsString()).append("</p>");
            }
        }
        return page.append("</body></html>").toString();
    }

    private Object mean(LocalServer.Request req) {
        JsonElement mean = LocalServer.data("spt_alert_means.json").getAsJsonObject().get(req.param("code", ""));
        if (mean == null) {
            req.status = 404;
            return "no alert code " + req.param("code");
        }
        JsonObject out = mean.getAsJsonObject().deepCopy();
        out.addProperty("alertCode", req.param("code"));
        return out;
    }

    /** A logged-in user owns the settings; without one (null or "-1") the client does. */
    private static String owner(String userId, String clientId) {
        return userId == null || userId.isEmpty() || "-1".equals(userId) || "null".equals(userId) ? "client:" + clientId : userId;
    }

    private static Map<String, Object> result(int status, String desc) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", status);
        out.put("desc", desc);
        return out;
    }

    private synchronized Object query(LocalServer.Request req) {
        String owner = owner(req.param("user_id"), req.param("client_id"));
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, JsonObject> e : settings.entrySet()) {
            if (owner.equals(owners.get(e.getKey()))) {
                list.add(e.getValue());
            }
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", 0);
        out.addProperty("desc", "ok");
        out.addProperty("alarm_push_status", push.getOrDefault(owner, 1));
        out.add("list", list);
        return out;
    }

    /** Each posted area becomes a setting, switched on; an area the owner has set already is replaced. */
    private synchronized Object add(LocalServer.Request req) {
        JsonElement body = req.json();
        if (body == null || !body.isJsonArray() || body.getAsJsonArray().size() == 0) {
            return result(1, "no settings");
        }
        for (JsonElement e : body.getAsJsonArray()) {
            JsonObject in = e.getAsJsonObject();
            String owner = owner(req.param("user_id"), in.get("client_id").getAsString());
            String areaCode = in.get("area_code").getAsString();
            Integer id = null;
            for (Map.Entry<Integer, JsonObject> s : settings.entrySet()) {
                if (owner.equals(owners.get(s.getKey())) && areaCode.equals(s.getValue().get("area_code").getAsString())) {
                    id = s.getKey();
                }
            }
            if (id == null) {
                id = nextId++;
            }
            JsonArray weather = new JsonArray();
            for (JsonElement w : in.getAsJsonArray("weather")) {
                JsonObject item = new JsonObject();
                item.addProperty("weather_type", w.getAsJsonObject().get("weather_type").getAsString());
                item.addProperty("weather_level", Integer.parseInt(w.getAsJsonObject().get("weather_level").getAsString()));
                weather.add(item);
            }
            JsonObject setting = new JsonObject();
            setting.addProperty("id", id);
            setting.addProperty("status", 1);
            setting.addProperty("area_code", areaCode);
            setting.add("area_name", in.get("area_name"));
            setting.add("app_type", in.get("app_type"));
            setting.addProperty("user_id", req.param("user_id", "-1"));
            setting.add("client_id", in.get("client_id"));
            setting.add("weather", weather);
            settings.put(id, setting);
            owners.put(id, owner);
        }
        return result(0, "ok");
    }

    private synchronized Object status(LocalServer.Request req) {
        JsonObject setting = settings.get(Integer.parseInt(req.param("id", "0")));
        if (setting == null) {
            return result(1, "no such setting");
        }
        setting.addProperty("status", Integer.parseInt(req.param("status", "0")));
        return result(0, "ok");
    }

    private synchronized Object push(LocalServer.Request req) {
        push.put(owner(req.param("user_id"), req.param("client_id")), Integer.parseInt(req.param("status", "0")));
        return result(0, "ok");
    }

    private synchronized Object delete(LocalServer.Request req) {
        int id = Integer.parseInt(req.param("id", "0"));
        if (settings.remove(id) == null) {
            return result(1, "no such setting");
        }
        owners.remove(id);
        return result(0, "ok");
    }
}
