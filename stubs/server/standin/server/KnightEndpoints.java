// Server stand-in: knight groups (clubs): the signed-in user's own club, the groups' news and the hall.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Clubs live in the "knightClubs" table keyed by club id; a club's "members" object maps a member
 * uid to that member's own entry. A user is in at most one club.
 */
final class KnightEndpoints {

    private KnightEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/Knight/Club/getMyClubInfo", KnightEndpoints::myClubInfo);
        m.put("/Knight/Club/setClubName", KnightEndpoints::setClubName);
        m.put("/Knight/Club/setJoinCondition", KnightEndpoints::setJoinCondition);
        m.put("/Knight/Club/setAutoApply", KnightEndpoints::setAutoApply);
        m.put("/Knight/Club/getNewsList", KnightEndpoints::newsList);
        m.put("/Knight/Club/getHall", KnightEndpoints::hall);
        m.put("/Knight/Club/getBelong", KnightEndpoints::belong);
    }

    /** POST (uid in the common params): {clubInfo, my} of the user's club; {} without one. */
    static JsonElement myClubInfo(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        synchronized (store) {
            for (Map.Entry<String, JsonElement> e : store.table("knightClubs").entrySet()) {
                JsonObject club = e.getValue().getAsJsonObject();
                JsonObject members = club.getAsJsonObject("members");
                if (members != null && members.has(uid)) {
                    JsonObject info = club.deepCopy();
                    info.remove("members");
                    JsonObject answer = new JsonObject();
                    answer.add("clubInfo", info);
                    answer.add("my", members.get(uid));
                    return answer;
                }
            }
            return new JsonObject();
        }
    }

    /**
     * POST club_id, club_name (uid in the common params): a member renames the club; {toast}.
     * An unknown club is refused (errno 1001), and so is a user who is not in it (errno 1002).
     */
    static JsonElement setClubName(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String clubId = req.require("club_id");
        String name = req.require("club_name");
        synchronized (store) {
            JsonObject club = store.find("knightClubs", clubId);
            if (club == null) {
                throw new ApiError(1001, "no such club");
            }
            JsonObject members = club.getAsJsonObject("members");
            if (members == null || !members.has(uid)) {
                throw new ApiError(1002, "not a member of this club");
            }
            club.addProperty("clubName", name);
            store.put("knightClubs", clubId, club);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("toast", "Club name changed");
        return answer;
    }

    /**
     * POST club_id, level_hit, consume_limit_hit, apply_button_type (0 anyone, 1 level, 2 spending;
     * uid in the common params): a member sets who may join the club; {toast}. An unknown club is
     * refused (errno 1001), and so is a user who is not in it (errno 1002).
     */
    static JsonElement setJoinCondition(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String clubId = req.require("club_id");
        String type = req.require("apply_button_type");
        synchronized (store) {
            JsonObject club = store.find("knightClubs", clubId);
            if (club == null) {
                throw new ApiError(1001, "no such club");
            }
            JsonObject members = club.getAsJsonObject("members");
            if (members == null || !members.has(uid)) {
                throw new ApiError(1002, "not a member of this club");
            }
            club.addProperty("applyButtonType", type);
            club.addProperty("levelHit", req.param("level_hit"));
            club.addProperty("consumeLimitHit", req.param("consume_limit_hit"));
            store.put("knightClubs", clubId, club);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("toast", "Join conditions saved");
        return answer;
    }

    /**
     * POST club_id, auto_apply ("1" or "0"; uid in the common params): a member sets whether
     * applications are accepted without review; {toast}. An unknown club is refused (errno 1001),
     * and so is a user who is not in it (errno 1002).
     */
    static JsonElement setAutoApply(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String clubId = req.require("club_id");
        String autoApply = req.require("auto_apply");
        synchronized (store) {
            JsonObject club = store.find("knightClubs", clubId);
            if (club == null) {
                throw new ApiError(1001, "no such club");
            }
            JsonObject members = club.getAsJsonObject("members");
            if (members == null || !members.has(uid)) {
                throw new ApiError(1002, "not a member of this club");
            }
            club.addProperty("autoApply", "1".equals(autoApply));
            store.put("knightClubs", clubId, club);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("toast", "1".equals(autoApply) ? "Auto-accept on" : "Auto-accept off");
        return answer;
    }

    static final int NEWS_PAGE = 20;

    /**
     * GET offset: a page of the knight groups' news from the "knightNews" table (records keyed by
     * id, each {content, addtime, clubId, liveid, url}), newest addtime first; offset is where the
     * next page starts, more whether one follows.
     */
    static JsonElement newsList(ApiRequest req, Store store) {
        String from = req.param("offset");
        int offset = from == null || from.isEmpty() ? 0 : Integer.parseInt(from);
        java.util.List<JsonObject> all = new java.util.ArrayList<>();
        synchronized (store) {
            for (Map.Entry<String, JsonElement> e : store.table("knightNews").entrySet()) {
                all.add(e.getValue().getAsJsonObject().deepCopy());
            }
        }
        all.sort((a, b) -> Long.compare(b.get("addtime").getAsLong(), a.get("addtime").getAsLong()));
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        int end = Math.min(all.size(), offset + NEWS_PAGE);
        for (int i = offset; i < end; i++) {
            list.add(all.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("offset", end);
        page.addProperty("more", end < all.size());
        page.add("list", list);
        return page;
    }

    /**
     * The knight hall: eventData, the first page of the news; rankData, the week's anchors from the
     * "knightRank" table (keyed by place, each {uid, nickname, avatar, liveId}) in place order;
     * befallData, the "knightBefall" table's entries.
     */
    static JsonElement hall(ApiRequest req, Store store) {
        JsonObject hall = new JsonObject();
        hall.add("eventData", ((JsonObject) newsList(req, store)).get("list"));
        com.google.gson.JsonArray rank = new com.google.gson.JsonArray();
        com.google.gson.JsonArray befall = new com.google.gson.JsonArray();
        synchronized (store) {
            java.util.List<String> places = new java.util.ArrayList<>(store.table("knightRank").keySet());
            places.sort(java.util.Comparator.comparingInt(Integer::parseInt));
            for (String place : places) {
                rank.add(store.find("knightRank", place).deepCopy());
            }
            for (Map.Entry<String, JsonElement> e : store.table("knightBefall").entrySet()) {
                befall.add(e.getValue().deepCopy());
            }
        }
        hall.add("rankData", rank);
        hall.add("befallData", befall);
        return hall;
    }

    /**
     * GET type (uid in the common params): the club the user is a member of, as clubInfo {clubId,
     * clubName, clubLevel, clubMembers, levelIcon} and my {clubId, uid, role}; neither when the user
     * is in no club.
     */
    static JsonElement belong(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        JsonObject answer = new JsonObject();
        synchronized (store) {
            for (Map.Entry<String, JsonElement> e : store.table("knightClubs").entrySet()) {
                JsonObject club = e.getValue().getAsJsonObject();
                JsonObject members = club.getAsJsonObject("members");
                if (members != null && members.has(uid)) {
                    JsonObject info = club.deepCopy();
                    info.remove("members");
                    answer.add("clubInfo", info);
                    JsonObject my = new JsonObject();
                    my.add("clubId", club.get("clubId"));
                    my.addProperty("uid", uid);
                    my.add("role", members.getAsJsonObject(uid).get("role"));
                    answer.add("my", my);
                    break;
                }
            }
        }
        return answer;
    }
}
