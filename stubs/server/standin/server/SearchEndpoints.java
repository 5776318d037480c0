// Server stand-in: the search paths of the feeds-and-social part.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;
import java.util.Map;

/**
 * Search over the stand-in's data: users are those it keeps (the authors of "lives", the
 * "accounts"); lives are the rooms on air ("lives"); public rooms, groups and topics are the
 * "search" record "all" ("publicrooms", "groups", "topics"); feeds are the "feeds" records other
 * than live feeds (type 1). A user, room or group matches when its name holds the keyword, a live
 * or feed when its title or its author's name does, a topic when it holds the keyword; case is ignored.
 * The search page's hot words are the "search" record "hot", today's hot anchors its "hotAnchors".
 */
final class SearchEndpoints {

    private SearchEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/search/suggestWord", SearchEndpoints::suggest);
        m.put("/search/all", SearchEndpoints::all);
        m.put("/search/users", (req, store) -> users(store, req.require("keyword")));
        m.put("/search/publicRooms", (req, store) -> list(store, req.require("keyword"), "publicrooms", "prname"));
        m.put("/search/groupUrl", (req, store) -> list(store, req.require("keyword"), "groups", "gname"));
        m.put("/search/liveUrl", (req, store) -> lives(store, req.require("keyword")));
        m.put("/search/feeds", (req, store) -> feeds(store, req.require("keyword"), req.param("uid")));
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

    /**
     * The users the stand-in keeps whose nickname holds the keyword, as the user rows read one:
     * {uid, nickname, avatar, living (the live id of the room the user is on air in, else 0),
     * followers (how many fans ProfileEndpoints.fansOf finds)}.
     */
    private static JsonArray matchingUsers(Store store, String keyword) {
        Map<String, Long> living = new java.util.LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : store.table("lives").entrySet()) {
            JsonObject live = e.getValue().getAsJsonObject();
            if (live.has("author")) {
                living.putIfAbsent(live.getAsJsonObject("author").get("uid").getAsString(), live.get("liveid").getAsLong());
            }
        }
        for (Map.Entry<String, JsonElement> e : store.table("accounts").entrySet()) {
            JsonObject account = e.getValue().getAsJsonObject();
            if (account.has("uid")) {
                living.putIfAbsent(account.get("uid").getAsString(), 0L);
            }
        }
        JsonArray found = new JsonArray();
        for (Map.Entry<String, Long> u : living.entrySet()) {
            JsonObject user = UserInfoEndpoints.userOf(store, u.getKey());
            if (holds(user.get("nickname"), keyword)) {
                user.addProperty("living", u.getValue());
                user.addProperty("followers", ProfileEndpoints.fansOf(store, u.getKey()).size());
                found.add(user);
            }
        }
        return found;
    }

    /** The rooms on air ("lives") whose title or host's nickname holds the keyword, as live feed items. */
    private static JsonArray matchingLives(Store store, String keyword) {
        JsonArray found = new JsonArray();
        for (Map.Entry<String, JsonElement> e : store.table("lives").entrySet()) {
            JsonObject live = e.getValue().getAsJsonObject();
            String host = live.getAsJsonObject("author").get("uid").getAsString();
            if (holds(live.get("title"), keyword) || holds(UserInfoEndpoints.userOf(store, host).get("nickname"), keyword)) {
                found.add(CoreEndpoints.liveItem(live));
            }
        }
        return found;
    }

    /** The feeds (not lives) that match, each marked favorited when the asker (uid) liked it ("favorites"). */
    private static JsonArray matchingFeeds(Store store, String keyword, String uid) {
        JsonArray found = new JsonArray();
        java.util.List<String> liked = DynamicEndpoints.ids(store.find("favorites", uid), "list");
        for (Map.Entry<String, JsonElement> e : store.table("feeds").entrySet()) {
            JsonObject d = e.getValue().getAsJsonObject();
            if (!d.has("feed") || d.get("type").getAsInt() == 1) {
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
            for (JsonElement e : matchingUsers(store, word)) {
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
            o.add("user", section("users", matchingUsers(store, keyword)));
            o.add("live", section("lives", matchingLives(store, keyword)));
            o.add("topic", section("topics", matchingTopics(store, keyword)));
            o.add("publicRoom", section("publicrooms", matching(store, keyword, "publicrooms", "prname")));
            o.add("group", section("groups", matching(store, keyword, "groups", "gname")));
            o.add("feed", section("feeds", matchingFeeds(store, keyword, req.param("uid"))));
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

    static JsonElement users(Store store, String keyword) {
        synchronized (store) {
            return page(keyword, "users", matchingUsers(store, keyword));
        }
    }

    static JsonElement lives(Store store, String keyword) {
        synchronized (store) {
            return page(keyword, "lives", matchingLives(store, keyword));
        }
    }

    static JsonElement feeds(Store store, String keyword, String uid) {
        synchronized (store) {
            return page(keyword, "feeds", matchingFeeds(store, keyword, uid));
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
