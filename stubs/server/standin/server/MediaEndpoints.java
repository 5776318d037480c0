// Server stand-in: paths of the short-video tools (the music picker).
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
}
