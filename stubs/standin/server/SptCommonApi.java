/*
 * Stand-in for the app's shared servers (not the real service): the usage log store, the push
 * client registry (push ids by client), and the plain web pages the com.weather.spt screens open
 * (titles and texts from data/spt_pages.json).
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SptCommonApi implements LocalServer.Module {
    /** Every usage log event received, in order. */
    public static final List<JsonObject> LOGS = new CopyOnWriteArrayList<>();
    /** The registered push clients by client_id. */
    public static final Map<String, JsonObject> CLIENTS = new ConcurrentHashMap<>();

    @Override
    public void register(LocalServer server) {
        server.route("/spt/log/add", req -> {
            JsonElement body = req.json();
            if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("eventType")) {
                return status(1, "no event");
            }
            LOGS.add(body.getAsJsonObject());
            return status(0, "ok");
        });
        server.route("/spt/client/addOrUpdate", req -> {
            JsonElement body = req.json();
            if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("client_id")) {
                return status(1, "no client_id");
            }
            JsonObject client = body.getAsJsonObject();
            CLIENTS.put(client.get("client_id").getAsString(), client);
            JsonObject answer = status(0, "ok");
            answer.addProperty("version", 0);
            String userId = client.has("user_id") ? client.get("user_id").getAsString() : "";
            answer.addProperty("user_id", userId.matches("\\d+") ? Integer.parseInt(userId) : -1);
            return answer;
        });
        JsonObject pages = LocalServer.data("spt_pages.json").getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : pages.entrySet()) {
            server.route("/spt/page/" + e.getKey(), req -> page(e.getValue().getAsJsonObject(), req));
        }
    }

    static JsonObject status(int status, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("desc", desc);
        return o;
    }

    /** The page's title and text, then the values it was asked for. */
    static String page(JsonObject page, LocalServer.Request req) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(page.get("title").getAsString()).append("</title></head><body><h3>")
                .append(page.get("title").getAsString()).append("</h3><p>")
                .append(page.get("text").getAsString()).append("</p>");
        for (Map.Entry<String, String> p : req.params.entrySet()) {
            html.append("<p>").append(p.getKey()).append(": ").append(p.getValue().replace("<", "&lt;")).append("</p>");
        }
        return html.append("</body></html>").toString();
    }
}
