/*
 * Stand-in for the app's place server (not the real service): each user's cloud city list, home
 * and children (with school), and the children's photos, kept in memory per user id.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SptPlacesApi implements LocalServer.Module {
    static final String BASE = "/spt/place/";
    static final Map<String, JsonObject> RECORDS = new ConcurrentHashMap<>();
    static final Map<String, byte[]> PHOTOS = new ConcurrentHashMap<>();
    static final AtomicInteger NEXT_ID = new AtomicInteger(5000);

    /**
     * The stored places of a user: {areas:[{id, area_code}], home:[...], children:[...]}, kept in
     * the user's record of SptUserApi (which hands them out at sign-in), else here.
     */
    public static JsonObject record(String userId) {
        String id = userId == null ? "" : userId;
        JsonObject r = null;
        for (JsonObject user : SptUserApi.USERS.values()) {
            if (user.has("user_id") && user.get("user_id").getAsString().equals(id)) {
                r = user;
            }
        }
        if (r == null) {
            r = RECORDS.computeIfAbsent(id, k -> new JsonObject());
        }
        for (String key : new String[] {"areas", "home", "children"}) {
            if (!r.has(key)) {
                r.add(key, new JsonArray());
            }
        }
        return r;
    }

    /** How many photos a user has uploaded. */
    public static long photoCount(String userId) {
        return PHOTOS.keySet().stream().filter(name -> name.startsWith(userId + "-")).count();
    }

    @Override
    public void register(LocalServer server) {
        server.route(BASE + "cityList", req -> cityList(record(field(req, "user_id"))));
        server.route(BASE + "cityAdd", this::cityAdd);
        server.route(BASE + "cityDelete", req -> cityDelete(field(req, "id")));
        server.route(BASE + "homeAndSchool", req -> {
            JsonObject r = record(field(req, "user_id"));
            JsonObject data = new JsonObject();
            data.add("home", r.get("home"));
            data.add("children", r.get("children"));
            JsonObject answer = status(0, "ok");
            answer.add("data", data);
            return answer;
        });
        server.route(BASE + "homeAdd", req -> save(req, "home", "home_id", "home_name"));
        server.route(BASE + "childAdd", req -> save(req, "children", "child_id", "child_name"));
        server.route(BASE + "childDelete", req -> {
            JsonArray children = record(field(req, "user_id")).getAsJsonArray("children");
            String id = field(req, "child_id");
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                    children.remove(i);
                    return status(0, "删除成功");
                }
            }
            return status(1, "没有这个孩子");
        });
        server.route(BASE + "childPhoto", this::childPhoto);
        server.route(BASE + "photo", req -> {
            byte[] image = PHOTOS.get(field(req, "name"));
            if (image == null) {
                req.status = 404;
                return "no photo";
            }
            req.contentType = "image/png";
            return image;
        });
    }

    /** A request value from the query or form, else from a JSON body. */
    static String field(LocalServer.Request req, String name) {
        String v = req.param(name);
        if (v == null) {
            JsonElement body = req.json();
            if (body != null && body.isJsonObject() && body.getAsJsonObject().has(name)
                    && !body.getAsJsonObject().get(name).isJsonNull()) {
                v = body.getAsJsonObject().get(name).getAsString();
            }
        }
        return v == null ? "" : v;
    }

    static JsonObject status(int status, String desc) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("desc", desc);
        return r;
    }

    static Object cityList(JsonObject record) {
        JsonObject r = status(0, "ok");
        r.add("list", record.get("areas"));
        return r;
    }

    Object cityAdd(LocalServer.Request req) {
        String userId = field(req, "user_id");
        String code = field(req, "area_code");
        if (userId.isEmpty() || !code.matches("\\d{6}")) {
            return status(2, "参数错误");
        }
        JsonArray areas = record(userId).getAsJsonArray("areas");
        for (JsonElement e : areas) {
            if (e.getAsJsonObject().get("area_code").getAsString().equals(code)) {
                return status(1, "该城市已添加");
            }
        }
        JsonObject city = new JsonObject();
        city.addProperty("id", NEXT_ID.incrementAndGet());
        city.addProperty("area_code", code);
        areas.add(city);
        JsonObject r = status(0, "添加成功");
        r.addProperty("id", city.get("id").getAsInt());
        return r;
    }

    static Object cityDelete(String id) {
        List<JsonObject> records = new ArrayList<>(RECORDS.values());
        records.addAll(SptUserApi.USERS.values());
        for (JsonObject record : records) {
            JsonArray areas = record.getAsJsonArray("areas");
            if (areas == null) {
                continue;
            }
            for (int i = 0; i < areas.size(); i++) {
                if (areas.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                    areas.remove(i);
                    return status(0, "删除成功");
                }
            }
        }
        return status(1, "没有这个城市");
    }

    /** Adds the posted home or child to the user's list, or replaces the one with the given id. */
    static Object save(LocalServer.Request req, String list, String idKey, String nameKey) {
        JsonElement posted = req.json();
        if (posted == null || !posted.isJsonObject()) {
            return status(2, "参数错误");
        }
        JsonObject item = posted.getAsJsonObject().deepCopy();
        if (!item.has(nameKey) || item.get(nameKey).getAsString().trim().isEmpty()) {
            return status(2, "名字不能为空");
        }
        JsonArray items = record(field(req, "user_id")).getAsJsonArray(list);
        String id = field(req, idKey);
        for (String key : new String[] {"user_id", "client_id", "token", idKey}) {
            item.remove(key);
        }
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getAsJsonObject().get("id").getAsString().equals(id)) {
                index = i;
            }
        }
        item.addProperty("id", index < 0 ? NEXT_ID.incrementAndGet() : Integer.parseInt(id));
        if (index < 0) {
            items.add(item);
        } else {
            items.set(index, item);
        }
        JsonObject r = status(0, "保存成功");
        r.addProperty("id", item.get("id").getAsInt());
        return r;
    }

    /** Stores the uploaded image (base64) and answers the URL it is served at. */
    Object childPhoto(LocalServer.Request req) {
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(field(req, "image"));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            return status(2, "图片为空");
        }
        String name = field(req, "user_id") + "-" + field(req, "name") + "-" + UUID.randomUUID().toString().substring(0, 8);
        PHOTOS.put(name, image);
        String url = "http://127.0.0.1:" + LocalServer.PORT + BASE + "photo?name=" + name;
        String childId = field(req, "child_id");
        for (JsonElement e : record(field(req, "user_id")).getAsJsonArray("children")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(childId)) {
                e.getAsJsonObject().addProperty("child_logo", url);
            }
        }
        JsonObject r = status(0, "上传成功");
        r.addProperty("photo", url);
        return r;
    }
}
