// Server stand-in: feed list pages built from the live rooms it holds.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class CoreEndpoints {

    static final int PAGE = 20;

    private CoreEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/feed/liveFeeds", CoreEndpoints::liveFeeds);
        m.put("/user/blackList", CoreEndpoints::blackList);
        m.put("/user/addBlack", (req, store) -> changeBlack(req, store, true));
        m.put("/user/delBlack", (req, store) -> changeBlack(req, store, false));
        m.put("/welcome/videos", CoreEndpoints::welcomeVideos);
        m.put("/checkin/data", CoreEndpoints::checkinData);
        m.put("/gif/hotPackages", CoreEndpoints::gifPackages);
        m.put("/gif/search", CoreEndpoints::gifSearch);
        m.put("/task/doTask", CoreEndpoints::doTask);
        m.put("/mission/taskNumber", CoreEndpoints::taskNumber);
    }

    /** GET version_code: {videos} of the "welcomeVideos" table meant for that version or later ones (min_version). */
    static JsonElement welcomeVideos(ApiRequest req, Store store) throws ApiError {
        int version;
        try {
            version = Integer.parseInt(req.require("version_code"));
        } catch (NumberFormatException e) {
            throw new ApiError(1001, "bad version_code");
        }
        synchronized (store) {
            JsonArray videos = new JsonArray();
            for (Map.Entry<String, JsonElement> e : store.table("welcomeVideos").entrySet()) {
                JsonObject v = e.getValue().getAsJsonObject();
                if (!v.has("min_version") || v.get("min_version").getAsInt() <= version) {
                    videos.add(v.deepCopy());
                }
            }
            JsonObject o = new JsonObject();
            o.add("videos", videos);
            return o;
        }
    }

    /**
     * GET name, offset: a page of live feeds (type 1) from the "lives" table in its order (but the
     * party rooms' lives, which their own list pages), each as {type, relateid, author, feed:
     * {relateid, liveid, title, watches, sn}}; offset is where the next page starts and more
     * tells whether there is one.
     */
    static JsonElement liveFeeds(ApiRequest req, Store store) throws ApiError {
        int offset;
        try {
            offset = req.param("offset").isEmpty() ? 0 : Integer.parseInt(req.param("offset"));
        } catch (NumberFormatException e) {
            throw new ApiError(1001, "bad offset");
        }
        synchronized (store) {
            List<JsonObject> lives = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : store.table("lives").entrySet()) {
                if (!e.getValue().getAsJsonObject().has("publicroom")) {
                    lives.add(e.getValue().getAsJsonObject());
                }
            }
            JsonArray feeds = new JsonArray();
            int end = Math.min(lives.size(), offset + PAGE);
            for (int i = Math.max(0, offset); i < end; i++) {
                feeds.add(liveItem(lives.get(i)));
            }
            JsonObject page = new JsonObject();
            page.add("feeds", feeds);
            page.addProperty("offset", String.valueOf(end));
            page.addProperty("total", String.valueOf(lives.size()));
            page.addProperty("more", end < lives.size());
            return page;
        }
    }

    /**
     * GET offset, num (token: the signed-in asker): a page of the Follow feed, the lives of "lives" whose authors the
     * asker follows ("follows"), as liveFeeds answers them, then unless name is "live" the dynamics ("userFeeds", each
     * user's newest first; "favorited" when the asker liked one) of the asker (whose new post the tab shows) and of the
     * users followed (their author "followed", with the name and avatar its record lacks), in the order followed; 1104
     * when signed out.
     */
    static JsonElement focusFeeds(ApiRequest req, Store store) throws ApiError {
        int offset;
        int num;
        try {
            offset = req.param("offset").isEmpty() ? 0 : Integer.parseInt(req.param("offset"));
            num = req.param("num").isEmpty() ? PAGE : Integer.parseInt(req.param("num"));
        } catch (NumberFormatException e) {
            throw new ApiError(1001, "bad offset or num");
        }
        synchronized (store) {
            String uid = ClubEndpoints.tokenUser(req, store);
            JsonObject follows = store.find("follows", uid);
            List<String> followed = new ArrayList<>();
            if (follows != null && follows.has("users")) {
                for (JsonElement u : follows.getAsJsonArray("users")) {
                    followed.add(u.getAsJsonObject().get("uid").getAsString());
                }
            }
            List<JsonObject> items = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : store.table("lives").entrySet()) {
                JsonObject live = e.getValue().getAsJsonObject();
                if (live.has("author") && followed.contains(live.getAsJsonObject("author").get("uid").getAsString())) {
                    items.add(liveItem(live));
                }
            }
            List<String> authors = new ArrayList<>(followed);
            authors.add(0, uid);
            for (String user : "live".equals(req.param("name")) ? new ArrayList<String>() : authors) {
                JsonObject theirs = store.find("userFeeds", user);
                for (JsonElement f : theirs == null ? new JsonArray() : theirs.getAsJsonArray("feeds")) {
                    String id = f.getAsJsonObject().getAsJsonObject("feed").get("relateid").getAsString();
                    JsonObject seen = DynamicEndpoints.seenBy(store, id, uid);
                    JsonObject item = seen != null ? seen : f.getAsJsonObject().deepCopy();
                    JsonObject author = item.getAsJsonObject("author");
                    for (Map.Entry<String, JsonElement> e : UserInfoEndpoints.userOf(store, user).entrySet()) {
                        if (!author.has(e.getKey())) {
                            author.add(e.getKey(), e.getValue());
                        }
                    }
                    author.addProperty("followed", followed.contains(user));
                    items.add(item);
                }
            }
            JsonArray feeds = new JsonArray();
            int end = Math.min(items.size(), Math.max(0, offset) + Math.max(0, num));
            for (int i = Math.max(0, offset); i < end; i++) {
                feeds.add(items.get(i));
            }
            JsonObject page = new JsonObject();
            page.add("feeds", feeds);
            page.addProperty("offset", String.valueOf(end));
            page.addProperty("total", String.valueOf(items.size()));
            page.addProperty("more", end < items.size());
            return page;
        }
    }

    /** One live of the "lives" table as a live feed item (type 1), with its cover (image), party room (publicroom) and pull ticket (relay: channel, usign). */
    static JsonObject liveItem(JsonObject live) {
        String id = live.get("liveid").getAsString();
        JsonObject feed = new JsonObject();
        feed.addProperty("relateid", id);
        feed.addProperty("liveid", id);
        feed.addProperty("title", live.get("title").getAsString());
        feed.addProperty("watches", live.get("watches").getAsInt());
        feed.addProperty("sn", "stream_" + id);
        if (live.has("image")) {
            feed.add("image", live.get("image"));
        }
        if (live.has("publicroom")) {
            feed.add("publicroom", live.get("publicroom"));
        }
        JsonObject item = new JsonObject();
        item.addProperty("type", 1);
        item.addProperty("relateid", id);
        item.add("author", live.get("author").deepCopy());
        item.add("feed", feed);
        JsonObject relay = new JsonObject();
        relay.addProperty("channel", "live_stream");
        relay.addProperty("usign", "usign_" + id);
        item.add("relay", relay);
        return item;
    }

    /** GET: the uids that the requesting user (the id its token names) blocked, as {list: [uid...]}; none when signed out. */
    static JsonElement blackList(ApiRequest req, Store store) {
        synchronized (store) {
            JsonObject record;
            try {
                record = store.find("blacklists", ClubEndpoints.tokenUser(req, store));
            } catch (ApiError signedOut) {
                record = null;
            }
            JsonObject data = new JsonObject();
            data.add("list", record == null ? new JsonArray() : record.getAsJsonArray("list").deepCopy());
            return data;
        }
    }

    /** POST uid of the user to block (add) or let back (remove) for the requesting user (by its id); 1104 when signed out. */
    static JsonElement changeBlack(ApiRequest req, Store store, boolean add) throws ApiError {
        String target = req.require("uid");
        synchronized (store) {
            String owner = ClubEndpoints.tokenUser(req, store);
            JsonObject record = store.find("blacklists", owner);
            JsonArray list = record == null ? new JsonArray() : record.getAsJsonArray("list");
            JsonArray next = new JsonArray();
            for (JsonElement e : list) {
                if (!e.getAsString().equals(target)) {
                    next.add(e);
                }
            }
            if (add) {
                next.add(target);
            }
            JsonObject updated = new JsonObject();
            updated.add("list", next);
            store.put("blacklists", owner, updated);
            return new JsonObject();
        }
    }

    /** GET (uid: the caller): {today}: whether "checkins" (by uid: days, "yyyy-MM-dd") holds today. */
    static JsonElement checkinData(ApiRequest req, Store store) {
        String today = java.time.LocalDate.now().toString();
        synchronized (store) {
            JsonObject r = store.find("checkins", req.param("uid"));
            JsonObject o = new JsonObject();
            o.addProperty("today", r != null && r.getAsJsonArray("days").contains(new com.google.gson.JsonPrimitive(today)));
            return o;
        }
    }

    /** GET: {list} of the hot GIF packages in "gifPackages" (name, keyword, icon), in id order. */
    static JsonElement gifPackages(ApiRequest req, Store store) {
        synchronized (store) {
            JsonArray list = new JsonArray();
            store.table("gifPackages").entrySet().stream()
                    .sorted(Map.Entry.comparingByKey())
                    .forEach(e -> list.add(e.getValue().deepCopy()));
            JsonObject o = new JsonObject();
            o.add("list", list);
            return o;
        }
    }

    /** GET keyword: {emoji}: the GIFs of "gifs" one of whose keywords holds the keyword (origin, thumb). */
    static JsonElement gifSearch(ApiRequest req, Store store) throws ApiError {
        String keyword = req.require("keyword").trim().toLowerCase(java.util.Locale.ROOT);
        synchronized (store) {
            JsonArray emoji = new JsonArray();
            store.table("gifs").entrySet().stream().sorted(Map.Entry.comparingByKey()).forEach(e -> {
                JsonObject gif = e.getValue().getAsJsonObject();
                for (JsonElement k : gif.getAsJsonArray("keywords")) {
                    if (k.getAsString().toLowerCase(java.util.Locale.ROOT).contains(keyword)) {
                        JsonObject item = new JsonObject();
                        item.add("origin", gif.get("origin").deepCopy());
                        item.add("thumb", gif.get("thumb").deepCopy());
                        emoji.add(item);
                        break;
                    }
                }
            });
            JsonObject o = new JsonObject();
            o.add("emoji", emoji);
            return o;
        }
    }

    /**
     * POST taskid, uid, ticket, catestr, ext (the task's rooms), roomids: a task done, kept in the
     * user's "tasksDone" (tasks [...], each unclaimed); a ticket, when sent, must be one that a live
     * in "lives" hands out for that category.
     */
    static JsonElement doTask(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        req.require("taskid");
        String ticket = req.param("ticket");
        String catestr = req.param("catestr");
        synchronized (store) {
            boolean known = ticket.isEmpty();
            for (Map.Entry<String, JsonElement> e : store.table("lives").entrySet()) {
                JsonObject live = e.getValue().getAsJsonObject();
                for (JsonElement t : live.has("taskticket") ? live.getAsJsonArray("taskticket") : new JsonArray()) {
                    known |= ticket.equals(t.getAsJsonObject().get("ticket").getAsString())
                            && catestr.equals(t.getAsJsonObject().get("catestr").getAsString());
                }
            }
            if (!known) {
                throw new ApiError(1001, "unknown task ticket");
            }
            JsonObject r = store.find("tasksDone", uid);
            if (r == null) {
                r = new JsonObject();
                r.add("tasks", new JsonArray());
                store.put("tasksDone", uid, r);
            }
            JsonObject task = new JsonObject();
            for (String name : new String[]{"taskid", "ticket", "catestr", "ext", "roomids"}) {
                task.addProperty(name, req.param(name));
            }
            task.addProperty("time", System.currentTimeMillis() / 1000);
            task.addProperty("claimed", false);
            r.getAsJsonArray("tasks").add(task);
            return new JsonObject();
        }
    }

    /** GET (uid: the caller): {reward_num}: the user's tasks done in "tasksDone" whose reward is unclaimed. */
    static JsonElement taskNumber(ApiRequest req, Store store) {
        synchronized (store) {
            JsonObject r = store.find("tasksDone", req.param("uid"));
            int n = 0;
            for (JsonElement t : r == null ? new JsonArray() : r.getAsJsonArray("tasks")) {
                n += t.getAsJsonObject().get("claimed").getAsBoolean() ? 0 : 1;
            }
            JsonObject o = new JsonObject();
            o.addProperty("reward_num", n);
            return o;
        }
    }
}
