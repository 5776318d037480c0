// Server stand-in: the Me and profile parts' paths (share text of a resource, bound accounts, a user's feeds, song requests in a live room, joining a fans group).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Share texts live in the "shareTexts" table keyed by the content type the client sends (0 live,
 * 1 replay, 2 video...); each is a template with {nickname}, {title}, {origin_nickname} and {song}
 * that the client fills. A type without a text is refused (errno 1001).
 */
final class MeEndpoints {

    private MeEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/other/shareContent", MeEndpoints::shareContent);
        m.put("/account/bindList", MeEndpoints::bindList);
        m.put("/feed/userFeedList", MeEndpoints::userFeedList);
        m.put("/music/selectSong", MeEndpoints::selectSong);
        m.put("/club/join", MeEndpoints::joinClub);
    }

    /** POST relateid, type, towhere, title: the share text template of the type. */
    static JsonElement shareContent(ApiRequest req, Store store) throws ApiError {
        req.require("relateid");
        String type = req.require("type");
        JsonObject text = store.find("shareTexts", type);
        if (text == null || !text.has("content")) {
            throw new ApiError(1001, "no share text");
        }
        JsonObject o = new JsonObject();
        o.addProperty("content", text.get("content").getAsString());
        return o;
    }

    /**
     * GET (uid in the common params): the accounts bound together with the user's, the user's own
     * among them, from the "boundAccounts" table; none when the user has no entry.
     */
    static JsonElement bindList(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        JsonObject accounts = store.find("boundAccounts", uid);
        if (accounts == null) {
            accounts = new JsonObject();
            accounts.add("list", new JsonArray());
        }
        return accounts.deepCopy();
    }

    /**
     * POST uid, offset, num: a page of the user's feeds from the "userFeeds" table ({feeds: [...]}
     * keyed by uid, newest first, each as the feed lists carry it); offset is where the next page
     * starts, total the user's count, more whether another page follows. No entry: no feeds.
     */
    static JsonElement userFeedList(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        int offset;
        int num;
        try {
            offset = req.param("offset").isEmpty() ? 0 : Integer.parseInt(req.param("offset"));
            num = req.param("num").isEmpty() ? 20 : Integer.parseInt(req.param("num"));
        } catch (NumberFormatException e) {
            throw new ApiError(1001, "bad offset or num");
        }
        synchronized (store) {
            JsonObject record = store.find("userFeeds", uid);
            JsonArray all = record == null ? new JsonArray() : record.getAsJsonArray("feeds");
            JsonArray feeds = new JsonArray();
            int end = Math.min(all.size(), Math.max(0, offset) + num);
            for (int i = Math.max(0, offset); i < end; i++) {
                feeds.add(all.get(i).deepCopy());
            }
            JsonObject page = new JsonObject();
            page.add("feeds", feeds);
            page.addProperty("offset", String.valueOf(end));
            page.addProperty("total", String.valueOf(all.size()));
            page.addProperty("more", end < all.size());
            return page;
        }
    }

    /**
     * POST liveid, songid (uid in the common params): the song joins the room's requests in the
     * "selectedSongs" table ({songs: [{songid, uid}]} keyed by liveid), in the order they came.
     */
    static JsonElement selectSong(ApiRequest req, Store store) throws ApiError {
        String liveId = req.require("liveid");
        String songId = req.require("songid");
        JsonObject room = store.find("selectedSongs", liveId);
        if (room == null) {
            room = new JsonObject();
            room.add("songs", new JsonArray());
            store.put("selectedSongs", liveId, room);
        }
        JsonObject song = new JsonObject();
        song.addProperty("songid", songId);
        song.addProperty("uid", req.param("uid"));
        room.getAsJsonArray("songs").add(song);
        JsonObject o = new JsonObject();
        o.addProperty("songid", songId);
        return o;
    }

    /**
     * POST anchor_uid, liveid, source (uid in the common params): the user joins the anchor's fans
     * group, kept in the "fansClubs" table ({members: {uid: {...}}} keyed by anchor uid); joining
     * twice keeps the first join. Answers the membership.
     */
    static JsonElement joinClub(ApiRequest req, Store store) throws ApiError {
        String anchor = req.require("anchor_uid");
        String uid = req.require("uid");
        JsonObject club = store.find("fansClubs", anchor);
        if (club == null) {
            club = new JsonObject();
            club.add("members", new JsonObject());
            store.put("fansClubs", anchor, club);
        }
        JsonObject members = club.getAsJsonObject("members");
        JsonObject member = members.getAsJsonObject(uid);
        if (member == null) {
            member = new JsonObject();
            member.addProperty("uid", uid);
            member.addProperty("anchor_uid", anchor);
            member.addProperty("role", "1");
            member.addProperty("status", "1");
            member.addProperty("join_time", String.valueOf(System.currentTimeMillis() / 1000));
            members.add(uid, member);
        }
        return member.deepCopy();
    }
}
