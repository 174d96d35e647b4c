/*
 * Stand-in for the spt user server (not the real service): SMS codes (kept here, never sent),
 * register, login by mobile and password or by WeChat unionid, bind mobile, bind and unbind WeChat,
 * user info and update, avatar upload, phone info, message status, logout, password reset, and the
 * feedback store. Users live in memory for the life of the server.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SptUserApi implements LocalServer.Module {
    static final String BASE = "/spt/user/";
    static final Map<String, JsonObject> USERS = new ConcurrentHashMap<>();
    static final Map<String, String> CODES = new ConcurrentHashMap<>();
    static final Map<String, byte[]> PHOTOS = new ConcurrentHashMap<>();
    static final List<JsonObject> FEEDBACK = new CopyOnWriteArrayList<>();
    static final AtomicInteger NEXT_ID = new AtomicInteger(1000);
    static final Random RANDOM = new Random();

    /** The last SMS code issued to this mobile (what the user would read on the phone). */
    public static String smsCode(String mobile) {
        return CODES.get(mobile);
    }

    /** The stored feedback posts, oldest first. */
    public static List<JsonObject> feedback() {
        return FEEDBACK;
    }

    /** The record of a registered mobile, or null. */
    public static JsonObject user(String mobile) {
        return mobile == null ? null : USERS.get(mobile);
    }

    @Override
    public void register(LocalServer server) {
        server.route(BASE + "registerCode", req -> sendCode(req, "register"));
        server.route(BASE + "resetCode", req -> sendCode(req, "reset"));
        server.route(BASE + "bindCode", req -> sendCode(req, "bind"));
        server.route(BASE + "register", this::register);
        server.route(BASE + "login", this::login);
        server.route(BASE + "wxLogin", this::wxLogin);
        server.route(BASE + "bindMobile", this::bindMobile);
        server.route(BASE + "bindWx", req -> bindWx(req, true));
        server.route(BASE + "unbindWx", req -> bindWx(req, false));
        server.route(BASE + "info", req -> withUser(req, u -> info(u)));
        server.route(BASE + "update", req -> withUser(req, u -> update(u, body(req))));
        server.route(BASE + "photo", req -> withUser(req, u -> photo(u, body(req))));
        server.route(BASE + "photos", req -> {
            req.contentType = "image/png";
            byte[] png = PHOTOS.get(req.param("id", ""));
            if (png == null) {
                req.status = 404;
                return "no photo";
            }
            return png;
        });
        server.route(BASE + "phoneInfo", req -> withUser(req, u -> {
            u.addProperty("phone_info", req.param("client_id", ""));
            return status(0, "ok");
        }));
        server.route(BASE + "messageStatus", req -> {
            JsonObject u = user(req.param("mobile"));
            return u == null || !u.has("messages") ? new JsonArray() : u.get("messages");
        });
        server.route(BASE + "logout", this::logout);
        server.route(BASE + "resetPassword", this::resetPassword);
        server.route("/spt/feedback", this::feedback);
    }

    interface UserAction {
        Object run(JsonObject user) throws Exception;
    }

    static JsonObject body(LocalServer.Request req) {
        JsonElement e = req.json();
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static JsonObject status(int status, String desc) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("desc", desc);
        return o;
    }

    /** Runs the action for the user whose mobile (or user_id) and token match, else status 103. */
    Object withUser(LocalServer.Request req, UserAction action) throws Exception {
        JsonObject u = user(req.param("mobile"));
        if (u == null) {
            for (JsonObject candidate : USERS.values()) {
                if (str(candidate, "user_id").equals(req.param("user_id", "-"))) {
                    u = candidate;
                }
            }
        }
        if (u == null || !str(u, "token").equals(req.param("token", "")) || str(u, "token").isEmpty()) {
            return status(103, "token无效");
        }
        return action.run(u);
    }

    Object sendCode(LocalServer.Request req, String purpose) {
        String mobile = str(body(req), "mobile");
        JsonObject u = user(mobile);
        if (!mobile.matches("1\\d{10}")) {
            return status(101, "手机号格式不正确");
        }
        if ("register".equals(purpose) && u != null) {
            return status(105, "该手机号已注册");
        }
        if ("reset".equals(purpose) && (u == null || str(u, "password").isEmpty())) {
            return status(104, "该手机号未注册");
        }
        if ("bind".equals(purpose) && u != null && !str(u, "unionid").isEmpty()) {
            return status(105, "该手机号已绑定微信");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(mobile, code);
        return status(0, "验证码已发送");
    }

    /** True once when the code matches the one issued to this mobile; a used code is spent. */
    static boolean useCode(String mobile, String code) {
        return !code.isEmpty() && CODES.remove(mobile, code);
    }

    static JsonObject newUser(String mobile) {
        JsonObject u = new JsonObject();
        u.addProperty("user_id", String.valueOf(NEXT_ID.incrementAndGet()));
        u.addProperty("mobile", mobile);
        u.addProperty("nickname", mobile.substring(0, 3) + "****" + mobile.substring(7));
        u.addProperty("photo", "moreng.png");
        USERS.put(mobile, u);
        return u;
    }

    Object register(LocalServer.Request req) {
        JsonObject b = body(req);
        String mobile = str(b, "mobile");
        JsonObject r = status(0, "注册成功");
        if (user(mobile) != null) {
            r = status(105, "该手机号已注册");
        } else if (!useCode(mobile, str(b, "sms_code"))) {
            r = status(100, "验证码错误");
        } else {
            JsonObject u = newUser(mobile);
            u.addProperty("password", str(b, "password"));
            r.addProperty("user_id", str(u, "user_id"));
        }
        r.addProperty("mobile", mobile);
        return r;
    }

    /** A signed-in answer: a new token, the user id and the user's home, children and areas (kept by SptPlacesApi). */
    static JsonObject session(JsonObject u, String clientId) {
        u.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        u.addProperty("client_id", clientId);
        JsonObject r = status(0, "登录成功");
        r.addProperty("token", str(u, "token"));
        r.addProperty("user_id", u.get("user_id").getAsInt());
        r.addProperty("mobile", str(u, "mobile"));
        JsonObject places = SptPlacesApi.record(str(u, "user_id"));
        JsonObject data = new JsonObject();
        data.add("home", places.get("home"));
        data.add("children", places.get("children"));
        JsonObject area = new JsonObject();
        area.add("list", places.get("areas"));
        data.add("user_area", area);
        r.add("data", data);
        return r;
    }

    Object login(LocalServer.Request req) {
        JsonObject b = body(req);
        JsonObject u = user(req.param("mobile", ""));
        if (u == null) {
            return status(104, "该手机号未注册");
        }
        if (str(u, "password").isEmpty() || !str(u, "password").equals(str(b, "password"))) {
            return status(100, "密码错误");
        }
        return session(u, str(b, "client_id"));
    }

    Object wxLogin(LocalServer.Request req) {
        JsonObject b = body(req);
        String unionid = str(b, "unionid");
        for (JsonObject u : USERS.values()) {
            if (!unionid.isEmpty() && unionid.equals(str(u, "unionid"))) {
                return session(u, str(b, "client_id"));
            }
        }
        return status(101, "微信账号未绑定手机");
    }

    /** Binds a mobile to the WeChat account in the body (the WeChat user info), keeps its push id and signs in. */
    Object bindMobile(LocalServer.Request req) {
        JsonObject b = body(req);
        String mobile = req.param("mobile", "");
        if (str(b, "unionid").isEmpty()) {
            return status(106, "缺少微信账号");
        }
        if (!useCode(mobile, str(b, "sms_code"))) {
            return status(100, "验证码错误");
        }
        JsonObject u = user(mobile);
        if (u == null) {
            u = newUser(mobile);
            if (!str(b, "nickname").isEmpty()) {
                u.addProperty("nickname", str(b, "nickname"));
            }
            if (!str(b, "headimgurl").isEmpty()) {
                u.addProperty("photo", str(b, "headimgurl"));
            }
        }
        u.addProperty("unionid", str(b, "unionid"));
        u.addProperty("registration_id", str(b, "registration_id"));
        return session(u, str(b, "client_id"));
    }

    Object bindWx(LocalServer.Request req, boolean bind) {
        JsonObject u = user(req.param("mobile", ""));
        if (u == null || !str(u, "user_id").equals(req.param("user_id", ""))) {
            return status(104, "用户不存在");
        }
        if (!bind) {
            u.remove("unionid");
            return status(0, "解除绑定成功");
        }
        String unionid = str(body(req), "unionid");
        if (unionid.isEmpty()) {
            return status(106, "缺少微信账号");
        }
        for (JsonObject other : USERS.values()) {
            if (other != u && unionid.equals(str(other, "unionid"))) {
                return status(105, "该微信已绑定其他账号");
            }
        }
        u.addProperty("unionid", unionid);
        return status(0, "绑定成功");
    }

    static JsonObject info(JsonObject u) {
        JsonObject r = status(0, "ok");
        r.addProperty("mobile", str(u, "mobile"));
        r.addProperty("user_id", str(u, "user_id"));
        JsonObject userInfo = new JsonObject();
        for (String k : new String[] {"photo", "nickname", "sex", "province", "city"}) {
            if (u.has(k)) {
                userInfo.add(k, u.get(k));
            }
        }
        // "0" bound, "1" not bound
        userInfo.addProperty("bindStatus", str(u, "unionid").isEmpty() ? "1" : "0");
        r.add("user_info", userInfo);
        JsonObject center = new JsonObject();
        center.addProperty("account", str(u, "mobile"));
        center.addProperty("mobile", str(u, "mobile"));
        if (u.has("email")) {
            center.add("email", u.get("email"));
        }
        r.add("user_center", center);
        return r;
    }

    static Object update(JsonObject u, JsonObject b) {
        for (String k : new String[] {"city", "province", "nickname", "sex", "email"}) {
            if (b.has(k) && !str(b, k).isEmpty()) {
                u.addProperty(k, str(b, k));
            }
        }
        return info(u);
    }

    static Object photo(JsonObject u, JsonObject b) {
        byte[] png;
        try {
            png = Base64.getMimeDecoder().decode(str(b, "photo"));
        } catch (IllegalArgumentException e) {
            png = new byte[0];
        }
        if (png.length == 0) {
            return status(107, "图片无效");
        }
        String id = str(u, "user_id") + "-" + UUID.randomUUID().toString().substring(0, 8);
        PHOTOS.put(id, png);
        u.addProperty("photo", "http://127.0.0.1:" + LocalServer.PORT + BASE + "photos?id=" + id);
        JsonObject r = status(0, "ok");
        r.addProperty("photo", str(u, "photo"));
        return r;
    }

    Object logout(LocalServer.Request req) {
        JsonObject b = body(req);
        for (JsonObject u : USERS.values()) {
            if (str(u, "user_id").equals(str(b, "user_id"))) {
                u.remove("token");
                return status(0, "已退出");
            }
        }
        return status(104, "用户不存在");
    }

    /** The code arrives as the app's SmsCodeEncoder sends it: Base64 of its UTF-8 text. */
    Object resetPassword(LocalServer.Request req) {
        JsonObject b = body(req);
        String mobile = req.param("mobile", str(b, "mobile"));
        JsonObject u = user(mobile);
        JsonObject r;
        String issued = CODES.get(mobile);
        if (u == null) {
            r = status(105, "该手机号未注册");
        } else if (issued == null || !Base64.getEncoder().encodeToString(issued.getBytes(StandardCharsets.UTF_8)).equals(str(b, "sms_code"))) {
            r = status(100, "验证码错误");
        } else {
            CODES.remove(mobile);
            u.addProperty("password", str(b, "password"));
            r = status(0, "修改成功");
            r.addProperty("user_id", str(u, "user_id"));
        }
        r.addProperty("mobile", mobile);
        return r;
    }

    Object feedback(LocalServer.Request req) {
        JsonObject b = body(req);
        if (str(b, "content").trim().isEmpty()) {
            return status(1, "内容为空");
        }
        if (str(b, "email").isEmpty() && str(b, "mobile").isEmpty()) {
            return status(2, "缺少联系方式");
        }
        FEEDBACK.add(b);
        return status(0, "提交成功");
    }
}
