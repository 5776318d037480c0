// Server stand-in: the party room's seat links and the link PK's random match and type list.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Party rooms: "prooms" (keyed by the party room id) holds each room's host, its seats' sync version
 * "v", its layout ("layout", the p_layout sync, whose version is "layout_v"), its info ("room", the p_room sync, with
 * the seats' version: {prid, liveid, prname, background}) and seated users ("users", the p_user sync: [{seat,
 * role, av_flags, link_id, user {uid, nickname, avatar}}]); "proomLinks" (keyed by link id) the
 * seat links asked for: {proomid, uid, pos, mode, state: applied | accepted (by the host) |
 * connected}. The app reads the room through the sync pull (/sync/url).
 * <p>
 * A room's "managers" (uids) may switch the seats' mics, as its host may. "follows" (keyed by uid,
 * {users: [{uid, nickname}]}) holds whom each user follows (the seats' follow buttons).
 * <p>
 * PK square: "pkSquare" {"lives": [liveid...]}, each PK as its two anchors' lives one after the other.
 * <p>
 * Link PK: "linkPkMatches" keeps the lives whose host looks for a random opponent (keyed by
 * liveid, {"type": n}); "linkPkConfig" (keyed by the dialog's config type) the PK types a dialog
 * offers, as {"title", "config": {"match": type, "invite": type}}, each type {"title", "desc", "icon"}.
 */
final class RoomsEndpoints {

    private RoomsEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/sync/url", RoomsEndpoints::sync);
        m.put("/proom/linkPrepare", RoomsEndpoints::linkPrepare);
        m.put("/proom/linkApply", RoomsEndpoints::linkApply);
        m.put("/proom/linkCheck", RoomsEndpoints::linkCheck);
        m.put("/proom/linkConnect", RoomsEndpoints::linkConnect);
        m.put("/proom/linkCancel", RoomsEndpoints::linkCancel);
        m.put("/proom/linkEnd", RoomsEndpoints::linkEnd);
        m.put("/proom/linkMedia", RoomsEndpoints::linkMedia);
        m.put("/proom/myPermission", RoomsEndpoints::myPermission);
        m.put("/login/follow", RoomsEndpoints::follow);
        m.put("/user/isFollowed", RoomsEndpoints::isFollowed);
        m.put("/pksquare/squareList", RoomsEndpoints::pkSquareList);
        m.put("/linkpk/cancelMatch", RoomsEndpoints::cancelMatch);
        m.put("/linkpk/displayConfig", RoomsEndpoints::displayConfig);
    }

    /**
     * POST data [{key, id, v}]: the sync keys the app follows; each party-room key (p_user,
     * p_layout, p_room; p_rank by live id) whose version in the room is newer than v comes back as {id, v,
     * exists, callfreq, data}.
     */
    static JsonElement sync(ApiRequest req, Store store) {
        JsonObject out = new JsonObject();
        String data = req.param("data");
        if (data.isEmpty()) {
            return out;
        }
        synchronized (store) {
            for (JsonElement e : JsonParser.parseString(data).getAsJsonArray()) {
                JsonObject key = e.getAsJsonObject();
                String name = key.get("key").getAsString();
                String id = key.has("id") ? key.get("id").getAsString() : "";
                if ("p_rank".equals(name)) {
                    rank(store, id, key, out);
                    continue;
                }
                JsonObject room = store.find("prooms", id);
                String field = "p_user".equals(name) ? "users" : "p_layout".equals(name) ? "layout" : "p_room".equals(name) ? "room" : null;
                if (room == null || field == null || !room.has(field)) {
                    continue;
                }
                String version = "layout".equals(field) ? "layout_v" : "v";
                long v = room.has(version) ? room.get(version).getAsLong() : 1;
                if (key.has("v") && key.get("v").getAsLong() >= v) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.addProperty("v", v);
                item.addProperty("exists", true);
                item.addProperty("callfreq", 1);
                JsonElement value = room.get(field);
                if (value.isJsonArray()) {
                    JsonObject wrap = new JsonObject();
                    wrap.add(field, value.deepCopy());
                    value = wrap;
                }
                item.add("data", value.deepCopy());
                out.add(name, item);
            }
        }
        return out;
    }

    /**
     * The p_rank sync of a live (id: the live id): its contributors, the senders of the gifts kept
     * for it in "receivedGifts", by the worth of what each gave, most first: {author (the live's
     * host), rank: [{uid, score, user {uid, nickname, avatar}}]}. Its version is the number of gifts.
     */
    private static void rank(Store store, String liveId, JsonObject key, JsonObject out) {
        JsonObject received = store.find("receivedGifts", liveId);
        JsonObject live = store.find("lives", liveId);
        long v = received == null ? 0 : received.getAsJsonArray("gifts").size();
        if (v == 0 || live == null || key.has("v") && key.get("v").getAsLong() >= v) {
            return;
        }
        Map<String, Long> scores = new java.util.LinkedHashMap<>();
        for (JsonElement e : received.getAsJsonArray("gifts")) {
            JsonObject sent = e.getAsJsonObject();
            JsonObject gift = sent.has("giftid") ? GiftsEndpoints.findGift(store, sent.get("giftid").getAsString()) : null;
            if (gift != null) {
                scores.merge(sent.get("sender").getAsString(), gift.get("amount").getAsLong(), Long::sum);
            }
        }
        JsonArray rank = new JsonArray();
        scores.entrySet().stream().sorted(Map.Entry.<String, Long>comparingByValue().reversed()).forEach(s -> {
            JsonObject user = new JsonObject();
            user.addProperty("uid", s.getKey());
            user.addProperty("nickname", nicknameOf(store, s.getKey()));
            user.addProperty("avatar", avatarOf(store, s.getKey()));
            JsonObject item = new JsonObject();
            item.addProperty("uid", s.getKey());
            item.addProperty("score", s.getValue());
            item.add("user", user);
            rank.add(item);
        });
        JsonObject data = new JsonObject();
        data.addProperty("author", live.getAsJsonObject("author").get("uid").getAsString());
        data.add("rank", rank);
        JsonObject item = new JsonObject();
        item.addProperty("id", liveId);
        item.addProperty("v", v);
        item.addProperty("exists", true);
        item.addProperty("callfreq", 1);
        item.add("data", data);
        out.add("p_rank", item);
    }

    private static JsonObject room(Store store, String proomId) throws ApiError {
        JsonObject room = store.find("prooms", proomId);
        if (room == null) {
            throw new ApiError(3001, "This party room is closed");
        }
        return room;
    }

    /** The user's link in the room that is asked for or accepted, or null. */
    private static String openLinkOf(Store store, String proomId, String uid) {
        for (Map.Entry<String, JsonElement> e : store.table("proomLinks").entrySet()) {
            JsonObject link = e.getValue().getAsJsonObject();
            if (proomId.equals(link.get("proomid").getAsString()) && uid.equals(link.get("uid").getAsString())
                    && !"connected".equals(link.get("state").getAsString())) {
                return e.getKey();
            }
        }
        return null;
    }

    private static boolean seated(JsonObject room, String uid) {
        if (room.has("users")) {
            for (JsonElement u : room.getAsJsonArray("users")) {
                if (uid.equals(u.getAsJsonObject().getAsJsonObject("user").get("uid").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** GET proomid, target_uid (signed in: uid): whether the user has a link asked for, and how many wait. */
    static JsonElement linkPrepare(ApiRequest req, Store store) throws ApiError {
        String proomId = req.require("proomid");
        String uid = req.param("uid");
        synchronized (store) {
            room(store, proomId);
            String linkId = uid.isEmpty() ? null : openLinkOf(store, proomId, uid);
            int waiting = 0;
            for (Map.Entry<String, JsonElement> e : store.table("proomLinks").entrySet()) {
                JsonObject link = e.getValue().getAsJsonObject();
                if (proomId.equals(link.get("proomid").getAsString()) && "applied".equals(link.get("state").getAsString())) {
                    waiting++;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("applied", linkId != null);
            o.addProperty("linkid", linkId == null ? "" : linkId);
            o.addProperty("num", waiting);
            return o;
        }
    }

    /**
     * POST proomid, target_uid, pos, mode (signed in: uid): asks the host for a link on seat pos.
     * Refused for a signed-out user, a seat that is taken or a user already seated or asking.
     */
    static JsonElement linkApply(ApiRequest req, Store store) throws ApiError {
        String proomId = req.require("proomid");
        String pos = req.require("pos");
        String uid = req.param("uid");
        if (uid.isEmpty()) {
            throw new ApiError(1004, "Please sign in first");
        }
        synchronized (store) {
            JsonObject room = room(store, proomId);
            if (seated(room, uid) || openLinkOf(store, proomId, uid) != null) {
                throw new ApiError(3002, "You already have a seat");
            }
            if (room.has("users")) {
                for (JsonElement u : room.getAsJsonArray("users")) {
                    if (pos.equals(u.getAsJsonObject().get("seat").getAsString())) {
                        throw new ApiError(3003, "This seat is taken");
                    }
                }
            }
            String linkId = "l" + (store.table("proomLinks").size() + 1) + "-" + uid;
            JsonObject link = new JsonObject();
            link.addProperty("proomid", proomId);
            link.addProperty("uid", uid);
            link.addProperty("pos", pos);
            link.addProperty("mode", req.param("mode"));
            link.addProperty("state", "applied");
            store.put("proomLinks", linkId, link);
            JsonObject o = new JsonObject();
            o.addProperty("linkid", linkId);
            return o;
        }
    }

    private static JsonObject link(Store store, String proomId, String linkId, String uid) throws ApiError {
        JsonObject link = store.find("proomLinks", linkId);
        if (link == null || !proomId.equals(link.get("proomid").getAsString()) || !uid.equals(link.get("uid").getAsString())) {
            throw new ApiError(3004, "This link has ended");
        }
        return link;
    }

    /** GET proomid, linkid (signed in: uid): the link still stands. */
    static JsonElement linkCheck(ApiRequest req, Store store) throws ApiError {
        synchronized (store) {
            JsonObject link = link(store, req.require("proomid"), req.require("linkid"), req.param("uid"));
            JsonObject o = new JsonObject();
            o.addProperty("state", link.get("state").getAsString());
            return o;
        }
    }

    /**
     * POST proomid, linkid, sn (signed in: uid): joins a link the host accepted; the user takes the
     * seat (p_user, the room's version goes up). A link the host has not accepted is refused.
     */
    static JsonElement linkConnect(ApiRequest req, Store store) throws ApiError {
        String proomId = req.require("proomid");
        String linkId = req.require("linkid");
        req.require("sn");
        synchronized (store) {
            JsonObject room = room(store, proomId);
            JsonObject link = link(store, proomId, linkId, req.param("uid"));
            if ("applied".equals(link.get("state").getAsString())) {
                throw new ApiError(3005, "The host has not accepted yet");
            }
            link.addProperty("state", "connected");
            JsonObject user = new JsonObject();
            user.addProperty("uid", req.param("uid"));
            user.addProperty("nickname", nicknameOf(store, req.param("uid")));
            JsonObject seat = new JsonObject();
            seat.addProperty("seat", link.get("pos").getAsString());
            seat.addProperty("role", "guest");
            seat.addProperty("av_flags", "video".equals(link.get("mode").getAsString()) ? 15 : 3);
            seat.addProperty("link_id", linkId);
            seat.addProperty("mode", link.get("mode").getAsString());
            seat.add("user", user);
            if (!room.has("users")) {
                room.add("users", new JsonArray());
            }
            room.getAsJsonArray("users").add(seat);
            bump(room);
            return new JsonObject();
        }
    }

    /** The nickname of the user with uid (a live's author or an account), or the uid. */
    private static String nicknameOf(Store store, String uid) {
        JsonObject user = UserCardEndpoints.user(store, uid);
        return user.has("nickname") ? user.get("nickname").getAsString() : uid;
    }

    /** The avatar of the account with uid, or "". */
    private static String avatarOf(Store store, String uid) {
        for (Map.Entry<String, JsonElement> e : store.table("accounts").entrySet()) {
            JsonObject account = e.getValue().getAsJsonObject();
            if (account.has("uid") && uid.equals(account.get("uid").getAsString()) && account.has("avatar")) {
                return account.get("avatar").getAsString();
            }
        }
        return "";
    }

    private static void bump(JsonObject room) {
        room.addProperty("v", (room.has("v") ? room.get("v").getAsLong() : 1) + 1);
    }

    /** POST proomid, linkid (signed in: uid): takes back a link asked for. */
    static JsonElement linkCancel(ApiRequest req, Store store) throws ApiError {
        String proomId = req.require("proomid");
        String linkId = req.require("linkid");
        synchronized (store) {
            link(store, proomId, linkId, req.param("uid"));
            store.table("proomLinks").remove(linkId);
            return new JsonObject();
        }
    }

    /** POST proomid, linkid (signed in: uid): the user leaves the seat of the link. */
    static JsonElement linkEnd(ApiRequest req, Store store) throws ApiError {
        String proomId = req.require("proomid");
        String linkId = req.require("linkid");
        synchronized (store) {
            JsonObject room = room(store, proomId);
            link(store, proomId, linkId, req.param("uid"));
            store.table("proomLinks").remove(linkId);
            if (room.has("users")) {
                JsonArray kept = new JsonArray();
                for (JsonElement u : room.getAsJsonArray("users")) {
                    if (!linkId.equals(u.getAsJsonObject().has("link_id") ? u.getAsJsonObject().get("link_id").getAsString() : "")) {
                        kept.add(u);
                    }
                }
                room.add("users", kept);
                bump(room);
            }
            return new JsonObject();
        }
    }

    private static boolean manages(JsonObject room, String uid) {
        if (room.has("host") && uid.equals(room.get("host").getAsString())) {
            return true;
        }
        return room.has("managers") && room.getAsJsonArray("managers").contains(new com.google.gson.JsonPrimitive(uid));
    }

    /**
     * GET proomid (signed in: uid): what the user may do in the room: the host and its managers
     * switch mics and kick or silence a user from the user card; the host also hosts and invites.
     */
    static JsonElement myPermission(ApiRequest req, Store store) throws ApiError {
        String uid = req.param("uid");
        JsonArray permissions = new JsonArray();
        synchronized (store) {
            JsonObject room = room(store, req.require("proomid"));
            boolean host = room.has("host") && uid.equals(room.get("host").getAsString());
            for (String name : host ? new String[]{"as_host", "link_invite", "switch_mic", "kick", "silence"}
                    : manages(room, uid) ? new String[]{"switch_mic", "kick", "silence"} : new String[0]) {
                JsonObject p = new JsonObject();
                p.addProperty("name", name);
                permissions.add(p);
            }
        }
        JsonObject o = new JsonObject();
        o.add("permissions", permissions);
        return o;
    }

    /** POST uid (the signed-in user by token): the user follows uid; following oneself is refused. */
    static JsonElement follow(ApiRequest req, Store store) throws ApiError {
        String me = ImEndpoints.signedInUid(req, store);
        String uid = req.require("uid");
        if (uid.equals(me)) {
            throw new ApiError(1001, "You can't follow yourself");
        }
        synchronized (store) {
            JsonObject entry = store.find("follows", me);
            if (entry == null) {
                entry = new JsonObject();
                entry.add("users", new JsonArray());
            }
            JsonArray users = entry.getAsJsonArray("users");
            for (JsonElement u : users) {
                if (uid.equals(u.getAsJsonObject().get("uid").getAsString())) {
                    return new JsonObject();
                }
            }
            JsonObject user = new JsonObject();
            user.addProperty("uid", uid);
            user.addProperty("nickname", nicknameOf(store, uid));
            JsonArray kept = new JsonArray();
            kept.add(user);
            kept.addAll(users);
            entry.add("users", kept);
            store.put("follows", me, entry);
            return new JsonObject();
        }
    }

    /** GET fids ("a,b,"; uid: the signed-in user, none when signed out): data.users, each fid's followed. */
    static JsonElement isFollowed(ApiRequest req, Store store) throws ApiError {
        JsonObject users = new JsonObject();
        synchronized (store) {
            JsonObject entry = req.param("uid").isEmpty() ? null : store.find("follows", req.param("uid"));
            for (String fid : req.require("fids").split(",")) {
                if (fid.isEmpty()) {
                    continue;
                }
                boolean followed = false;
                if (entry != null && entry.has("users")) {
                    for (JsonElement u : entry.getAsJsonArray("users")) {
                        followed |= fid.equals(u.getAsJsonObject().get("uid").getAsString());
                    }
                }
                users.addProperty(fid, followed);
            }
        }
        JsonObject o = new JsonObject();
        o.add("users", users);
        return o;
    }

    /**
     * POST proomid, linkid, type (audio | video), open (1 | 0) (signed in: uid): opens or closes a
     * seat's mic or camera; the seat's own user, the room's host or a manager may.
     */
    static JsonElement linkMedia(ApiRequest req, Store store) throws ApiError {
        String proomId = req.require("proomid");
        String linkId = req.require("linkid");
        String uid = req.param("uid");
        synchronized (store) {
            JsonObject room = room(store, proomId);
            boolean host = manages(room, uid);
            if (room.has("users")) {
                for (JsonElement e : room.getAsJsonArray("users")) {
                    JsonObject u = e.getAsJsonObject();
                    if (!u.has("link_id") || !linkId.equals(u.get("link_id").getAsString())) {
                        continue;
                    }
                    if (!host && !uid.equals(u.getAsJsonObject("user").get("uid").getAsString())) {
                        throw new ApiError(3006, "Only the host or a manager may switch another seat's mic");
                    }
                    int bit = "video".equals(req.param("type")) ? 0x04 : 0x01;
                    int flags = u.get("av_flags").getAsInt();
                    u.addProperty("av_flags", "1".equals(req.param("open")) ? flags | bit : flags & ~bit);
                    bump(room);
                    JsonObject o = new JsonObject();
                    o.addProperty("av_flags", u.get("av_flags").getAsInt());
                    return o;
                }
            }
            throw new ApiError(3004, "This link has ended");
        }
    }

    /** GET offset, num: a page of the PK square's lives (from the "lives" table), offset and more. */
    static JsonElement pkSquareList(ApiRequest req, Store store) throws ApiError {
        int offset;
        int num;
        try {
            offset = req.param("offset").isEmpty() ? 0 : Integer.parseInt(req.param("offset"));
            num = req.param("num").isEmpty() ? 20 : Integer.parseInt(req.param("num"));
        } catch (NumberFormatException e) {
            throw new ApiError(1001, "bad offset or num");
        }
        synchronized (store) {
            JsonObject square = store.table("pkSquare");
            JsonArray ids = square.has("lives") ? square.getAsJsonArray("lives") : new JsonArray();
            JsonArray feeds = new JsonArray();
            int end = Math.min(ids.size(), Math.max(0, offset) + Math.max(1, num));
            for (int i = Math.max(0, offset); i < end; i++) {
                JsonObject live = store.find("lives", ids.get(i).getAsString());
                if (live != null) {
                    feeds.add(CoreEndpoints.liveItem(live));
                }
            }
            JsonObject page = new JsonObject();
            page.add("feeds", feeds);
            page.addProperty("offset", String.valueOf(end));
            page.addProperty("more", end < ids.size());
            return page;
        }
    }

    /** POST liveid, type: the live stops looking for an opponent; a live that is not looking is refused. */
    static JsonElement cancelMatch(ApiRequest req, Store store) throws ApiError {
        String liveId = req.require("liveid");
        String type = req.require("type");
        synchronized (store) {
            JsonObject match = store.find("linkPkMatches", liveId);
            if (match == null || !type.equals(match.get("type").getAsString())) {
                throw new ApiError(4001, "This live is not matching a PK");
            }
            store.table("linkPkMatches").remove(liveId);
            return new JsonObject();
        }
    }

    /** GET type: the PK types the dialog of that config type offers. */
    static JsonElement displayConfig(ApiRequest req, Store store) throws ApiError {
        String type = req.require("type");
        synchronized (store) {
            JsonObject config = store.find("linkPkConfig", type);
            if (config == null) {
                throw new ApiError(4002, "no PK types for this dialog");
            }
            return config.deepCopy();
        }
    }
}
