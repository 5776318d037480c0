// Server stand-in: the start screens' paths (nearby party rooms, channel verification notice).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class StartEndpoints {

    static final int PAGE = 20;

    private StartEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/proom/nearbyList", StartEndpoints::nearbyPartyRooms);
        m.put("/proom/create", StartEndpoints::createPartyRoom);
        m.put("/feed/verifyNotice", StartEndpoints::verifyNotice);
        m.put("/titlecategory/getCategories", StartEndpoints::categories);
        m.put("/displaystatistic/reportUrl", StartEndpoints::reportDisplays);
        m.put("/other/covers", StartEndpoints::covers);
        m.put("/feed/categoryFeeds", StartEndpoints::categoryFeeds);
        // The home tab's hot channel pages the same live list.
        m.put("/hotcard/cardUrl", CoreEndpoints::liveFeeds);
        // The Follow feed: the lives of the anchors the asker follows.
        m.put("/feed/focusFeeds", CoreEndpoints::focusFeeds);
        m.put("/feed/relatedMoments", StartEndpoints::relatedMoments);
        m.put("/vote/vote", StartEndpoints::vote);
        m.put("/login/bindRelateId", (req, store) -> favorite(req, store, true));
        m.put("/login/unbindRelateId", (req, store) -> favorite(req, store, false));
        m.put("/user/myAchievement", StartEndpoints::myAchievement);
        m.put("/hotcard/hotFeeds", StartEndpoints::hotFeeds);
        m.put("/feed/deleteFeed", StartEndpoints::deleteFeed);
        m.put("/activity/registGuide", StartEndpoints::registGuide);
        m.put("/other/adActive", StartEndpoints::adActive);
    }

    /**
     * GET offset: a page of the party rooms of the "prooms" table in its order, each as {room_id,
     * live_id, title, sn, relay (its live's pull ticket), member_count and users (its seated users), owner (its host)}; offset is
     * where the next page starts, more whether there is one.
     */
    static JsonElement nearbyPartyRooms(ApiRequest req, Store store) throws ApiError {
        int offset;
        try {
            offset = req.param("offset").isEmpty() ? 0 : Integer.parseInt(req.param("offset"));
        } catch (NumberFormatException e) {
            throw new ApiError(1001, "bad offset");
        }
        synchronized (store) {
            List<JsonObject> rooms = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : store.table("prooms").entrySet()) {
                rooms.add(e.getValue().getAsJsonObject());
            }
            JsonArray list = new JsonArray();
            int end = Math.min(rooms.size(), offset + PAGE);
            for (int i = Math.max(0, offset); i < end; i++) {
                JsonObject room = rooms.get(i);
                JsonObject item = new JsonObject();
                item.addProperty("room_id", room.get("prid").getAsString());
                item.addProperty("live_id", room.get("liveid").getAsString());
                item.addProperty("title", room.get("prname").getAsString());
                item.addProperty("sn", "stream_" + room.get("liveid").getAsString());
                JsonObject live = store.find("lives", room.get("liveid").getAsString());
                if (live != null) {
                    item.add("relay", CoreEndpoints.liveItem(live).get("relay"));
                }
                JsonArray users = new JsonArray();
                for (JsonElement seated : room.has("users") ? room.getAsJsonArray("users") : new JsonArray()) {
                    users.add(seated.getAsJsonObject().get("user").deepCopy());
                }
                item.addProperty("member_count", users.size());
                item.add("users", users);
                item.add("owner", UserInfoEndpoints.userOf(store, room.get("host").getAsString()));
                list.add(item);
            }
            JsonObject page = new JsonObject();
            page.add("list", list);
            page.addProperty("offset", end);
            page.addProperty("more", end < rooms.size());
            return page;
        }
    }

    /**
     * POST uid, title: the user's party room; a user who has one gets it back (exists), else a new
     * one named title is made (result), as a seeded room: the user seated as its host, the default
     * layout of "proomLayouts", and its live in "lives" (a new numeric id naming the room back).
     * Either answer carries the live's sn and relay. A blank title is refused.
     */
    static JsonElement createPartyRoom(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String title = req.param("title").trim();
        synchronized (store) {
            for (Map.Entry<String, JsonElement> e : store.table("prooms").entrySet()) {
                JsonObject room = e.getValue().getAsJsonObject();
                if (uid.equals(room.get("host").getAsString())) {
                    return created(false, true, room, store);
                }
            }
            if (title.isEmpty()) {
                throw new ApiError(1002, "title is empty");
            }
            long next = 5_000_001;
            for (String id : store.table("prooms").keySet()) {
                next = Math.max(next, id.matches("\\d+") ? Long.parseLong(id) + 1 : 0);
            }
            String prid = String.valueOf(next);
            String liveid = String.valueOf(GoLiveEndpoints.nextLiveId(store));
            JsonObject host = UserInfoEndpoints.userOf(store, uid);
            JsonObject info = new JsonObject();
            info.addProperty("prid", prid);
            info.addProperty("liveid", liveid);
            info.addProperty("prname", title);
            info.addProperty("background", "");
            JsonObject seat = new JsonObject();
            seat.addProperty("seat", "1");
            seat.addProperty("role", "host");
            seat.addProperty("av_flags", 3);
            seat.addProperty("link_id", "h" + prid);
            seat.add("user", host.deepCopy());
            JsonArray users = new JsonArray();
            users.add(seat);
            JsonObject room = info.deepCopy();
            room.remove("background");
            room.addProperty("host", uid);
            room.addProperty("v", 1);
            room.addProperty("layout_v", 1);
            room.add("room", info);
            room.add("users", users);
            room.add("layout", store.find("proomLayouts", "default").deepCopy());
            store.put("prooms", prid, room);
            JsonObject live = new JsonObject();
            live.addProperty("liveid", liveid);
            live.addProperty("title", title);
            live.add("author", host);
            live.addProperty("watches", 0);
            live.addProperty("publicroom", prid);
            store.put("lives", liveid, live);
            return created(true, false, room, store);
        }
    }

    /** The answer: result, exists, the room, and its live's sn and relay (its pull ticket) as a live's feed has them. */
    private static JsonObject created(boolean result, boolean exists, JsonObject room, Store store) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", result);
        answer.addProperty("exists", exists);
        answer.add("room", room.deepCopy());
        JsonObject live = store.find("lives", room.get("liveid").getAsString());
        if (live != null) {
            JsonObject item = CoreEndpoints.liveItem(live);
            answer.add("sn", item.getAsJsonObject("feed").get("sn"));
            answer.add("relay", item.get("relay"));
        }
        return answer;
    }

    /** GET cate_name: the verification notice kept for the channel ({veriti_notice: {url}}), none when there is none. */
    static JsonElement verifyNotice(ApiRequest req, Store store) throws ApiError {
        JsonObject notice = store.find("verifyNotices", req.param("cate_name"));
        JsonObject answer = new JsonObject();
        if (notice != null) {
            answer.add("veriti_notice", notice.deepCopy());
        }
        return answer;
    }

    /**
     * POST gender: the home tabs, {categories: [{category: {name, rank_name, display, position}}]}
     * in the order of the "categories" table (the same for every gender).
     */
    static JsonElement categories(ApiRequest req, Store store) throws ApiError {
        JsonArray list = new JsonArray();
        synchronized (store) {
            for (Map.Entry<String, JsonElement> e : store.table("categories").entrySet()) {
                JsonObject item = new JsonObject();
                item.add("category", e.getValue().deepCopy());
                item.add("sub", new JsonArray());
                list.add(item);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("categories", list);
        return answer;
    }

    /** POST data (tjdots joined by commas): counts each shown item in the "displays" table. */
    static JsonElement reportDisplays(ApiRequest req, Store store) throws ApiError {
        String data = req.require("data");
        synchronized (store) {
            for (String tjdot : data.split(",")) {
                if (tjdot.isEmpty()) {
                    continue;
                }
                JsonObject display = store.find("displays", tjdot);
                if (display == null) {
                    display = new JsonObject();
                    display.addProperty("tjdot", tjdot);
                    display.addProperty("count", 0);
                }
                display.addProperty("count", display.get("count").getAsInt() + 1);
                store.put("displays", tjdot, display);
            }
        }
        return new JsonObject();
    }

    /** GET: the launch covers of the "covers" table, each as {image, url, start, expire, md5, ad_param}. */
    static JsonElement covers(ApiRequest req, Store store) {
        synchronized (store) {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonElement> e : store.table("covers").entrySet()) {
                list.add(e.getValue());
            }
            return list;
        }
    }

    /**
     * GET name, num, offset: a page of the hot list of one name (a tag), the lives of the "lives"
     * table listed under it (a live's "categories"), as live feed items; offset is where the next
     * page starts, more whether there is one.
     */
    static JsonElement hotFeeds(ApiRequest req, Store store) throws ApiError {
        String name = req.require("name");
        int offset;
        int num;
        try {
            offset = req.param("offset").isEmpty() ? 0 : Integer.parseInt(req.param("offset"));
            num = req.param("num").isEmpty() ? PAGE : Integer.parseInt(req.param("num"));
        } catch (NumberFormatException e) {
            throw new ApiError(1001, "bad offset or num");
        }
        synchronized (store) {
            List<JsonObject> lives = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : store.table("lives").entrySet()) {
                JsonObject live = e.getValue().getAsJsonObject();
                if (live.has("categories") && live.getAsJsonArray("categories").contains(new JsonPrimitive(name))) {
                    lives.add(live);
                }
            }
            JsonArray feeds = new JsonArray();
            int end = Math.min(lives.size(), Math.max(0, offset) + Math.max(1, num));
            for (int i = Math.max(0, offset); i < end; i++) {
                feeds.add(CoreEndpoints.liveItem(lives.get(i)));
            }
            JsonObject page = new JsonObject();
            page.add("feeds", feeds);
            page.addProperty("offset", String.valueOf(end));
            page.addProperty("more", end < lives.size());
            return page;
        }
    }

    /**
     * GET name, num, offset: a page of the lives of the "lives" table listed under the home
     * category name (a live's "categories"), as one section {title, name, setting, feeds} titled
     * with the category's name from the "categories" table; offset is where the next page starts,
     * more whether there is one. An unknown category is refused.
     */
    static JsonElement categoryFeeds(ApiRequest req, Store store) throws ApiError {
        String name = req.require("name");
        int offset;
        int num;
        try {
            offset = req.param("offset").isEmpty() ? 0 : Integer.parseInt(req.param("offset"));
            num = req.param("num").isEmpty() ? PAGE : Integer.parseInt(req.param("num"));
        } catch (NumberFormatException e) {
            throw new ApiError(1001, "bad offset or num");
        }
        synchronized (store) {
            JsonObject category = store.find("categories", name);
            if (category == null) {
                throw new ApiError(1003, "no such category");
            }
            List<JsonObject> lives = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : store.table("lives").entrySet()) {
                JsonObject live = e.getValue().getAsJsonObject();
                if (live.has("categories") && live.getAsJsonArray("categories").contains(new JsonPrimitive(name))) {
                    lives.add(live);
                }
            }
            JsonArray feeds = new JsonArray();
            int end = Math.min(lives.size(), Math.max(0, offset) + Math.max(1, num));
            for (int i = Math.max(0, offset); i < end; i++) {
                feeds.add(CoreEndpoints.liveItem(lives.get(i)));
            }
            JsonObject setting = new JsonObject();
            setting.addProperty("allow_author_duplicate", true);
            JsonObject section = new JsonObject();
            section.addProperty("title", category.get("name").getAsString());
            section.addProperty("name", name);
            section.add("setting", setting);
            section.add("feeds", feeds);
            JsonArray sections = new JsonArray();
            sections.add(section);
            JsonObject page = new JsonObject();
            page.addProperty("name", name);
            page.add("sections", sections);
            page.addProperty("offset", String.valueOf(end));
            page.addProperty("total", lives.size());
            page.addProperty("more", end < lives.size());
            return page;
        }
    }

    /**
     * GET relateid: the highlight clips of a live ("relatedMoments" table by live id, each {videoid,
     * uid, cover, duration, watches, praises}) as {list, offset, more}; a live without clips has none.
     */
    static JsonElement relatedMoments(ApiRequest req, Store store) throws ApiError {
        String id = req.require("relateid");
        synchronized (store) {
            JsonObject moments = store.find("relatedMoments", id);
            JsonObject page = new JsonObject();
            page.add("list", moments != null && moments.has("list") ? moments.getAsJsonArray("list").deepCopy() : new JsonArray());
            page.addProperty("offset", "");
            page.addProperty("more", 0);
            return page;
        }
    }

    /**
     * POST voteid, options (option ids joined by commas), relateid (token): the signed-in user's vote in the vote feed
     * ("feeds" table, its "feed" holding options [{id, num}], people, endtime in seconds). Each chosen option counts one
     * more and the voters one more; the voter is kept in "voters" (by relate id, uid: the options chosen) and the vote
     * heads the voter's "votedFeeds" (relateids). Refused: 1104 signed out, 2600 no such vote, 2603 the vote has ended,
     * 2602 the user voted already or chose no option.
     */
    static JsonElement vote(ApiRequest req, Store store) throws ApiError {
        String relateId = req.require("relateid");
        String options = req.require("options");
        synchronized (store) {
            String uid = ClubEndpoints.tokenUser(req, store);
            JsonObject item = store.find("feeds", relateId);
            JsonObject feed = item == null ? null : item.getAsJsonObject("feed");
            if (feed == null || !feed.has("options")) {
                throw new ApiError(2600, "vote not found");
            }
            long end = feed.has("endtime") ? feed.get("endtime").getAsLong() : 0;
            if (end > 0 && end < System.currentTimeMillis() / 1000) {
                throw new ApiError(2603, "vote has ended");
            }
            JsonObject voters = store.find("voters", relateId);
            if (voters == null) {
                voters = new JsonObject();
            }
            if (voters.has(uid)) {
                throw new ApiError(2602, "already voted");
            }
            JsonArray chosen = new JsonArray();
            for (String id : options.split(",")) {
                for (JsonElement e : feed.getAsJsonArray("options")) {
                    JsonObject option = e.getAsJsonObject();
                    if (option.get("id").getAsString().equals(id.trim())) {
                        option.addProperty("num", (option.has("num") ? option.get("num").getAsInt() : 0) + 1);
                        chosen.add(id.trim());
                    }
                }
            }
            if (chosen.size() == 0) {
                throw new ApiError(2602, "no such option");
            }
            feed.addProperty("people", (feed.has("people") ? feed.get("people").getAsInt() : 0) + 1);
            store.put("feeds", relateId, item);
            voters.add(uid, chosen);
            store.put("voters", relateId, voters);
            JsonObject voted = store.find("votedFeeds", uid);
            JsonArray ids = new JsonArray();
            ids.add(relateId);
            if (voted != null && voted.has("relateids")) {
                ids.addAll(voted.getAsJsonArray("relateids"));
            }
            JsonObject record = new JsonObject();
            record.add("relateids", ids);
            store.put("votedFeeds", uid, record);
            return new JsonObject();
        }
    }

    /**
     * POST relateid (and origin_relateid, the original of a forward) (token): the signed-in
     * user's favourite feeds ("favorites" table by uid, {list: [relateid]}) get it, or lose it, and
     * the feed's praises count its likers anew; 1104 when not signed in.
     */
    static JsonElement favorite(ApiRequest req, Store store, boolean add) throws ApiError {
        String relateId = req.require("relateid");
        synchronized (store) {
            String uid = signedInUid(req, store);
            JsonObject favorites = store.find("favorites", uid);
            if (favorites == null) {
                favorites = new JsonObject();
                favorites.add("list", new JsonArray());
                store.put("favorites", uid, favorites);
            }
            JsonArray list = favorites.getAsJsonArray("list");
            list.remove(new JsonPrimitive(relateId));
            if (add) {
                list.add(relateId);
            }
            DynamicEndpoints.countLikes(store, relateId);
            return new JsonObject();
        }
    }

    /**
     * GET (token): the signed-in anchor's achievements ("achievements" table by uid: beans,
     * praises, duration, watches, score, rank and the chart's five {name, value, max}); an anchor
     * without a record has all zero. 1104 when not signed in.
     */
    static JsonElement myAchievement(ApiRequest req, Store store) throws ApiError {
        synchronized (store) {
            String uid = signedInUid(req, store);
            JsonObject record = store.find("achievements", uid);
            if (record != null) {
                return record.deepCopy();
            }
            JsonObject none = new JsonObject();
            for (String key : new String[]{"beans", "praises", "duration", "watches"}) {
                none.addProperty(key, 0);
            }
            none.addProperty("score", "0");
            none.addProperty("rank", "0");
            none.add("chart", new JsonArray());
            return none;
        }
    }

    /** The uid of the account or session whose token the request carries, or 1104 (not signed in). */
    private static String signedInUid(ApiRequest req, Store store) throws ApiError {
        return ClubEndpoints.tokenUser(req, store);
    }

    /**
     * GET relateid (uid: the caller): the caller deletes their own feed (one of their "userFeeds",
     * or a "feeds" record whose author they are): it leaves both. Another's feed is refused, one
     * that is gone too.
     */
    static JsonElement deleteFeed(ApiRequest req, Store store) throws ApiError {
        String id = req.require("relateid");
        String uid = req.require("uid");
        synchronized (store) {
            JsonObject mine = store.find("userFeeds", uid);
            JsonArray feeds = mine == null ? new JsonArray() : mine.getAsJsonArray("feeds");
            JsonArray kept = new JsonArray();
            for (JsonElement f : feeds) {
                if (!id.equals(f.getAsJsonObject().get("relateid").getAsString())) {
                    kept.add(f);
                }
            }
            JsonObject feed = store.find("feeds", id);
            boolean authored = feed != null && feed.has("author")
                    && uid.equals(feed.getAsJsonObject("author").get("uid").getAsString());
            if (kept.size() == feeds.size() && !authored) {
                throw feed != null ? new ApiError(1001, "Not your feed") : new ApiError(1506, "feed unavailable: " + id);
            }
            if (mine != null) {
                mine.add("feeds", kept);
            }
            if (feed != null && (authored || !feed.has("author"))) {
                store.table("feeds").remove(id);
            }
            return new JsonObject();
        }
    }

    /** GET channel: {url} of the channel's registration guide in "registGuides"; 1005 when it has none. */
    static JsonElement registGuide(ApiRequest req, Store store) throws ApiError {
        String channel = req.require("channel");
        synchronized (store) {
            JsonObject guide = store.find("registGuides", channel);
            if (guide == null) {
                throw new ApiError(1005, "no registration guide for channel " + channel);
            }
            JsonObject o = new JsonObject();
            o.add("url", guide.get("url"));
            return o;
        }
    }

    /**
     * muid, ssoaid, imei2 (and the device's other ids): the install's activation, kept in
     * "adActivations" by muid; {adChannel}: the channel of the ad click in "adClicks" (keyed by a
     * device id) that one of the ids matches, empty when none does.
     */
    static JsonElement adActive(ApiRequest req, Store store) throws ApiError {
        String muid = req.require("muid");
        synchronized (store) {
            String channel = "";
            for (String id : new String[]{muid, req.param("ssoaid"), req.param("imei2")}) {
                JsonObject click = id.isEmpty() ? null : store.find("adClicks", id);
                if (click != null && channel.isEmpty()) {
                    channel = click.get("adChannel").getAsString();
                }
            }
            JsonObject r = new JsonObject();
            for (String name : new String[]{"ssoaid", "imei2", "ssaid", "qdasM2"}) {
                r.addProperty(name, req.param(name));
            }
            r.addProperty("adChannel", channel);
            store.put("adActivations", muid, r);
            JsonObject o = new JsonObject();
            o.addProperty("adChannel", channel);
            return o;
        }
    }
}
