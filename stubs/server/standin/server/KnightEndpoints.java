// Server stand-in: knight groups (clubs): the signed-in user's own club, the groups' news and the hall.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Clubs live in the "knightClubs" table keyed by club id; a club's "members" object maps a member
 * uid to that member's own entry. A user is in at most one club.
 */
final class KnightEndpoints {

    private KnightEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/Knight/Club/getMyClubInfo", KnightEndpoints::myClubInfo);
        m.put("/Knight/Club/setClubName", KnightEndpoints::setClubName);
        m.put("/Knight/Club/setJoinCondition", KnightEndpoints::setJoinCondition);
        m.put("/Knight/Club/setAutoApply", KnightEndpoints::setAutoApply);
        m.put("/Knight/Club/getNewsList", KnightEndpoints::newsList);
        m.put("/Knight/Club/getHall", KnightEndpoints::hall);
        m.put("/Knight/Club/getBelong", KnightEndpoints::belong);
        m.put("/Knight/Club/setAnnounce", KnightEndpoints::setAnnounce);
        m.put("/Knight/Club/getLovedAuthorList", KnightEndpoints::lovedAuthors);
        m.put("/Knight/Club/setLovedAuthor", KnightEndpoints::setLovedAuthors);
        m.put("/Knight/Befall/getBefallLog", KnightEndpoints::arrivals);
        m.put("/Knight/Club/getCardRecord", KnightEndpoints::cardRecord);
        m.put("/Knight/ClubMember/getContributionList", KnightEndpoints::contributions);
        m.put("/Knight/ClubMember/getBatchApplyForAddKnightList", KnightEndpoints::recruiting);
        m.put("/Knight/ClubMember/applyForAddKnight", KnightEndpoints::applyToJoin);
        m.put("/Knight/Club/getSettings", KnightEndpoints::settings);
        m.put("/Knight/Club/setClubIcon", KnightEndpoints::setClubIcon);
        m.put("/Knight/Club/dissolveClub", KnightEndpoints::dissolve);
        m.put("/Knight/ClubMember/quitClub", KnightEndpoints::quit);
        m.put("/Knight/ClubMember/getMemberList", KnightEndpoints::memberList);
        m.put("/Knight/ClubMember/getDeputyBossList", KnightEndpoints::deputyList);
        m.put("/Knight/ClubMember/setDeputyBoss", KnightEndpoints::setDeputy);
        m.put("/Knight/Club/transferClub", KnightEndpoints::transfer);
        m.put("/Knight/ClubMember/removeMember", KnightEndpoints::removeMember);
        m.put("/Knight/ClubMember/getApplyList", KnightEndpoints::applyList);
        m.put("/Knight/ClubMember/dealApply", KnightEndpoints::dealApply);
        m.put("/search/searchUser", KnightEndpoints::searchUser);
        m.put("/Knight/Club/signIn", KnightEndpoints::signIn);
    }

    /** The club the user is a member of, or null. */
    private static JsonObject memberClub(Store store, String uid) {
        for (Map.Entry<String, JsonElement> e : store.table("knightClubs").entrySet()) {
            JsonObject club = e.getValue().getAsJsonObject();
            if (club.has("members") && club.getAsJsonObject("members").has(uid)) {
                return club;
            }
        }
        return null;
    }

    /** The club the user is a member of, or errno 1308 (not in a knight group). */
    private static JsonObject clubOf(Store store, String uid) throws ApiError {
        JsonObject club = memberClub(store, uid);
        if (club == null) {
            throw new ApiError(1308, "not in a knight group");
        }
        return club;
    }

    private static JsonArray array(JsonObject o, String name) {
        return o.has(name) ? o.getAsJsonArray(name) : new JsonArray();
    }

    /**
     * POST club_id, announce (uid in the common params): a member sets the club's declaration, at
     * most 12 characters (longer or empty: errno 1003); {toast}. Unknown club 1001, not a member 1002.
     */
    static JsonElement setAnnounce(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String announce = req.param("announce");
        if (announce.isEmpty() || announce.length() > 12) {
            throw new ApiError(1003, "the declaration takes 1 to 12 characters");
        }
        synchronized (store) {
            JsonObject club = store.find("knightClubs", req.require("club_id"));
            if (club == null) {
                throw new ApiError(1001, "no such club");
            }
            if (!club.getAsJsonObject("members").has(uid)) {
                throw new ApiError(1002, "not a member of this club");
            }
            club.addProperty("announce", announce);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("toast", "Declaration saved");
        return answer;
    }

    /** POST (uid): the user's club's favourite anchors, {list: [{uid, nickname, verifiedName, avatar}]}. */
    static JsonElement lovedAuthors(ApiRequest req, Store store) throws ApiError {
        JsonObject answer = new JsonObject();
        synchronized (store) {
            answer.add("list", array(clubOf(store, req.require("uid")), "lovedAuthors").deepCopy());
        }
        return answer;
    }

    /**
     * POST uid_arr (the anchors' uids, in order; uid in the common params): the club's favourite
     * anchors become those, at most three (more: errno 1004).
     */
    static JsonElement setLovedAuthors(ApiRequest req, Store store) throws ApiError {
        JsonArray uids = JsonParser.parseString(req.param("uid_arr").isEmpty() ? "[]" : req.param("uid_arr")).getAsJsonArray();
        if (uids.size() > 3) {
            throw new ApiError(1004, "at most three favourite anchors");
        }
        synchronized (store) {
            JsonObject club = clubOf(store, req.require("uid"));
            JsonArray list = new JsonArray();
            for (JsonElement uid : uids) {
                JsonObject anchor = new JsonObject();
                anchor.addProperty("uid", uid.getAsString());
                JsonObject record = UserInfoEndpoints.userOf(store, uid.getAsString());
                anchor.add("nickname", record.get("nickname"));
                anchor.add("verifiedName", record.get("nickname"));
                anchor.add("avatar", record.get("avatar"));
                for (JsonElement old : array(club, "lovedAuthors")) {
                    if (old.getAsJsonObject().get("uid").getAsString().equals(uid.getAsString())) {
                        anchor = old.getAsJsonObject().deepCopy();
                    }
                }
                list.add(anchor);
            }
            club.add("lovedAuthors", list);
        }
        return new JsonObject();
    }

    /** A page of rows from offset (20 when no limit): {list, offset (next page's, as text), more}. */
    private static JsonObject page(JsonArray rows, ApiRequest req) {
        int offset = req.param("offset").isEmpty() ? 0 : Integer.parseInt(req.param("offset"));
        int limit = req.param("limit").isEmpty() ? 20 : Integer.parseInt(req.param("limit"));
        int end = Math.min(rows.size(), offset + limit);
        JsonArray list = new JsonArray();
        for (int i = offset; i < end; i++) {
            list.add(rows.get(i).deepCopy());
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("offset", String.valueOf(end));
        page.addProperty("more", end < rows.size());
        return page;
    }

    /** POST offset, limit (uid): the arrivals of the user's club in rooms, newest first. */
    static JsonElement arrivals(ApiRequest req, Store store) throws ApiError {
        synchronized (store) {
            return page(array(clubOf(store, req.require("uid")), "befallLog"), req);
        }
    }

    /** GET offset (uid): the rewards the user's knight card brought; not in a club: errno 1308. */
    static JsonElement cardRecord(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        synchronized (store) {
            JsonObject records = clubOf(store, uid).getAsJsonObject("cardRecords");
            return page(records != null && records.has(uid) ? records.getAsJsonArray(uid) : new JsonArray(), req);
        }
    }

    /**
     * POST club_id, rank_type (3 week, 4 month, 5 all time), offset: the club's members by what they
     * gave in that period (memberScore), with the club's info.
     */
    static JsonElement contributions(ApiRequest req, Store store) throws ApiError {
        String type = req.require("rank_type");
        synchronized (store) {
            JsonObject club = store.find("knightClubs", req.require("club_id"));
            if (club == null) {
                throw new ApiError(1001, "no such club");
            }
            java.util.List<JsonObject> members = new java.util.ArrayList<>();
            for (Map.Entry<String, JsonElement> e : club.getAsJsonObject("members").entrySet()) {
                JsonObject m = e.getValue().getAsJsonObject().deepCopy();
                JsonObject given = m.has("contribution") ? m.getAsJsonObject("contribution") : new JsonObject();
                m.addProperty("memberScore", given.has(type) ? given.get(type).getAsInt() : 0);
                m.remove("contribution");
                members.add(m);
            }
            members.sort((a, b) -> Integer.compare(b.get("memberScore").getAsInt(), a.get("memberScore").getAsInt()));
            JsonArray rows = new JsonArray();
            members.forEach(rows::add);
            JsonObject page = page(rows, req);
            page.addProperty("offset", Integer.parseInt(page.get("offset").getAsString()));
            JsonObject info = club.deepCopy();
            info.remove("members");
            info.remove("cardRecords");
            info.remove("befallLog");
            info.addProperty("clubMembers", club.getAsJsonObject("members").size());
            page.add("clubInfo", info);
            return page;
        }
    }

    /** POST offset, limit (uid): the clubs that take new knights, with the user's application to each. */
    static JsonElement recruiting(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        JsonArray rows = new JsonArray();
        synchronized (store) {
            for (Map.Entry<String, JsonElement> e : store.table("knightClubs").entrySet()) {
                JsonObject club = e.getValue().getAsJsonObject();
                JsonObject row = new JsonObject();
                for (String k : new String[]{"clubId", "clubName", "clubLevel", "levelIcon", "levelIconColor", "declaration", "icon", "applyRequirement"}) {
                    if (club.has(k)) {
                        row.add(k, club.get(k));
                    }
                }
                row.addProperty("clubMembers", club.getAsJsonObject("members").size());
                row.addProperty("clubMembersTotal", club.has("clubMembersTotal") ? club.get("clubMembersTotal").getAsInt() : 50);
                row.addProperty("applyStatus", array(club, "applicants").toString().contains("\"" + uid + "\"") ? 1 : 0);
                rows.add(row);
            }
        }
        JsonObject page = page(rows, req);
        page.addProperty("offset", Integer.parseInt(page.get("offset").getAsString()));
        return page;
    }

    /**
     * POST club_id (uid): the user asks to join the club; {applyStatus (1 applied, 2 joined at
     * once when the club takes anyone), toast}. A user already in a club is refused (errno 1308).
     */
    static JsonElement applyToJoin(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        JsonObject answer = new JsonObject();
        synchronized (store) {
            JsonObject club = store.find("knightClubs", req.require("club_id"));
            if (club == null) {
                throw new ApiError(1001, "no such club");
            }
            if (memberClub(store, uid) != null) {
                throw new ApiError(1308, "already in a knight group");
            }
            if (club.has("autoApply") && club.get("autoApply").getAsBoolean()) {
                JsonObject member = new JsonObject();
                member.addProperty("uid", uid);
                member.addProperty("role", 0);
                club.getAsJsonObject("members").add(uid, member);
                answer.addProperty("applyStatus", 2);
                answer.addProperty("toast", "Joined the group");
            } else {
                JsonArray applicants = array(club, "applicants");
                applicants.add(uid);
                club.add("applicants", applicants);
                answer.addProperty("applyStatus", 1);
                answer.addProperty("toast", "Application sent, wait for the colonel");
            }
        }
        return answer;
    }

    /** POST (uid in the common params): {clubInfo, my} of the user's club; {} without one. */
    static JsonElement myClubInfo(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        synchronized (store) {
            for (Map.Entry<String, JsonElement> e : store.table("knightClubs").entrySet()) {
                JsonObject club = e.getValue().getAsJsonObject();
                JsonObject members = club.getAsJsonObject("members");
                if (members != null && members.has(uid)) {
                    JsonObject info = club.deepCopy();
                    info.remove("members");
                    JsonObject answer = new JsonObject();
                    answer.add("clubInfo", info);
                    answer.add("my", members.get(uid));
                    return answer;
                }
            }
            return new JsonObject();
        }
    }

    /**
     * POST club_id, club_name (uid in the common params): a member renames the club; {toast}.
     * An unknown club is refused (errno 1001), and so is a user who is not in it (errno 1002).
     */
    static JsonElement setClubName(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String clubId = req.require("club_id");
        String name = req.require("club_name");
        synchronized (store) {
            JsonObject club = store.find("knightClubs", clubId);
            if (club == null) {
                throw new ApiError(1001, "no such club");
            }
            JsonObject members = club.getAsJsonObject("members");
            if (members == null || !members.has(uid)) {
                throw new ApiError(1002, "not a member of this club");
            }
            club.addProperty("clubName", name);
            store.put("knightClubs", clubId, club);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("toast", "Club name changed");
        return answer;
    }

    /**
     * POST club_id, level_hit, consume_limit_hit, apply_button_type (0 anyone, 1 level, 2 spending;
     * uid in the common params): a member sets who may join the club; {toast}. An unknown club is
     * refused (errno 1001), and so is a user who is not in it (errno 1002).
     */
    static JsonElement setJoinCondition(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String clubId = req.require("club_id");
        String type = req.require("apply_button_type");
        synchronized (store) {
            JsonObject club = store.find("knightClubs", clubId);
            if (club == null) {
                throw new ApiError(1001, "no such club");
            }
            JsonObject members = club.getAsJsonObject("members");
            if (members == null || !members.has(uid)) {
                throw new ApiError(1002, "not a member of this club");
            }
            club.addProperty("applyButtonType", type);
            club.addProperty("levelHit", req.param("level_hit"));
            club.addProperty("consumeLimitHit", req.param("consume_limit_hit"));
            store.put("knightClubs", clubId, club);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("toast", "Join conditions saved");
        return answer;
    }

    /**
     * POST club_id, auto_apply ("1" or "0"; uid in the common params): a member sets whether
     * applications are accepted without review; {toast}. An unknown club is refused (errno 1001),
     * and so is a user who is not in it (errno 1002).
     */
    static JsonElement setAutoApply(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String clubId = req.require("club_id");
        String autoApply = req.require("auto_apply");
        synchronized (store) {
            JsonObject club = store.find("knightClubs", clubId);
            if (club == null) {
                throw new ApiError(1001, "no such club");
            }
            JsonObject members = club.getAsJsonObject("members");
            if (members == null || !members.has(uid)) {
                throw new ApiError(1002, "not a member of this club");
            }
            club.addProperty("autoApply", "1".equals(autoApply));
            store.put("knightClubs", clubId, club);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("toast", "1".equals(autoApply) ? "Auto-accept on" : "Auto-accept off");
        return answer;
    }

    static final int NEWS_PAGE = 20;

    /**
     * GET offset: a page of the knight groups' news from the "knightNews" table (records keyed by
     * id, each {content, addtime, clubId, liveid, url}), newest addtime first; offset is where the
     * next page starts, more whether one follows.
     */
    static JsonElement newsList(ApiRequest req, Store store) {
        String from = req.param("offset");
        int offset = from == null || from.isEmpty() ? 0 : Integer.parseInt(from);
        java.util.List<JsonObject> all = new java.util.ArrayList<>();
        synchronized (store) {
            for (Map.Entry<String, JsonElement> e : store.table("knightNews").entrySet()) {
                all.add(e.getValue().getAsJsonObject().deepCopy());
            }
        }
        all.sort((a, b) -> Long.compare(b.get("addtime").getAsLong(), a.get("addtime").getAsLong()));
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        int end = Math.min(all.size(), offset + NEWS_PAGE);
        for (int i = offset; i < end; i++) {
            list.add(all.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("offset", end);
        page.addProperty("more", end < all.size());
        page.add("list", list);
        return page;
    }

    /**
     * The knight hall: eventData, the first page of the news; rankData, the week's anchors from the
     * "knightRank" table (keyed by place, each {uid, nickname, avatar, liveId}) in place order;
     * befallData, the "knightBefall" table's entries.
     */
    static JsonElement hall(ApiRequest req, Store store) {
        JsonObject hall = new JsonObject();
        hall.add("eventData", ((JsonObject) newsList(req, store)).get("list"));
        com.google.gson.JsonArray rank = new com.google.gson.JsonArray();
        com.google.gson.JsonArray befall = new com.google.gson.JsonArray();
        synchronized (store) {
            java.util.List<String> places = new java.util.ArrayList<>(store.table("knightRank").keySet());
            places.sort(java.util.Comparator.comparingInt(Integer::parseInt));
            for (String place : places) {
                rank.add(store.find("knightRank", place).deepCopy());
            }
            for (Map.Entry<String, JsonElement> e : store.table("knightBefall").entrySet()) {
                befall.add(e.getValue().deepCopy());
            }
        }
        hall.add("rankData", rank);
        hall.add("befallData", befall);
        return hall;
    }

    /**
     * GET type (uid in the common params): the club the user is a member of, as clubInfo {clubId,
     * clubName, clubLevel, clubMembers, levelIcon} and my {clubId, uid, role}; neither when the user
     * is in no club. With clubId (type 2, another user's group): that club's clubInfo alone.
     */
    static JsonElement belong(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String clubId = req.param("clubId");
        JsonObject answer = new JsonObject();
        synchronized (store) {
            for (Map.Entry<String, JsonElement> e : store.table("knightClubs").entrySet()) {
                JsonObject club = e.getValue().getAsJsonObject();
                JsonObject members = club.getAsJsonObject("members");
                if (!clubId.isEmpty() && clubId.equals(club.get("clubId").getAsString())) {
                    JsonObject info = club.deepCopy();
                    info.remove("members");
                    answer.add("clubInfo", info);
                    break;
                }
                if (clubId.isEmpty() && members != null && members.has(uid)) {
                    JsonObject info = club.deepCopy();
                    info.remove("members");
                    answer.add("clubInfo", info);
                    JsonObject my = new JsonObject();
                    my.add("clubId", club.get("clubId"));
                    my.addProperty("uid", uid);
                    my.add("role", members.getAsJsonObject(uid).get("role"));
                    answer.add("my", my);
                    if (!ArenaEndpoints.today().equals(signDay(store, uid))) {
                        answer.add("signInInfo", signInfo(store, club, uid));
                    }
                    break;
                }
            }
        }
        return answer;
    }

    /*
     * The daily sign of a club's members: "knightSigns" keyed by uid ({day: the last day signed,
     * total: days signed}); a club's "signs" counts its members' signs of the day ({day, count}).
     */

    private static String signDay(Store store, String uid) {
        JsonObject sign = store.find("knightSigns", uid);
        return sign == null ? "" : sign.get("day").getAsString();
    }

    private static int clubSignsToday(JsonObject club) {
        JsonObject signs = club.getAsJsonObject("signs");
        return signs != null && ArenaEndpoints.today().equals(signs.get("day").getAsString()) ? signs.get("count").getAsInt() : 0;
    }

    /** What the sign dialog of the club page shows while the member has not signed today. */
    private static JsonObject signInfo(Store store, JsonObject club, String uid) {
        JsonObject sign = store.find("knightSigns", uid);
        JsonObject info = new JsonObject();
        info.addProperty("todaySignNum", String.valueOf(clubSignsToday(club)));
        info.addProperty("todaySignText", clubSignsToday(club) + " signed today");
        info.addProperty("totalNum", String.valueOf(sign == null ? 0 : sign.get("total").getAsInt()));
        info.addProperty("text", "Sign in for today");
        info.add("signItemList", new JsonArray());
        return info;
    }

    /** POST (uid): the member signs in for today, once a day (1005 when signed already); the text tells the days signed. */
    static JsonElement signIn(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        synchronized (store) {
            JsonObject club = memberClub(store, uid);
            if (club == null) {
                throw new ApiError(1001, "not in a knight group");
            }
            String today = ArenaEndpoints.today();
            if (today.equals(signDay(store, uid))) {
                throw new ApiError(1005, "Signed in already today");
            }
            JsonObject sign = store.find("knightSigns", uid);
            int total = (sign == null ? 0 : sign.get("total").getAsInt()) + 1;
            sign = new JsonObject();
            sign.addProperty("day", today);
            sign.addProperty("total", total);
            store.put("knightSigns", uid, sign);
            JsonObject signs = new JsonObject();
            signs.addProperty("day", today);
            signs.addProperty("count", clubSignsToday(club) + 1);
            club.add("signs", signs);
            JsonObject o = new JsonObject();
            o.addProperty("text", "Signed in: " + total + (total == 1 ? " day" : " days") + " in all");
            return o;
        }
    }

    static final int ROLE_MEMBER = 0;
    static final int ROLE_COLONEL = 1;
    static final int ROLE_DEPUTY = 2;
    static final int DEPUTY_QUOTA = 3;

    private static int role(JsonObject member) {
        return member.has("role") ? member.get("role").getAsInt() : ROLE_MEMBER;
    }

    /** The club of club_id, or errno 1001; the user must hold one of the roles given (else 1002). */
    private static JsonObject managedClub(ApiRequest req, Store store, int... roles) throws ApiError {
        JsonObject club = store.find("knightClubs", req.require("club_id"));
        if (club == null) {
            throw new ApiError(1001, "no such club");
        }
        JsonObject me = club.getAsJsonObject("members").getAsJsonObject(req.require("uid"));
        for (int r : roles) {
            if (me != null && role(me) == r) {
                return club;
            }
        }
        throw new ApiError(1002, "only the colonel may do this");
    }

    /** The member member_uid of the club, or errno 1006 (not in the club). */
    private static JsonObject member(JsonObject club, ApiRequest req) throws ApiError {
        JsonObject member = club.getAsJsonObject("members").getAsJsonObject(req.require("member_uid"));
        if (member == null) {
            throw new ApiError(1006, "not a member of this club");
        }
        return member;
    }

    private static JsonObject toast(String text) {
        JsonObject answer = new JsonObject();
        answer.addProperty("toast", text);
        return answer;
    }

    /** The club's members of a role, as the app's member entries, by uid. */
    private static JsonArray members(JsonObject club, int role) {
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, JsonElement> e : club.getAsJsonObject("members").entrySet()) {
            JsonObject m = e.getValue().getAsJsonObject();
            if (role(m) == role) {
                JsonObject row = m.deepCopy();
                row.remove("contribution");
                row.add("clubId", club.get("clubId"));
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * POST (uid): the settings of the user's club: {knightClub, role, memberCount, deputyBossCount,
     * applyCount, autoAccept, userLevelLimit, consumeLimit, applyButtonType, applyRequirement,
     * lovedAuthorList}; not in a club: errno 1308.
     */
    static JsonElement settings(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        JsonObject answer = new JsonObject();
        synchronized (store) {
            JsonObject club = clubOf(store, uid);
            JsonObject info = club.deepCopy();
            for (String k : new String[]{"members", "befallLog", "cardRecords", "lovedAuthors", "applicants", "applyAnswers"}) {
                info.remove(k);
            }
            if (club.has("announce")) {
                info.add("declaration", club.get("announce"));
            }
            answer.add("knightClub", info);
            answer.addProperty("role", role(club.getAsJsonObject("members").getAsJsonObject(uid)));
            answer.addProperty("memberCount", club.getAsJsonObject("members").size());
            answer.addProperty("deputyBossCount", members(club, ROLE_DEPUTY).size());
            answer.addProperty("applyCount", array(club, "applicants").size());
            answer.addProperty("autoAccept", club.has("autoApply") && club.get("autoApply").getAsBoolean() ? 1 : 0);
            answer.addProperty("userLevelLimit", club.has("levelHit") && !club.get("levelHit").getAsString().isEmpty() ? club.get("levelHit").getAsInt() : 0);
            answer.addProperty("consumeLimit", club.has("consumeLimitHit") && !club.get("consumeLimitHit").getAsString().isEmpty() ? club.get("consumeLimitHit").getAsInt() : 0);
            answer.addProperty("applyButtonType", club.has("applyButtonType") ? club.get("applyButtonType").getAsInt() : 0);
            answer.add("applyRequirement", club.get("applyRequirement"));
            answer.add("lovedAuthorList", array(club, "lovedAuthors").deepCopy());
        }
        return answer;
    }

    /** POST club_id, icon (uid): the colonel or a deputy sets the club's picture. */
    static JsonElement setClubIcon(ApiRequest req, Store store) throws ApiError {
        synchronized (store) {
            managedClub(req, store, ROLE_COLONEL, ROLE_DEPUTY).addProperty("icon", req.require("icon"));
        }
        return toast("Club picture changed");
    }

    /** POST club_id (uid): the colonel dissolves the club; it and its members' places go. */
    static JsonElement dissolve(ApiRequest req, Store store) throws ApiError {
        synchronized (store) {
            managedClub(req, store, ROLE_COLONEL);
            store.table("knightClubs").remove(req.require("club_id"));
        }
        return toast("The club is dissolved");
    }

    /** POST club_id (uid): a member other than the colonel leaves the club (the colonel: errno 1007). */
    static JsonElement quit(ApiRequest req, Store store) throws ApiError {
        synchronized (store) {
            JsonObject club = managedClub(req, store, ROLE_DEPUTY, ROLE_MEMBER);
            club.getAsJsonObject("members").remove(req.require("uid"));
        }
        return toast("You left the club");
    }

    /** POST club_id, offset, limit: a page of the club's members besides the colonel, {list, offset, more, memberCount, memberTotal}. */
    static JsonElement memberList(ApiRequest req, Store store) throws ApiError {
        synchronized (store) {
            JsonObject club = store.find("knightClubs", req.require("club_id"));
            if (club == null) {
                throw new ApiError(1001, "no such club");
            }
            JsonArray rows = members(club, ROLE_DEPUTY);
            rows.addAll(members(club, ROLE_MEMBER));
            JsonObject page = page(rows, req);
            page.addProperty("offset", Integer.parseInt(page.get("offset").getAsString()));
            page.addProperty("memberCount", club.getAsJsonObject("members").size());
            page.addProperty("memberTotal", club.has("clubMembersTotal") ? club.get("clubMembersTotal").getAsInt() : 50);
            return page;
        }
    }

    /** POST club_id, offset, limit: {deputyBossCount, deputyBossTotal, deputyBossList, memberList (a page of ordinary members)}. */
    static JsonElement deputyList(ApiRequest req, Store store) throws ApiError {
        JsonObject answer = new JsonObject();
        synchronized (store) {
            JsonObject club = store.find("knightClubs", req.require("club_id"));
            if (club == null) {
                throw new ApiError(1001, "no such club");
            }
            JsonArray deputies = members(club, ROLE_DEPUTY);
            answer.addProperty("deputyBossCount", deputies.size());
            answer.addProperty("deputyBossTotal", DEPUTY_QUOTA);
            answer.add("deputyBossList", deputies);
            JsonObject page = page(members(club, ROLE_MEMBER), req);
            page.addProperty("offset", Integer.parseInt(page.get("offset").getAsString()));
            answer.add("memberList", page);
        }
        return answer;
    }

    /**
     * POST club_id, member_uid, op (1 make a deputy, 0 an ordinary member again; uid): only the
     * colonel (errno 1002); at most DEPUTY_QUOTA deputies (errno 1005).
     */
    static JsonElement setDeputy(ApiRequest req, Store store) throws ApiError {
        boolean deputy = "1".equals(req.require("op"));
        synchronized (store) {
            JsonObject club = managedClub(req, store, ROLE_COLONEL);
            JsonObject member = member(club, req);
            if (role(member) == ROLE_COLONEL) {
                throw new ApiError(1006, "the colonel is no deputy");
            }
            if (deputy && role(member) != ROLE_DEPUTY && members(club, ROLE_DEPUTY).size() >= DEPUTY_QUOTA) {
                throw new ApiError(1005, "the deputy places are full");
            }
            member.addProperty("role", deputy ? ROLE_DEPUTY : ROLE_MEMBER);
        }
        return toast(deputy ? "Deputy colonel set" : "Deputy colonel taken back");
    }

    /** POST club_id, member_uid (uid): the colonel hands the club over; the former colonel stays as a member. */
    static JsonElement transfer(ApiRequest req, Store store) throws ApiError {
        synchronized (store) {
            JsonObject club = managedClub(req, store, ROLE_COLONEL);
            JsonObject member = member(club, req);
            member.addProperty("role", ROLE_COLONEL);
            club.getAsJsonObject("members").getAsJsonObject(req.require("uid")).addProperty("role", ROLE_MEMBER);
        }
        return toast("The club is handed over");
    }

    /** POST club_id, member_uid (uid): the colonel or a deputy removes a member (not the colonel: errno 1006). */
    static JsonElement removeMember(ApiRequest req, Store store) throws ApiError {
        synchronized (store) {
            JsonObject club = managedClub(req, store, ROLE_COLONEL, ROLE_DEPUTY);
            if (role(member(club, req)) == ROLE_COLONEL) {
                throw new ApiError(1006, "the colonel can't be removed");
            }
            club.getAsJsonObject("members").remove(req.require("member_uid"));
        }
        return toast("Member removed");
    }

    /** An application's row: the applicant's uid, the club and the applicant's name. */
    private static JsonObject applyRow(Store store, JsonObject club, String uid) {
        JsonObject row = new JsonObject();
        row.addProperty("uid", uid);
        row.add("clubId", club.get("clubId"));
        JsonObject record = UserInfoEndpoints.userOf(store, uid);
        JsonObject user = new JsonObject();
        user.addProperty("uid", uid);
        user.add("nickname", record.get("nickname"));
        row.add("userInfo", user);
        return row;
    }

    /**
     * POST club_id, offset (uid): the club's applications, open ones first, then the answered ones
     * with their status; {list, offset, more, waitApproveCount}.
     */
    static JsonElement applyList(ApiRequest req, Store store) throws ApiError {
        JsonArray rows = new JsonArray();
        int waiting;
        synchronized (store) {
            JsonObject club = managedClub(req, store, ROLE_COLONEL, ROLE_DEPUTY);
            JsonArray open = array(club, "applicants");
            waiting = open.size();
            for (JsonElement uid : open) {
                rows.add(applyRow(store, club, uid.getAsString()));
            }
            rows.addAll(array(club, "applyAnswers").deepCopy());
        }
        JsonObject page = page(rows, req);
        page.addProperty("offset", Integer.parseInt(page.get("offset").getAsString()));
        page.addProperty("waitApproveCount", waiting);
        return page;
    }

    /**
     * POST club_id, apply_uid, op (1 agree: the applicant joins as a member; 2 refuse; uid): the
     * colonel or a deputy answers an open application (none: errno 1009); joined elsewhere meanwhile: 1308.
     */
    static JsonElement dealApply(ApiRequest req, Store store) throws ApiError {
        String applicant = req.require("apply_uid");
        boolean agree = "1".equals(req.require("op"));
        synchronized (store) {
            JsonObject club = managedClub(req, store, ROLE_COLONEL, ROLE_DEPUTY);
            JsonArray open = array(club, "applicants");
            if (!open.remove(new com.google.gson.JsonPrimitive(applicant))) {
                throw new ApiError(1009, "no such application");
            }
            if (agree && memberClub(store, applicant) != null) {
                throw new ApiError(1308, "already in a knight group");
            }
            if (agree) {
                JsonObject member = new JsonObject();
                member.addProperty("uid", applicant);
                member.addProperty("role", ROLE_MEMBER);
                club.getAsJsonObject("members").add(applicant, member);
            }
            JsonObject answered = applyRow(store, club, applicant);
            answered.addProperty("approveUid", req.require("uid"));
            answered.addProperty("statusText", agree ? "已同意" : "已拒绝");
            JsonArray answers = array(club, "applyAnswers");
            answers.add(answered);
            club.add("applyAnswers", answers);
            club.add("applicants", open);
        }
        return toast(agree ? "Application accepted" : "Application refused");
    }

    /**
     * GET or POST keyword, offset: the users the store knows (the lives' anchors, the follows and
     * fans lists) whose nickname or uid holds the keyword, 20 a page: {users, offset, more}.
     */
    static JsonElement searchUser(ApiRequest req, Store store) {
        String keyword = req.param("keyword").toLowerCase();
        Map<String, JsonObject> found = new java.util.LinkedHashMap<>();
        synchronized (store) {
            java.util.List<JsonObject> known = new java.util.ArrayList<>();
            for (Map.Entry<String, JsonElement> e : store.table("lives").entrySet()) {
                JsonObject live = e.getValue().getAsJsonObject();
                if (live.has("author")) {
                    known.add(live.getAsJsonObject("author"));
                }
            }
            for (String table : new String[]{"follows", "fans"}) {
                for (Map.Entry<String, JsonElement> e : store.table(table).entrySet()) {
                    for (JsonElement user : array(e.getValue().getAsJsonObject(), "users")) {
                        known.add(user.getAsJsonObject());
                    }
                }
            }
            for (JsonObject user : known) {
                String uid = user.get("uid").getAsString();
                String name = user.has("nickname") ? user.get("nickname").getAsString() : "";
                if (!keyword.isEmpty() && !found.containsKey(uid)
                        && (name.toLowerCase().contains(keyword) || uid.contains(keyword))) {
                    JsonObject row = new JsonObject();
                    row.addProperty("uid", uid);
                    row.addProperty("nickname", name);
                    row.addProperty("verifiedName", name);
                    row.addProperty("avatar", user.has("avatar") ? user.get("avatar").getAsString() : "");
                    found.put(uid, row);
                }
            }
        }
        JsonArray rows = new JsonArray();
        found.values().forEach(rows::add);
        JsonObject page = page(rows, req);
        page.add("users", page.remove("list"));
        return page;
    }
}
