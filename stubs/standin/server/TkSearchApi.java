/*
 * Stand-in for the tingkeling servers (not the real service): area search from the place data in
 * data/tk_places.json, the web pages the app's WebViews open (small HTML), and the WeChat OAuth
 * pair (access_token, then userinfo) that wxapi.WXEntryActivity calls.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TkSearchApi implements LocalServer.Module {

    private static final String[][] PAGES = {
        {"warn", "预警信息"}, {"warn_detail", "预警详情"}, {"noschool", "停课信息"},
        {"feedback", "意见反馈"}, {"fortune", "天气运势"}, {"notification_setting", "推送设置"},
        {"guangdong_links", "广东服务"}, {"cant_connect_network", "无法连接网络"}, {"app", "听客灵天气"},
        {"news", "资讯"},
    };

    /** access_token -> openid, for the tokens this server handed out. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    @Override
    public void register(LocalServer server) {
        server.route("/tk/search/province_list", req -> provinces());
        server.route("/tk/search/city_list", req -> cities(req.param("areaid", "")));
        server.route("/tk/search/byname", req -> byName(req.param("query", "")));
        for (String[] page : PAGES) {
            server.route("/tk/web/" + page[0], req -> page(page[1], req));
        }
        server.route("/tk/sns/oauth2/access_token", this::accessToken);
        server.route("/tk/sns/userinfo", this::userInfo);
    }

    private static List<Map<String, String>> provinces() {
        List<Map<String, String>> out = new ArrayList<>();
        for (JsonElement p : LocalServer.data("tk_places.json").getAsJsonArray()) {
            out.add(place(p.getAsJsonObject()));
        }
        return out;
    }

    private static List<Map<String, String>> cities(String provinceId) {
        List<Map<String, String>> out = new ArrayList<>();
        for (JsonElement p : LocalServer.data("tk_places.json").getAsJsonArray()) {
            if (p.getAsJsonObject().get("areaid").getAsString().equals(provinceId)) {
                for (JsonElement c : p.getAsJsonObject().getAsJsonArray("cities")) {
                    out.add(place(c.getAsJsonObject()));
                }
            }
        }
        return out;
    }

    /** Every city whose name contains the word. */
    private static List<Map<String, String>> byName(String word) {
        List<Map<String, String>> out = new ArrayList<>();
        for (JsonElement p : LocalServer.data("tk_places.json").getAsJsonArray()) {
            for (JsonElement c : p.getAsJsonObject().getAsJsonArray("cities")) {
                Map<String, String> city = place(c.getAsJsonObject());
                if (!word.isEmpty() && city.get("name").contains(word)) {
                    out.add(city);
                }
            }
        }
        return out;
    }

    /** The name of a province or city, or null. */
    static String areaName(String areaid) {
        for (JsonElement p : LocalServer.data("tk_places.json").getAsJsonArray()) {
            JsonObject province = p.getAsJsonObject();
            if (province.get("areaid").getAsString().equals(areaid)) {
                return province.get("name").getAsString();
            }
            for (JsonElement c : province.getAsJsonArray("cities")) {
                if (c.getAsJsonObject().get("areaid").getAsString().equals(areaid)) {
                    return c.getAsJsonObject().get("name").getAsString();
                }
            }
        }
        return null;
    }

    private static Map<String, String> place(JsonObject o) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("areaid", o.get("areaid").getAsString());
        m.put("name", o.get("name").getAsString());
        return m;
    }

    /** A small page: its title, the area or position it was asked for, and whether a key came. */
    private static String page(String title, LocalServer.Request req) {
        StringBuilder body = new StringBuilder("<h1>").append(title).append("</h1>");
        String areaid = req.param("areaid");
        if (areaid != null) {
            String name = areaName(areaid);
            body.append("<p id=\"area\">").append(name == null ? "未知地区 " + escape(areaid) : name).append("</p>");
        } else if (req.param("lat") != null) {
            body.append("<p id=\"position\">").append(escape(req.param("lat"))).append(", ")
                .append(escape(req.param("lon", ""))).append("</p>");
        }
        body.append("<p id=\"akey\">").append(req.param("akey") == null ? "no akey" : "akey").append("</p>");
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
            + "</body></html>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** WeChat's code-for-token step: a new token bound to an openid that follows from the code. */
    private Object accessToken(LocalServer.Request req) {
        String code = req.param("code", "");
        // WeChat's real token step also requires the app secret and refuses a code that was
        // already used or has expired; this stub ignores any secret, accepts the same code any
        // number of times, and gives each use a fresh token bound to the same openid.
        if (code.isEmpty() || !"authorization_code".equals(req.param("grant_type"))
                || req.param("appid", "").isEmpty()) {
            return error(40029, "invalid code");
        }
        String openid = "o" + Integer.toHexString(code.hashCode());
        String token = UUID.randomUUID().toString().replace("-", "");
        // The token stays valid for the life of this server; WeChat stops honouring an
        // access_token once its expires_in of 7200 seconds has passed.
        tokens.put(token, openid);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("access_token", token);
        out.put("expires_in", 7200);
        out.put("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        out.put("openid", openid);
        out.put("scope", "snsapi_userinfo");
        return out;
    }

    /** The user behind a token this server gave out, with a unionid that follows from the openid. */
    private Object userInfo(LocalServer.Request req) {
        String openid = tokens.get(req.param("access_token", ""));
        if (openid == null || !openid.equals(req.param("openid"))) {
            return error(40001, "invalid credential, access_token is invalid");
        }
        // WeChat's userinfo answer also carries province, city, country and a privilege list; this
        // stub leaves those out and fixes sex at 0 and headimgurl as empty.
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("openid", openid);
        out.put("nickname", "wx_" + openid.substring(1));
        out.put("sex", 0);
        out.put("headimgurl", "");
        out.put("unionid", "u" + openid.substring(1));
        return out;
    }

    private static Map<String, Object> error(int code, String msg) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("errcode", code);
        out.put("errmsg", msg);
        return out;
    }
}
