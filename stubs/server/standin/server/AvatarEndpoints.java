// Server stand-in: the 3D avatar (virtual image): a user's avatar hall (background and current image).
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The "virtualHallImages" table (also read by /virtualimage/hallImage) is keyed by uid: {backGroundImg,
 * current: {id, roleId, currentGender, isCurrent, needBuy, amount, deductType, property (the avatar's
 * properties as JSON text), screenShot, addTime, modTime, isNew}}; a user without a record has the
 * "default" one.
 */
final class AvatarEndpoints {

    private AvatarEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/virtualimage/hallImageInfo", AvatarEndpoints::hallImageInfo);
    }

    /** POST uid, isAuthor: that user's avatar hall, the background and the current image, as his. */
    static JsonElement hallImageInfo(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        synchronized (store) {
            JsonObject hall = hall(store, uid);
            JsonObject o = new JsonObject();
            o.addProperty("backGroundImg", string(hall, "backGroundImg"));
            JsonObject current = hall.getAsJsonObject("current").deepCopy();
            current.addProperty("uid", uid);
            if (!current.has("screenShot")) {
                current.addProperty("screenShot", "");
            }
            if (!current.has("isNew")) {
                current.addProperty("isNew", false);
            }
            o.add("current", current);
            return o;
        }
    }

    /** The user's hall record, else the default one; 1002 when the store has neither. */
    private static JsonObject hall(Store store, String uid) throws ApiError {
        JsonObject hall = store.find("virtualHallImages", uid);
        if (hall == null) {
            hall = store.find("virtualHallImages", "default");
        }
        if (hall == null || !hall.has("current")) {
            throw new ApiError(1002, "no hall image");
        }
        return hall;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
