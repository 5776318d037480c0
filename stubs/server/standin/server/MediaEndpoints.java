// Server stand-in: paths of the short-video tools (the music picker) and of the PK invitation lists.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The music of the short-video picker is kept in the "shortVideoMusic" table: its "categories"
 * (id, title, img) and its "songs" by music id (title, author, duration in seconds, img, the
 * category ids "cates", "hot" and "top" marks). Lists are paged from start, PAGE songs a page; an
 * answer's start is where the next page begins. A song's file ("/camera/music/file"): audio can't
 * be had here, so the path answers the song's record, which the app keeps as the downloaded file.
 * The camera's materials (face stickers) are kept in "cameraMaterials" by category id ("list").
 */
final class MediaEndpoints {
    static final int PAGE = 20;

    private MediaEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/camera/music/category", MediaEndpoints::categories);
        m.put("/camera/music/hot", (req, store) -> page(req, store, "hot", null));
        m.put("/camera/music/list", (req, store) -> page(req, store, null, req.require("cid")));
        m.put("/camera/music/search", MediaEndpoints::search);
        m.put("/camera/music/file", MediaEndpoints::file);
        m.put("/linkPk/awardList", MediaEndpoints::pkAwardList);
        m.put("/link/friends", MediaEndpoints::linkFriends);
        m.put("/link/recommend", (req, store) -> linkLives(req, store, true));
        m.put("/link/lives", (req, store) -> linkLives(req, store, false));
        m.put("/link/search", MediaEndpoints::linkSearch);
        m.put("/camera/material/list", MediaEndpoints::materials);
    }

    /** The anchors live now (the "lives" table) but the signed-in user's own, as links: author, liveid, watching. */
    private static List<JsonObject> liveLinks(ApiRequest req, Store store) throws ApiError {
        String uid = ClubEndpoints.tokenUser(req, store);
        List<JsonObject> links = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : store.table("lives").entrySet()) {
            JsonObject live = e.getValue().getAsJsonObject();
            JsonObject author = live.getAsJsonObject("author");
            if (author == null || uid.equals(author.get("uid").getAsString())) {
                continue;
            }
            JsonObject link = new JsonObject();
            link.add("author", author.deepCopy());
            link.addProperty("liveid", e.getKey());
            link.addProperty("watching", live.has("watches") ? live.get("watches").getAsInt() : 0);
            links.add(link);
        }
        return links;
    }

    private static int offset(ApiRequest req) throws ApiError {
        try {
            return Math.max(0, Integer.parseInt(req.param("offset").isEmpty() ? "0" : req.param("offset")));
        } catch (NumberFormatException e) {
            throw new ApiError(1001, "bad offset");
        }
    }

    private static JsonArray linkPage(List<JsonObject> links, int offset) {
        JsonArray list = new JsonArray();
        for (int i = offset; i < Math.min(links.size(), offset + PAGE); i++) {
            list.add(links.get(i));
        }
        return list;
    }

    /**
     * POST roomid, offset, pk, pk_mode: a page of the signed-in anchor's followings ("follows") who
     * are live now, for a link or PK invitation; more is 1 while pages follow.
     */
    static JsonElement linkFriends(ApiRequest req, Store store) throws ApiError {
        int offset = offset(req);
        JsonObject data = new JsonObject();
        synchronized (store) {
            JsonObject follows = store.find("follows", ClubEndpoints.tokenUser(req, store));
            List<String> followed = new ArrayList<>();
            if (follows != null) {
                for (JsonElement e : follows.getAsJsonArray("users")) {
                    followed.add(e.getAsJsonObject().get("uid").getAsString());
                }
            }
            List<JsonObject> friends = new ArrayList<>();
            for (JsonObject link : liveLinks(req, store)) {
                if (followed.contains(link.getAsJsonObject("author").get("uid").getAsString())) {
                    friends.add(link);
                }
            }
            int end = Math.min(friends.size(), offset + PAGE);
            data.add("friends", linkPage(friends, offset));
            data.addProperty("offset", end);
            data.addProperty("more", end < friends.size() ? 1 : 0);
        }
        return data;
    }

    /**
     * POST linkid, offset (and fresh_offset), pk_mode: a page of the anchors live now for a PK, the
     * most watched first when recommended, else in the lives' order; more while pages follow.
     */
    static JsonElement linkLives(ApiRequest req, Store store, boolean recommend) throws ApiError {
        int offset = offset(req);
        JsonObject data = new JsonObject();
        synchronized (store) {
            List<JsonObject> links = liveLinks(req, store);
            if (recommend) {
                links.sort((a, b) -> b.get("watching").getAsInt() - a.get("watching").getAsInt());
            }
            int end = Math.min(links.size(), offset + PAGE);
            data.add("list", linkPage(links, offset));
            data.addProperty("offset", end);
            data.addProperty("offset_fresh", req.param("fresh_offset").isEmpty() ? "0" : req.param("fresh_offset"));
            data.addProperty("more", end < links.size());
            data.addProperty("total", links.size());
        }
        return data;
    }

    /** POST keyword, pk_mode: the anchors live now whose nickname holds the word or whose uid is it. */
    static JsonElement linkSearch(ApiRequest req, Store store) throws ApiError {
        String keyword = req.require("keyword").toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonObject link : liveLinks(req, store)) {
                JsonObject author = link.getAsJsonObject("author").deepCopy();
                String nickname = author.has("nickname") ? author.get("nickname").getAsString() : "";
                if (nickname.toLowerCase(Locale.ROOT).contains(keyword) || keyword.equals(author.get("uid").getAsString())) {
                    author.addProperty("status", 1);
                    author.addProperty("liveid", link.get("liveid").getAsString());
                    list.add(author);
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /**
     * POST offset, type (token): a page of the signed-in anchor's PK awards of that type, newest
     * first, from the "pkAwards" table (by uid: "awards", each with its type, the giving user's
     * uid and nickname, the date and award_diff). The next page's offset, -1 after the last page.
     */
    static JsonElement pkAwardList(ApiRequest req, Store store) throws ApiError {
        String uid = ClubEndpoints.tokenUser(req, store);
        String type = req.require("type");
        int offset;
        try {
            offset = Math.max(0, Integer.parseInt(req.param("offset").isEmpty() ? "0" : req.param("offset")));
        } catch (NumberFormatException e) {
            throw new ApiError(1001, "bad offset");
        }
        JsonArray list = new JsonArray();
        int next;
        synchronized (store) {
            JsonObject mine = store.find("pkAwards", uid);
            List<JsonObject> awards = new ArrayList<>();
            if (mine != null) {
                for (JsonElement e : mine.getAsJsonArray("awards")) {
                    if (type.equals(e.getAsJsonObject().get("type").getAsString())) {
                        awards.add(e.getAsJsonObject());
                    }
                }
            }
            int end = Math.min(awards.size(), offset + PAGE);
            for (int i = offset; i < end; i++) {
                JsonObject item = awards.get(i).deepCopy();
                item.remove("type");
                list.add(item);
            }
            next = end < awards.size() ? end : -1;
        }
        JsonObject data = new JsonObject();
        data.addProperty("offset", next);
        data.add("award_list", list);
        return data;
    }

    /** The categories, each with a uri whose one query value is its id. */
    static JsonElement categories(ApiRequest req, Store store) {
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (JsonElement e : store.table("shortVideoMusic").getAsJsonArray("categories")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("uri", "toffee://music/cate?type=" + c.get("id").getAsString());
                list.add(c);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** GET keyword, start: the songs whose title or author holds the keyword (any case). */
    static JsonElement search(ApiRequest req, Store store) throws ApiError {
        String keyword = req.require("keyword").trim().toLowerCase(Locale.ROOT);
        return page(req, store, null, null, keyword);
    }

    static JsonElement page(ApiRequest req, Store store, String mark, String cid) throws ApiError {
        return page(req, store, mark, cid, null);
    }

    /** GET start: a page of the songs that carry the mark, are in the category or match the keyword. */
    private static JsonElement page(ApiRequest req, Store store, String mark, String cid, String keyword) throws ApiError {
        int start;
        try {
            start = Math.max(0, Integer.parseInt(req.param("start") == null ? "0" : req.param("start")));
        } catch (NumberFormatException e) {
            throw new ApiError(1, "bad start");
        }
        List<JsonObject> songs = new ArrayList<>();
        JsonArray top = new JsonArray();
        synchronized (store) {
            for (Map.Entry<String, JsonElement> e : songs(store).entrySet()) {
                JsonObject s = e.getValue().getAsJsonObject();
                boolean in = mark != null ? s.has(mark) && s.get(mark).getAsBoolean()
                        : cid != null ? s.has("cates") && s.getAsJsonArray("cates").toString().contains("\"" + cid + "\"")
                        : (s.get("title").getAsString() + "\n" + s.get("author").getAsString()).toLowerCase(Locale.ROOT).contains(keyword);
                if (in) {
                    songs.add(item(e.getKey(), s));
                }
                if (mark != null && s.has("top") && s.get("top").getAsBoolean()) {
                    top.add(item(e.getKey(), s));
                }
            }
        }
        JsonArray list = new JsonArray();
        int end = Math.min(songs.size(), start + PAGE);
        for (int i = start; i < end; i++) {
            list.add(songs.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", songs.size());
        data.addProperty("start", Math.max(start, end));
        data.add("list", list);
        if (mark != null) {
            data.add("toplist", top);
        }
        return data;
    }

    /** GET musicid: the song's record (standing in for its audio). */
    static JsonElement file(ApiRequest req, Store store) throws ApiError {
        String id = req.require("musicid");
        synchronized (store) {
            JsonElement s = songs(store).get(id);
            if (s == null) {
                throw new ApiError(404, "no such music");
            }
            return s.deepCopy();
        }
    }

    private static JsonObject songs(Store store) {
        return store.table("shortVideoMusic").getAsJsonObject("songs");
    }

    private static JsonObject item(String id, JsonObject s) {
        JsonObject o = new JsonObject();
        o.addProperty("musicid", id);
        o.addProperty("title", s.get("title").getAsString());
        o.addProperty("author", s.get("author").getAsString());
        o.addProperty("duration", s.get("duration").getAsString());
        o.addProperty("img", s.has("img") ? s.get("img").getAsString() : "");
        o.addProperty("playurl", "https://api.app.example/camera/music/file?musicid=" + id);
        o.addProperty("is_collected", 0);
        return o;
    }

    /** GET cat, cid (mtype, rtype, level): the materials of a camera category, from "cameraMaterials"; none for an unknown one. */
    static JsonElement materials(ApiRequest req, Store store) throws ApiError {
        String cid = req.require("cid");
        synchronized (store) {
            JsonObject category = store.find("cameraMaterials", cid);
            return category == null ? new JsonArray() : category.get("list").deepCopy();
        }
    }
}
