// Server stand-in: the search paths of the feeds-and-social part.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

/**
 * Search over the stand-in's data: users, public rooms, groups and topics are the "search" record
 * "all" ("users", "publicrooms", "groups", "topics"); lives and feeds are the "feeds" records (the
 * lives those of type 1). A user, room or group matches when its name holds the keyword, a live or
 * feed when its title or its author's name does, a topic when it holds the keyword; case is ignored.
 * The search page's hot words are the "search" record "hot", today's hot anchors its "hotAnchors".
 */
final class SearchEndpoints {

    private SearchEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/search/suggestWord", SearchEndpoints::suggest);
        m.put("/search/all", SearchEndpoints::all);
        m.put("/search/users", (req, store) -> list(store, req.require("keyword"), "users", "nickname"));
        m.put("/search/publicRooms", (req, store) -> list(store, req.require("keyword"), "publicrooms", "prname"));
        m.put("/search/groupUrl", (req, store) -> list(store, req.require("keyword"), "groups", "gname"));
        m.put("/search/liveUrl", (req, store) -> feeds(store, req.require("keyword"), true, "lives", req.param("uid")));
        m.put("/search/feeds", (req, store) -> feeds(store, req.require("keyword"), false, "feeds", req.param("uid")));
        m.put("/search/topics", SearchEndpoints::topics);
        m.put("/search/hotWords", SearchEndpoints::hotWords);
        m.put("/recommend/hotAnchors", SearchEndpoints::hotAnchors);
    }

    /**
     * GET uid, today: the anchors to follow ("today" 1: the "search" record "hotAnchors", its list
     * of {uid, nickname, avatar}); each marked followed when the user's "follows" hold it.
     */
    static JsonElement hotAnchors(ApiRequest req, Store store) {
        synchronized (store) {
            JsonObject hot = store.find("search", "hotAnchors");
            JsonObject mine = store.find("follows", req.param("uid"));
            java.util.Set<String> followed = new java.util.HashSet<>();
            if (mine != null && mine.has("users")) {
                for (JsonElement u : mine.getAsJsonArray("users")) {
                    followed.add(u.getAsJsonObject().get("uid").getAsString());
                }
            }
            JsonArray list = new JsonArray();
            if (hot != null && "1".equals(req.param("today"))) {
                for (JsonElement e : hot.getAsJsonArray("list")) {
                    JsonObject anchor = e.getAsJsonObject().deepCopy();
                    anchor.addProperty("followed", followed.contains(anchor.get("uid").getAsString()));
                    list.add(anchor);
                }
            }
            JsonObject page = new JsonObject();
            page.add("list", list);
            return page;
        }
    }

    /** The search page's hot words: the "search" record "hot" ({"hotList": [{name, url, isHot}]}). */
    static JsonElement hotWords(ApiRequest req, Store store) {
        synchronized (store) {
            JsonObject hot = store.find("search", "hot");
            if (hot != null) {
                return hot.deepCopy();
            }
            JsonObject none = new JsonObject();
            none.add("hotList", new JsonArray());
            return none;
        }
    }

    private static boolean holds(JsonElement text, String keyword) {
        return text != null && !text.isJsonNull()
                && text.getAsString().toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT));
    }

    private static JsonArray matching(Store store, String keyword, String kind, String nameField) {
        JsonArray found = new JsonArray();
        JsonObject all = store.find("search", "all");
        if (all != null && all.has(kind)) {
            for (JsonElement e : all.getAsJsonArray(kind)) {
                if (holds(e.getAsJsonObject().get(nameField), keyword)) {
                    found.add(e.deepCopy());
                }
            }
        }
        return found;
    }

    /** The lives or feeds that match, each marked favorited when the asker (uid) liked it ("favorites"). */
    private static JsonArray matchingFeeds(Store store, String keyword, boolean lives, String uid) {
        JsonArray found = new JsonArray();
        java.util.List<String> liked = DynamicEndpoints.ids(store.find("favorites", uid), "list");
        for (Map.Entry<String, JsonElement> e : store.table("feeds").entrySet()) {
            JsonObject d = e.getValue().getAsJsonObject();
            if (!d.has("feed") || (d.get("type").getAsInt() == 1) != lives) {
                continue;
            }
            JsonObject author = d.getAsJsonObject("author");
            if (holds(d.getAsJsonObject("feed").get("title"), keyword)
                    || (author != null && holds(author.get("nickname"), keyword))) {
                JsonObject copy = d.deepCopy();
                copy.getAsJsonObject("feed").addProperty("favorited", liked.contains(e.getKey()));
                found.add(copy);
            }
        }
        return found;
    }

    private static JsonArray matchingTopics(Store store, String keyword) {
        JsonArray found = new JsonArray();
        JsonObject all = store.find("search", "all");
        if (all != null && all.has("topics")) {
            for (JsonElement e : all.getAsJsonArray("topics")) {
                if (holds(e, keyword)) {
                    found.add(e.getAsString());
                }
            }
        }
        return found;
    }

    private static JsonObject section(String field, JsonArray items) {
        JsonObject o = new JsonObject();
        o.add(field, items);
        o.addProperty("more", false);
        return o;
    }

    /** POST word, num: the users and topics whose names start the same, at most num. */
    static JsonElement suggest(ApiRequest req, Store store) throws ApiError {
        String word = req.require("word");
        int num;
        try {
            num = Integer.parseInt(req.param("num"));
        } catch (NumberFormatException e) {
            num = 10;
        }
        synchronized (store) {
            JsonArray result = new JsonArray();
            for (JsonElement e : matching(store, word, "users", "nickname")) {
                if (result.size() < num) {
                    JsonObject item = new JsonObject();
                    item.addProperty("word", e.getAsJsonObject().get("nickname").getAsString());
                    item.addProperty("type", 100);
                    item.addProperty("id", e.getAsJsonObject().get("uid").getAsString());
                    result.add(item);
                }
            }
            for (JsonElement e : matchingTopics(store, word)) {
                if (result.size() < num) {
                    JsonObject item = new JsonObject();
                    item.addProperty("word", e.getAsString());
                    item.addProperty("type", 200);
                    result.add(item);
                }
            }
            JsonObject o = new JsonObject();
            o.add("result", result);
            return o;
        }
    }

    /** POST keyword: every kind of result, a section each. */
    static JsonElement all(ApiRequest req, Store store) throws ApiError {
        String keyword = req.require("keyword");
        synchronized (store) {
            JsonObject o = new JsonObject();
            o.addProperty("query", keyword);
            o.add("user", section("users", matching(store, keyword, "users", "nickname")));
            o.add("live", section("lives", matchingFeeds(store, keyword, true, req.param("uid"))));
            o.add("topic", section("topics", matchingTopics(store, keyword)));
            o.add("publicRoom", section("publicrooms", matching(store, keyword, "publicrooms", "prname")));
            o.add("group", section("groups", matching(store, keyword, "groups", "gname")));
            o.add("feed", section("feeds", matchingFeeds(store, keyword, false, req.param("uid"))));
            return o;
        }
    }

    private static JsonObject page(String keyword, String field, JsonArray items) {
        JsonObject o = new JsonObject();
        o.addProperty("query", keyword);
        o.add(field, items);
        o.addProperty("more", false);
        o.addProperty("offset", String.valueOf(items.size()));
        return o;
    }

    static JsonElement list(Store store, String keyword, String kind, String nameField) {
        synchronized (store) {
            return page(keyword, kind, matching(store, keyword, kind, nameField));
        }
    }

    static JsonElement feeds(Store store, String keyword, boolean lives, String field, String uid) {
        synchronized (store) {
            return page(keyword, field, matchingFeeds(store, keyword, lives, uid));
        }
    }

    /** POST keyword: the topics holding it (as the topics tab reads them, "hitList"). */
    static JsonElement topics(ApiRequest req, Store store) throws ApiError {
        String keyword = req.require("keyword");
        synchronized (store) {
            return page(keyword, "hitList", matchingTopics(store, keyword));
        }
    }
}
