// Server stand-in: red packets sent in private chats, kept in the "redpackets" table (by ts_id);
// takers are added to a packet's receivers as they grab it, each share credited to the taker's balance.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class MessagesEndpoints {

    private MessagesEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/newredpacket/packetDetail", MessagesEndpoints::packetDetail);
        m.put("/newredpacket/grabPacket", MessagesEndpoints::grabPacket);
    }

    /** GET ts_id (uid: the caller): the packet, with what the caller took in mamountself. */
    static JsonElement packetDetail(ApiRequest req, Store store) throws ApiError {
        String id = req.require("ts_id");
        synchronized (store) {
            JsonObject packet = find(store, id);
            JsonObject o = packet.deepCopy();
            o.addProperty("ts_id", id);
            o.addProperty("mamountself", takenBy(packet, req.param("uid")));
            return o;
        }
    }

    /**
     * GET ts_id (uid: the caller): the caller takes a share, the rest split evenly over the shares
     * left (the last share takes all that is left), credited to the caller's balance ("wallets"); a
     * second grab by the same caller is refused (1503). Status 2 once every share is taken; luckyBoy
     * is the taker of the largest share so far.
     */
    static JsonElement grabPacket(ApiRequest req, Store store) throws ApiError {
        String id = req.require("ts_id");
        String uid = req.require("uid");
        synchronized (store) {
            JsonObject packet = find(store, id);
            JsonArray receivers = packet.getAsJsonArray("receivers");
            int shares = packet.get("shares").getAsInt();
            int left = packet.get("remaount").getAsInt();
            if (receivers.size() >= shares || left <= 0) {
                throw new ApiError(1502, "red packet is all taken");
            }
            if (takenBy(packet, uid) > 0) {
                throw new ApiError(1503, "already taken");
            }
            int sharesLeft = shares - receivers.size();
            int amount = sharesLeft == 1 ? left : Math.max(1, left / sharesLeft);
            JsonObject taker = new JsonObject();
            taker.addProperty("t_uid", uid);
            taker.addProperty("amount", amount);
            taker.addProperty("nickname", req.param("nickname"));
            taker.addProperty("addtime", String.valueOf(System.currentTimeMillis() / 1000));
            receivers.add(taker);
            packet.addProperty("remaount", left - amount);
            MeEndpoints.credit(store, uid, amount);
            if (receivers.size() >= shares || left - amount <= 0) {
                packet.addProperty("status", 2);
            }
            int best = -1;
            for (JsonElement r : receivers) {
                int a = r.getAsJsonObject().get("amount").getAsInt();
                if (a > best) {
                    best = a;
                    packet.addProperty("luckyBoy", r.getAsJsonObject().get("t_uid").getAsString());
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("amount", amount);
            return o;
        }
    }

    private static JsonObject find(Store store, String id) throws ApiError {
        JsonObject packet = store.find("redpackets", id);
        if (packet == null) {
            throw new ApiError(1501, "red packet not found: " + id);
        }
        return packet;
    }

    private static int takenBy(JsonObject packet, String uid) {
        if (uid == null || uid.isEmpty()) {
            return 0;
        }
        for (JsonElement r : packet.getAsJsonArray("receivers")) {
            JsonObject o = r.getAsJsonObject();
            if (uid.equals(o.get("t_uid").getAsString())) {
                return o.get("amount").getAsInt();
            }
        }
        return 0;
    }
}
