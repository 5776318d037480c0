// Server stand-in: the 3D avatar (virtual image): its versions and resources, a user's avatar hall (background and current image) and saving it, an anchor's lasting goods; and a user's settings (/login/settings).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * The "virtualHallImages" table (also read by /virtualimage/hallImage) is keyed by uid: {backGroundImg,
 * current: {id, roleId, currentGender, isCurrent, needBuy, amount, deductType, property (the avatar's
 * properties as JSON text), screenShot, addTime, modTime, isNew}}; a user without a record has the
 * "default" one; "virtualPublicImages" holds the images that every user may go live as (the hall's
 * shared AR roles, keyed by id, in the form of current). "virtualVersions" holds the versions of the avatar's data (goods, preload, newGoods,
 * imageRole, background) and "virtualPreload" the preload data itself (version, unitList, common: the
 * figures' defaults by gender). "userSettings" keeps each user's settings (keyed by uid, key -> value).
 * "virtualGoods" is the mall's catalogue (version, goodsList: each goods with its unit, tab and
 * priceConfig [{type, amount, expire (seconds, 0 for ever)}], tab: the mall's tabs); what a user
 * owns is "virtualMineGoods" (uid -> {goods: [...]}, as /virtualimage/mineGoodsList answers it).
 */
final class AvatarEndpoints {

    private AvatarEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/virtualimage/hallImageInfo", AvatarEndpoints::hallImageInfo);
        m.put("/virtualimage/getVersion", AvatarEndpoints::versions);
        m.put("/virtualimage/getRoleList", AvatarEndpoints::preload);
        m.put("/virtualimage/saveProperty", AvatarEndpoints::saveProperty);
        m.put("/virtualimage/authorNoExpireGoods", AvatarEndpoints::authorNoExpireGoods);
        m.put("/login/settings", AvatarEndpoints::settings);
        m.put("/virtualimage/mallGoodsList", AvatarEndpoints::mallGoodsList);
        m.put("/virtualimage/cartBuyUrl", AvatarEndpoints::cartBuy);
    }

    /** POST uid, isAuthor: that user's avatar hall, the background and the current image, as his, and the shared AR roles. */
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
            JsonArray shared = new JsonArray();
            for (Map.Entry<String, JsonElement> e : store.table("virtualPublicImages").entrySet()) {
                shared.add(e.getValue().deepCopy());
            }
            o.add("publicAr", shared);
            return o;
        }
    }

    /** GET clientVersion, devicePlatform: the versions of the avatar's data, by which the client fetches what changed. */
    static JsonElement versions(ApiRequest req, Store store) {
        synchronized (store) {
            return store.table("virtualVersions").deepCopy();
        }
    }

    /** GET: the avatar's preload data (its resources and the figures' defaults), as of the preload version. */
    static JsonElement preload(ApiRequest req, Store store) {
        synchronized (store) {
            return store.table("virtualPreload").deepCopy();
        }
    }

    /** The signature the client puts on a saved avatar: md5 of the time and the properties with the client's salt. */
    private static String sign(String time, String property) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((time + property + "YOUR_SIGN_SALT").getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * POST property, screenShot, isCurrent, currentGender, id, timeStamp, sign (uid): saves the
     * avatar's properties as the user's current image (a wrong signature: 1006); result 1 when kept.
     */
    static JsonElement saveProperty(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String property = req.require("property");
        String id = req.require("id");
        if (!sign(req.param("timeStamp"), property).equalsIgnoreCase(req.param("sign"))) {
            throw new ApiError(1006, "bad signature");
        }
        long imageId;
        try {
            imageId = Long.parseLong(id);
        } catch (NumberFormatException e) {
            throw new ApiError(1001, "bad id");
        }
        synchronized (store) {
            JsonObject hall = store.find("virtualHallImages", uid);
            if (hall == null) {
                hall = hall(store, uid).deepCopy();
                store.put("virtualHallImages", uid, hall);
            }
            JsonObject current = hall.getAsJsonObject("current");
            current.addProperty("id", imageId);
            current.addProperty("property", property);
            current.addProperty("screenShot", req.param("screenShot"));
            current.addProperty("currentGender", req.param("currentGender"));
            current.addProperty("isCurrent", "1".equals(req.param("isCurrent")) ? 1 : 0);
            current.addProperty("modTime", System.currentTimeMillis());
            JsonObject o = new JsonObject();
            o.addProperty("result", 1);
            return o;
        }
    }

    /** GET: the mall's catalogue, its goods and tabs. */
    static JsonElement mallGoodsList(ApiRequest req, Store store) {
        synchronized (store) {
            return store.table("virtualGoods").deepCopy();
        }
    }

    /**
     * POST (JSON) goods [{goodsId, priceType}], deductType (1: the balance, 2: the noble beans),
     * amount; uid: the user pays the catalogue's prices of the goods (2202 when short) and owns
     * them; {success: true}.
     */
    static JsonElement cartBuy(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        JsonArray wanted;
        try {
            wanted = JsonParser.parseString(req.require("goods")).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new ApiError(1001, "bad goods");
        }
        synchronized (store) {
            long now = System.currentTimeMillis();
            long cost = 0;
            JsonArray bought = new JsonArray();
            for (JsonElement e : wanted) {
                JsonObject w = e.getAsJsonObject();
                JsonObject goods = null;
                JsonArray catalogue = store.table("virtualGoods").getAsJsonArray("goodsList");
                for (JsonElement g : catalogue == null ? new JsonArray() : catalogue) {
                    if (string(g.getAsJsonObject(), "goodsId").equals(string(w, "goodsId"))) {
                        goods = g.getAsJsonObject();
                    }
                }
                JsonObject price = null;
                for (JsonElement c : goods == null || !goods.has("priceConfig") ? new JsonArray() : goods.getAsJsonArray("priceConfig")) {
                    if (string(c.getAsJsonObject(), "type").equals(string(w, "priceType"))) {
                        price = c.getAsJsonObject();
                    }
                }
                if (price == null) {
                    throw new ApiError(1002, "no such goods or price: " + string(w, "goodsId"));
                }
                cost += price.get("amount").getAsLong();
                long expire = price.has("expire") ? price.get("expire").getAsLong() : 0;
                JsonObject owned = new JsonObject();
                for (String key : new String[]{"goodsId", "goodsName", "unit", "tabId", "gender", "icon", "amount"}) {
                    if (goods.has(key)) {
                        owned.add(key, goods.get(key).deepCopy());
                    }
                }
                owned.addProperty("isShow", 1);
                owned.addProperty("willExpire", expire > 0 ? 1 : 0);
                owned.addProperty("expireTime", expire > 0 ? now + expire * 1000 : 0);
                owned.addProperty("addTime", now);
                owned.addProperty("modTime", now);
                bought.add(owned);
            }
            if ("2".equals(req.param("deductType"))) {
                JsonObject wallet = store.find("wallets", uid);
                long beans = wallet != null && wallet.has("voucher_balance") ? wallet.get("voucher_balance").getAsLong() : 0;
                if (beans < cost) {
                    throw new ApiError(GiftsEndpoints.SHORT_BALANCE, "balance too low");
                }
                if (wallet != null) {
                    wallet.addProperty("voucher_balance", beans - cost);
                }
            } else {
                GiftsEndpoints.charge(store, uid, cost);
            }
            JsonObject mine = store.find("virtualMineGoods", uid);
            if (mine == null) {
                mine = new JsonObject();
                store.put("virtualMineGoods", uid, mine);
            }
            JsonArray kept = new JsonArray();
            for (JsonElement g : mine.has("goods") ? mine.getAsJsonArray("goods") : new JsonArray()) {
                boolean again = false;
                for (JsonElement b : bought) {
                    again |= string(g.getAsJsonObject(), "goodsId").equals(string(b.getAsJsonObject(), "goodsId"));
                }
                if (!again) {
                    kept.add(g);
                }
            }
            kept.addAll(bought);
            mine.add("goods", kept);
            JsonObject o = new JsonObject();
            o.addProperty("success", true);
            return o;
        }
    }

    /** POST authorId: the goods ids of the anchor's goods ("virtualMineGoods") that never expire. */
    static JsonElement authorNoExpireGoods(ApiRequest req, Store store) throws ApiError {
        String author = req.require("authorId");
        synchronized (store) {
            JsonObject mine = store.find("virtualMineGoods", author);
            JsonArray ids = new JsonArray();
            for (JsonElement e : mine == null || !mine.has("goods") ? new JsonArray() : mine.getAsJsonArray("goods")) {
                JsonObject g = e.getAsJsonObject();
                if (!g.has("willExpire") || g.get("willExpire").getAsInt() == 0) {
                    ids.add(string(g, "goodsId"));
                }
            }
            JsonObject o = new JsonObject();
            o.add("idList", ids);
            return o;
        }
    }

    /**
     * POST profiles (a JSON object of settings): keeps them for the user (uid); GET keys=k1,k2: the
     * user's values of those keys (a key never set is left out).
     */
    static JsonElement settings(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        synchronized (store) {
            JsonObject mine = store.find("userSettings", uid);
            if (!req.param("profiles").isEmpty()) {
                JsonElement profiles;
                try {
                    profiles = JsonParser.parseString(req.param("profiles"));
                } catch (RuntimeException e) {
                    throw new ApiError(1005, "bad settings");
                }
                if (!profiles.isJsonObject()) {
                    throw new ApiError(1005, "bad settings");
                }
                if (mine == null) {
                    mine = new JsonObject();
                    store.put("userSettings", uid, mine);
                }
                for (Map.Entry<String, JsonElement> e : profiles.getAsJsonObject().entrySet()) {
                    mine.add(e.getKey(), e.getValue().deepCopy());
                }
                return new JsonObject();
            }
            JsonObject o = new JsonObject();
            for (String key : req.require("keys").split(",")) {
                if (mine != null && mine.has(key.trim())) {
                    o.add(key.trim(), mine.get(key.trim()).deepCopy());
                }
            }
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
