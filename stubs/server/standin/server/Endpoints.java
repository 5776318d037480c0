// Server stand-in: the API paths it answers, one handler per path (add a path: one method and one line in register).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class Endpoints {

    private Endpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/sharelink/cipher", Endpoints::cipher);
        m.put("/share/treasureBox", Endpoints::treasureBox);
        m.put("/feed/liveInfo", Endpoints::liveInfo);
        m.put("/feed/feedDetail", Endpoints::feedDetail);
        m.put("/system/upgradex", Endpoints::upgrade);
        m.put("/warning/report", Endpoints::warning);
        m.put("/camera/material/category", Endpoints::materialCategories);
        m.put("/cloudcontrol/getControls", Endpoints::cloudControls);
        m.put("/upload/s3", Endpoints::uploadS3);
        m.put("/live/getLiveData", Endpoints::liveData);
        m.put("/commentset/getChatAuthority", Endpoints::getChatAuthority);
        m.put("/commentset/addChatAuthority", Endpoints::addChatAuthority);
        UserEndpoints.register(m);
        KnightEndpoints.register(m);
        ClubEndpoints.register(m);
        CoreEndpoints.register(m);
        GoLiveEndpoints.register(m);
        WatchEndpoints.register(m);
        MeEndpoints.register(m);
        FeedsEndpoints.register(m);
        ReportEndpoints.register(m);
        UserInfoEndpoints.register(m);
        m.put("/feed/notLike", Endpoints::notLike);
        m.put("/feed/feedList", Endpoints::feedList);
        StartEndpoints.register(m);
        MessagesEndpoints.register(m);
        m.put("/other/pushRegister", Endpoints::pushRegister);
        SdkEndpoints.register(m);
        GiftsEndpoints.register(m);
        RoomsEndpoints.register(m);
        MediaEndpoints.register(m);
        ImEndpoints.register(m);
        CloudEndpoints.register(m);
        LocationEndpoints.register(m);
        StatEndpoints.register(m);
        ProfileEndpoints.register(m);
        AppEndpoints.register(m);
        AvatarEndpoints.register(m);
        ArenaEndpoints.register(m);
    }

    /** POST scene, data: makes a share cipher for the data and keeps it; the same pair gets the same cipher. */
    static JsonElement cipher(ApiRequest req, Store store) throws ApiError {
        String scene = req.require("scene");
        String data = req.param("data");
        synchronized (store) {
            JsonObject ciphers = store.table("ciphers");
            String key = scene + "\n" + data;
            for (Map.Entry<String, JsonElement> e : ciphers.entrySet()) {
                JsonObject c = e.getValue().getAsJsonObject();
                if (key.equals(c.get("scene").getAsString() + "\n" + c.get("data").getAsString())) {
                    return answer(e.getKey(), c);
                }
            }
            String code = String.format("%06d", ciphers.size() + 100001);
            JsonObject c = new JsonObject();
            c.addProperty("scene", scene);
            c.addProperty("data", data);
            store.put("ciphers", code, c);
            return answer(code, c);
        }
    }

    private static JsonObject answer(String code, JsonObject c) {
        JsonObject o = new JsonObject();
        o.addProperty("cipher", code);
        o.addProperty("cipher_content", "#" + code + "# " + c.get("scene").getAsString());
        return o;
    }

    /** GET (token): the treasure box keys the signed-in user holds ("treasureBox" by uid); none when signed out or never given. */
    static JsonElement treasureBox(ApiRequest req, Store store) {
        synchronized (store) {
            JsonObject keys;
            try {
                keys = store.find("treasureBox", ClubEndpoints.tokenUser(req, store));
            } catch (ApiError signedOut) {
                keys = null;
            }
            JsonObject o = new JsonObject();
            o.add("keys", keys == null ? new JsonObject() : keys.deepCopy());
            return o;
        }
    }

    /** GET liveid: the live room's info; each call counts one more watch. */
    static JsonElement liveInfo(ApiRequest req, Store store) throws ApiError {
        String id = req.require("liveid");
        synchronized (store) {
            JsonObject live = store.find("lives", id);
            if (live == null) {
                throw new ApiError(1002, "live not found: " + id);
            }
            live.addProperty("watches", live.get("watches").getAsInt() + 1);
            return live.deepCopy();
        }
    }

    /** GET relateid: one feed; a private feed only with privacy=Y. */
    static JsonElement feedDetail(ApiRequest req, Store store) throws ApiError {
        String id = req.require("relateid");
        synchronized (store) {
            JsonObject feed = store.find("feeds", id);
            if (feed == null) {
                throw new ApiError(1003, "feed not found: " + id);
            }
            if ("Y".equals(feed.get("privacy").getAsString()) && !"Y".equals(req.param("privacy"))) {
                throw new ApiError(1004, "feed is private");
            }
            return feed.deepCopy();
        }
    }

    /** GET version: the newest client, with "upgrade" true when it is newer than the caller's. */
    static JsonElement upgrade(ApiRequest req, Store store) {
        synchronized (store) {
            JsonObject o = store.table("upgrade").deepCopy();
            String latest = o.get("version").getAsString();
            o.addProperty("upgrade", compare(latest, req.param("version")) > 0);
            return o;
        }
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p > q ? 1 : -1;
            }
        }
        return 0;
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** POST kind and fields: keeps the client's warning report; answers its number. */
    static JsonElement warning(ApiRequest req, Store store) throws ApiError {
        req.require("kind");
        synchronized (store) {
            JsonObject w = new JsonObject();
            for (Map.Entry<String, String> e : req.params.entrySet()) {
                w.addProperty(e.getKey(), e.getValue());
            }
            String id = String.valueOf(store.table("warnings").size() + 1);
            store.put("warnings", id, w);
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            return o;
        }
    }

    /** GET mtype: the tabs of a kind of camera material (faceu, gift); none for an unknown kind. */
    static JsonElement materialCategories(ApiRequest req, Store store) throws ApiError {
        String kind = req.require("mtype");
        synchronized (store) {
            JsonObject k = store.find("materialCategories", kind);
            return k == null ? new com.google.gson.JsonArray() : k.get("list").deepCopy();
        }
    }

    /** GET keys=k1,k2,...: the cloud control values held for those keys, as {"k1": "v1", ...}. */
    static JsonElement cloudControls(ApiRequest req, Store store) throws ApiError {
        String keys = req.require("keys");
        synchronized (store) {
            JsonObject all = store.table("cloudcontrol");
            JsonObject o = new JsonObject();
            for (String k : keys.split(",")) {
                JsonElement v = all.get(k.trim());
                if (v != null) {
                    o.add(k.trim(), v.deepCopy());
                }
            }
            return o;
        }
    }

    /**
     * GET (token): what a host needs before going live (the channels on offer, cover wall, ban if any), the checked
     * channel being the one the signed-in host last went live in ("hostChannels" by uid, kept by /feed/start).
     */
    static JsonElement liveData(ApiRequest req, Store store) {
        synchronized (store) {
            JsonObject o = store.table("liveData").deepCopy();
            JsonObject host;
            try {
                host = store.find("hostChannels", ClubEndpoints.tokenUser(req, store));
            } catch (ApiError signedOut) {
                host = null;
            }
            if (host != null && o.has("liveTagInfo")) {
                o.getAsJsonObject("liveTagInfo").add("checked", host.get("checked"));
            }
            return o;
        }
    }

    /** POST multipart file, query type and ext: keeps the file in "s3objects" and answers the address it is served at. */
    static JsonElement uploadS3(ApiRequest req, Store store) throws ApiError {
        byte[] file = req.files.get("file");
        if (file == null || file.length == 0) {
            throw new ApiError(1002, "empty upload");
        }
        String type = req.require("type");
        String ext = req.param("ext");
        synchronized (store) {
            JsonObject uploads = store.table("uploads");
            String id = String.valueOf(uploads.size() + 1);
            String name = id + (ext.isEmpty() ? "" : "." + ext);
            String url = CloudEndpoints.keep(req, store, "upload/" + type + "/" + name, name, file);
            JsonObject u = new JsonObject();
            u.addProperty("type", type);
            u.addProperty("bytes", file.length);
            u.addProperty("url", url);
            store.put("uploads", id, u);
            JsonObject o = new JsonObject();
            o.addProperty("url", url);
            return o;
        }
    }

    /** GET userid, rid: the live's comment settings; a live never set gets everyone-may-comment, no filter. */
    static JsonElement getChatAuthority(ApiRequest req, Store store) throws ApiError {
        req.require("userid");
        String rid = req.require("rid");
        synchronized (store) {
            JsonObject saved = store.find("chatAuthority", rid);
            if (saved != null) {
                return saved.deepCopy();
            }
            JsonObject o = new JsonObject();
            o.addProperty("space", 0);
            JsonObject words = new JsonObject();
            words.addProperty("is_words", false);
            words.addProperty("sensitive_words", "");
            words.addProperty("substitute_words", "");
            o.add("words", words);
            JsonObject limit = new JsonObject();
            limit.addProperty("limit_order", 1);
            limit.addProperty("limit_level", 0);
            o.add("limit", limit);
            return o;
        }
    }

    /** POST userid, rid, data (the settings as JSON): keeps them for the live. */
    static JsonElement addChatAuthority(ApiRequest req, Store store) throws ApiError {
        req.require("userid");
        String rid = req.require("rid");
        JsonElement data;
        try {
            data = com.google.gson.JsonParser.parseString(req.require("data"));
        } catch (RuntimeException e) {
            throw new ApiError(1005, "bad settings");
        }
        if (!data.isJsonObject()) {
            throw new ApiError(1005, "bad settings");
        }
        synchronized (store) {
            store.put("chatAuthority", rid, data.getAsJsonObject());
        }
        return new JsonObject();
    }

    /** POST relateid, authorid: the user does not like the feed; it is kept so pages can leave it out. */
    static JsonElement notLike(ApiRequest req, Store store) throws ApiError {
        String relateId = req.require("relateid");
        JsonObject o = new JsonObject();
        o.addProperty("relateid", relateId);
        o.addProperty("authorid", req.param("authorid"));
        store.put("notLiked", relateId, o);
        return new JsonObject();
    }

    /** POST push_channel, pushid: binds a vendor push id to the user (uid); an empty pushid unbinds it. */
    static JsonElement pushRegister(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String channel = req.require("push_channel");
        synchronized (store) {
            JsonObject ids = store.find("push_ids", uid);
            if (ids == null) {
                ids = new JsonObject();
                store.put("push_ids", uid, ids);
            }
            if (req.param("pushid").isEmpty()) {
                ids.remove(channel);
            } else {
                ids.addProperty(channel, req.param("pushid"));
            }
        }
        return new JsonObject();
    }

    /**
     * GET name, offset, num: a page of one named feed list ("feedLists" names the lives in it; an
     * unknown name is an empty list), the lives as live feed items.
     */
    static JsonElement feedList(ApiRequest req, Store store) throws ApiError {
        String name = req.require("name");
        int offset;
        int num;
        try {
            offset = req.param("offset").isEmpty() ? 0 : Integer.parseInt(req.param("offset"));
            num = req.param("num").isEmpty() ? CoreEndpoints.PAGE : Integer.parseInt(req.param("num"));
        } catch (NumberFormatException e) {
            throw new ApiError(1001, "bad offset or num");
        }
        synchronized (store) {
            JsonObject list = store.find("feedLists", name);
            JsonArray ids = list != null && list.has("lives") ? list.getAsJsonArray("lives") : new JsonArray();
            JsonArray feeds = new JsonArray();
            int end = Math.min(ids.size(), Math.max(0, offset) + num);
            for (int i = Math.max(0, offset); i < end; i++) {
                JsonObject live = store.find("lives", ids.get(i).getAsString());
                if (live != null) {
                    feeds.add(CoreEndpoints.liveItem(live));
                }
            }
            JsonObject page = new JsonObject();
            page.add("feeds", feeds);
            page.addProperty("offset", String.valueOf(end));
            page.addProperty("total", String.valueOf(ids.size()));
            page.addProperty("more", end < ids.size());
            return page;
        }
    }
}
