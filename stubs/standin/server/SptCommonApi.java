/*
 * Stand-in for the app's shared servers (not the real service): the usage log store, the push
 * client registry (push ids by client), the plain web pages the com.weather.spt screens open
 * (titles and texts from data/spt_pages.json), and the app's release, splash and ad pictures and
 * typhoon status (data/spt_app.json, changeable through APP for a test), with one-colour PNG
 * pictures made on request.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class SptCommonApi implements LocalServer.Module {
    /** Every usage log event received, in order. */
    public static final List<JsonObject> LOGS = new CopyOnWriteArrayList<>();
    /** The registered push clients by client_id. */
    public static final Map<String, JsonObject> CLIENTS = new ConcurrentHashMap<>();
    /** The current release, splash/ad JSON and typhoon status: {release, splash, background, typhoon}. */
    public static final JsonObject APP = LocalServer.data("spt_app.json").getAsJsonObject();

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
        server.route("/spt/app/version", req -> APP.get("release"));
        server.route("/spt/ad/splash", req -> APP.get("splash"));
        server.route("/spt/ad/background", req -> APP.get("background"));
        server.route("/spt/typhoon/status", req -> APP.get("typhoon"));
        server.route("/spt/image", req -> {
            req.contentType = "image/png";
            return png(Integer.parseInt(req.param("color", "9e9e9e"), 16));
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

    /** A 48x48 PNG of one colour (0xRRGGBB). */
    static byte[] png(int rgb) {
        int w = 48;
        byte[] raw = new byte[w * (1 + 3 * w)];
        for (int y = 0, i = 0; y < w; y++) {
            raw[i++] = 0;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[raw.length + 64];
        byte[] idat = java.util.Arrays.copyOf(buf, deflater.deflate(buf));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes());
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes());
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
