// Server stand-in: the live room's user card (mini profile, achievement wall, gift rank, a manager's kick and silence, the host's room controllers) and the chat input's hot words and fly screens.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A room is a live id ("rid"); its host is the live's author in "lives", or the host of the party
 * room of that id in "prooms". The host's controllers are "fieldControls" (keyed by the host's uid:
 * controller uid -> {uid, time}); a party room's "managers" manage it too. A manager's kicks and
 * silences are kept per room in "roomKicks" and "roomSilences" (keyed by rid: {users: {uid: {by,
 * time}}}); the room's chat (/feed/addComment) refuses the users there. Achievement walls are
 * "achievementWalls" (keyed by uid: {icon, items: [...]}). Hot words are "hotWords" (keyed by a
 * host's uid, or "presets" for the input's presets: {list: [{word, displayText}], riddle}); fly
 * screens are "flyScreens" (keyed by flyid, as the app reads a fly: flyid, flyname, amount (its
 * price in the balance), card_amount (the cards it takes), level, ordernum ...) and the cards a
 * user holds "flyCards" (keyed by uid: {flyid: count}).
 */
final class UserCardEndpoints {

    /** The app's errno for a caller who does not manage the room. */
    static final int NOT_MANAGER = 1613;

    private UserCardEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/areacontroller/miniProfile", UserCardEndpoints::miniProfile);
        m.put("/achievementwall/mini", UserCardEndpoints::achievementWall);
        m.put("/achievementwall/miniWall", UserCardEndpoints::achievementWall);
        m.put("/achievementwall/achievementWall", UserCardEndpoints::achievementWall);
        m.put("/achievementwall/getAchievementWall", UserCardEndpoints::achievementWall);
        m.put("/rank/giftRank", UserCardEndpoints::giftRank);
        m.put("/rank/personalGiftContribution", UserCardEndpoints::giftRank);
        m.put("/login/kick", UserCardEndpoints::kick);
        m.put("/login/silence", UserCardEndpoints::silence);
        m.put("/login/unsilence", UserCardEndpoints::unsilence);
        m.put("/areacontroller/add", UserCardEndpoints::addController);
        m.put("/areacontroller/addController", UserCardEndpoints::addController);
        m.put("/areacontroller/remove", UserCardEndpoints::removeController);
        m.put("/areacontroller/removeController", UserCardEndpoints::removeController);
        m.put("/live/hotWordPresets", UserCardEndpoints::hotWordPresets);
        m.put("/live/g", UserCardEndpoints::roomHotWords);
        m.put("/wallet/flyScreenList", UserCardEndpoints::flyScreenList);
        m.put("/wallet/flyscreenList", UserCardEndpoints::flyScreenList);
    }

    /** The host of the room (a live's author, else a party room's host), or ApiError 1002. */
    static String hostOf(Store store, String rid) throws ApiError {
        JsonObject live = store.find("lives", rid);
        if (live != null && live.has("author")) {
            return live.getAsJsonObject("author").get("uid").getAsString();
        }
        JsonObject room = store.find("prooms", rid);
        if (room != null && room.has("host")) {
            return room.get("host").getAsString();
        }
        throw new ApiError(1002, "no such room: " + rid);
    }

    static boolean isController(Store store, String host, String uid) {
        JsonObject controls = store.find("fieldControls", host);
        return controls != null && controls.has(uid);
    }

    /** Whether uid manages the room: its host, one of the host's controllers, a party room's manager. */
    static boolean manages(Store store, String rid, String invariableId, String uid) throws ApiError {
        String host = hostOf(store, rid);
        if (uid.equals(host) || isController(store, host, uid)) {
            return true;
        }
        JsonObject room = invariableId.isEmpty() ? null : store.find("prooms", invariableId);
        if (room != null && room.has("managers")) {
            for (JsonElement m : room.getAsJsonArray("managers")) {
                if (uid.equals(m.getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the room's record in table (roomKicks, roomSilences) holds uid. */
    static boolean listed(Store store, String table, String rid, String uid) {
        JsonObject room = store.find(table, rid);
        return room != null && room.getAsJsonObject("users").has(uid);
    }

    private static JsonObject users(Store store, String table, String rid) {
        JsonObject room = store.find(table, rid);
        if (room == null) {
            room = new JsonObject();
            room.add("users", new JsonObject());
            store.put(table, rid, room);
        }
        return room.getAsJsonObject("users");
    }

    /** A user as the cards read one ({uid, nickname}): a live's author, an account or a room's viewer. */
    static JsonObject user(Store store, String uid) {
        for (Map.Entry<String, JsonElement> e : store.table("lives").entrySet()) {
            JsonObject author = e.getValue().getAsJsonObject().getAsJsonObject("author");
            if (author != null && uid.equals(author.get("uid").getAsString())) {
                return author.deepCopy();
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        for (Map.Entry<String, JsonElement> e : store.table("accounts").entrySet()) {
            JsonObject account = e.getValue().getAsJsonObject();
            if (account.has("uid") && uid.equals(account.get("uid").getAsString()) && account.has("nickname")) {
                o.add("nickname", account.get("nickname"));
            }
        }
        for (Map.Entry<String, JsonElement> e : store.table("roomAudiences").entrySet()) {
            JsonObject room = e.getValue().getAsJsonObject();
            for (JsonElement v : room.has("viewers") ? room.getAsJsonArray("viewers") : new JsonArray()) {
                JsonObject viewer = v.getAsJsonObject();
                if (!o.has("nickname") && uid.equals(viewer.get("uid").getAsString()) && viewer.has("nickname")) {
                    o.add("nickname", viewer.get("nickname"));
                }
            }
        }
        return o;
    }

    /** The worth of a gift noted in "receivedGifts" (its price on sale; a backpack item's is 0). */
    private static long worth(Store store, JsonObject sent) {
        JsonObject gift = sent.has("giftid") ? GiftsEndpoints.findGift(store, sent.get("giftid").getAsString()) : null;
        long each = gift == null ? 0 : gift.get("amount").getAsLong();
        return each * (sent.has("num") ? sent.get("num").getAsLong() : 1);
    }

    private static List<JsonObject> allSent(Store store) {
        List<JsonObject> all = new ArrayList<>();
        for (Map.Entry<String, JsonElement> room : store.table("receivedGifts").entrySet()) {
            for (JsonElement g : room.getValue().getAsJsonObject().getAsJsonArray("gifts")) {
                all.add(g.getAsJsonObject());
            }
        }
        return all;
    }

    /**
     * POST userid (the caller), uid (the card's user), rid: the card's gift totals from
     * "receivedGifts" (disRewardTotal: gifts sent and received, beans sent) and the room's state of
     * both users (roomStatus: the host, each user's controller, silenced and kicked state).
     */
    static JsonElement miniProfile(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String rid = req.param("rid");
        synchronized (store) {
            long sent = 0;
            long received = 0;
            long beans = 0;
            for (JsonObject g : allSent(store)) {
                if (uid.equals(g.get("sender").getAsString())) {
                    sent++;
                    beans += worth(store, g);
                }
                if (g.has("receiver") && uid.equals(g.get("receiver").getAsString())) {
                    received++;
                }
            }
            JsonObject totals = new JsonObject();
            totals.addProperty("totalsend", sent);
            totals.addProperty("totalreceive", received);
            totals.addProperty("totalxsb", beans);
            totals.addProperty("display_totalsend", String.valueOf(sent));
            totals.addProperty("display_totalreceive", String.valueOf(received));
            totals.addProperty("display_totalxsb", String.valueOf(beans));
            JsonObject o = new JsonObject();
            o.addProperty("uid", uid);
            o.add("disRewardTotal", totals);
            if (!rid.isEmpty()) {
                String host = hostOf(store, rid);
                JsonObject status = new JsonObject();
                status.addProperty("roomid", rid);
                status.addProperty("author", host);
                JsonArray users = new JsonArray();
                for (String one : new String[]{req.param("userid"), uid}) {
                    if (one.isEmpty()) {
                        continue;
                    }
                    JsonObject u = new JsonObject();
                    u.addProperty("userid", one);
                    u.addProperty("isAudience", !one.equals(host));
                    u.addProperty("isAdmin", isController(store, host, one));
                    u.addProperty("AdminType", 0);
                    u.addProperty("isSilence", listed(store, "roomSilences", rid, one));
                    u.addProperty("isKick", listed(store, "roomKicks", rid, one));
                    u.addProperty("isVip", false);
                    users.add(u);
                }
                status.add("users", users);
                o.add("roomStatus", status);
            }
            return o;
        }
    }

    /** POST uid: the user's achievement wall ({icon, count}) from "achievementWalls"; none counts 0. */
    static JsonElement achievementWall(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        synchronized (store) {
            JsonObject wall = store.find("achievementWalls", uid);
            JsonObject o = new JsonObject();
            o.addProperty("icon", wall != null && wall.has("icon") ? wall.get("icon").getAsString() : "");
            o.addProperty("count", wall != null && wall.has("items") ? wall.getAsJsonArray("items").size() : 0);
            return o;
        }
    }

    /**
     * Secure POST feed_uid, offset: who gave the user most, from "receivedGifts": each sender by
     * the worth of the gifts ({rank: [{uid, score, user}], offset, more}), twenty a page.
     */
    static JsonElement giftRank(ApiRequest req, Store store) throws ApiError {
        String owner = req.require("feed_uid");
        int offset = req.param("offset").isEmpty() ? 0 : Integer.parseInt(req.param("offset"));
        synchronized (store) {
            Map<String, Long> scores = new LinkedHashMap<>();
            for (JsonObject g : allSent(store)) {
                if (g.has("receiver") && owner.equals(g.get("receiver").getAsString())) {
                    scores.merge(g.get("sender").getAsString(), worth(store, g), Long::sum);
                }
            }
            List<Map.Entry<String, Long>> sorted = new ArrayList<>(scores.entrySet());
            sorted.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            JsonArray rank = new JsonArray();
            for (int i = offset; i < sorted.size() && i < offset + 20; i++) {
                JsonObject item = new JsonObject();
                item.addProperty("uid", sorted.get(i).getKey());
                item.addProperty("score", sorted.get(i).getValue());
                item.add("user", user(store, sorted.get(i).getKey()));
                rank.add(item);
            }
            JsonObject o = new JsonObject();
            o.add("rank", rank);
            o.addProperty("offset", offset + rank.size());
            o.addProperty("more", offset + rank.size() < sorted.size());
            return o;
        }
    }

    /**
     * GET rid, uid (the user to act on: the first uid of the query; the caller is the session's),
     * invariable_id (a party room's id): the caller must manage the room (else 1613); the room's
     * host can't be acted on.
     */
    private static String managedTarget(ApiRequest req, Store store, String caller) throws ApiError {
        String rid = req.require("rid");
        String target = req.firstQueryParam("uid");
        if (target.isEmpty()) {
            throw new ApiError(1001, "missing parameter: uid");
        }
        if (!manages(store, rid, req.param("invariable_id"), caller)) {
            throw new ApiError(NOT_MANAGER, "You don't manage this room");
        }
        if (target.equals(hostOf(store, rid))) {
            throw new ApiError(NOT_MANAGER, "The host can't be removed or silenced");
        }
        return target;
    }

    private static JsonObject mark(String by) {
        JsonObject o = new JsonObject();
        o.addProperty("by", by);
        o.addProperty("time", System.currentTimeMillis() / 1000);
        return o;
    }

    /** A manager removes a user from the room (kept in "roomKicks"): the room refuses them after. */
    static JsonElement kick(ApiRequest req, Store store) throws ApiError {
        String caller = ClubEndpoints.tokenUser(req, store);
        synchronized (store) {
            String target = managedTarget(req, store, caller);
            users(store, "roomKicks", req.param("rid")).add(target, mark(caller));
            return new JsonObject();
        }
    }

    /** A manager silences a user in the room (kept in "roomSilences"): the room's chat refuses them. */
    static JsonElement silence(ApiRequest req, Store store) throws ApiError {
        String caller = ClubEndpoints.tokenUser(req, store);
        synchronized (store) {
            String target = managedTarget(req, store, caller);
            users(store, "roomSilences", req.param("rid")).add(target, mark(caller));
            return new JsonObject();
        }
    }

    /** A manager lets a silenced user speak again. */
    static JsonElement unsilence(ApiRequest req, Store store) throws ApiError {
        String caller = ClubEndpoints.tokenUser(req, store);
        synchronized (store) {
            String target = managedTarget(req, store, caller);
            users(store, "roomSilences", req.param("rid")).remove(target);
            return new JsonObject();
        }
    }

    /**
     * GET uid (the first of the query), rid: the room's host (the session's user) names the user a
     * controller of their rooms ("fieldControls"); anyone else is refused (1630).
     */
    static JsonElement addController(ApiRequest req, Store store) throws ApiError {
        String caller = ClubEndpoints.tokenUser(req, store);
        String target = req.firstQueryParam("uid");
        synchronized (store) {
            String host = hostOf(store, req.require("rid"));
            if (!caller.equals(host) || target.isEmpty() || target.equals(host)) {
                throw new ApiError(1630, "Only the host names the room's controllers");
            }
            JsonObject controls = store.find("fieldControls", host);
            if (controls == null) {
                controls = new JsonObject();
                store.put("fieldControls", host, controls);
            }
            JsonObject c = new JsonObject();
            c.addProperty("uid", target);
            c.addProperty("time", System.currentTimeMillis() / 1000);
            controls.add(target, c);
            return new JsonObject();
        }
    }

    /** GET uid (the first of the query), rid: the host takes the user's controller role back. */
    static JsonElement removeController(ApiRequest req, Store store) throws ApiError {
        String caller = ClubEndpoints.tokenUser(req, store);
        String target = req.firstQueryParam("uid");
        synchronized (store) {
            String host = hostOf(store, req.require("rid"));
            if (!caller.equals(host)) {
                throw new ApiError(NOT_MANAGER, "Only the host removes the room's controllers");
            }
            JsonObject controls = store.find("fieldControls", host);
            if (controls == null || !controls.has(target)) {
                throw new ApiError(1002, "not a controller: " + target);
            }
            controls.remove(target);
            return new JsonObject();
        }
    }

    private static JsonObject hotWords(Store store, String key) {
        JsonObject words = key.isEmpty() ? null : store.find("hotWords", key);
        if (words == null) {
            words = store.find("hotWords", "presets");
        }
        if (words == null) {
            words = new JsonObject();
            words.add("list", new JsonArray());
        }
        return words.deepCopy();
    }

    /** GET: the input's preset hot words ("hotWords" of "presets"). */
    static JsonElement hotWordPresets(ApiRequest req, Store store) {
        synchronized (store) {
            return hotWords(store, "presets");
        }
    }

    /** GET author, liveId: the room's hot words and riddle (the host's in "hotWords", else the presets). */
    static JsonElement roomHotWords(ApiRequest req, Store store) {
        synchronized (store) {
            return hotWords(store, req.param("author"));
        }
    }

    /** The fly screens on sale, in their order, each with the cards of it the user holds (free_num). */
    static JsonElement flyScreenList(ApiRequest req, Store store) {
        synchronized (store) {
            JsonObject cards = store.find("flyCards", req.param("uid"));
            List<JsonObject> flies = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : store.table("flyScreens").entrySet()) {
                JsonObject fly = e.getValue().getAsJsonObject().deepCopy();
                String id = fly.get("flyid").getAsString();
                fly.addProperty("free_num", cards != null && cards.has(id) ? cards.get(id).getAsInt() : 0);
                flies.add(fly);
            }
            flies.sort((a, b) -> Integer.compare(order(a), order(b)));
            JsonArray list = new JsonArray();
            flies.forEach(list::add);
            JsonObject o = new JsonObject();
            o.add("flyscreen_list", list);
            o.addProperty("totalnum", list.size());
            return o;
        }
    }

    private static int order(JsonObject fly) {
        return fly.has("ordernum") ? fly.get("ordernum").getAsInt() : 0;
    }

    /**
     * A fly-screen comment's cost: the fly's card_amount of the user's cards when they hold
     * enough, else its amount from the balance (2202 when short).
     */
    static void payFly(Store store, String uid, String flyId) throws ApiError {
        JsonObject fly = store.find("flyScreens", flyId);
        if (fly == null) {
            throw new ApiError(1002, "no such fly screen: " + flyId);
        }
        int need = fly.has("card_amount") ? fly.get("card_amount").getAsInt() : 0;
        JsonObject cards = store.find("flyCards", uid);
        int held = cards != null && cards.has(flyId) ? cards.get(flyId).getAsInt() : 0;
        if (need > 0 && held >= need) {
            cards.addProperty(flyId, held - need);
            return;
        }
        GiftsEndpoints.charge(store, uid, fly.get("amount").getAsLong());
    }
}
