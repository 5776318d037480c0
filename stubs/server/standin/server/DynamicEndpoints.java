// Server stand-in: paths of the feeds-and-social part (the user's watched feed lists, comments, replay highlights).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A dynamic (a feed of any kind: live, replay, image, video, forward, text, vote, voice, web) is a
 * "feeds" record keyed by relate id, in the app's feed form (type, author, feed). What a user
 * liked is the "favorites" table keyed by uid ("list", in the order liked; the likes themselves are
 * /login/bindRelateId and /login/unbindRelateId): a dynamic's praises count them, and it is
 * answered "favorited" to those who liked it; the votes a user took part in, the "votedFeeds"
 * table keyed by uid ("relateids"). A user's forwards are the type-5 dynamics whose author is
 * the user. Lists come a page at a time: offset is the index of the next feed. A dynamic's comments
 * are the "replies" table keyed by comment id ("pid" the dynamic, "qid" the comment it answers, in
 * the order they were written); its replies count follows them. A replay's highlight clips are
 * the "moments" record keyed by its relate id ("head", "list", "tail"). A vote published becomes a
 * type-16 "feeds" record, a photo post a type-3 one, and either heads its author's "userFeeds" list;
 * so does a share to one's own dynamics (/feed/shareToFeed): a photo post, or a forward of a dynamic.
 */
final class DynamicEndpoints {

    static final int PAGE = 10;

