// Server stand-in: paths of the Me and profile part (the Me tab's and account screen's wallet figures, picture uploads, and the user's own account paths).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Each request names its user by its token (a signed-in account's, or one of the "sessions"
 * table), errno 1104 when it names none. Wallet figures come from the "wallets" table (uid ->
 * {balance, balance_p, ...}), a month's award from "monthAwards" (uid -> {bonus}), coupons from
 * "coupons" (uid -> {list: [{couponStatus...}]}). Uploaded pictures are kept in "s3objects" and served back at
 * /s3/key on this server.
 */
final class ProfileEndpoints {

    private ProfileEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/wallet/getAccount", ProfileEndpoints::wallet);
        m.put("/wallet/getWallet", ProfileEndpoints::wallet);
        m.put("/login/getStarNum", ProfileEndpoints::starNum);
        m.put("/activity/monthAward", ProfileEndpoints::monthAward);
        m.put("/wallet/couponAllAndSetting", ProfileEndpoints::couponCount);
        m.put("/other/uploadFile", ProfileEndpoints::uploadFile);
        m.put("/login/userFans", ProfileEndpoints::userFans);
        m.put("/login/followCancel", ProfileEndpoints::followCancel);
        m.put("/user/isFriend", ProfileEndpoints::isFriend);
        m.put("/login/searchFollowings", ProfileEndpoints::searchFollowings);
        m.put("/login/hideAllFollowings", ProfileEndpoints::hideAllFollowings);
        m.put("/wallet/searchHiddenRank", ProfileEndpoints::searchHiddenRank);
        m.put("/login/updateNickname", ProfileEndpoints::updateNickname);
        m.put("/login/updateProfiles", ProfileEndpoints::updateProfiles);
        m.put("/login/getMe", ProfileEndpoints::getMe);
        m.put("/login/setLiveNotice", ProfileEndpoints::setLiveNotice);
        m.put("/shop/shopInfo", ProfileEndpoints::shopInfo);
        m.put("/account/setNotice", ProfileEndpoints::setNotice);
        m.put("/account/unbind", ProfileEndpoints::unbind);
        m.put("/account/switchAccount", ProfileEndpoints::switchAccount);
        m.put("/login/countryCodeList", ProfileEndpoints::countryCodes);
        m.put("/other/appConfig", ProfileEndpoints::appConfig);
        m.put("/other/reportInvalidUrl", ProfileEndpoints::reportInvalidUrl);
        m.put("/nearby/defaultTab", ProfileEndpoints::nearbyDefaultTab);
        m.put("/areacontroller/controlList", ProfileEndpoints::controlList);
        m.put("/areacontroller/addControl", ProfileEndpoints::addControl);
        m.put("/areacontroller/removeControl", ProfileEndpoints::removeControl);
        m.put("/search/user", (req, store) -> SearchEndpoints.users(store, req.require("keyword")));
        m.put("/sharelink/cipherParse", ProfileEndpoints::cipherParse);
        m.put("/sharelink/cipherAction", ProfileEndpoints::cipherAction);
        m.put("/voicesign/guideList", ProfileEndpoints::voiceSignGuides);
        m.put("/voicesign/deleteUrl", ProfileEndpoints::deleteVoiceSign);
        m.put("/audioanalyze/analyze", ProfileEndpoints::analyzeVoice);
        m.put("/mission/levelExpRules", ProfileEndpoints::levelExpRules);
        m.put("/dynamicsticky/url", ProfileEndpoints::dynamicSticky);
        m.put("/login/bindMobile", ProfileEndpoints::bindMobile);
    }

    /** The uid that the request's token names, or 1104. */
    static String me(ApiRequest req, Store store) throws ApiError {
        return ClubEndpoints.tokenUser(req, store);
    }

    /** POST use_beike, use_gold_coin (token): {account: the user's wallet, with uid; balance 0 when none}. */
    static JsonElement wallet(ApiRequest req, Store store) throws ApiError {
        String uid = me(req, store);
        synchronized (store) {
            JsonObject w = store.find("wallets", uid);
            JsonObject account = w != null ? w.deepCopy() : new JsonObject();
            account.addProperty("uid", uid);
            if (!account.has("balance")) {
                account.addProperty("balance", 0);
            }
            JsonObject o = new JsonObject();
            o.add("account", account);
            return o;
        }
    }

    /** GET (token): the Me tab reads nothing of the star counts; an empty record for a signed-in user. */
    static JsonElement starNum(ApiRequest req, Store store) throws ApiError {
        me(req, store);
        return new JsonObject();
    }

    /** POST (token): {bonus}, the user's award of this month ("monthAwards"), 0 when none. */
    static JsonElement monthAward(ApiRequest req, Store store) throws ApiError {
        String uid = me(req, store);
        synchronized (store) {
            JsonObject award = store.find("monthAwards", uid);
            JsonObject o = new JsonObject();
            o.addProperty("bonus", award != null && award.has("bonus") ? award.get("bonus").getAsLong() : 0);
            return o;
        }
    }

    /** Secure POST token, uid, devicePlatform: {total}, how many unused coupons (couponStatus NORMAL) the user holds ("coupons"). */
    static JsonElement couponCount(ApiRequest req, Store store) throws ApiError {
        String uid = me(req, store);
        synchronized (store) {
            JsonObject coupons = store.find("coupons", uid);
            int total = 0;
            if (coupons != null && coupons.has("list")) {
                for (JsonElement c : coupons.getAsJsonArray("list")) {
                    total += "NORMAL".equals(c.getAsJsonObject().get("couponStatus").getAsString()) ? 1 : 0;
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("total", total);
            return o;
        }
    }

    /**
     * POST multipart uploadid (avatar, screen...) and a file part (token): keeps the file's bytes in
     * "s3objects" under uploadid/uid/n and answers {url}, its address on this server; an empty or
     * missing file is refused (1002).
     */
    static JsonElement uploadFile(ApiRequest req, Store store) throws ApiError {
        String uid = me(req, store);
        String kind = req.param("uploadid").isEmpty() ? "file" : req.param("uploadid");
        byte[] file = req.files.isEmpty() ? null : req.files.values().iterator().next();
        if (file == null || file.length == 0) {
            throw new ApiError(1002, "empty upload");
        }
        synchronized (store) {
            String key = kind + "/" + uid + "/" + (store.table("s3objects").size() + 1);
            JsonObject answer = new JsonObject();
            answer.addProperty("url", CloudEndpoints.keep(req, store, key, key, file));
            return answer;
        }
    }

    /** The nickname of the account with uid, or the uid. */
    static String nicknameOf(Store store, String uid) {
        JsonObject account = accountOf(store, uid);
        return account != null && account.has("nickname") ? account.get("nickname").getAsString() : uid;
    }

    /** The account (in "accounts", keyed by mobile number) whose uid is uid, or null. */
    static JsonObject accountOf(Store store, String uid) {
        for (Map.Entry<String, JsonElement> e : store.table("accounts").entrySet()) {
            JsonObject account = e.getValue().getAsJsonObject();
            if (account.has("uid") && uid.equals(account.get("uid").getAsString())) {
                return account;
            }
        }
        return null;
    }

    /** The users whose uid is in the "users" list of the table's entry for owner. */
    static boolean listed(Store store, String table, String owner, String uid) {
        JsonObject entry = store.find(table, owner);
        if (entry != null && entry.has("users")) {
            for (JsonElement u : entry.getAsJsonArray("users")) {
                if (uid.equals(u.getAsJsonObject().get("uid").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The fans of uid: those its "fans" entry holds, then each user whose "follows" hold uid (those who
     * followed through the app), each once.
     */
    static JsonArray fansOf(Store store, String uid) {
        JsonObject entry = store.find("fans", uid);
        JsonArray all = entry != null && entry.has("users") ? entry.getAsJsonArray("users").deepCopy() : new JsonArray();
        java.util.Set<String> seen = new java.util.HashSet<>();
        for (JsonElement u : all) {
            seen.add(u.getAsJsonObject().get("uid").getAsString());
        }
        for (Map.Entry<String, JsonElement> e : store.table("follows").entrySet()) {
            if (!seen.contains(e.getKey()) && listed(store, "follows", e.getKey(), uid)) {
                JsonObject fan = new JsonObject();
                fan.addProperty("uid", e.getKey());
                fan.addProperty("nickname", nicknameOf(store, e.getKey()));
                fan.addProperty("followed", listed(store, "follows", uid, e.getKey()));
                all.add(fan);
                seen.add(e.getKey());
            }
        }
        return all;
    }

    /** A page of all from offset, num at most: {users, offset (where the next starts), more}. */
    private static JsonObject userPage(JsonArray all, ApiRequest req) throws ApiError {
        int offset;
        int num;
        try {
            offset = req.param("offset").isEmpty() ? 0 : Integer.parseInt(req.param("offset"));
            num = req.param("num").isEmpty() ? 20 : Integer.parseInt(req.param("num"));
        } catch (NumberFormatException e) {
            throw new ApiError(1001, "bad offset or num");
        }
        JsonArray users = new JsonArray();
        int end = Math.min(all.size(), Math.max(0, offset) + num);
        for (int i = Math.max(0, offset); i < end; i++) {
            users.add(all.get(i).deepCopy());
        }
        JsonObject page = new JsonObject();
        page.add("users", users);
        page.addProperty("offset", end);
        page.addProperty("more", end < all.size());
        return page;
    }

    /** POST uid (the user whose fans), offset, num: a page of that user's fans (fansOf). */
    static JsonElement userFans(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        synchronized (store) {
            return userPage(fansOf(store, uid), req);
        }
    }

    /** POST uid (one uid, or several joined by commas) (token): the user no longer follows them. */
    static JsonElement followCancel(ApiRequest req, Store store) throws ApiError {
        String me = me(req, store);
        java.util.List<String> gone = java.util.Arrays.asList(req.require("uid").split(","));
        synchronized (store) {
            JsonObject entry = store.find("follows", me);
            if (entry != null && entry.has("users")) {
                JsonArray kept = new JsonArray();
                for (JsonElement u : entry.getAsJsonArray("users")) {
                    if (!gone.contains(u.getAsJsonObject().get("uid").getAsString())) {
                        kept.add(u);
                    }
                }
                entry.add("users", kept);
            }
            return new JsonObject();
        }
    }

    /** GET fids (one uid) (token): {fids: true} when the user and fids follow each other. */
    static JsonElement isFriend(ApiRequest req, Store store) throws ApiError {
        String me = me(req, store);
        String fid = req.require("fids");
        synchronized (store) {
            JsonObject o = new JsonObject();
            o.addProperty(fid, listed(store, "follows", me, fid)
                    && (listed(store, "follows", fid, me) || listed(store, "fans", me, fid)));
            return o;
        }
    }

    /** GET nickname, offset, num (token): a page of the user's follows whose nickname holds the keyword. */
    static JsonElement searchFollowings(ApiRequest req, Store store) throws ApiError {
        String me = me(req, store);
        String keyword = req.param("nickname").toLowerCase(java.util.Locale.ROOT);
        synchronized (store) {
            JsonObject entry = store.find("follows", me);
            JsonArray found = new JsonArray();
            if (entry != null && entry.has("users")) {
                for (JsonElement u : entry.getAsJsonArray("users")) {
                    JsonElement name = u.getAsJsonObject().get("nickname");
                    if (name != null && name.getAsString().toLowerCase(java.util.Locale.ROOT).contains(keyword)) {
                        found.add(u);
                    }
                }
            }
            return userPage(found, req);
        }
    }

    /** POST is_hide ("Y" hides, "N" shows) (token): strangers see none (or all) of the user's follows; is_hide on each. */
    static JsonElement hideAllFollowings(ApiRequest req, Store store) throws ApiError {
        String me = me(req, store);
        boolean hide = "Y".equals(req.require("is_hide"));
        synchronized (store) {
            JsonObject entry = store.find("follows", me);
            if (entry != null && entry.has("users")) {
                for (JsonElement u : entry.getAsJsonArray("users")) {
                    u.getAsJsonObject().addProperty("is_hide", hide);
                }
            }
            return new JsonObject();
        }
    }

    /**
     * Secure POST token, keyword: the anchors' gift rankings the user is on ("giftRanks", as
     * /lashou/hiddenRankList lists them) whose anchor's nickname holds the keyword: {rank, offset, more}.
     */
    static JsonElement searchHiddenRank(ApiRequest req, Store store) throws ApiError {
        String me = me(req, store);
        String keyword = req.param("keyword").toLowerCase(java.util.Locale.ROOT);
        synchronized (store) {
            JsonObject entry = store.find("giftRanks", me);
            JsonArray rank = new JsonArray();
            if (entry != null && entry.has("rank")) {
                for (JsonElement row : entry.getAsJsonArray("rank")) {
                    JsonObject user = row.getAsJsonObject().getAsJsonObject("user");
                    if (user != null && user.has("nickname")
                            && user.get("nickname").getAsString().toLowerCase(java.util.Locale.ROOT).contains(keyword)) {
                        rank.add(row.deepCopy());
                    }
                }
            }
            JsonObject page = new JsonObject();
            page.add("rank", rank);
            page.addProperty("offset", rank.size());
            page.addProperty("more", false);
            return page;
        }
    }

    static final int NICKNAME_MAX = 16;

    /**
     * POST nickname (token): the signed-in account's new nickname. Refused: empty or longer than
     * NICKNAME_MAX (1001), another account's nickname (1180), no account for the user (1113).
     */
    static JsonElement updateNickname(ApiRequest req, Store store) throws ApiError {
        String me = me(req, store);
        String nickname = req.param("nickname").trim();
        if (nickname.isEmpty() || nickname.length() > NICKNAME_MAX) {
            throw new ApiError(1001, "A nickname has 1 to " + NICKNAME_MAX + " characters");
        }
        synchronized (store) {
            JsonObject account = accountOf(store, me);
            if (account == null) {
                throw new ApiError(1113, "not registered");
            }
            for (Map.Entry<String, JsonElement> e : store.table("accounts").entrySet()) {
                JsonObject other = e.getValue().getAsJsonObject();
                if (other != account && other.has("nickname") && nickname.equals(other.get("nickname").getAsString())) {
                    throw new ApiError(1180, "This nickname is already taken");
                }
            }
            account.addProperty("nickname", nickname);
            return new JsonObject();
        }
    }

    /**
     * POST profiles, a JSON object of profile switches (option_hidden_feed, option_hidden_user, timezone,
     * start-live notices...) (token): each kept on the signed-in account's "profiles"; anything but a
     * JSON object is refused (1001).
     */
    static JsonElement updateProfiles(ApiRequest req, Store store) throws ApiError {
        String me = me(req, store);
        JsonObject profiles;
        try {
            profiles = com.google.gson.JsonParser.parseString(req.require("profiles")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(1001, "bad profiles");
        }
        synchronized (store) {
            JsonObject account = accountOf(store, me);
            if (account == null) {
                throw new ApiError(1113, "not registered");
            }
            JsonObject kept = account.has("profiles") ? account.getAsJsonObject("profiles") : new JsonObject();
            for (Map.Entry<String, JsonElement> e : profiles.entrySet()) {
                kept.add(e.getKey(), e.getValue());
            }
            account.add("profiles", kept);
            return new JsonObject();
        }
    }

    /**
     * POST need (token): the signed-in user, as /login/getUserInfo answers it (its uid alone when that knows no
     * more of it, as of a seeded session's user), with the user's usign, whether "verifiedInfo" holds the user, and voiceSignature ("voiceSignatures";
     * status 0, none recorded, when there is none).
     */
    static JsonElement getMe(ApiRequest req, Store store) throws ApiError {
        String uid = me(req, store);
        req.params.put("uid", uid);
        JsonObject user = new JsonObject();
        try {
            user = UserInfoEndpoints.getUserInfo(req, store).getAsJsonObject();
        } catch (ApiError unknown) {
            user.addProperty("uid", uid);
        }
        synchronized (store) {
            user.addProperty("usign", UserEndpoints.usignOf(store, uid));
            user.addProperty("verified", store.find("verifiedInfo", uid) != null);
            JsonObject voice = store.find("voiceSignatures", uid);
            user.add("voiceSignature", voice != null ? voice.deepCopy() : com.google.gson.JsonParser.parseString("{status: 0}"));
        }
        return user;
    }

    /** POST url, scene, duration (seconds) (token): the recorded voice kept as the user's signature under review (status 1) in "voiceSignatures", in place of any earlier one; {audio_analyze_id: its id}. */
    static JsonElement analyzeVoice(ApiRequest req, Store store) throws ApiError {
        String uid = me(req, store);
        JsonObject voice = new JsonObject();
        voice.addProperty("status", 1);
        voice.addProperty("url", req.require("url"));
        voice.addProperty("duration", Long.parseLong(req.require("duration")));
        voice.addProperty("scene", req.require("scene"));
        synchronized (store) {
            voice.addProperty("id", store.table("voiceSignatures").size() + 1);
            store.put("voiceSignatures", uid, voice);
            JsonObject o = new JsonObject();
            o.add("audio_analyze_id", voice.get("id"));
            return o;
        }
    }

    /** POST id (token): deletes the signed-in user's voice signature of that id from "voiceSignatures"; 1001 when the user has none of that id. */
    static JsonElement deleteVoiceSign(ApiRequest req, Store store) throws ApiError {
        String uid = me(req, store);
        String id = req.require("id");
        synchronized (store) {
            JsonObject voice = store.find("voiceSignatures", uid);
            if (voice == null || !id.equals(voice.get("id").getAsString())) {
                throw new ApiError(1001, "No such voice signature");
            }
            store.table("voiceSignatures").remove(uid);
            return new JsonObject();
        }
    }

    /** POST fid, notice ("Y" or "N") (token): whether fid's going live notifies the user, kept as notice on that follow. */
    static JsonElement setLiveNotice(ApiRequest req, Store store) throws ApiError {
        String me = me(req, store);
        String fid = req.require("fid");
        boolean notice = "Y".equals(req.require("notice")) || "1".equals(req.param("notice"));
        synchronized (store) {
            JsonObject entry = store.find("follows", me);
            if (entry != null && entry.has("users")) {
                for (JsonElement u : entry.getAsJsonArray("users")) {
                    if (fid.equals(u.getAsJsonObject().get("uid").getAsString())) {
                        u.getAsJsonObject().addProperty("notice", notice);
                        return new JsonObject();
                    }
                }
            }
        }
        throw new ApiError(1001, "not following this user");
    }

    /** GET authorId: {status, shopUrl} of the author's shop ("shops", keyed by uid); status 0 when none. */
    static JsonElement shopInfo(ApiRequest req, Store store) throws ApiError {
        String author = req.require("authorId");
        synchronized (store) {
            JsonObject shop = store.find("shops", author);
            JsonObject o = new JsonObject();
            o.addProperty("status", shop != null && shop.has("status") ? shop.get("status").getAsInt() : 0);
            o.addProperty("shopUrl", shop != null && shop.has("shopUrl") ? shop.get("shopUrl").getAsString() : "");
            return o;
        }
    }

    /** The signed-in user's entry of "boundAccounts" for uid (in its list), or 1001. */
    private static JsonObject boundAccount(Store store, String me, String uid) throws ApiError {
        JsonObject entry = store.find("boundAccounts", me);
        if (entry != null && entry.has("list")) {
            for (JsonElement a : entry.getAsJsonArray("list")) {
                JsonObject bound = a.getAsJsonObject();
                if (uid.equals(bound.get("uid").getAsString())) {
                    return bound;
                }
            }
        }
        throw new ApiError(1001, "This account is not bound to yours");
    }

    /** GET token, uid (a bound account), is_notice (1 or 0): whether that account's messages notify this one. */
    static JsonElement setNotice(ApiRequest req, Store store) throws ApiError {
        String me = me(req, store);
        String uid = req.require("uid");
        int notice = "1".equals(req.require("is_notice")) ? 1 : 0;
        synchronized (store) {
            boundAccount(store, me, uid).addProperty("is_notice", notice);
            return new JsonObject();
        }
    }

    /** GET token, uid (a bound account): unbinds it from the signed-in account's list. */
    static JsonElement unbind(ApiRequest req, Store store) throws ApiError {
        String me = me(req, store);
        String uid = req.require("uid");
        synchronized (store) {
            JsonObject bound = boundAccount(store, me, uid);
            store.find("boundAccounts", me).getAsJsonArray("list").remove(bound);
            return new JsonObject();
        }
    }

    /**
     * GET token, uid (a bound account), need: signs in as that account with a new token, which answers the
     * account (as /login/getUserInfo, with token). Not bound: 1001; bound but with no account here to sign
     * in to: 1701, on which the app asks the user to sign in to it again.
     */
    static JsonElement switchAccount(ApiRequest req, Store store) throws ApiError {
        String me = me(req, store);
        String uid = req.require("uid");
        synchronized (store) {
            boundAccount(store, me, uid);
            JsonObject account = accountOf(store, uid);
            if (account == null) {
                throw new ApiError(1701, "Please sign in to this account again");
            }
            String token = java.util.UUID.randomUUID().toString().replace("-", "");
            account.addProperty("token", token);
            req.params.put("uid", uid);
            JsonObject user = (JsonObject) UserInfoEndpoints.getUserInfo(req, store);
            user.addProperty("token", token);
            return user;
        }
    }

    /** GET: {version, list: [{en, zh, short, code}]}, the countries a mobile number may be from ("countryCodes"). */
    static JsonElement countryCodes(ApiRequest req, Store store) {
        synchronized (store) {
            return store.table("countryCodes").deepCopy();
        }
    }

    /** GET: the app's settings that the server holds ("appConfig": register, stream...). */
    static JsonElement appConfig(ApiRequest req, Store store) {
        synchronized (store) {
            return store.table("appConfig").deepCopy();
        }
    }

    /** GET referrer, invalid_url, key: keeps the report of a link that a web page tried to open ("invalidUrlReports"). */
    static JsonElement reportInvalidUrl(ApiRequest req, Store store) throws ApiError {
        JsonObject report = new JsonObject();
        report.addProperty("referrer", req.param("referrer"));
        report.addProperty("invalid_url", req.require("invalid_url"));
        report.addProperty("key", req.param("key"));
        synchronized (store) {
            store.put("invalidUrlReports", String.valueOf(store.table("invalidUrlReports").size() + 1), report);
        }
        return new JsonObject();
    }

    /** GET (token), after a sign-in: the nearby page opens on its default tab again for the user ("nearbyTabs"). */
    static JsonElement nearbyDefaultTab(ApiRequest req, Store store) throws ApiError {
        String me = me(req, store);
        JsonObject tab = new JsonObject();
        tab.addProperty("tab", "default");
        store.put("nearbyTabs", me, tab);
        return new JsonObject();
    }

    static final int MAX_CONTROLLERS = 20;

    /** The field controllers of a host ("fieldControls", host uid -> {controller uid: {uid, time}}), made when missing. */
    private static JsonObject controllersOf(Store store, String host) {
        JsonObject controls = store.find("fieldControls", host);
        if (controls == null) {
            controls = new JsonObject();
            store.put("fieldControls", host, controls);
        }
        return controls;
    }

    /**
     * The uids that manage host's rooms: its "fieldControls", then those of its seeded managers
     * ("areaControllers", {list: [{user}]}) not taken off.
     */
    static java.util.Set<String> controllerUids(Store store, String host) {
        java.util.Set<String> uids = new java.util.LinkedHashSet<>(controllersOf(store, host).keySet());
        JsonObject seeded = store.find("areaControllers", host);
        if (seeded != null && seeded.has("list")) {
            for (JsonElement e : seeded.getAsJsonArray("list")) {
                uids.add(e.getAsJsonObject().getAsJsonObject("user").get("uid").getAsString());
            }
        }
        return uids;
    }

    /** GET userid (a host): [{admin, type: "0"}], each of the host's field controllers. */
    static JsonElement controlList(ApiRequest req, Store store) throws ApiError {
        String host = req.require("userid");
        synchronized (store) {
            JsonArray list = new JsonArray();
            for (String uid : controllerUids(store, host)) {
                JsonObject item = new JsonObject();
                item.addProperty("admin", uid);
                item.addProperty("type", "0");
                list.add(item);
            }
            return list;
        }
    }

    /**
     * GET uid (token): uid becomes a field controller of the signed-in host's rooms. Refused: the host
     * itself (1630), one already (1625), more than MAX_CONTROLLERS (1631).
     */
    static JsonElement addControl(ApiRequest req, Store store) throws ApiError {
        String host = me(req, store);
        String uid = req.require("uid");
        if (uid.equals(host)) {
            throw new ApiError(1630, "You can't make yourself a room manager");
        }
        synchronized (store) {
            java.util.Set<String> now = controllerUids(store, host);
            if (now.contains(uid)) {
                throw new ApiError(1625, "Already a room manager");
            }
            if (now.size() >= MAX_CONTROLLERS) {
                throw new ApiError(1631, "A host has at most " + MAX_CONTROLLERS + " room managers");
            }
            JsonObject c = new JsonObject();
            c.addProperty("uid", uid);
            c.addProperty("time", System.currentTimeMillis() / 1000);
            controllersOf(store, host).add(uid, c);
            return new JsonObject();
        }
    }

    /** GET uid (token): uid no longer manages the signed-in host's rooms; 1625 when it does not. */
    static JsonElement removeControl(ApiRequest req, Store store) throws ApiError {
        String host = me(req, store);
        String uid = req.require("uid");
        synchronized (store) {
            if (!controllerUids(store, host).contains(uid)) {
                throw new ApiError(1625, "Not a room manager");
            }
            controllersOf(store, host).remove(uid);
            JsonObject seeded = store.find("areaControllers", host);
            if (seeded != null && seeded.has("list")) {
                JsonArray kept = new JsonArray();
                for (JsonElement e : seeded.getAsJsonArray("list")) {
                    if (!uid.equals(e.getAsJsonObject().getAsJsonObject("user").get("uid").getAsString())) {
                        kept.add(e);
                    }
                }
                seeded.add("list", kept);
            }
            return new JsonObject();
        }
    }

    /**
     * POST cipher_content (a shared text holding "#code#"): the cipher that /sharelink/cipher made for
     * that code ("ciphers"): {cipher_id, scene, schema (its data), share (its maker, when kept), confirm,
     * options}. A text with no known code: 1005, which the app passes over quietly.
     */
    static JsonElement cipherParse(ApiRequest req, Store store) throws ApiError {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("#(\\d+)#").matcher(req.require("cipher_content"));
        synchronized (store) {
            JsonObject cipher = m.find() ? store.find("ciphers", m.group(1)) : null;
            if (cipher == null) {
                throw new ApiError(1005, "no such cipher");
            }
            JsonObject o = new JsonObject();
            o.addProperty("cipher_id", Integer.parseInt(m.group(1)));
            o.add("scene", cipher.get("scene"));
            o.add("schema", cipher.get("data"));
            if (cipher.has("uid")) {
                JsonObject share = new JsonObject();
                share.add("uid", cipher.get("uid"));
                share.addProperty("nickname", nicknameOf(store, cipher.get("uid").getAsString()));
                o.add("share", share);
            }
            JsonObject confirm = new JsonObject();
            confirm.addProperty("content", "Open what was shared with you?");
            confirm.addProperty("button_text", "Open");
            o.add("confirm", confirm);
            o.add("options", new JsonObject());
            return o;
        }
    }

    /** GET cipher_id, action (1 opened, 0 dismissed): counts the action on the cipher ("ciphers": opened, dismissed). */
    static JsonElement cipherAction(ApiRequest req, Store store) throws ApiError {
        String id = req.require("cipher_id");
        String field = "1".equals(req.require("action")) ? "opened" : "dismissed";
        synchronized (store) {
            JsonObject cipher = store.find("ciphers", id);
            if (cipher == null) {
                throw new ApiError(1005, "no such cipher");
            }
            cipher.addProperty(field, (cipher.has(field) ? cipher.get(field).getAsInt() : 0) + 1);
            return new JsonObject();
        }
    }

    /** POST: {guideList: [{title, content}]}, the lines a voice signature may read out ("voiceSignGuides", in id order). */
    static JsonElement voiceSignGuides(ApiRequest req, Store store) {
        synchronized (store) {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonElement> e : store.table("voiceSignGuides").entrySet()) {
                list.add(e.getValue().deepCopy());
            }
            JsonObject o = new JsonObject();
            o.add("guideList", list);
            return o;
        }
    }

    /** GET (token): {user_exp_map: {gift_text, sun_text, watch_text, video_text, share_text, signin_text}}, how a user's level grows ("levelExpRules"). */
    static JsonElement levelExpRules(ApiRequest req, Store store) throws ApiError {
        me(req, store);
        synchronized (store) {
            return store.table("levelExpRules").deepCopy();
        }
    }

    /**
     * GET relateId, act ("on" pins, "off" unpins) (token): the user's dynamic pinned to the top of their
     * page ("stickyDynamics", uid -> {relateid}); one at a time, a new pin replaces the old. Unpinning one
     * not pinned: 1001.
     */
    static JsonElement dynamicSticky(ApiRequest req, Store store) throws ApiError {
        String me = me(req, store);
        String relateId = req.require("relateId");
        String act = req.require("act");
        synchronized (store) {
            JsonObject pinned = store.find("stickyDynamics", me);
            if ("on".equals(act)) {
                JsonObject pin = new JsonObject();
                pin.addProperty("relateid", relateId);
                store.put("stickyDynamics", me, pin);
            } else if (pinned != null && relateId.equals(pinned.get("relateid").getAsString())) {
                store.table("stickyDynamics").remove(me);
            } else {
                throw new ApiError(1001, "This dynamic is not pinned");
            }
            return new JsonObject();
        }
    }

    /**
     * POST rid (the mobile number), source "mobile", code (the SMS code last sent to the number), password
     * (token): the number becomes the signed-in account's, which "accounts" then keys by it. Refused: another
     * source (1105; a third-party account binds through its own sign-in, which is not here), a wrong code
     * (1106), a number another account has (1112).
     */
    static JsonElement bindMobile(ApiRequest req, Store store) throws ApiError {
        String me = me(req, store);
        String mobile = req.require("rid");
        String source = req.require("source");
        String code = req.require("code");
        if (!"mobile".equals(source)) {
            throw new ApiError(1105, "binding a " + source + " account is not available");
        }
        synchronized (store) {
            JsonObject account = accountOf(store, me);
            if (account == null) {
                throw new ApiError(1113, "not registered");
            }
            JsonObject other = store.find("accounts", mobile);
            if (other != null && other != account) {
                throw new ApiError(1112, "This number belongs to another account");
            }
            JsonObject sent = store.find("smsCodes", mobile);
            if (sent == null || !sent.has("code") || !code.equals(sent.get("code").getAsString())) {
                throw new ApiError(1106, "wrong code");
            }
            sent.remove("code");
            String key = null;
            for (Map.Entry<String, JsonElement> e : store.table("accounts").entrySet()) {
                if (e.getValue() == account) {
                    key = e.getKey();
                }
            }
            store.table("accounts").remove(key);
            account.addProperty("mobile", mobile);
            if (!req.param("password").isEmpty()) {
                account.addProperty("password", req.param("password"));
            }
            store.put("accounts", mobile, account);
            return new JsonObject();
        }
    }
}
