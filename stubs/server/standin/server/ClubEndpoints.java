// Server stand-in: boss clubs (a room's boss rank) and an anchor's fans club (its name and notice).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The "bossRanks" table is keyed by room id; each room maps a boss's uid to
 * {userInfo: {uid, nickname, avatar, status}, memberLevelData: {level, name}, score, scoreStr}.
 * The "fansClubs" table is keyed by anchor uid.
 */
final class ClubEndpoints {

    private ClubEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/BossClub/Rank/getBossRank", ClubEndpoints::bossRank);
        m.put("/club/modify", ClubEndpoints::modifyFansClub);
        m.put("/club/card", ClubEndpoints::fansClubCard);
    }

    /**
     * POST roomId, offset, limit (uid in the common params): a page of the room's bosses, highest
     * score first; rankMine is the asking user's own row with its pos (absent when not ranked);
     * offset is where the next page starts, more whether one follows.
     */
    static JsonElement bossRank(ApiRequest req, Store store) throws ApiError {
        String roomId = req.require("roomId");
        String from = req.param("offset");
        String size = req.param("limit");
        int offset = from == null || from.isEmpty() ? 0 : Integer.parseInt(from);
        int limit = size == null || size.isEmpty() ? 20 : Integer.parseInt(size);
        String uid = req.param("uid");
        List<JsonObject> all = new ArrayList<>();
        synchronized (store) {
            JsonObject room = store.find("bossRanks", roomId);
            if (room != null) {
                for (Map.Entry<String, JsonElement> e : room.entrySet()) {
                    all.add(e.getValue().getAsJsonObject().deepCopy());
                }
            }
        }
        all.sort((a, b) -> Long.compare(b.get("score").getAsLong(), a.get("score").getAsLong()));
        JsonObject page = new JsonObject();
        JsonArray rows = new JsonArray();
        int end = Math.min(all.size(), offset + limit);
        for (int i = 0; i < all.size(); i++) {
            JsonObject row = all.get(i);
            row.addProperty("pos", i + 1);
            if (i >= offset && i < end) {
                rows.add(row);
            }
            if (uid != null && uid.equals(row.getAsJsonObject("userInfo").get("uid").getAsString())) {
                page.add("rankMine", row);
            }
        }
        page.add("rankInfo", rows);
        page.addProperty("offset", end);
        page.addProperty("more", end < all.size());
        return page;
    }

    /**
     * GET club_id, anchor_uid, club_name, club_description (uid in the common params): the anchor
     * sets the fans club's name and notice; anyone else is refused (errno 1002).
     */
    static JsonElement modifyFansClub(ApiRequest req, Store store) throws ApiError {
        String anchor = req.require("anchor_uid");
        if (!anchor.equals(req.require("uid"))) {
            throw new ApiError(1002, "only the anchor may change the club");
        }
        synchronized (store) {
            JsonObject club = store.find("fansClubs", anchor);
            if (club == null) {
                club = new JsonObject();
                club.add("members", new JsonObject());
            }
            club.addProperty("club_id", req.param("club_id"));
            club.addProperty("club_name", req.require("club_name"));
            club.addProperty("club_description", req.param("club_description"));
            store.put("fansClubs", anchor, club);
        }
        return new JsonObject();
    }

    /**
     * GET anchor_uid (uid in the common params): the anchor's fans club card: anchor (the club's
     * anchor_info with its uid), club
     * (the record, with members as a count), mine {joined 1 or 0, member (the user's entry, or
     * empty)} and club_rank {month_rank, month_level_score}. An anchor without a club is refused
     * (errno 1001).
     */
    static JsonElement fansClubCard(ApiRequest req, Store store) throws ApiError {
        String anchor = req.require("anchor_uid");
        String uid = req.param("uid");
        JsonObject card = new JsonObject();
        synchronized (store) {
            JsonObject club = store.find("fansClubs", anchor);
            if (club == null || !club.has("club_name")) {
                throw new ApiError(1001, "no fans club");
            }
            JsonObject members = club.has("members") ? club.getAsJsonObject("members") : new JsonObject();
            JsonObject info = club.deepCopy();
            info.addProperty("members", members.size());
            info.addProperty("anchor_uid", anchor);
            JsonObject owner = club.has("anchor_info") ? club.getAsJsonObject("anchor_info").deepCopy() : new JsonObject();
            owner.addProperty("uid", anchor);
            info.remove("anchor_info");
            JsonObject mine = new JsonObject();
            boolean joined = uid != null && members.has(uid);
            mine.addProperty("joined", joined ? 1 : 0);
            mine.add("member", joined ? members.get(uid).deepCopy() : new JsonObject());
            JsonObject rank = new JsonObject();
            rank.addProperty("month_rank", club.has("month_rank") ? club.get("month_rank").getAsInt() : 0);
            rank.addProperty("month_level_score", club.has("month_level_score") ? club.get("month_level_score").getAsInt() : 0);
            card.add("anchor", owner);
            card.add("club", info);
            card.add("mine", mine);
            card.add("club_rank", rank);
        }
        return card;
    }
}
