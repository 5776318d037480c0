// Server stand-in: the tag video pages ("tagVideos" table: per tag, its lists manual_hot, manual_new
// and feeds, each {title, name, feeds}) and the home cards by position ("homeCards" table).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class SdkEndpoints {

    private static final String[] LISTS = {"manual_hot", "manual_new", "feeds"};

    private SdkEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/topic/videoFeeds", SdkEndpoints::videoFeeds);
        m.put("/home/cardList", SdkEndpoints::cardList);
    }

    /**
     * GET name (a tag, or the name of one of its lists), offset, num: every list of that tag, each
     * paged from offset (num items); offset is where the next page starts, more whether a list has one.
     */
    static JsonElement videoFeeds(ApiRequest req, Store store) throws ApiError {
        String name = req.require("name");
        int offset;
        int num;
        try {
            offset = req.param("offset").isEmpty() ? 0 : Integer.parseInt(req.param("offset"));
            num = req.param("num").isEmpty() ? 20 : Integer.parseInt(req.param("num"));
        } catch (NumberFormatException e) {
            throw new ApiError(1001, "bad offset or num");
        }
        synchronized (store) {
            JsonObject tag = store.find("tagVideos", name);
            for (Map.Entry<String, JsonElement> e : store.table("tagVideos").entrySet()) {
                for (String list : LISTS) {
                    JsonObject l = e.getValue().getAsJsonObject().getAsJsonObject(list);
                    if (tag == null && l != null && name.equals(l.get("name").getAsString())) {
                        tag = e.getValue().getAsJsonObject();
                    }
                }
            }
            if (tag == null) {
                throw new ApiError(1404, "no videos for tag: " + name);
            }
            JsonObject o = new JsonObject();
            boolean more = false;
            int total = 0;
            for (String list : LISTS) {
                JsonObject l = tag.getAsJsonObject(list);
                if (l == null) {
                    continue;
                }
                JsonArray all = l.getAsJsonArray("feeds");
                JsonArray page = new JsonArray();
                for (int i = Math.max(0, offset); i < Math.min(all.size(), offset + num); i++) {
                    page.add(all.get(i).deepCopy());
                }
                more |= all.size() > offset + num;
                total += all.size();
                JsonObject info = new JsonObject();
                info.addProperty("title", l.get("title").getAsString());
                info.addProperty("name", l.get("name").getAsString());
                info.addProperty("offset", String.valueOf(offset + page.size()));
                info.add("data", page);
                o.add(list, info);
            }
            o.addProperty("total", total);
            o.addProperty("offset", String.valueOf(offset + num));
            o.addProperty("more", more);
            return o;
        }
    }

    /** GET position: the cards shown at that place of the home pages, in their order (none: empty). */
    static JsonElement cardList(ApiRequest req, Store store) {
        synchronized (store) {
            JsonObject cards = store.find("homeCards", req.param("position"));
            JsonObject o = new JsonObject();
            o.add("cards", cards != null && cards.has("cards") ? cards.get("cards").deepCopy() : new JsonArray());
            return o;
        }
    }
}
