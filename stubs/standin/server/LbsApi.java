/*
 * Stand-in for Tencent's place-suggestion service (not the real service), used by the
 * com.tencent.lbssearch stand-in: /lbs/suggestion?keyword=..&region=.. answers the places of
 * data/lbs_places.json in that city (region) whose title or address holds the keyword.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class LbsApi implements LocalServer.Module {
    private static final int MAX_RESULTS = 10;

    @Override
    public void register(LocalServer server) {
        final JsonArray places = LocalServer.data("lbs_places.json").getAsJsonArray();
        server.route("/lbs/suggestion", req -> {
            String keyword = req.param("keyword", "").trim();
            String region = req.param("region", "").trim();
            Map<String, Object> answer = new LinkedHashMap<>();
            if (keyword.isEmpty()) {
                answer.put("status", 348);
                answer.put("message", "keyword missing");
                return answer;
            }
            JsonArray data = new JsonArray();
            for (JsonElement e : places) {
                JsonObject p = e.getAsJsonObject();
                boolean inRegion = region.isEmpty() || region.equals(p.get("city").getAsString());
                boolean matches = p.get("title").getAsString().contains(keyword)
                        || p.get("address").getAsString().contains(keyword);
                if (inRegion && matches && data.size() < MAX_RESULTS) {
                    JsonObject item = p.deepCopy();
                    JsonObject location = new JsonObject();
                    location.add("lat", item.remove("lat"));
                    location.add("lng", item.remove("lng"));
                    item.add("location", location);
                    data.add(item);
                }
            }
            answer.put("status", 0);
            answer.put("message", "query ok");
            answer.put("count", data.size());
            answer.put("data", data);
            return answer;
        });
    }
}
