// Server stand-in: boss clubs: a room's boss rank.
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
 */
final class BossClubEndpoints {

    private BossClubEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/BossClub/Rank/getBossRank", BossClubEndpoints::bossRank);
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
}
