// Server stand-in: the tag video pages ("tagVideos" table: per tag, its lists manual_hot, manual_new
// and feeds, each {title, name, feeds}), the home cards by position ("homeCards" table) and the
// home tabs a user keeps ("myTags" table: per uid its ranks, in order, out of "categories").
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class SdkEndpoints {

    private static final String[] LISTS = {"manual_hot", "manual_new", "feeds"};

    private SdkEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/topic/videoFeeds", SdkEndpoints::videoFeeds);
        m.put("/home/cardList", SdkEndpoints::cardList);
        m.put("/titlecategory/getAllTags", SdkEndpoints::allTags);
        m.put("/titlecategory/saveMyTags", SdkEndpoints::saveMyTags);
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

    /**
     * GET uid: the user's tabs (my_categories, the kept ranks in their order; all categories while
     * none are kept) and the other categories (other_categories), each as {category, sub}.
     */
    static JsonElement allTags(ApiRequest req, Store store) {
        synchronized (store) {
            JsonObject categories = store.table("categories");
            JsonObject kept = store.find("myTags", req.param("uid"));
            JsonArray mine = new JsonArray();
            JsonArray others = new JsonArray();
            Set<String> ranks = new HashSet<>();
            if (kept != null) {
                for (JsonElement rank : kept.getAsJsonArray("ranks")) {
                    if (categories.has(rank.getAsString()) && ranks.add(rank.getAsString())) {
                        mine.add(tag(categories.get(rank.getAsString())));
                    }
                }
            }
            for (Map.Entry<String, JsonElement> e : categories.entrySet()) {
                if (kept == null) {
                    mine.add(tag(e.getValue()));
                } else if (!ranks.contains(e.getKey())) {
                    others.add(tag(e.getValue()));
                }
            }
            JsonObject o = new JsonObject();
            o.add("my_categories", mine);
            o.add("other_categories", others);
            return o;
        }
    }

    private static JsonObject tag(JsonElement category) {
        JsonObject item = new JsonObject();
        item.add("category", category.deepCopy());
        item.add("sub", new JsonArray());
        return item;
    }

    /** POST uid, ranknames (a JSON array of ranks): keeps them, in that order, as the user's tabs; unknown ranks are refused. */
    static JsonElement saveMyTags(ApiRequest req, Store store) throws ApiError {
        JsonArray ranks;
        try {
            ranks = JsonParser.parseString(req.require("ranknames")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError(1001, "bad ranknames");
        }
        synchronized (store) {
            for (JsonElement rank : ranks) {
                if (!store.table("categories").has(rank.getAsString())) {
                    throw new ApiError(1001, "unknown rank " + rank.getAsString());
                }
            }
            JsonObject kept = new JsonObject();
            kept.add("ranks", ranks);
            store.put("myTags", req.param("uid"), kept);
            return new JsonObject();
        }
    }
}
