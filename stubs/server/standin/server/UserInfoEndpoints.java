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
     * POST uid (token: the asker): {uid, nickname, living, followers, followings, followed, fan_club, tags (impressions: the labels the user shows), and the real-name marks iscert, isadult its account holds, haspass: whether its account has a password}; followers counts the user's fans (ProfileEndpoints.fansOf),
     * followings the users its "follows" entry holds, followed whether the asker's "follows" hold the user (false signed out),
     * fan_club the user's fans club ("fansClubs"): its club_id, level and how many members it has, none without a club, living is the live id of the room the user is live in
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
            String asker;
            try {
                asker = ClubEndpoints.tokenUser(req, store);
            } catch (ApiError signedOut) {
                asker = "";
            }
            user.addProperty("followed", ProfileEndpoints.listed(store, "follows", asker, uid));
            JsonObject club = store.find("fansClubs", uid);
            if (club != null) {
                JsonObject fanClub = new JsonObject();
                for (String key : new String[] {"club_id", "level"}) {
                    if (club.has(key)) {
                        fanClub.add(key, club.get(key));
                    }
                }
                fanClub.addProperty("members", club.getAsJsonObject("members").size());
                user.add("fan_club", fanClub);
            }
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
            user.addProperty("haspass", account != null && account.has("password"));
            return user;
        }
    }
}
