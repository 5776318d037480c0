// Server stand-in: the Me and profile parts' paths (share text of a resource, bound accounts).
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
}
