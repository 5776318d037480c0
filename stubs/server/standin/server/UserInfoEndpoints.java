// Server stand-in: a user's public info with their live state, from the accounts and the live rooms it holds.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class UserInfoEndpoints {

    private UserInfoEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/login/getUserInfo", UserInfoEndpoints::getUserInfo);
        m.put("/login/userInfo", UserInfoEndpoints::getUserInfo);
    }

    /** The user's {uid, nickname, avatar}, from the user's account in "accounts" or, for an anchor, a live's author; the name empty when neither has it. */
    static JsonObject userOf(Store store, String uid) {
        JsonObject user = new JsonObject();
        user.addProperty("uid", uid);
        user.addProperty("nickname", "");
        user.addProperty("avatar", "");
        synchronized (store) {
            for (Map.Entry<String, JsonElement> e : store.table("accounts").entrySet()) {
                JsonObject account = e.getValue().getAsJsonObject();
                if (account.has("uid") && uid.equals(account.get("uid").getAsString())) {
                    copyName(account, user);
                    return user;
                }
            }
            for (Map.Entry<String, JsonElement> e : store.table("lives").entrySet()) {
                JsonObject author = e.getValue().getAsJsonObject().getAsJsonObject("author");
                if (author != null && uid.equals(author.get("uid").getAsString())) {
                    copyName(author, user);
                    return user;
                }
            }
        }
        return user;
    }

    private static void copyName(JsonObject from, JsonObject to) {
        for (String key : new String[] {"nickname", "avatar"}) {
            if (from.has(key)) {
                to.add(key, from.get(key));
            }
        }
    }

    /**
     * POST uid: {uid, nickname, living, followers, followings, tags (impressions: the labels the user shows), and the real-name marks iscert, isadult its account holds}; followers counts the user's fans (ProfileEndpoints.fansOf),
     * followings the users its "follows" entry holds, living is the live id of the room the user is live in
     * (an anchor of the "lives" table), else 0; a user on air also gets the live's stream and title as its feed item has them (sn, relay: channel, usign; title).
     * An unknown uid is error 1005.
     */
    static JsonElement getUserInfo(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        synchronized (store) {
            JsonObject user = null;
            long living = 0;
            for (Map.Entry<String, JsonElement> e : store.table("lives").entrySet()) {
                JsonObject live = e.getValue().getAsJsonObject();
                JsonObject author = live.getAsJsonObject("author");
                if (author != null && uid.equals(author.get("uid").getAsString())) {
                    user = author.deepCopy();
                    living = Long.parseLong(live.get("liveid").getAsString());
                    JsonObject item = CoreEndpoints.liveItem(live);
                    user.add("sn", item.getAsJsonObject("feed").get("sn"));
                    user.add("relay", item.get("relay"));
                    user.add("title", item.getAsJsonObject("feed").get("title"));
                    break;
                }
            }
            if (user == null) {
                for (Map.Entry<String, JsonElement> e : store.table("accounts").entrySet()) {
                    JsonObject account = e.getValue().getAsJsonObject();
                    if (account.has("uid") && uid.equals(account.get("uid").getAsString())) {
                        user = new JsonObject();
                        user.addProperty("uid", uid);
                        user.addProperty("nickname", account.has("nickname") ? account.get("nickname").getAsString() : "");
                        break;
                    }
                }
            }
            if (user == null) {
                throw new ApiError(1005, "no such user");
            }
            user.addProperty("living", living);
            user.addProperty("followers", ProfileEndpoints.fansOf(store, uid).size());
            JsonObject follows = store.find("follows", uid);
            user.addProperty("followings", follows != null && follows.has("users") ? follows.getAsJsonArray("users").size() : 0);
            // the labels the user shows on their profile ("labels" selected), the tags the app reads as impressions
            JsonArray shown = new JsonArray();
            JsonObject labels = store.find("labels", uid);
            if (labels != null && labels.has("selected")) {
                for (JsonElement l : labels.getAsJsonArray("selected")) {
                    shown.add(l.getAsJsonObject().get("name"));
                }
            }
            JsonObject tags = new JsonObject();
            tags.add("impressions", shown);
            user.add("tags", tags);
            JsonObject account = ProfileEndpoints.accountOf(store, uid);
            for (String mark : new String[] {"iscert", "isadult"}) {
                if (account != null && account.has(mark)) {
                    user.add(mark, account.get(mark));
                }
            }
            return user;
        }
    }
}
