// Server stand-in: the Me and profile and Clubs parts' paths (share text of a resource, cancelling an account's logoff, wallet figures, the task center's tasks and rewards, the karaoke catalogue, a room's requested and sung songs and its request switch, the anchor families to join, bound accounts, a user's feeds, song requests in a live room, joining a fans group, verified info, room managers, fans and follows, watched users, the avatar PK arena).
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
        m.put("/account/bindAccountList", MeEndpoints::bindList);
        m.put("/feed/userFeedList", MeEndpoints::userFeedList);
        m.put("/music/selectSong", MeEndpoints::selectSong);
        m.put("/club/join", MeEndpoints::joinClub);
        m.put("/login/getVerifiedInfo", MeEndpoints::verifiedInfo);
        m.put("/login/updateProfile", MeEndpoints::updateProfile);
        m.put("/login/modifyProfile", MeEndpoints::modifyProfile);
        m.put("/areacontroller/list", MeEndpoints::areaControllers);
        m.put("/login/myFans", (req, store) -> userPage(req, store, "fans"));
        m.put("/login/myFollowList", (req, store) -> userPage(req, store, "follows"));
        m.put("/login/followList", MeEndpoints::followNotices);
        m.put("/login/followings", (req, store) -> userPage(req, store, "follows"));
        m.put("/login/userFollowList", (req, store) -> userPage(req, store, "follows"));
        m.put("/wallet/getInfo", FeedsEndpoints::accountInfo);
        m.put("/login/verifyCode", MeEndpoints::repealLogoff);
        m.put("/mission/list", MeEndpoints::missionList);
        m.put("/music/hotSongList", (req, store) -> songPage(req, store, "hot"));
        m.put("/music/songList", (req, store) -> songPage(req, store, "all"));
        m.put("/music/search", (req, store) -> songPage(req, store, "search"));
        m.put("/music/singerSongs", MeEndpoints::singerSongs);
        m.put("/music/selectedSongs", (req, store) -> roomSongs(req, store, "selectedSongs"));
        m.put("/music/sungSongs", (req, store) -> roomSongs(req, store, "sungSongs"));
        m.put("/music/compereSetting", MeEndpoints::compereSetting);
        m.put("/music/setCompereSetting", MeEndpoints::setCompereSetting);
        m.put("/music/deleteSongs", MeEndpoints::deleteSongs);
        m.put("/Clientanchor/getJoinFamilyInfo", MeEndpoints::joinFamilyInfo);
        m.put("/Clientanchor/confirmFamilyAgent", MeEndpoints::confirmFamilyAgent);
        m.put("/mission/receiveReward", MeEndpoints::receiveReward);
        m.put("/mission/getReward", MeEndpoints::receiveReward);
        m.put("/login/hideFollowing", MeEndpoints::hideFollowing);
        m.put("/lashou/hiddenRankList", MeEndpoints::giftRanks);
        m.put("/lashou/setRankHide", MeEndpoints::setRankHide);
        m.put("/user/userInfoList", MeEndpoints::userInfoList);
        m.put("/virtualpk/arenaHome", MeEndpoints::arenaHome);
    }

    /**
     * POST rid (the mobile number), uid, code: the code last sent to the number for a logoff
     * ("disuse") cancels the logoff of its account (the "accounts" entry loses its "logoff" mark).
     * Errnos: 1106 wrong code, 1113 no such account for the uid.
     */
    static JsonElement repealLogoff(ApiRequest req, Store store) throws ApiError {
        String mobile = req.require("rid");
        String uid = req.require("uid");
        String code = req.require("code");
        synchronized (store) {
            JsonObject sent = store.find("smsCodes", mobile);
            if (sent == null || !sent.has("code") || !code.equals(sent.get("code").getAsString())
                    || !"disuse".equals(sent.get("type").getAsString())) {
                throw new ApiError(1106, "wrong code");
            }
            JsonObject account = store.find("accounts", mobile);
            if (account == null || !account.has("uid") || !uid.equals(account.get("uid").getAsString())) {
                throw new ApiError(1113, "no such account");
            }
            sent.remove("code");
            account.remove("logoff");
            return new JsonObject();
        }
    }

    /**
     * GET anchor_task, room_task (1 or 0): the task center's groups ({group_info, mission_list}) of
     * the "missionGroups" table whose scope ("anchor" or "room") was asked for, in the table's order; the rewards the
     * signed-in user took ("missionRewards" by uid) are marked taken (reward_status 1).
     */
    static JsonElement missionList(ApiRequest req, Store store) {
        JsonArray list = new JsonArray();
        synchronized (store) {
            JsonObject taken = null;
            try {
                taken = store.find("missionRewards", ClubEndpoints.tokenUser(req, store));
            } catch (ApiError signedOut) {
                // nothing taken
            }
            for (Map.Entry<String, JsonElement> e : store.table("missionGroups").entrySet()) {
                JsonObject group = e.getValue().getAsJsonObject();
                String scope = group.get("scope").getAsString();
                if ("1".equals(req.param(scope + "_task"))) {
                    JsonObject copy = group.deepCopy();
                    copy.remove("scope");
                    if (taken != null) {
                        for (JsonElement m : copy.getAsJsonArray("mission_list")) {
                            for (String id : taken.keySet()) {
                                JsonObject part = missionPart(m.getAsJsonObject(), id);
                                if (part != null) {
                                    part.addProperty("reward_status", 1);
                                }
                            }
                        }
                    }
                    list.add(copy);
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    /**
     * GET mission_id (a task, one of its stages or its week reward) (token): the signed-in user takes a done task's
     * reward once (kept in "missionRewards" by uid); its coins (the awards' num) are credited to the user's wallet and
     * it is answered as the reward dialog (the task's awards); errno 3001 for a task not done yet, 3002 for one the
     * user already took, 1001 for an unknown id, 1104 when signed out.
     */
    static JsonElement receiveReward(ApiRequest req, Store store) throws ApiError {
        String id = req.require("mission_id");
        synchronized (store) {
            String uid = ClubEndpoints.tokenUser(req, store);
            JsonObject taken = store.find("missionRewards", uid);
            for (Map.Entry<String, JsonElement> e : store.table("missionGroups").entrySet()) {
                for (JsonElement m : e.getValue().getAsJsonObject().getAsJsonArray("mission_list")) {
                    JsonObject mission = m.getAsJsonObject();
                    JsonObject target = missionPart(mission, id);
                    if (target == null) {
                        continue;
                    }
                    if (target.get("mission_status").getAsInt() != 1) {
                        throw new ApiError(3001, "This task is not done yet");
                    }
                    if (target.get("reward_status").getAsInt() == 1 || (taken != null && taken.has(id))) {
                        throw new ApiError(3002, "This reward was already taken");
                    }
                    if (taken == null) {
                        taken = new JsonObject();
                        store.put("missionRewards", uid, taken);
                    }
                    taken.addProperty(id, System.currentTimeMillis() / 1000);
                    long coins = 0;
                    for (JsonElement award : target.has("award") ? target.getAsJsonArray("award") : new JsonArray()) {
                        coins += award.getAsJsonObject().has("num") ? award.getAsJsonObject().get("num").getAsLong() : 0;
                    }
                    credit(store, uid, coins);
                    JsonObject content = new JsonObject();
                    content.add("item_list", target.has("award") ? target.get("award").deepCopy() : new JsonArray());
                    JsonObject dialog = new JsonObject();
                    dialog.addProperty("title", "Reward received");
                    dialog.add("content", content);
                    dialog.addProperty("cancel_txt", "OK");
                    JsonObject o = new JsonObject();
                    o.add("award_desc", mission.get("award_desc"));
                    o.add("dialog", dialog);
                    return o;
                }
            }
        }
        throw new ApiError(1001, "no such task");
    }

    /** Adds the amount to the user's balance in "wallets". */
    static void credit(Store store, String uid, long amount) {
        JsonObject wallet = store.find("wallets", uid);
        if (wallet == null) {
            wallet = new JsonObject();
            store.put("wallets", uid, wallet);
        }
        wallet.addProperty("balance", (wallet.has("balance") ? wallet.get("balance").getAsLong() : 0) + amount);
    }

    /** The task itself, one of its stages (sub_stage) or its week reward (settings.week_data) with this id. */
    private static JsonObject missionPart(JsonObject mission, String id) {
        if (id.equals(mission.get("id").getAsString())) {
            return mission;
        }
        if (mission.has("sub_stage")) {
            for (JsonElement stage : mission.getAsJsonArray("sub_stage")) {
                if (id.equals(stage.getAsJsonObject().get("id").getAsString())) {
                    return stage.getAsJsonObject();
                }
            }
        }
        JsonObject settings = mission.getAsJsonObject("settings");
        if (settings != null && settings.has("week_data")
                && id.equals(settings.getAsJsonObject("week_data").get("id").getAsString())) {
            return settings.getAsJsonObject("week_data");
        }
        return null;
    }

    private static final int SONG_PAGE = 20;

    /**
     * GET liveid, offset (and keyword for a search): a page of the "musicCatalog" table's songs, as
     * {song, singer} entries: "hot" the songs marked hot, "all" every song, "search" those whose
     * name or singer holds the keyword. A song the room's requests hold is "chosen".
     */
    static JsonElement songPage(ApiRequest req, Store store, String which) {
        String keyword = req.param("keyword").toLowerCase(java.util.Locale.ROOT);
        JsonArray all = new JsonArray();
        synchronized (store) {
            for (Map.Entry<String, JsonElement> e : store.table("musicCatalog").entrySet()) {
                JsonObject song = e.getValue().getAsJsonObject();
                boolean take = "all".equals(which)
                        || ("hot".equals(which) && song.has("hot") && song.get("hot").getAsBoolean())
                        || ("search".equals(which) && !keyword.isEmpty() && matches(song, keyword));
                if (take) {
                    all.add(songEntry(store, e.getKey(), req.param("liveid")));
                }
            }
        }
        return page(all, req, "songs");
    }

    private static boolean matches(JsonObject song, String keyword) {
        if (song.get("songname").getAsString().toLowerCase(java.util.Locale.ROOT).contains(keyword)) {
            return true;
        }
        for (JsonElement singer : song.getAsJsonArray("singer")) {
            if (singer.getAsJsonObject().get("name").getAsString().toLowerCase(java.util.Locale.ROOT).contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    /** {song: {musicid, songname, cover, album, selects, chosen}, singer: [...]} of a catalogue song. */
    private static JsonObject songEntry(Store store, String musicId, String liveId) {
        JsonObject catalog = store.find("musicCatalog", musicId);
        JsonObject song = new JsonObject();
        song.addProperty("musicid", musicId);
        int selects = 0;
        JsonObject room = liveId.isEmpty() ? null : store.find("selectedSongs", liveId);
        if (room != null) {
            for (JsonElement s : room.getAsJsonArray("songs")) {
                if (musicId.equals(s.getAsJsonObject().get("songid").getAsString())) {
                    selects++;
                }
            }
        }
        if (catalog != null) {
            song.add("songname", catalog.get("songname"));
            song.add("cover", catalog.get("cover"));
            song.add("album", catalog.get("album"));
        }
        song.addProperty("selects", String.valueOf(selects));
        song.addProperty("chosen", selects > 0);
        JsonObject entry = new JsonObject();
        entry.add("song", song);
        entry.add("singer", catalog != null ? catalog.get("singer").deepCopy() : new JsonArray());
        return entry;
    }

    /** The entries from offset (a number, empty: 0), SONG_PAGE at most, with the next offset, more and total. */
    private static JsonObject page(JsonArray all, ApiRequest req, String name) {
        int offset = req.param("offset").isEmpty() ? 0 : Integer.parseInt(req.param("offset"));
        JsonArray items = new JsonArray();
        int end = Math.min(all.size(), offset + SONG_PAGE);
        for (int i = offset; i < end; i++) {
            items.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.add(name, items);
        o.addProperty("offset", String.valueOf(end));
        o.addProperty("more", end < all.size());
        o.addProperty("total", String.valueOf(all.size()));
        return o;
    }

    /** GET singerid, liveid, offset: a page of the singer's songs as {song} entries. */
    static JsonElement singerSongs(ApiRequest req, Store store) throws ApiError {
        String singerId = req.require("singerid");
        JsonArray all = new JsonArray();
        synchronized (store) {
            for (Map.Entry<String, JsonElement> e : store.table("musicCatalog").entrySet()) {
                for (JsonElement singer : e.getValue().getAsJsonObject().getAsJsonArray("singer")) {
                    if (singerId.equals(singer.getAsJsonObject().get("singerid").getAsString())) {
                        JsonObject entry = new JsonObject();
                        entry.add("song", songEntry(store, e.getKey(), req.param("liveid")).get("song"));
                        all.add(entry);
                    }
                }
            }
        }
        return page(all, req, "songs");
    }

    /**
     * GET liveid, offset: a page of a room's list ("selectedSongs": the songs asked for, in the
     * order they came; "sungSongs": the songs sung), as {song, singer} entries.
     */
    static JsonElement roomSongs(ApiRequest req, Store store, String table) throws ApiError {
        String liveId = req.require("liveid");
        JsonArray all = new JsonArray();
        synchronized (store) {
            JsonObject room = store.find(table, liveId);
            if (room != null) {
                for (JsonElement s : room.getAsJsonArray("songs")) {
                    all.add(songEntry(store, s.getAsJsonObject().get("songid").getAsString(), liveId));
                }
            }
        }
        return page(all, req, "songs");
    }

    /** GET liveid: {setting: {switch_allow}} of the room's song requests ("musicSettings"; 1 when unset). */
    static JsonElement compereSetting(ApiRequest req, Store store) throws ApiError {
        JsonObject setting = store.find("musicSettings", req.require("liveid"));
        JsonObject o = new JsonObject();
        if (setting != null) {
            o.add("setting", setting.deepCopy());
        } else {
            JsonObject allowed = new JsonObject();
            allowed.addProperty("switch_allow", 1);
            o.add("setting", allowed);
        }
        return o;
    }

    /** POST liveid, switch_allow (1 or 0): the room takes song requests or not. */
    static JsonElement setCompereSetting(ApiRequest req, Store store) throws ApiError {
        String liveId = req.require("liveid");
        String allow = req.require("switch_allow");
        JsonObject setting = new JsonObject();
        setting.addProperty("switch_allow", "0".equals(allow) ? 0 : 1);
        store.put("musicSettings", liveId, setting);
        JsonObject o = new JsonObject();
        o.add("setting", setting.deepCopy());
        return o;
    }

    /** POST liveid, musicids (comma-separated): the songs leave the room's requests and sung list. */
    static JsonElement deleteSongs(ApiRequest req, Store store) throws ApiError {
        String liveId = req.require("liveid");
        java.util.List<String> ids = java.util.Arrays.asList(req.require("musicids").split(","));
        synchronized (store) {
            for (String table : new String[]{"selectedSongs", "sungSongs"}) {
                JsonObject room = store.find(table, liveId);
                if (room == null) {
                    continue;
                }
                JsonArray kept = new JsonArray();
                for (JsonElement s : room.getAsJsonArray("songs")) {
                    if (!ids.contains(s.getAsJsonObject().get("songid").getAsString())) {
                        kept.add(s);
                    }
                }
                room.add("songs", kept);
            }
        }
        return new JsonObject();
    }

    /**
     * search (a family id): {list: [the family]} from the "anchorFamilies" table ({family_id, name,
     * logo, boss_name, agent_list: [{uid, name, avatar, level}]}); an empty list when none has it.
     */
    static JsonElement joinFamilyInfo(ApiRequest req, Store store) {
        JsonArray list = new JsonArray();
        JsonObject family = store.find("anchorFamilies", req.param("search"));
        if (family != null) {
            list.add(family.deepCopy());
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return o;
    }

    /**
     * POST family_id, agent_uid (uid in the common params): the user joins the family under that
     * agent ("familyMembers", keyed by uid). Errno 1001 for an unknown family or an agent not in it.
     */
    static JsonElement confirmFamilyAgent(ApiRequest req, Store store) throws ApiError {
        String familyId = req.require("family_id");
        String agentUid = req.require("agent_uid");
        String uid = req.require("uid");
        synchronized (store) {
            JsonObject family = store.find("anchorFamilies", familyId);
            boolean agentFound = false;
            if (family != null) {
                for (JsonElement agent : family.getAsJsonArray("agent_list")) {
                    agentFound |= agentUid.equals(agent.getAsJsonObject().get("uid").getAsString());
                }
            }
            if (!agentFound) {
                throw new ApiError(1001, "No such agent in this family");
            }
            JsonObject member = new JsonObject();
            member.addProperty("family_id", familyId);
            member.addProperty("agent_uid", agentUid);
            store.put("familyMembers", uid, member);
        }
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("success", true);
        return o;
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

    /**
     * POST uid, offset, num: a page of the user's feeds from the "userFeeds" table ({feeds: [...]}
     * keyed by uid, newest first, each the record of "feeds" that it names, else as the feed lists carry it); offset is where the next page
     * starts, total the user's count, more whether another page follows. No entry: no feeds. With
     * type (2: the replays), only the user's feeds of that type.
     */
    static JsonElement userFeedList(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        int offset;
        int num;
        try {
            offset = req.param("offset").isEmpty() ? 0 : Integer.parseInt(req.param("offset"));
            num = req.param("num").isEmpty() ? 20 : Integer.parseInt(req.param("num"));
        } catch (NumberFormatException e) {
            throw new ApiError(1001, "bad offset or num");
        }
        synchronized (store) {
            JsonObject record = store.find("userFeeds", uid);
            JsonArray all = new JsonArray();
            for (JsonElement f : record == null ? new JsonArray() : record.getAsJsonArray("feeds")) {
                JsonObject kept = store.find("feeds", f.getAsJsonObject().getAsJsonObject("feed").get("relateid").getAsString());
                all.add(kept != null ? kept : f);
            }
            if (!req.param("type").isEmpty()) {
                JsonArray typed = new JsonArray();
                for (JsonElement feed : all) {
                    if (req.param("type").equals(feed.getAsJsonObject().get("type").getAsString())) {
                        typed.add(feed);
                    }
                }
                all = typed;
            }
            JsonArray feeds = new JsonArray();
            int end = Math.min(all.size(), Math.max(0, offset) + num);
            for (int i = Math.max(0, offset); i < end; i++) {
                feeds.add(all.get(i).deepCopy());
            }
            JsonObject page = new JsonObject();
            page.add("feeds", feeds);
            page.addProperty("offset", String.valueOf(end));
            page.addProperty("total", String.valueOf(all.size()));
            page.addProperty("more", end < all.size());
            return page;
        }
    }

    /**
     * POST liveid, songid (uid in the common params): the song joins the room's requests in the
     * "selectedSongs" table ({songs: [{songid, uid}]} keyed by liveid), in the order they came.
     */
    static JsonElement selectSong(ApiRequest req, Store store) throws ApiError {
        String liveId = req.require("liveid");
        String songId = req.require("songid");
        JsonObject setting = store.find("musicSettings", liveId);
        if (setting != null && setting.get("switch_allow").getAsInt() == 0) {
            throw new ApiError(1201, "The anchor is not taking song requests now");
        }
        JsonObject room = store.find("selectedSongs", liveId);
        if (room == null) {
            room = new JsonObject();
            room.add("songs", new JsonArray());
            store.put("selectedSongs", liveId, room);
        }
        JsonObject song = new JsonObject();
        song.addProperty("songid", songId);
        song.addProperty("uid", req.param("uid"));
        room.getAsJsonArray("songs").add(song);
        JsonObject o = new JsonObject();
        o.addProperty("songid", songId);
        return o;
    }

    /** The beans a fans group's join costs: the price the app shows (FansGroupPriceBean.PRICE_BEAN, 30 days). */
    static final long CLUB_JOIN_PRICE = 10;

    /**
     * POST anchor_uid, liveid, source (uid in the common params): the user joins the anchor's fans
     * group, kept in the "fansClubs" table ({members: {uid: {...}}} keyed by anchor uid), paying
     * CLUB_JOIN_PRICE from the user's balance (errno 2202 when short); joining twice keeps the
     * first join. Answers the membership.
     */
    static JsonElement joinClub(ApiRequest req, Store store) throws ApiError {
        String anchor = req.require("anchor_uid");
        String uid = req.require("uid");
        synchronized (store) {
            JsonObject club = store.find("fansClubs", anchor);
            if (club == null) {
                club = new JsonObject();
                club.add("members", new JsonObject());
                store.put("fansClubs", anchor, club);
            }
            JsonObject members = club.getAsJsonObject("members");
            JsonObject member = members.getAsJsonObject(uid);
            if (member == null) {
                GiftsEndpoints.charge(store, uid, CLUB_JOIN_PRICE);
                member = new JsonObject();
                member.addProperty("uid", uid);
                member.addProperty("anchor_uid", anchor);
                member.addProperty("role", "1");
                member.addProperty("status", "1");
                member.addProperty("join_time", String.valueOf(System.currentTimeMillis() / 1000));
                members.add(uid, member);
            }
            return member.deepCopy();
        }
    }

    static final String[] PROFILE_FIELDS = {"nickname", "signature", "realname", "hide_realname", "credentials",
            "hide_credentials", "mobile"};

    /**
     * GET (uid in the common params): the user's verified info from the "verifiedInfo" table
     * (keyed by uid), as {verifiedinfo: {...}}; a user without an entry has empty fields, shown.
     */
    static JsonElement verifiedInfo(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        JsonObject info = store.find("verifiedInfo", uid);
        JsonObject out = new JsonObject();
        for (String field : PROFILE_FIELDS) {
            String value = info != null && info.has(field) ? info.get(field).getAsString() : "";
            out.addProperty(field, value.isEmpty() && field.startsWith("hide_") ? "N" : value);
        }
        JsonObject data = new JsonObject();
        data.add("verifiedinfo", out);
        return data;
    }

    /** POST any of the verified-info fields (uid in the common params): those sent replace the stored ones. */
    static JsonElement updateProfile(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        synchronized (store) {
            JsonObject info = store.find("verifiedInfo", uid);
            info = info == null ? new JsonObject() : info;
            for (String field : PROFILE_FIELDS) {
                if (!req.param(field).isEmpty()) {
                    info.addProperty(field, req.param(field));
                }
            }
            store.put("verifiedInfo", uid, info);
        }
        return null;
    }

    /**
     * POST profiles, a JSON object of profile fields (uid in the common params): those of the
     * verified-info fields it holds are kept on the user's account (not in "verifiedInfo", which
     * marks the user verified); anything but a JSON object is refused, no account for the user 1113.
     */
    static JsonElement modifyProfile(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        JsonObject profiles;
        try {
            profiles = com.google.gson.JsonParser.parseString(req.require("profiles")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(1001, "bad profiles");
        }
        synchronized (store) {
            JsonObject info = ProfileEndpoints.accountOf(store, uid);
            if (info == null) {
                throw new ApiError(1113, "not registered");
            }
            for (String field : PROFILE_FIELDS) {
                if (profiles.has(field)) {
                    info.addProperty(field, profiles.get(field).getAsString());
                }
            }
        }
        return null;
    }

    /**
     * GET userid: the room managers an anchor has named, from the "areaControllers" table (keyed by
     * the anchor's uid, {list: [{user: {...}}]}) and "fieldControls"; none when the anchor has no entry.
     */
    static JsonElement areaControllers(ApiRequest req, Store store) throws ApiError {
        String anchor = req.require("userid");
        JsonObject managers = store.find("areaControllers", anchor);
        if (managers == null) {
            managers = new JsonObject();
            managers.add("list", new JsonArray());
        }
        managers = managers.deepCopy();
        // and those the anchor named through the app ("fieldControls")
        for (String uid : ProfileEndpoints.controllerUids(store, anchor)) {
            boolean listed = false;
            for (JsonElement e : managers.getAsJsonArray("list")) {
                listed |= uid.equals(e.getAsJsonObject().getAsJsonObject("user").get("uid").getAsString());
            }
            if (!listed) {
                JsonObject user = new JsonObject();
                user.addProperty("uid", uid);
                user.addProperty("nickname", ProfileEndpoints.nicknameOf(store, uid));
                user.addProperty("avatar", "");
                JsonObject entry = new JsonObject();
                entry.add("user", user);
                managers.getAsJsonArray("list").add(entry);
            }
        }
        return managers;
    }

    /**
     * POST offset, num (uid in the common params): a page of the signed-in user's fans or follows
     * from the named table (keyed by uid, {users: [...]}, newest first; fans also those who follow the
     * user in "follows"); offset is where the next page starts, more whether one follows. No entry: nobody.
     */
    static JsonElement userPage(ApiRequest req, Store store, String table) throws ApiError {
        String uid = req.require("uid");
        int offset = req.param("offset").isEmpty() ? 0 : Integer.parseInt(req.param("offset"));
        int num = req.param("num").isEmpty() ? 20 : Integer.parseInt(req.param("num"));
        JsonObject entry = store.find(table, uid);
        JsonArray all = entry != null && entry.has("users") ? entry.getAsJsonArray("users") : new JsonArray();
        if ("fans".equals(table)) {
            all = ProfileEndpoints.fansOf(store, uid);
        }
        JsonArray users = new JsonArray();
        int end = Math.min(all.size(), offset + num);
        for (int i = offset; i < end; i++) {
            users.add(all.get(i).deepCopy());
        }
        JsonObject page = new JsonObject();
        page.add("users", users);
        page.addProperty("offset", end);
        page.addProperty("more", end < all.size());
        return page;
    }

    /**
     * POST offset, num, simple: a page of the user's follows as for myFollowList, with notice_num,
     * how many of all the follows have their go-live notice on.
     */
    static JsonElement followNotices(ApiRequest req, Store store) throws ApiError {
        JsonObject page = (JsonObject) userPage(req, store, "follows");
        JsonObject entry = store.find("follows", req.require("uid"));
        int notices = 0;
        if (entry != null && entry.has("users")) {
            for (JsonElement user : entry.getAsJsonArray("users")) {
                JsonElement notice = user.getAsJsonObject().get("notice");
                if (notice != null && notice.getAsBoolean()) {
                    notices++;
                }
            }
        }
        page.addProperty("notice_num", String.valueOf(notices));
        return page;
    }

    /**
     * GET uids (comma-separated): for each known user, in the order asked, {user: {uid, nickname},
     * living: [the live ids of the rooms the user is live in]}; anchors come from the "lives"
     * table, other users from "accounts". Unknown uids are left out.
     */
    static JsonElement userInfoList(ApiRequest req, Store store) throws ApiError {
        JsonArray out = new JsonArray();
        synchronized (store) {
            for (String uid : req.require("uids").split(",")) {
                JsonObject user = null;
                JsonArray living = new JsonArray();
                for (Map.Entry<String, JsonElement> e : store.table("lives").entrySet()) {
                    JsonObject live = e.getValue().getAsJsonObject();
                    JsonObject author = live.getAsJsonObject("author");
                    if (author != null && uid.equals(author.get("uid").getAsString())) {
                        user = author.deepCopy();
                        living.add(live.get("liveid").getAsString());
                    }
                }
                for (Map.Entry<String, JsonElement> e : store.table("accounts").entrySet()) {
                    JsonObject account = e.getValue().getAsJsonObject();
                    if (user == null && account.has("uid") && uid.equals(account.get("uid").getAsString())) {
                        user = new JsonObject();
                        user.addProperty("uid", uid);
                        user.add("nickname", account.get("nickname"));
                    }
                }
                if (user != null) {
                    JsonObject entry = new JsonObject();
                    entry.add("user", user);
                    entry.add("living", living);
                    out.add(entry);
                }
            }
        }
        return out;
    }

    /**
     * GET offset, pageSize (uid in the common params): the avatar PK arena's home, the user's own
     * standing (myInfo, from the "arenaPlayers" table keyed by uid; the season's end in seconds) and a
     * page of the ranking ("arenaRank", keyed by position from 1; each row with the player's power and
     * score, its position counted from 0 as the app reads it); offset is where the next page starts, more
     * whether one follows. With myPosition true, a ranked user gets the page of pageSize rows that
     * holds their rank instead. A user not yet in the arena joins it as a player who has not fought: nothing
     * won, not in the rank, in the season of the arena's players (challenges take the user from there).
     */
    static JsonElement arenaHome(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        int offset = req.param("offset").isEmpty() ? 0 : Integer.parseInt(req.param("offset"));
        int size = req.param("pageSize").isEmpty() ? 20 : Integer.parseInt(req.param("pageSize"));
        JsonObject home = new JsonObject();
        JsonArray list = new JsonArray();
        synchronized (store) {
            JsonObject me = store.find("arenaPlayers", uid);
            if (me == null) {
                me = new JsonObject();
                for (Map.Entry<String, JsonElement> e : store.table("arenaPlayers").entrySet()) {
                    me.add("offSeason", e.getValue().getAsJsonObject().get("offSeason"));
                    me.add("periodEndTime", e.getValue().getAsJsonObject().get("periodEndTime"));
                }
                me.addProperty("pow", "0");
                me.addProperty("level", 0);
                me.addProperty("score", "0");
                me.addProperty("rank", "-1");
                me.addProperty("amount", 0);
                me.addProperty("inRank", false);
                store.put("arenaPlayers", uid, me);
            }
            if ("true".equals(req.param("myPosition")) && me.get("inRank").getAsBoolean()) {
                offset = (me.get("rank").getAsInt() - 1) / size * size;
            }
            JsonObject mine = me.deepCopy();
            mine.addProperty("periodEndTime", me.get("periodEndTime").getAsLong() / 1000);
            home.add("myInfo", mine);
            int count = store.table("arenaRank").size();
            for (int position = offset + 1; position <= Math.min(count, offset + size); position++) {
                JsonObject entry = store.find("arenaRank", String.valueOf(position));
                if (entry != null) {
                    JsonObject row = ArenaEndpoints.person(store, entry.get("uid").getAsString());
                    row.addProperty("position", position - 1);
                    list.add(row);
                }
            }
            home.addProperty("count", count);
            home.addProperty("offset", offset + list.size());
            home.addProperty("more", offset + list.size() < count);
        }
        home.add("list", list);
        return home;
    }

    /**
     * POST fid, is_hide ("Y" hides, "N" shows; uid in the common params): whether strangers see
     * that the user follows fid, kept as is_hide on that follow. Not following fid: errno 1001.
     */
    static JsonElement hideFollowing(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String fid = req.require("fid");
        boolean hide = !"N".equals(req.require("is_hide"));
        synchronized (store) {
            JsonObject entry = store.find("follows", uid);
            if (entry != null && entry.has("users")) {
                for (JsonElement user : entry.getAsJsonArray("users")) {
                    if (fid.equals(user.getAsJsonObject().get("uid").getAsString())) {
                        user.getAsJsonObject().addProperty("is_hide", hide);
                        store.put("follows", uid, entry);
                        return null;
                    }
                }
            }
        }
        throw new ApiError(1001, "not following this user");
    }

    /**
     * Secure POST offset (uid in the common params): a page of the anchors' gift rankings the user
     * is on, from the "giftRanks" table (keyed by uid, {rank: [{uid, score, is_hide, user}]});
     * is_hide 1 keeps the user off that anchor's ranking. offset is where the next page starts.
     */
    static JsonElement giftRanks(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        int offset = req.param("offset").isEmpty() ? 0 : Integer.parseInt(req.param("offset"));
        JsonObject entry = store.find("giftRanks", uid);
        JsonArray all = entry != null && entry.has("rank") ? entry.getAsJsonArray("rank") : new JsonArray();
        JsonArray rank = new JsonArray();
        int end = Math.min(all.size(), offset + 20);
        for (int i = offset; i < end; i++) {
            rank.add(all.get(i).deepCopy());
        }
        JsonObject page = new JsonObject();
        page.add("rank", rank);
        page.addProperty("offset", end);
        page.addProperty("more", end < all.size());
        return page;
    }

    /** Secure POST relateid, is_hide, type: the user hides from (1) or shows on (0) an anchor's gift ranking. */
    static JsonElement setRankHide(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String anchor = req.require("relateid");
        int hide = Integer.parseInt(req.require("is_hide"));
        synchronized (store) {
            JsonObject entry = store.find("giftRanks", uid);
            if (entry != null && entry.has("rank")) {
                for (JsonElement row : entry.getAsJsonArray("rank")) {
                    if (anchor.equals(row.getAsJsonObject().get("uid").getAsString())) {
                        row.getAsJsonObject().addProperty("is_hide", hide);
                        store.put("giftRanks", uid, entry);
                        return null;
                    }
                }
            }
        }
        throw new ApiError(1001, "not on this ranking");
    }
}
