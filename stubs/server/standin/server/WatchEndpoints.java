// Server stand-in: the virtual image goods a user owns.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Keeps each user's owned virtual image goods in the "virtualMineGoods" table, keyed by uid, as
 * {"goods": [...]} with the fields the client reads (goodsId, goodsName, unit, isShow, willExpire,
 * expireTime in ms ...).
 */
final class WatchEndpoints {

    private WatchEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/virtualimage/mineGoodsList", WatchEndpoints::mineGoodsList);
    }

    /** GET (signed in: uid): the goods the user owns; none for an unknown or signed-out user. */
    static JsonElement mineGoodsList(ApiRequest req, Store store) {
        String uid = req.param("uid");
        synchronized (store) {
            JsonObject mine = uid == null ? null : store.find("virtualMineGoods", uid);
            if (mine == null || !mine.has("goods")) {
                return new JsonArray();
            }
            return mine.get("goods").deepCopy();
        }
    }
}
