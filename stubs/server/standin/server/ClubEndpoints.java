// Server stand-in: boss clubs (a room's club page, privileges, tasks, wishes and ranks) and an anchor's fans club (its name and notice).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The "bossRanks" table is keyed by room id; each room maps a boss's uid to
 * {userInfo: {uid, nickname, avatar, status}, memberLevelData: {level, name}, score, scoreStr}.
 * The "fansClubs" table is keyed by anchor uid.
 */
final class ClubEndpoints {

    private ClubEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/BossClub/Rank/getBossRank", ClubEndpoints::bossRank);
        m.put("/club/modify", ClubEndpoints::modifyFansClub);
        m.put("/club/card", ClubEndpoints::fansClubCard);
        m.put("/club/target", ClubEndpoints::fansClubTarget);
        m.put("/Club/Vip/getList", ClubEndpoints::vipSeats);
        m.put("/Club/Vip/searchClubMemberList", ClubEndpoints::searchClubMembers);
        m.put("/Club/Vip/updateUser", (req, store) -> changeVipSeat(req, store, "user"));
        m.put("/Club/Vip/removeUser", (req, store) -> changeVipSeat(req, store, "remove"));
        m.put("/Club/Vip/updateName", (req, store) -> changeVipSeat(req, store, "name"));
        m.put("/club/memberList", ClubEndpoints::fansClubMembers);
        m.put("/club/quit", ClubEndpoints::quitFansClub);
        m.put("/BossClub/getPageClubInfo", ClubEndpoints::bossClubPage);
        m.put("/BossClub/getPrivilege", ClubEndpoints::bossClubPrivileges);
        m.put("/BossClub/getClubTask", ClubEndpoints::bossClubTasks);
        m.put("/BossClub/Member/join", ClubEndpoints::joinBossClub);
        m.put("/BossClub/Member/delete", ClubEndpoints::leaveBossClub);
        m.put("/BossClub/updateName", ClubEndpoints::renameBossClub);
        m.put("/BossClub/getMyClubList", ClubEndpoints::myBossClubs);
        m.put("/BossClub/Member/getMyAuthorTask", ClubEndpoints::anchorWish);
        m.put("/BossClub/Member/setAuthorTask", ClubEndpoints::setAnchorWish);
        m.put("/BossClub/Rank/getAuthorTaskContributionRank", ClubEndpoints::wishContributors);
        m.put("/BossClub/Rank/getRoomDayRank", (req, store) -> roomRank(req, store, "dayScore"));
        m.put("/BossClub/Rank/getRoomMonthRank", (req, store) -> roomRank(req, store, "monthScore"));
        m.put("/bossclub/anchorWish", ClubEndpoints::anchorWishes);
        m.put("/bossclub/myBoss", ClubEndpoints::myBosses);
        m.put("/bossclub/isMember", ClubEndpoints::isMember);
        m.put("/virtualpk/occupiedUsers", ClubEndpoints::occupiedRooms);
        m.put("/virtualpk/virtualGuardInfo", ClubEndpoints::virtualGuardInfo);
        m.put("/virtualpk/randomExpeditionEntity", ClubEndpoints::randomExpeditionEntity);
    }

    /*
     * Boss clubs: the "bossClubs" table is keyed by room id: roomName, roomIcon, clubName, authorUid
     * (the room's anchor, who sets its wish), managers, cost (beans to join), ruleUrl,
     * clubLevelData, dayScore / monthScore (the room ranks), groupData (the club's group chat),
     * anchors (uid -> {uid, nickname, avatar}), members (uid -> {userInfo, memberLevelData, status
     * 1 active / 2 not, unSendGiftDay, score, joinDay, anchorUid}), privileges (each with the
     * member level that unlocks it), tasks, wish (the anchor's wish, with contributions: uid ->
     * {userInfo, score}) and anchorWishes (uid -> wish). Joining takes the cost from the user's
     * "wallets" balance. A request names its user by the common uid, or, where uid names someone
     * else, by its token: a signed-in account's, or one of the "sessions" table (token -> uid).
     */

    /**
     * Secure POST uid, liveId, roomId: the user's standing in the room's boss club: its anchor
     * (isAuthor), a member (isMember), and the member's light (status 1 on, 2 off). A room without
     * a club has neither.
     */
    static JsonElement isMember(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        synchronized (store) {
            JsonObject club = store.find("bossClubs", req.require("roomId"));
            JsonObject member = club == null ? null : club.getAsJsonObject("members").getAsJsonObject(uid);
            JsonObject o = new JsonObject();
            o.addProperty("isAuthor", club != null && (uid.equals(club.get("authorUid").getAsString())
                    || club.getAsJsonObject("anchors").has(uid)));
            o.addProperty("isMember", member != null);
            o.addProperty("status", member != null && member.get("status").getAsInt() == 1 ? 1 : 2);
            return o;
        }
    }

    private static JsonObject bossClub(Store store, String roomId) throws ApiError {
        JsonObject club = store.find("bossClubs", roomId);
        if (club == null) {
            throw new ApiError(1001, "no boss club in this room");
        }
        return club;
    }

    private static JsonObject obj(JsonObject o, String name) {
        if (!o.has(name) || !o.get(name).isJsonObject()) {
            o.add(name, new JsonObject());
        }
        return o.getAsJsonObject(name);
    }

    static String tokenUser(ApiRequest req, Store store) throws ApiError {
        String token = req.param("token");
        for (Map.Entry<String, JsonElement> e : store.table("accounts").entrySet()) {
            JsonObject a = e.getValue().getAsJsonObject();
            if (!token.isEmpty() && a.has("token") && token.equals(a.get("token").getAsString())) {
                return a.get("uid").getAsString();
            }
        }
        JsonObject session = store.find("sessions", token);
        if (token.isEmpty() || session == null) {
            throw new ApiError(1104, "not signed in");
        }
        return session.get("uid").getAsString();
    }

    /** POST reqInfo {roomId, roomName, roomIcon, groupId} (uid): the club page of the room for the user. */
    static JsonElement bossClubPage(ApiRequest req, Store store) throws ApiError {
        String uid = req.param("uid");
        JsonObject info = req.param("reqInfo").isEmpty() ? new JsonObject() : JsonParser.parseString(req.param("reqInfo")).getAsJsonObject();
        if (!info.has("roomId")) {
            throw new ApiError(1001, "missing parameter: roomId");
        }
        String roomId = info.get("roomId").getAsString();
        synchronized (store) {
            JsonObject club = bossClub(store, roomId);
            JsonObject page = new JsonObject();
            JsonObject members = obj(club, "members");
            page.addProperty("roomId", Long.parseLong(roomId));
            page.addProperty("roomName", club.get("roomName").getAsString());
            page.addProperty("roomIcon", club.get("roomIcon").getAsString());
            page.addProperty("clubName", club.get("clubName").getAsString());
            page.add("clubLevelData", club.get("clubLevelData").deepCopy());
            page.addProperty("memberNum", members.size());
            page.addProperty("rankNum", String.valueOf(roomPosition(store, roomId, "monthScore")));
            page.addProperty("isAuthor", uid.equals(club.get("authorUid").getAsString()));
            page.addProperty("isMember", members.has(uid));
            if (members.has(uid)) {
                page.add("memberInfo", members.get(uid).deepCopy());
            }
            if (club.has("groupData")) {
                JsonObject group = club.getAsJsonObject("groupData").deepCopy();
                JsonObject joined = obj(club, "groupMembers");
                group.addProperty("isMember", joined.has(uid) && joined.get(uid).getAsInt() == 3);
                group.addProperty("isApply", joined.has(uid) && joined.get(uid).getAsInt() == 2);
                page.add("groupData", group);
            }
            return page;
        }
    }

    /** The room's place among all boss clubs by the given score (1 is the highest). */
    private static int roomPosition(Store store, String roomId, String scoreName) {
        long mine = store.table("bossClubs").getAsJsonObject(roomId).get(scoreName).getAsLong();
        int pos = 1;
        for (Map.Entry<String, JsonElement> e : store.table("bossClubs").entrySet()) {
            if (e.getValue().getAsJsonObject().get(scoreName).getAsLong() > mine) {
                pos++;
            }
        }
        return pos;
    }

    /**
     * POST roomId, uids (the room's anchors, comma-separated) (uid): the club's privileges, each
     * unlocked (lockStatus 1) when the user's member level reaches it, the anchors among uids,
     * the cost to join, the rules page and the user's status (1 active, 2 not).
     */
    static JsonElement bossClubPrivileges(ApiRequest req, Store store) throws ApiError {
        String uid = req.param("uid");
        synchronized (store) {
            JsonObject club = bossClub(store, req.require("roomId"));
            JsonObject member = obj(club, "members").has(uid) ? obj(club, "members").getAsJsonObject(uid) : null;
            int level = member == null ? 0 : member.getAsJsonObject("memberLevelData").get("level").getAsInt();
            JsonObject page = new JsonObject();
            JsonArray list = new JsonArray();
            for (JsonElement p : club.getAsJsonArray("privileges")) {
                JsonObject item = p.getAsJsonObject().deepCopy();
                item.addProperty("lockStatus", member != null && item.get("level").getAsInt() <= level ? 1 : 2);
                list.add(item);
            }
            page.add("list", list);
            JsonArray anchors = new JsonArray();
            for (String anchor : req.param("uids").split(",")) {
                if (obj(club, "anchors").has(anchor)) {
                    anchors.add(obj(club, "anchors").get(anchor).deepCopy());
                }
            }
            page.add("authorInfoList", anchors);
            page.addProperty("cost", club.get("cost").getAsLong());
            page.addProperty("ruleUrl", club.get("ruleUrl").getAsString());
            page.addProperty("status", member == null ? 2 : member.get("status").getAsInt());
            return page;
        }
    }

    /** POST roomId: the club's tasks and the room's top three givers of today. */
    static JsonElement bossClubTasks(ApiRequest req, Store store) throws ApiError {
        synchronized (store) {
            JsonObject club = bossClub(store, req.require("roomId"));
            List<JsonObject> members = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : obj(club, "members").entrySet()) {
                members.add(e.getValue().getAsJsonObject());
            }
            members.sort((a, b) -> Long.compare(b.get("score").getAsLong(), a.get("score").getAsLong()));
            JsonArray top = new JsonArray();
            for (JsonObject m : members.subList(0, Math.min(3, members.size()))) {
                JsonObject row = new JsonObject();
                row.add("userInfo", m.get("userInfo").deepCopy());
                top.add(row);
            }
            JsonObject top3 = new JsonObject();
            top3.add("rankInfo", top);
            JsonObject page = new JsonObject();
            page.add("bossRoomTaskProcessList", club.get("tasks").deepCopy());
            page.add("top3", top3);
            return page;
        }
    }

    /**
     * GET roomId, uid (the anchor the new member lights for), liveId (token: the user): the user
     * joins the room's club for its cost in beans; a balance below the cost is refused (errno
     * 2202), and so is a member joining again (errno 2201).
     */
    static JsonElement joinBossClub(ApiRequest req, Store store) throws ApiError {
        String anchor = req.require("uid");
        synchronized (store) {
            String user = tokenUser(req, store);
            JsonObject club = bossClub(store, req.require("roomId"));
            if (!obj(club, "anchors").has(anchor)) {
                throw new ApiError(1001, "no such anchor in the room");
            }
            JsonObject members = obj(club, "members");
            if (members.has(user)) {
                throw new ApiError(2201, "already a member");
            }
            JsonObject wallet = store.find("wallets", user);
            long cost = club.get("cost").getAsLong();
            long balance = wallet == null ? 0 : wallet.get("balance").getAsLong();
            if (balance < cost) {
                throw new ApiError(2202, "not enough beans");
            }
            wallet.addProperty("balance", balance - cost);
            JsonObject member = new JsonObject();
            JsonObject info = new JsonObject();
            info.addProperty("uid", user);
            JsonObject record = UserInfoEndpoints.userOf(store, user);
            info.add("nickname", record.get("nickname"));
            info.add("avatar", record.get("avatar"));
            info.addProperty("status", 1);
            JsonObject level = new JsonObject();
            level.addProperty("level", 1);
            level.addProperty("name", "新晋");
            level.addProperty("scoreLeft", 0);
            level.addProperty("scoreRight", 100);
            member.add("userInfo", info);
            member.add("memberLevelData", level);
            member.addProperty("status", 1);
            member.addProperty("unSendGiftDay", 0);
            member.addProperty("score", 0);
            member.addProperty("joinDay", 0);
            member.addProperty("anchorUid", anchor);
            members.add(user, member);
            return new JsonObject();
        }
    }

    /** GET roomId (uid): the user leaves the room's club. */
    static JsonElement leaveBossClub(ApiRequest req, Store store) throws ApiError {
        synchronized (store) {
            JsonObject club = bossClub(store, req.require("roomId"));
            if (obj(club, "members").remove(req.require("uid")) == null) {
                throw new ApiError(1002, "not a member");
            }
            return new JsonObject();
        }
    }

    /** POST roomId, name (uid): the room's anchor or a manager renames the club (others: errno 1002). */
    static JsonElement renameBossClub(ApiRequest req, Store store) throws ApiError {
        String uid = req.param("uid");
        String name = req.require("name");
        synchronized (store) {
            JsonObject club = bossClub(store, req.require("roomId"));
            if (!uid.equals(club.get("authorUid").getAsString()) && !club.get("managers").toString().contains("\"" + uid + "\"")) {
                throw new ApiError(1002, "only the room's managers may rename the club");
            }
            club.addProperty("clubName", name);
            return new JsonObject();
        }
    }

    /** POST offset, limit (uid): the boss clubs the user joined, a page of them. */
    static JsonElement myBossClubs(ApiRequest req, Store store) throws ApiError {
        String uid = req.param("uid");
        List<JsonObject> all = new ArrayList<>();
        synchronized (store) {
            for (Map.Entry<String, JsonElement> e : store.table("bossClubs").entrySet()) {
                JsonObject club = e.getValue().getAsJsonObject();
                JsonObject member = obj(club, "members").has(uid) ? obj(club, "members").getAsJsonObject(uid) : null;
                if (member == null) {
                    continue;
                }
                JsonObject row = new JsonObject();
                row.addProperty("roomId", e.getKey());
                row.addProperty("roomName", club.get("roomName").getAsString());
                row.addProperty("roomIcon", club.get("roomIcon").getAsString());
                row.addProperty("liveId", club.has("liveId") ? club.get("liveId").getAsString() : "");
                row.addProperty("joinDay", member.get("joinDay").getAsLong());
                row.addProperty("memberScore", member.get("score").getAsLong());
                row.addProperty("expireDay", Math.max(0, 7 - member.get("unSendGiftDay").getAsInt()));
                row.addProperty("status", member.get("status").getAsInt());
                row.addProperty("roomStatus", 1);
                row.add("memberLevelData", member.get("memberLevelData").deepCopy());
                row.add("clubLevelData", club.get("clubLevelData").deepCopy());
                if (club.has("groupData")) {
                    row.add("groupData", club.get("groupData").deepCopy());
                }
                all.add(row);
            }
        }
        return page(all, req, "list");
    }

    /** A page of rows from offset (limit 20 when not given): {name: rows, offset, more}. */
    private static JsonObject page(List<JsonObject> all, ApiRequest req, String name) {
        int offset = req.param("offset").isEmpty() ? 0 : Integer.parseInt(req.param("offset"));
        int limit = req.param("limit").isEmpty() ? 20 : Integer.parseInt(req.param("limit"));
        int end = Math.min(all.size(), offset + limit);
        JsonArray rows = new JsonArray();
        for (JsonObject row : all.subList(Math.min(offset, end), end)) {
            rows.add(row);
        }
        JsonObject page = new JsonObject();
        page.add(name, rows);
        page.addProperty("offset", end);
        page.addProperty("more", end < all.size());
        return page;
    }

    /** POST roomId: the anchor's current wish (gift, target and reached count, seconds left). */
    static JsonElement anchorWish(ApiRequest req, Store store) throws ApiError {
        synchronized (store) {
            JsonObject club = bossClub(store, req.require("roomId"));
            JsonObject wish = obj(club, "wish").deepCopy();
            wish.remove("contributions");
            wish.addProperty("roomId", req.param("roomId"));
            wish.addProperty("authorUid", club.get("authorUid").getAsString());
            return wish;
        }
    }

    /**
     * GET roomId, type ("giftNum" or "amount"), giftId, targetNum, giftName, giftIcon (uid): the
     * room's anchor sets a new wish, which starts from nothing and lasts a day; anyone else is
     * refused (errno 1002), and so is a target below 1 (errno 3102).
     */
    static JsonElement setAnchorWish(ApiRequest req, Store store) throws ApiError {
        long target = Long.parseLong(req.require("targetNum"));
        synchronized (store) {
            JsonObject club = bossClub(store, req.require("roomId"));
            if (!req.param("uid").equals(club.get("authorUid").getAsString())) {
                throw new ApiError(1002, "only the anchor sets the wish");
            }
            if (target < 1) {
                throw new ApiError(3102, "the wish needs a target");
            }
            JsonObject wish = new JsonObject();
            wish.addProperty("type", req.require("type"));
            wish.addProperty("giftId", req.param("giftId"));
            wish.addProperty("giftName", req.param("giftName"));
            wish.addProperty("giftIcon", req.param("giftIcon"));
            wish.addProperty("taskContent", req.param("giftName") + " ×" + target);
            wish.addProperty("targetNum", target);
            wish.addProperty("num", 0);
            wish.addProperty("leftTime", 86400);
            wish.add("contributions", new JsonObject());
            club.add("wish", wish);
            return new JsonObject();
        }
    }

    /** POST roomId, offset, limit: who gave to the anchor's wish, most first. */
    static JsonElement wishContributors(ApiRequest req, Store store) throws ApiError {
        List<JsonObject> all = new ArrayList<>();
        synchronized (store) {
            JsonObject club = bossClub(store, req.require("roomId"));
            for (Map.Entry<String, JsonElement> e : obj(obj(club, "wish"), "contributions").entrySet()) {
                JsonObject row = e.getValue().getAsJsonObject().deepCopy();
                JsonObject member = obj(club, "members").has(e.getKey()) ? obj(club, "members").getAsJsonObject(e.getKey()) : null;
                if (member != null) {
                    row.add("memberLevelData", member.get("memberLevelData").deepCopy());
                }
                row.addProperty("scoreStr", row.get("score").getAsString());
                all.add(row);
            }
        }
        all.sort((a, b) -> Long.compare(b.get("score").getAsLong(), a.get("score").getAsLong()));
        return page(all, req, "rankInfo");
    }

    /** POST offset, limit: the rooms' boss clubs ranked by the named score (day or month). */
    private static JsonElement roomRank(ApiRequest req, Store store, String scoreName) {
        List<JsonObject> all = new ArrayList<>();
        synchronized (store) {
            for (Map.Entry<String, JsonElement> e : store.table("bossClubs").entrySet()) {
                JsonObject club = e.getValue().getAsJsonObject();
                JsonObject room = new JsonObject();
                room.addProperty("roomId", e.getKey());
                room.addProperty("roomName", club.get("roomName").getAsString());
                room.addProperty("roomIcon", club.get("roomIcon").getAsString());
                room.addProperty("memberNum", obj(club, "members").size());
                JsonObject row = new JsonObject();
                row.add("roomInfo", room);
                row.add("clubLevelData", club.get("clubLevelData").deepCopy());
                row.addProperty("score", club.get(scoreName).getAsLong());
                all.add(row);
            }
        }
        all.sort((a, b) -> Long.compare(b.get("score").getAsLong(), a.get("score").getAsLong()));
        return page(all, req, "rankInfo");
    }

    /** Secure POST roomId, uids: the wishes of those anchors of the room. */
    static JsonElement anchorWishes(ApiRequest req, Store store) throws ApiError {
        synchronized (store) {
            JsonObject club = bossClub(store, req.require("roomId"));
            JsonArray list = new JsonArray();
            for (String uid : req.param("uids").split(",")) {
                JsonObject wishes = obj(club, "anchorWishes");
                if (wishes.has(uid)) {
                    JsonObject wish = wishes.getAsJsonObject(uid).deepCopy();
                    wish.add("userInfo", obj(club, "anchors").get(uid).deepCopy());
                    wish.add("seatInfo", new JsonObject());
                    list.add(wish);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("list", list);
            answer.addProperty("more", false);
            return answer;
        }
    }

    /** Secure POST roomId, status (0 all, else that status), offset, limit: the bosses of the room. */
    static JsonElement myBosses(ApiRequest req, Store store) throws ApiError {
        int status = req.param("status").isEmpty() ? 0 : Integer.parseInt(req.param("status"));
        List<JsonObject> all = new ArrayList<>();
        synchronized (store) {
            JsonObject club = bossClub(store, req.require("roomId"));
            for (Map.Entry<String, JsonElement> e : obj(club, "members").entrySet()) {
                JsonObject m = e.getValue().getAsJsonObject().deepCopy();
                if (status == 0 || m.get("status").getAsInt() == status) {
                    m.addProperty("uid", e.getKey());
                    m.addProperty("roomId", req.param("roomId"));
                    all.add(m);
                }
            }
        }
        all.sort((a, b) -> Long.compare(b.get("score").getAsLong(), a.get("score").getAsLong()));
        return page(all, req, "list");
    }

    /**
     * POST roomId, offset, limit (uid in the common params): a page of the room's bosses, highest
     * score first; rankMine is the asking user's own row with its pos (absent when not ranked);
     * offset is where the next page starts, more whether one follows.
     */
    static JsonElement bossRank(ApiRequest req, Store store) throws ApiError {
        String roomId = req.require("roomId");
        String from = req.param("offset");
        String size = req.param("limit");
        int offset = from == null || from.isEmpty() ? 0 : Integer.parseInt(from);
        int limit = size == null || size.isEmpty() ? 20 : Integer.parseInt(size);
        String uid = req.param("uid");
        List<JsonObject> all = new ArrayList<>();
        synchronized (store) {
            JsonObject room = store.find("bossRanks", roomId);
            if (room != null) {
                for (Map.Entry<String, JsonElement> e : room.entrySet()) {
                    all.add(e.getValue().getAsJsonObject().deepCopy());
                }
            }
        }
        all.sort((a, b) -> Long.compare(b.get("score").getAsLong(), a.get("score").getAsLong()));
        JsonObject page = new JsonObject();
        JsonArray rows = new JsonArray();
        int end = Math.min(all.size(), offset + limit);
        for (int i = 0; i < all.size(); i++) {
            JsonObject row = all.get(i);
            row.addProperty("pos", i + 1);
            if (i >= offset && i < end) {
                rows.add(row);
            }
            if (uid != null && uid.equals(row.getAsJsonObject("userInfo").get("uid").getAsString())) {
                page.add("rankMine", row);
            }
        }
        page.add("rankInfo", rows);
        page.addProperty("offset", end);
        page.addProperty("more", end < all.size());
        return page;
    }

    /**
     * GET club_id, anchor_uid, club_name, club_description (uid in the common params): the anchor
     * sets the fans club's name and notice; anyone else is refused (errno 1002).
     */
    static JsonElement modifyFansClub(ApiRequest req, Store store) throws ApiError {
        String anchor = req.require("anchor_uid");
        if (!anchor.equals(req.require("uid"))) {
            throw new ApiError(1002, "only the anchor may change the club");
        }
        synchronized (store) {
            JsonObject club = store.find("fansClubs", anchor);
            if (club == null) {
                club = new JsonObject();
                club.add("members", new JsonObject());
            }
            club.addProperty("club_id", req.param("club_id"));
            club.addProperty("club_name", req.require("club_name"));
            club.addProperty("club_description", req.param("club_description"));
            store.put("fansClubs", anchor, club);
        }
        return new JsonObject();
    }

    /**
     * GET anchor_uid (uid in the common params): the anchor's fans club card: anchor (the club's
     * anchor_info with its uid), club
     * (the record, with members as a count), mine {joined 1 or 0, member (the user's entry, or
     * empty)} and club_rank {month_rank, month_level_score}. An anchor without a club (or one that
     * only /club/join made) gets an empty one: no members, empty name, notice, id and colonel, and
     * the anchor's name and avatar from their account.
     */
    static JsonElement fansClubCard(ApiRequest req, Store store) throws ApiError {
        String anchor = req.require("anchor_uid");
        String uid = req.param("uid");
        JsonObject card = new JsonObject();
        synchronized (store) {
            JsonObject club = store.find("fansClubs", anchor);
            club = club == null ? new JsonObject() : club;
            JsonObject members = club.has("members") ? club.getAsJsonObject("members") : new JsonObject();
            JsonObject info = club.deepCopy();
            for (String key : new String[] {"club_id", "club_name", "club_description", "colonel_uid"}) {
                info.addProperty(key, club.has(key) ? club.get(key).getAsString() : "");
            }
            info.addProperty("members", members.size());
            info.addProperty("anchor_uid", anchor);
            JsonObject owner = club.has("anchor_info") ? club.getAsJsonObject("anchor_info").deepCopy() : UserInfoEndpoints.userOf(store, anchor);
            owner.addProperty("uid", anchor);
            info.remove("anchor_info");
            JsonObject mine = new JsonObject();
            boolean joined = uid != null && members.has(uid);
            mine.addProperty("joined", joined ? 1 : 0);
            mine.add("member", joined ? members.get(uid).deepCopy() : new JsonObject());
            JsonObject rank = new JsonObject();
            rank.addProperty("month_rank", club.has("month_rank") ? club.get("month_rank").getAsInt() : 0);
            rank.addProperty("month_level_score", club.has("month_level_score") ? club.get("month_level_score").getAsInt() : 0);
            card.add("anchor", owner);
            card.add("club", info);
            card.add("mine", mine);
            card.add("club_rank", rank);
        }
        return card;
    }

    /**
     * GET anchor_uid, offset: a page of the anchor's fans club members in the order they joined, each
     * with its user_info (uid, nickname, avatar: the member's seeded user_info, else its account's, as
     * /club/card gives the anchor's); offset and more as the list pages.
     */
    static JsonElement fansClubMembers(ApiRequest req, Store store) throws ApiError {
        List<JsonObject> all = new ArrayList<>();
        synchronized (store) {
            JsonObject club = store.find("fansClubs", req.require("anchor_uid"));
            for (Map.Entry<String, JsonElement> e : club == null ? new JsonObject().entrySet() : obj(club, "members").entrySet()) {
                JsonObject member = e.getValue().getAsJsonObject();
                JsonObject user = member.has("user_info") ? member.getAsJsonObject("user_info").deepCopy() : UserInfoEndpoints.userOf(store, e.getKey());
                user.addProperty("uid", e.getKey());
                JsonObject row = new JsonObject();
                row.add("user_info", user);
                all.add(row);
            }
        }
        return page(all, req, "list");
    }

    /**
     * GET anchor_uid (the club's id, as the app's callers send it; uid in the common params): the
     * member leaves the fans club; toast says so. A user who is no member is refused (errno 1003).
     */
    static JsonElement quitFansClub(ApiRequest req, Store store) throws ApiError {
        String clubId = req.require("anchor_uid");
        String uid = req.require("uid");
        synchronized (store) {
            for (Map.Entry<String, JsonElement> e : store.table("fansClubs").entrySet()) {
                JsonObject club = e.getValue().getAsJsonObject();
                if (club.has("club_id") && clubId.equals(club.get("club_id").getAsString()) && obj(club, "members").remove(uid) != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("toast", "You left the fans group " + club.get("club_name").getAsString());
                    return o;
                }
            }
        }
        throw new ApiError(1003, "You are not a member of this fans group");
    }

    /**
     * GET anchor_uid, uid, from_gift_dialog (1: the page can open the gift panel), is_target (1: a
     * viewer of someone else's club): the club's target tab. Its tasks are type 3 (join the club,
     * first), 1 (the user's gifts to the anchor) and 2 (how many users gave the anchor gifts),
     * counted from the club's members and "receivedGifts" (which keeps no time, so all noted gifts
     * are today's), with targets growing with the club's level; desc counts the tasks done and
     * facilitators names the givers (those with a name). An anchor without a club is refused
     * (errno 1001).
     */
    static JsonElement fansClubTarget(ApiRequest req, Store store) throws ApiError {
        String anchor = req.require("anchor_uid");
        String uid = req.param("uid");
        boolean viewer = "1".equals(req.param("is_target"));
        boolean giftPanel = "1".equals(req.param("from_gift_dialog"));
        synchronized (store) {
            JsonObject club = store.find("fansClubs", anchor);
            if (club == null || !club.has("club_name")) {
                throw new ApiError(1001, "no fans club");
            }
            int level = club.has("level") ? club.get("level").getAsInt() : 1;
            long mine = 0;
            List<String> givers = new ArrayList<>();
            for (Map.Entry<String, JsonElement> room : store.table("receivedGifts").entrySet()) {
                for (JsonElement g : room.getValue().getAsJsonObject().getAsJsonArray("gifts")) {
                    JsonObject sent = g.getAsJsonObject();
                    if (!anchor.equals(sent.get("receiver").getAsString())) {
                        continue;
                    }
                    String sender = sent.get("sender").getAsString();
                    mine += sender.equals(uid) ? (sent.has("num") ? sent.get("num").getAsLong() : 1) : 0;
                    if (!givers.contains(sender)) {
                        givers.add(sender);
                    }
                }
            }
            boolean joined = club.has("members") && club.getAsJsonObject("members").has(uid);
            JsonArray tasks = new JsonArray();
            tasks.add(targetTask(3, "Join the fans group", joined ? 1 : 0, 1, false, viewer, joined ? "Joined" : "Join", !joined));
            tasks.add(targetTask(1, "Send gifts to " + UserInfoEndpoints.userOf(store, anchor).get("nickname").getAsString(),
                    mine, 5L * level, giftPanel, viewer, "Send", true));
            tasks.add(targetTask(2, "Fans who send gifts", givers.size(), 2L * level, giftPanel, viewer, "Send", true));
            int done = 0;
            JsonArray names = new JsonArray();
            for (JsonElement t : tasks) {
                done += t.getAsJsonObject().get("current").getAsLong() >= t.getAsJsonObject().get("target").getAsLong() ? 1 : 0;
            }
            for (String giver : givers) {
                String name = UserInfoEndpoints.userOf(store, giver).get("nickname").getAsString();
                if (!name.isEmpty()) {
                    names.add(name);
                }
            }
            JsonObject page = new JsonObject();
            page.addProperty("desc", "Today's target: " + done + "/" + tasks.size() + " done");
            page.add("facilitators", names);
            page.add("tasks", tasks);
            return page;
        }
    }

    /** The VIP seats a fans club has. */
    static final int VIP_SEATS = 8;

    /**
     * The fans club's VIP seats, kept on its record as "vips": VIP_SEATS seats {vip_name,
     * lock_level (the club level that opens it), and a held seat's uid, nickname, avatar}. A club
     * that has none yet gets the server's default ones: "VIP n", opened at club level n.
     */
    private static JsonArray vips(Store store, String anchor) throws ApiError {
        JsonObject club = store.find("fansClubs", anchor);
        if (club == null || !club.has("club_name")) {
            throw new ApiError(1001, "no fans club");
        }
        if (!club.has("vips")) {
            JsonArray seats = new JsonArray();
            for (int n = 1; n <= VIP_SEATS; n++) {
                JsonObject seat = new JsonObject();
                seat.addProperty("vip_name", "VIP " + n);
                seat.addProperty("lock_level", n);
                seats.add(seat);
            }
            club.add("vips", seats);
        }
        return club.getAsJsonArray("vips");
    }

    /** GET anchor_uid: the club's VIP seats, list[] {vip_name, lock_level (0 once the club's level opens it), uid, nickname, avatar}. */
    static JsonElement vipSeats(ApiRequest req, Store store) throws ApiError {
        String anchor = req.require("anchor_uid");
        synchronized (store) {
            JsonArray seats = vips(store, anchor).deepCopy();
            JsonObject club = store.find("fansClubs", anchor);
            int level = club.has("level") ? club.get("level").getAsInt() : 1;
            for (JsonElement seat : seats) {
                JsonObject o = seat.getAsJsonObject();
                o.addProperty("lock_level", o.get("lock_level").getAsInt() > level ? o.get("lock_level").getAsInt() : 0);
            }
            JsonObject page = new JsonObject();
            page.add("list", seats);
            return page;
        }
    }

    /**
     * Secure POST anchor_uid, key, start, length: the club's members whose nickname holds the key
     * or whose uid is it, a page of list[] {user_info {uid, nickname, avatar}} and more.
     */
    static JsonElement searchClubMembers(ApiRequest req, Store store) throws ApiError {
        String anchor = req.require("anchor_uid");
        String key = req.require("key").toLowerCase();
        int start = req.param("start").isEmpty() ? 0 : Integer.parseInt(req.param("start"));
        int length = req.param("length").isEmpty() ? 20 : Integer.parseInt(req.param("length"));
        JsonArray found = new JsonArray();
        synchronized (store) {
            JsonObject club = store.find("fansClubs", anchor);
            for (String uid : club == null || !club.has("members") ? new JsonObject().keySet() : club.getAsJsonObject("members").keySet()) {
                JsonObject user = UserInfoEndpoints.userOf(store, uid);
                if (uid.equals(key) || user.get("nickname").getAsString().toLowerCase().contains(key)) {
                    JsonObject row = new JsonObject();
                    row.add("user_info", user);
                    found.add(row);
                }
            }
        }
        JsonArray list = new JsonArray();
        for (int i = start; i < Math.min(found.size(), start + length); i++) {
            list.add(found.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("more", start + length < found.size());
        return page;
    }

    /**
     * The anchor (the token's user) changes the seat at position (from 1) of their club: "user"
     * gives an open seat to the member uid (secure POST uid), "remove" empties it, "name" renames
     * it to name (GET). Anyone else is refused (1002), so is a locked seat or a uid that is no
     * member (1003). Answers toast.
     */
    static JsonElement changeVipSeat(ApiRequest req, Store store, String change) throws ApiError {
        String anchor = req.require("anchor_uid");
        String position = req.require("position");
        synchronized (store) {
            if (!anchor.equals(tokenUser(req, store))) {
                throw new ApiError(1002, "only the anchor may change the VIP seats");
            }
            JsonArray seats = vips(store, anchor);
            int at = Integer.parseInt(position) - 1;
            if (at < 0 || at >= seats.size()) {
                throw new ApiError(1001, "no such seat");
            }
            JsonObject seat = seats.get(at).getAsJsonObject();
            JsonObject club = store.find("fansClubs", anchor);
            String toast;
            if ("name".equals(change)) {
                seat.addProperty("vip_name", req.require("name"));
                toast = "Seat renamed";
            } else if ("remove".equals(change)) {
                seat.remove("uid");
                seat.remove("nickname");
                seat.remove("avatar");
                toast = "Seat emptied";
            } else {
                String uid = req.require("uid");
                if (seat.get("lock_level").getAsInt() > (club.has("level") ? club.get("level").getAsInt() : 1)) {
                    throw new ApiError(1003, "this seat is locked");
                }
                if (!club.has("members") || !club.getAsJsonObject("members").has(uid)) {
                    throw new ApiError(1003, "not a member of the fans group");
                }
                JsonObject user = UserInfoEndpoints.userOf(store, uid);
                seat.addProperty("uid", uid);
                seat.add("nickname", user.get("nickname"));
                seat.add("avatar", user.get("avatar"));
                toast = user.get("nickname").getAsString() + " now holds " + seat.get("vip_name").getAsString();
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("toast", toast);
            return answer;
        }
    }

    private static JsonObject targetTask(int type, String desc, long current, long target, boolean giftBtn,
                                         boolean taskBtn, String btnText, boolean enabled) {
        JsonObject task = new JsonObject();
        task.addProperty("type", type);
        task.addProperty("desc", desc);
        task.addProperty("current", current);
        task.addProperty("target", target);
        task.addProperty("show_gift_btn", giftBtn);
        task.addProperty("show_task_btn", taskBtn);
        task.addProperty("btn_text", btnText);
        task.addProperty("btn_enable", enabled);
        return task;
    }

    /**
     * POST author (the room's anchor), uid (the guard's owner): the rooms the owner's guards hold
     * ("guardExpeditions" keyed by owner: {uid (the room's anchor), nickname, avatar, liveId,
     * currentHeat, expiresIn seconds}), split into this room's (currentAuthor) and the others'
     * (otherAuthor), each with its expireTime; time is the server's now, in seconds.
     */
    static JsonElement occupiedRooms(ApiRequest req, Store store) throws ApiError {
        String author = req.require("author");
        long now = System.currentTimeMillis() / 1000;
        JsonArray current = new JsonArray();
        JsonArray others = new JsonArray();
        synchronized (store) {
            JsonObject held = store.find("guardExpeditions", req.require("uid"));
            for (JsonElement e : held == null ? new JsonArray() : held.getAsJsonArray("rooms")) {
                JsonObject room = e.getAsJsonObject().deepCopy();
                room.addProperty("expireTime", now + room.get("expiresIn").getAsLong());
                (author.equals(room.get("uid").getAsString()) ? current : others).add(room);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("time", now);
        answer.add("currentAuthor", current);
        answer.add("otherAuthor", others);
        return answer;
    }

    /**
     * POST queryUid: the tabs of a user's guard for the guard dialog ("virtualGuards" keyed by
     * uid: {left: [tab], right: [tab]}, a tab {tabName, tabType, url, ...}); a user with no guard
     * is refused.
     */
    static JsonElement virtualGuardInfo(ApiRequest req, Store store) throws ApiError {
        synchronized (store) {
            JsonObject guard = store.find("virtualGuards", req.require("queryUid"));
            if (guard == null) {
                throw new ApiError(1001, "this user has no guard");
            }
            return guard.deepCopy();
        }
    }

    /**
     * GET uid (the guard's owner), author (the room's anchor): the room's random expedition
     * ("randomExpeditions" keyed by anchor: banners, invadePayConfigList, and the owners whose
     * expedition is under way there, "invading"); invade tells whether uid's is.
     */
    static JsonElement randomExpeditionEntity(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        synchronized (store) {
            JsonObject room = store.find("randomExpeditions", req.require("author"));
            if (room == null) {
                throw new ApiError(1001, "no random expedition in this room");
            }
            JsonObject answer = room.deepCopy();
            JsonArray invading = answer.has("invading") ? answer.remove("invading").getAsJsonArray() : new JsonArray();
            answer.addProperty("invade", invading.contains(new com.google.gson.JsonPrimitive(uid)));
            return answer;
        }
    }
}