    private DynamicEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/feed/likedFeeds", DynamicEndpoints::likedFeeds);
        m.put("/feed/repostedFeeds", DynamicEndpoints::repostedFeeds);
        m.put("/vote/votedFeeds", DynamicEndpoints::votedFeeds);
        m.put("/reply/list", DynamicEndpoints::replies);
        m.put("/feed/momentList", DynamicEndpoints::moments);
        m.put("/vote/publish", DynamicEndpoints::publishVote);
        m.put("/topic/publishPicture", DynamicEndpoints::publishPicture);
        m.put("/voice/publish", DynamicEndpoints::publishVoice);
        m.put("/feed/shareToFeed", DynamicEndpoints::shareToFeed);
        m.put("/reply/add", DynamicEndpoints::addReply);
        m.put("/reply/delete", DynamicEndpoints::deleteReply);
    }

    /** GET uid, offset: the dynamics the user liked, the last liked first. */
    static JsonElement likedFeeds(ApiRequest req, Store store) throws ApiError {
        synchronized (store) {
            List<String> ids = ids(store.find("favorites", req.require("uid")), "list");
            java.util.Collections.reverse(ids);
            return page(req, store, ids);
        }
    }

    /** GET uid, offset: the user's forwards. */
    static JsonElement repostedFeeds(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        synchronized (store) {
            List<String> ids = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : store.table("feeds").entrySet()) {
                JsonObject d = e.getValue().getAsJsonObject();
                if (d.has("feed") && d.get("type").getAsInt() == 5 && uid.equals(authorOf(d))) {
                    ids.add(e.getKey());
                }
            }
            return page(req, store, ids);
        }
    }

    /** GET uid, offset: the votes the user took part in. */
    static JsonElement votedFeeds(ApiRequest req, Store store) throws ApiError {
        synchronized (store) {
            return page(req, store, ids(store.find("votedFeeds", req.require("uid")), "relateids"));
        }
    }

    /**
     * POST pid, offset, direct: a page of the dynamic's comments, newest first; direct "1" starts
     * over, otherwise the page starts after the comment offset (the last one shown).
     */
    static JsonElement replies(ApiRequest req, Store store) throws ApiError {
        String pid = req.require("pid");
        String after = "1".equals(req.param("direct")) ? null : req.param("offset");
        synchronized (store) {
            List<JsonObject> all = repliesOf(store, pid);
            int from = 0;
            for (int i = 0; after != null && i < all.size(); i++) {
                if (after.equals(all.get(i).get("rid").getAsString())) {
                    from = i + 1;
                }
            }
            JsonArray page = new JsonArray();
            for (int i = from; i < all.size() && page.size() < PAGE; i++) {
                page.add(all.get(i).deepCopy());
            }
            JsonObject o = new JsonObject();
            o.add("replies", page);
            o.addProperty("total", all.size());
            o.addProperty("more", from + page.size() < all.size());
            return o;
        }
    }

    /** POST uid, pid, qid (the comment answered, or empty), content: the new comment. */
    static JsonElement addReply(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String pid = req.require("pid");
        String content = req.param("content");
        if (content == null || content.trim().isEmpty()) {
            throw new ApiError(1001, "empty comment");
        }
        synchronized (store) {
            JsonObject d = dynamic(store, pid);
            JsonObject r = new JsonObject();
            int last = 8000;
            for (String id : store.table("replies").keySet()) {
                last = Math.max(last, Integer.parseInt(id));
            }
            String rid = String.valueOf(last + 1);
            r.addProperty("rid", rid);
            r.addProperty("pid", pid);
            r.addProperty("content", content);
            r.addProperty("addtime", String.valueOf(System.currentTimeMillis() / 1000));
            JsonObject user = new JsonObject();
            user.addProperty("uid", uid);
            user.add("nickname", UserInfoEndpoints.userOf(store, uid).get("nickname"));
            r.add("user", user);
            String qid = req.param("qid");
            JsonObject quoted = qid == null || qid.isEmpty() ? null : store.find("replies", qid);
            if (quoted != null) {
                JsonObject quote = new JsonObject();
                quote.addProperty("qid", qid);
                quote.addProperty("content", quoted.get("content").getAsString());
                quote.add("user", quoted.get("user").deepCopy());
                r.add("quote", quote);
            }
            store.put("replies", rid, r);
            d.getAsJsonObject("feed").addProperty("replies", repliesOf(store, pid).size());
            return r.deepCopy();
        }
    }

    /** POST uid, pid, rid: deletes the comment, if the user wrote it or owns the dynamic. */
    static JsonElement deleteReply(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String rid = req.require("rid");
        synchronized (store) {
            JsonObject r = store.find("replies", rid);
            if (r == null) {
                throw new ApiError(1506, "no comment " + rid);
            }
            JsonObject d = dynamic(store, r.get("pid").getAsString());
            if (!uid.equals(r.getAsJsonObject("user").get("uid").getAsString()) && !uid.equals(authorOf(d))) {
                throw new ApiError(1003, "not yours to delete");
            }
            store.table("replies").remove(rid);
            d.getAsJsonObject("feed").addProperty("replies", repliesOf(store, r.get("pid").getAsString()).size());
            return new JsonObject();
        }
    }

    /** The dynamic's comments, newest first. */
    static List<JsonObject> repliesOf(Store store, String pid) {
        List<JsonObject> all = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : store.table("replies").entrySet()) {
            JsonObject r = e.getValue().getAsJsonObject();
            if (pid.equals(r.get("pid").getAsString())) {
                all.add(0, r);
            }
        }
        return all;
    }

    /** GET relateid, offset: a page of the replay's highlight clips (offset "0" the first), with its head and end. */
    static JsonElement moments(ApiRequest req, Store store) throws ApiError {
        String id = req.require("relateid");
        int from;
        try {
            from = Math.max(0, Integer.parseInt(req.param("offset") == null ? "0" : req.param("offset")));
        } catch (NumberFormatException e) {
            from = 0;
        }
        synchronized (store) {
            JsonObject m = store.find("moments", id);
            if (m == null) {
                throw new ApiError(1506, "no highlights for " + id);
            }
            JsonArray list = m.getAsJsonArray("list");
            JsonArray page = new JsonArray();
            for (int i = from; i < list.size() && page.size() < PAGE; i++) {
                page.add(list.get(i).deepCopy());
            }
            JsonObject o = new JsonObject();
            o.add("head", m.get("head").deepCopy());
            o.add("list", page);
            o.add("tail", m.get("tail").deepCopy());
            o.addProperty("offset", String.valueOf(from + page.size()));
            o.addProperty("more", from + page.size() < list.size() ? 1 : 0);
            return o;
        }
    }

    /** POST uid, content, multi, endtime, options (a JSON array of the options' texts): the new vote's id. */
    static JsonElement publishVote(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String content = req.require("content");
        JsonArray texts;
        try {
            texts = com.google.gson.JsonParser.parseString(req.require("options")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError(1001, "bad options");
        }
        if (texts.size() < 2) {
            throw new ApiError(1001, "a vote needs two options");
        }
        synchronized (store) {
            String id = "vote" + (store.table("feeds").size() + 1);
            JsonArray options = new JsonArray();
            for (int i = 0; i < texts.size(); i++) {
                JsonObject option = new JsonObject();
                option.addProperty("id", i + 1);
                option.addProperty("text", texts.get(i).getAsString());
                option.addProperty("num", 0);
                option.addProperty("percent", 0);
                options.add(option);
            }
            JsonObject feed = new JsonObject();
            feed.addProperty("relateid", id);
            feed.addProperty("title", content);
            feed.addProperty("optionnum", options.size());
            feed.addProperty("multi", req.param("multi").isEmpty() ? 1 : Integer.parseInt(req.param("multi")));
            feed.addProperty("endtime", req.param("endtime").isEmpty() ? 0 : Long.parseLong(req.param("endtime")));
            feed.addProperty("canvote", true);
            feed.addProperty("people", 0);
            feed.add("options", options);
            JsonObject author = new JsonObject();
            author.addProperty("uid", uid);
            JsonObject record = new JsonObject();
            record.addProperty("type", 16);
            record.add("author", author);
            record.add("feed", feed);
            publish(store, uid, id, record);
            JsonObject o = new JsonObject();
            o.addProperty("voteid", id);
            return o;
        }
    }

    /** POST uid, content, urls (comma-joined), extend ({size: [{width, height}...]}): a photo post (type 3). */
    static JsonElement publishPicture(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String urls = req.require("urls");
        String extend = req.require("extend");
        synchronized (store) {
            JsonObject o = new JsonObject();
            o.addProperty("imageid", publishPhotos(store, uid, urls, extend, req.param("content"), req.param("location")));
            return o;
        }
    }

    /**
     * Keeps a photo post (type 3) of the comma-joined urls, sized by extend ({size: [{width, height}...]},
     * one a url; empty: no sizes), and answers its id.
     */
    private static String publishPhotos(Store store, String uid, String urls, String extend, String content, String location)
            throws ApiError {
        JsonArray sizes;
        try {
            sizes = extend.isEmpty() ? null
                    : com.google.gson.JsonParser.parseString(extend).getAsJsonObject().getAsJsonArray("size");
        } catch (RuntimeException e) {
            throw new ApiError(1001, "bad extend");
        }
        String[] images = urls.split(",");
        if (sizes != null && images.length != sizes.size()) {
            throw new ApiError(1001, "urls and sizes differ");
        }
        String id = "image" + (store.table("feeds").size() + 1);
        JsonArray list = new JsonArray();
        for (int i = 0; i < images.length; i++) {
            JsonObject image = sizes == null ? new JsonObject() : sizes.get(i).getAsJsonObject().deepCopy();
            image.addProperty("image", images[i]);
            list.add(image);
        }
        JsonObject feed = new JsonObject();
        feed.addProperty("relateid", id);
        feed.addProperty("title", content);
        feed.addProperty("location", location);
        feed.add("images", list);
        JsonObject author = new JsonObject();
        author.addProperty("uid", uid);
        JsonObject record = new JsonObject();
        record.addProperty("type", 3);
        record.add("author", author);
        record.add("feed", feed);
        publish(store, uid, id, record);
        return id;
    }

    /**
     * POST uid, content, type, relateid or urls (comma-joined) with extends ({size: [...]}, may be
     * missing): the user shares to their own dynamics a forward (type 5) of the dynamic that relateid
     * names, or else a photo post of the urls; error 1001 with neither.
     */
    static JsonElement shareToFeed(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String relateId = req.param("relateid");
        synchronized (store) {
            if (relateId.isEmpty()) {
                publishPhotos(store, uid, req.require("urls"), req.param("extends"), req.param("content"), "");
                return new JsonObject();
            }
            JsonObject feed = new JsonObject();
            String id = "forward" + (store.table("feeds").size() + 1);
            feed.addProperty("relateid", id);
            feed.addProperty("title", req.param("content"));
            feed.add("origin", dynamic(store, relateId).deepCopy());
            JsonObject author = new JsonObject();
            author.addProperty("uid", uid);
            JsonObject record = new JsonObject();
            record.addProperty("type", 5);
            record.add("author", author);
            record.add("feed", feed);
            publish(store, uid, id, record);
            return new JsonObject();
        }
    }

    /**
     * POST uid, content, voiceList ([{url, duration}]), imageList ([{image, width, height}], may be
     * missing), city: a voice post (type 25) with its clips and photos; error 1001 without a clip.
     */
    static JsonElement publishVoice(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        JsonArray voices;
        JsonArray images;
        try {
            voices = com.google.gson.JsonParser.parseString(req.require("voiceList")).getAsJsonArray();
            String imageList = req.param("imageList");
            images = imageList == null || imageList.isEmpty() ? new JsonArray()
                    : com.google.gson.JsonParser.parseString(imageList).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError(1001, "bad voiceList or imageList");
        }
        if (voices.size() == 0) {
            throw new ApiError(1001, "no voice");
        }
        synchronized (store) {
            String id = "voice" + (store.table("feeds").size() + 1);
            JsonObject info = new JsonObject();
            info.add("voiceList", voices);
            info.add("imageList", images);
            JsonObject feed = new JsonObject();
            feed.addProperty("relateid", id);
            feed.addProperty("title", req.param("content"));
            feed.addProperty("location", req.param("city"));
            feed.add("feedVoiceInfo", info);
            JsonObject author = new JsonObject();
            author.addProperty("uid", uid);
            JsonObject record = new JsonObject();
            record.addProperty("type", 25);
            record.add("author", author);
            record.add("feed", feed);
            publish(store, uid, id, record);
            JsonObject o = new JsonObject();
            o.addProperty("relateid", id);
            return o;
        }
    }

    /** Keeps a published dynamic and puts it at the head of its author's "userFeeds". */
    static void publish(Store store, String uid, String id, JsonObject record) {
        store.put("feeds", id, record);
        JsonObject mine = store.find("userFeeds", uid);
        if (mine == null) {
            mine = new JsonObject();
            mine.add("feeds", new JsonArray());
            store.put("userFeeds", uid, mine);
        }
        JsonArray newest = new JsonArray();
        newest.add(record.deepCopy());
        newest.addAll(mine.getAsJsonArray("feeds"));
        mine.add("feeds", newest);
    }

    private static JsonObject dynamic(Store store, String id) throws ApiError {
        JsonObject d = store.find("feeds", id);
        if (d == null) {
            throw new ApiError(1506, "feed unavailable: " + id);
        }
        return d;
    }

    static String authorOf(JsonObject dynamic) {
        JsonObject author = dynamic.getAsJsonObject("author");
        return author == null || !author.has("uid") ? null : author.get("uid").getAsString();
    }

    /** A copy of the dynamic (null when none), marked "favorited" when the asker (uid) liked it ("favorites"). */
    static JsonObject seenBy(Store store, String id, String uid) {
        JsonObject d = store.find("feeds", id);
        if (d == null) {
            return null;
        }
        JsonObject copy = d.deepCopy();
        if (copy.has("feed")) {
            copy.getAsJsonObject("feed").addProperty("favorited", ids(store.find("favorites", uid), "list").contains(id));
        }
        return copy;
    }

    /** Sets the dynamic's "praises" to the number of users whose "favorites" hold it. */
    static void countLikes(Store store, String id) {
        JsonObject d = store.find("feeds", id);
        if (d == null || !d.has("feed")) {
            return;
        }
        int likes = 0;
        for (Map.Entry<String, JsonElement> e : store.table("favorites").entrySet()) {
            likes += ids(e.getValue().getAsJsonObject(), "list").contains(id) ? 1 : 0;
        }
        d.getAsJsonObject("feed").addProperty("praises", likes);
    }

    static List<String> ids(JsonObject record, String field) {
        List<String> ids = new ArrayList<>();
        if (record != null && record.has(field)) {
            record.getAsJsonArray(field).forEach(e -> ids.add(e.getAsString()));
        }
        return ids;
    }

    /** The page of the listed dynamics from offset, as the app's feed page (offset, more, feeds). */
    static JsonObject page(ApiRequest req, Store store, List<String> ids) {
        int from;
        try {
            from = Math.max(0, Integer.parseInt(req.param("offset") == null ? "0" : req.param("offset")));
        } catch (NumberFormatException e) {
            from = 0;
        }
        JsonArray feeds = new JsonArray();
        int i = from;
        for (; i < ids.size() && feeds.size() < PAGE; i++) {
            JsonObject d = seenBy(store, ids.get(i), req.param("uid"));
            if (d != null) {
                feeds.add(d);
            }
        }
        JsonObject o = new JsonObject();
        o.add("feeds", feeds);
        o.addProperty("offset", String.valueOf(i));
        o.addProperty("more", i < ids.size());
        return o;
    }
}
