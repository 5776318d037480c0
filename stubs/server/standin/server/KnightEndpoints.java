// Server stand-in: knight groups (clubs): the signed-in user's own club.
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
}
