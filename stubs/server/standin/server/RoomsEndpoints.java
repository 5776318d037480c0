// Server stand-in: the party room's seat links and the link PK's random match and type list.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Link PK: "linkPkMatches" keeps the lives whose host looks for a random opponent (keyed by
 * liveid, {"type": n}); "linkPkConfig" (keyed by the dialog's config type) the PK types a dialog
 * offers, as {"title", "config": {"match": type, "invite": type}}, each type {"title", "desc", "icon"}.
 */
final class RoomsEndpoints {

    private RoomsEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/linkpk/cancelMatch", RoomsEndpoints::cancelMatch);
        m.put("/linkpk/displayConfig", RoomsEndpoints::displayConfig);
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
