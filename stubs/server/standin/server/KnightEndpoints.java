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
}
