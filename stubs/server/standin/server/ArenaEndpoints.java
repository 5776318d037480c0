// Server stand-in: the avatar guard's PK: the arena (challenge list, prepare, fight, record, awards) and the random expedition and invasions of the guard dialog.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The arena's players are in "arenaPlayers" (keyed by uid: pow, level, score, rank, amount (0: the
 * next challenge is free, more: its ticket in beans, -1: none left today), inRank, periodEndTime, and
 * today's count of fights and revenges: {day, fights, revenges}); "arenaRank" is the ranking by
 * position (uid, nickname, avatar, level, position), put in score order again after each fight.
 * "virtualPkConfig" holds the rules: free fights and revenges a day, the most fights a day, the ticket
 * price, the score a fight wins or loses, the award tiers by rank, and the random expedition's notices.
 * A user's fights are kept in "arenaRecords" (keyed by uid, {list: [...]}, newest first); awards that
 * reached the user and are not yet shown in "arenaSyncAwards" (keyed by uid). A paid random expedition
 * is kept in "randomInvasions" (keyed by uid, then by the room's anchor). A request names its user by
 * the common uid.
 */
final class ArenaEndpoints {

    private ArenaEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/virtualpk/arenaChallenge", ArenaEndpoints::challengeList);
        m.put("/virtualpk/arenaPrepare", ArenaEndpoints::prepare);
        m.put("/virtualpk/revengeFight", ArenaEndpoints::fight);
        m.put("/virtualpk/arenaRecord", ArenaEndpoints::record);
        m.put("/virtualpk/arenaAward", ArenaEndpoints::award);
        m.put("/virtualpk/arenaSyncAward", ArenaEndpoints::syncAward);
        m.put("/virtualpk/pkRules", ArenaEndpoints::rules);
        m.put("/virtualpk/payment", ArenaEndpoints::payment);
        m.put("/virtualpk/randomExpeditionInvade", ArenaEndpoints::randomInvasion);
        m.put("/virtualpk/authorInfo", ArenaEndpoints::joinNextInvasion);
        m.put("/virtualpk/sendInvade", ArenaEndpoints::sendInvade);
    }

    private static final int CHALLENGE_LIST = 5;

    private static JsonObject config(Store store) {
        return store.table("virtualPkConfig");
    }

    private static int configInt(Store store, String key, int fallback) {
        JsonElement e = config(store).get(key);
        return e == null ? fallback : e.getAsInt();
    }

    static String today() {
        return LocalDate.now(ZoneOffset.UTC).toString();
    }

    private static JsonObject player(Store store, String uid) throws ApiError {
        JsonObject me = store.find("arenaPlayers", uid);
        if (me == null) {
            throw new ApiError(1001, "not in the arena");
        }
        return me;
    }

    /**
     * Today's fights and revenges of the player (a new day starts at none). A player who fought on
     * an earlier day gets that day's award for the rank held, kept to be shown ("arenaSyncAwards").
     */
    private static JsonObject todays(Store store, JsonObject player) {
        JsonObject t = player.getAsJsonObject("today");
        if (t == null || !today().equals(string(t, "day"))) {
            JsonObject award = tier(store, "dayAwards", parse(string(player, "rank")));
            if (t != null && t.get("fights").getAsInt() + t.get("revenges").getAsInt() > 0 && award != null) {
                JsonObject sync = new JsonObject();
                sync.addProperty("rewardType", 1);
                sync.addProperty("rank", parse(string(player, "rank")));
                sync.add("arenaRewardDetails", award.getAsJsonArray("rewards").deepCopy());
                for (Map.Entry<String, JsonElement> e : store.table("arenaPlayers").entrySet()) {
                    if (e.getValue() == player) {
                        store.put("arenaSyncAwards", e.getKey(), sync);
                    }
                }
            }
            t = new JsonObject();
            t.addProperty("day", today());
            t.addProperty("fights", 0);
            t.addProperty("revenges", 0);
            player.add("today", t);
        }
        return t;
    }

    private static int freeFightsLeft(Store store, JsonObject player) {
        return Math.max(0, configInt(store, "freeFights", 3) - todays(store, player).get("fights").getAsInt());
    }

    private static int freeRevengesLeft(Store store, JsonObject player) {
        return Math.max(0, configInt(store, "freeRevenges", 1) - todays(store, player).get("revenges").getAsInt());
    }

    /** What the next fight costs: 0 free, the ticket price, or -1 when today's fights are used up. */
    private static long price(Store store, JsonObject player, boolean revenge) {
        if (revenge && freeRevengesLeft(store, player) > 0) {
            return 0;
        }
        if (!revenge && freeFightsLeft(store, player) > 0) {
            return 0;
        }
        if (todays(store, player).get("fights").getAsInt() >= configInt(store, "maxFights", 10)) {
            return -1;
        }
        return configInt(store, "ticket", 20);
    }

    private static JsonObject rankEntry(Store store, String uid) {
        for (Map.Entry<String, JsonElement> e : store.table("arenaRank").entrySet()) {
            JsonObject entry = e.getValue().getAsJsonObject();
            if (uid.equals(string(entry, "uid"))) {
                return entry;
            }
        }
        return null;
    }

    /** One arena player as the ranking, the challenge list and the record show them. */
    static JsonObject person(Store store, String uid) {
        JsonObject o = new JsonObject();
        JsonObject entry = rankEntry(store, uid);
        JsonObject p = store.find("arenaPlayers", uid);
        o.addProperty("uid", uid);
        o.addProperty("nickname", entry == null ? "" : string(entry, "nickname"));
        o.addProperty("avatar", entry == null ? "" : string(entry, "avatar"));
        o.addProperty("level", p == null ? 0 : p.get("level").getAsInt());
        o.addProperty("pow", p == null ? "0" : string(p, "pow"));
        o.addProperty("score", p == null ? "0" : string(p, "score"));
        return o;
    }

    /** GET (uid): today's free fights and coupons left, and the players above and next to the user to challenge. */
    static JsonElement challengeList(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        synchronized (store) {
            JsonObject me = player(store, uid);
            JsonArray list = new JsonArray();
            for (int position = 1; position <= store.table("arenaRank").size() && list.size() < CHALLENGE_LIST; position++) {
                JsonObject entry = store.find("arenaRank", String.valueOf(position));
                if (entry != null && !uid.equals(string(entry, "uid")) && store.find("arenaPlayers", string(entry, "uid")) != null) {
                    list.add(person(store, string(entry, "uid")));
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("freeFightNum", freeFightsLeft(store, me));
            o.addProperty("couponNum", me.has("coupons") ? me.get("coupons").getAsInt() : 0);
            o.addProperty("amount", price(store, me, false));
            o.add("userInfoList", list);
            return o;
        }
    }

    /** One side of a fight: the player's figure and level, mirrored for the challenger. */
    private static JsonObject fighter(Store store, String uid, boolean challenger) {
        JsonObject p = store.find("arenaPlayers", uid);
        JsonObject entry = rankEntry(store, uid);
        JsonObject hall = store.find("virtualHallImages", uid);
        if (hall == null) {
            hall = store.find("virtualHallImages", "default");
        }
        JsonObject current = hall == null ? new JsonObject() : hall.getAsJsonObject("current");
        JsonObject role = new JsonObject();
        role.addProperty("uniqueName", (challenger ? "challenge_" : "defend_") + uid);
        role.addProperty("uid", uid);
        role.addProperty("name", entry == null ? uid : string(entry, "nickname"));
        role.addProperty("avatar", entry == null ? "" : string(entry, "avatar"));
        role.addProperty("gender", string(current, "currentGender"));
        role.addProperty("property", string(current, "property"));
        role.addProperty("type", challenger ? 1 : 2);
        role.addProperty("isMirror", challenger ? 1 : 0);
        JsonObject o = new JsonObject();
        o.addProperty("levelStr", p == null ? "0" : p.get("level").getAsString());
        o.addProperty("power", p == null ? "0" : string(p, "pow"));
        o.addProperty("gender", string(current, "currentGender"));
        o.addProperty("property", string(current, "property"));
        o.addProperty("screenShot", string(current, "screenShot"));
        o.add("attributeList", new JsonArray());
        o.add("role", role);
        return o;
    }

    private static JsonObject scene(Store store) {
        JsonObject scene = new JsonObject();
        scene.addProperty("sceneId", string(config(store), "sceneId"));
        return scene;
    }

    /** GET defendId, revenge (uid): both fighters and what the fight will cost (payAmount, -1 none left today). */
    static JsonElement prepare(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String defendId = req.require("defendId");
        synchronized (store) {
            JsonObject me = player(store, uid);
            if (store.find("arenaPlayers", defendId) == null || uid.equals(defendId)) {
                throw new ApiError(1002, "no such opponent");
            }
            JsonObject o = new JsonObject();
            o.addProperty("payAmount", price(store, me, "true".equals(req.param("revenge"))));
            o.add("Scene", scene(store));
            o.add("action", new JsonArray());
            o.add("challenge", fighter(store, uid, true));
            o.add("defend", fighter(store, defendId, false));
            return o;
        }
    }

    /**
     * GET defendId, revenge, fightId, month, amount (uid): the fight. A fight past today's free ones
     * takes its ticket from the user's balance (2202 when short); none is fought past today's most
     * (1003). The stronger player wins (the challenger on a tie) and takes winScore from the other;
     * the ranking (which a player not yet in it joins) is put in score order again, and each side's
     * record gets the fight. A revenge of a fight in the user's record uses that fight up.
     */
    static JsonElement fight(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String defendId = req.require("defendId");
        boolean revenge = "true".equals(req.param("revenge"));
        synchronized (store) {
            JsonObject me = player(store, uid);
            JsonObject other = store.find("arenaPlayers", defendId);
            if (other == null || uid.equals(defendId)) {
                throw new ApiError(1002, "no such opponent");
            }
            JsonObject revenged = null;
            if (revenge) {
                revenged = recordEntry(store, uid, req.param("fightId"));
                if (revenged == null || !revenged.get("canRevenge").getAsBoolean()) {
                    throw new ApiError(1004, "nothing to revenge");
                }
            }
            long cost = price(store, me, revenge);
            if (cost < 0) {
                throw new ApiError(1003, "no more fights today");
            }
            if (cost > 0) {
                GiftsEndpoints.charge(store, uid, cost);
            }
            JsonObject t = todays(store, me);
            boolean freeRevenge = revenge && freeRevengesLeft(store, me) > 0;
            t.addProperty(freeRevenge ? "revenges" : "fights", t.get(freeRevenge ? "revenges" : "fights").getAsInt() + 1);
            if (revenged != null) {
                revenged.addProperty("canRevenge", false);
                revenged.addProperty("revenge", true);
            }

            boolean win = parse(string(me, "pow")) >= parse(string(other, "pow"));
            int delta = configInt(store, "winScore", 10);
            long myBegin = parse(string(me, "score"));
            long otherBegin = parse(string(other, "score"));
            long myBeginRank = parse(string(me, "rank"));
            long otherBeginRank = parse(string(other, "rank"));
            long myEnd = Math.max(0, myBegin + (win ? delta : -delta));
            long otherEnd = Math.max(0, otherBegin + (win ? -delta : delta));
            me.addProperty("score", String.valueOf(myEnd));
            other.addProperty("score", String.valueOf(otherEnd));
            if (rankEntry(store, uid) == null) {
                JsonObject entry = UserInfoEndpoints.userOf(store, uid);
                entry.add("level", me.get("level"));
                store.put("arenaRank", String.valueOf(store.table("arenaRank").size() + 1), entry);
            }
            rerank(store);
            me.addProperty("inRank", true);
            me.addProperty("amount", price(store, me, false));

            String fightId = "f" + (store.table("arenaFights").size() + 1);
            long now = System.currentTimeMillis() / 1000;
            JsonObject fight = new JsonObject();
            fight.addProperty("challenger", uid);
            fight.addProperty("defender", defendId);
            fight.addProperty("win", win);
            fight.addProperty("time", now);
            store.put("arenaFights", fightId, fight);
            addRecord(store, uid, defendId, fightId, false, win, myEnd - myBegin, false, now);
            addRecord(store, defendId, uid, fightId, true, !win, otherEnd - otherBegin, win, now);

            JsonObject data = new JsonObject();
            JsonArray roles = new JsonArray();
            roles.add(fighter(store, defendId, false).get("role"));
            roles.add(fighter(store, uid, true).get("role"));
            data.add("roles", roles);
            data.add("Scene", scene(store));
            data.add("action", new JsonArray());
            JsonObject end = new JsonObject();
            end.addProperty("challengeBeginScore", myBegin);
            end.addProperty("challengeEndScore", myEnd);
            end.addProperty("defendBeginScore", otherBegin);
            end.addProperty("defendEndScore", otherEnd);
            end.addProperty("challengeBeginIndex", myBeginRank);
            end.addProperty("challengeEndIndex", parse(string(me, "rank")));
            end.addProperty("defendBeginIndex", otherBeginRank);
            end.addProperty("defendEndIndex", parse(string(other, "rank")));
            end.addProperty("inRank", myBeginRank > 0);
            end.addProperty("winStatus", win);
            end.add("titleList", new JsonArray());
            data.add("endInfo", end);
            data.addProperty("fightId", fightId);
            return data;
        }
    }

    /** Puts "arenaRank" in score order (highest first) and gives each player the rank it holds. */
    private static void rerank(Store store) {
        List<JsonObject> entries = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : store.table("arenaRank").entrySet()) {
            entries.add(e.getValue().getAsJsonObject());
        }
        entries.sort((a, b) -> Long.compare(score(store, b), score(store, a)));
        JsonObject ranked = store.table("arenaRank");
        for (String key : new ArrayList<>(ranked.keySet())) {
            ranked.remove(key);
        }
        for (int i = 0; i < entries.size(); i++) {
            JsonObject entry = entries.get(i);
            entry.addProperty("position", i + 1);
            ranked.add(String.valueOf(i + 1), entry);
            JsonObject p = store.find("arenaPlayers", string(entry, "uid"));
            if (p != null) {
                p.addProperty("rank", String.valueOf(i + 1));
            }
        }
    }

    private static long score(Store store, JsonObject entry) {
        JsonObject p = store.find("arenaPlayers", string(entry, "uid"));
        return p == null ? 0 : parse(string(p, "score"));
    }

    /** A fight in the user's record (beHit: the user was the one challenged); the record list shows a row per fight. */
    private static void addRecord(Store store, String uid, String otherUid, String fightId, boolean beHit, boolean win,
                                  long score, boolean canRevenge, long time) {
        JsonObject records = store.find("arenaRecords", uid);
        if (records == null) {
            records = new JsonObject();
            records.add("list", new JsonArray());
            store.put("arenaRecords", uid, records);
        }
        JsonObject r = new JsonObject();
        r.addProperty("uid", otherUid);
        r.addProperty("win", win);
        r.addProperty("beHit", beHit);
        r.addProperty("score", score);
        r.addProperty("addTime", time);
        r.addProperty("canRevenge", canRevenge);
        r.addProperty("revenge", false);
        r.addProperty("fightId", fightId);
        r.addProperty("month", today().substring(0, 7));
        JsonArray list = records.getAsJsonArray("list");
        JsonArray next = new JsonArray();
        next.add(r);
        next.addAll(list);
        records.add("list", next);
    }

    private static JsonObject recordEntry(Store store, String uid, String fightId) {
        JsonObject records = store.find("arenaRecords", uid);
        if (records == null || fightId.isEmpty()) {
            return null;
        }
        for (JsonElement e : records.getAsJsonArray("list")) {
            if (fightId.equals(string(e.getAsJsonObject(), "fightId"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** GET (uid): the user's fights this season, newest first, with each opponent as now, and today's free revenges left. */
    static JsonElement record(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        synchronized (store) {
            JsonObject me = player(store, uid);
            JsonObject records = store.find("arenaRecords", uid);
            JsonArray list = new JsonArray();
            for (JsonElement e : records == null ? new JsonArray() : records.getAsJsonArray("list")) {
                JsonObject r = e.getAsJsonObject().deepCopy();
                JsonObject other = person(store, string(r, "uid"));
                r.add("nickname", other.get("nickname"));
                r.add("avatar", other.get("avatar"));
                r.addProperty("level", other.get("level").getAsString());
                r.add("pow", other.get("pow"));
                list.add(r);
            }
            JsonObject o = new JsonObject();
            o.addProperty("offSeason", me.has("offSeason") && me.get("offSeason").getAsBoolean());
            o.addProperty("freeFightNum", freeRevengesLeft(store, me));
            o.addProperty("amount", price(store, me, true));
            o.add("userInfoList", list);
            return o;
        }
    }

    /** The award tier of "virtualPkConfig" (its "dayAwards" or "sectionAwards") that holds the rank, or null. */
    private static JsonObject tier(Store store, String kind, long rank) {
        JsonElement tiers = config(store).get(kind);
        if (tiers == null || rank <= 0) {
            return null;
        }
        for (JsonElement e : tiers.getAsJsonArray()) {
            JsonObject t = e.getAsJsonObject();
            if (rank >= t.get("from").getAsLong() && rank <= t.get("to").getAsLong()) {
                return t;
            }
        }
        return null;
    }

    private static JsonObject reward(Store store, String kind, String title, long rank) {
        JsonObject t = tier(store, kind, rank);
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("subTitle", t == null ? "" : "第" + t.get("from").getAsLong() + "-" + t.get("to").getAsLong() + "名");
        o.addProperty("emptyTitle", "当前排名暂无奖励");
        o.add("rewardList", t == null ? new JsonArray() : t.getAsJsonArray("rewards").deepCopy());
        return o;
    }

    /** GET uid: the awards the player's rank earns today and at the season's end, and when the season ends. */
    static JsonElement award(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        synchronized (store) {
            JsonObject p = player(store, uid);
            long rank = parse(string(p, "rank"));
            JsonObject show = new JsonObject();
            show.add("dayReward", reward(store, "dayAwards", "每日奖励", rank));
            show.add("sectionReward", reward(store, "sectionAwards", "赛季奖励", rank));
            JsonObject o = new JsonObject();
            o.add("rewardToShow", show);
            o.addProperty("title", "竞技场奖励");
            o.addProperty("rank", rank);
            o.addProperty("endPoint", p.has("periodEndTime") ? p.get("periodEndTime").getAsLong() / 1000 : 0);
            boolean off = p.has("offSeason") && p.get("offSeason").getAsBoolean();
            o.addProperty("isInActiveArenaPeriod", off ? 0 : 1);
            o.addProperty("isInLastSectionDay", 0);
            return o;
        }
    }

    /** GET (uid): the awards that reached the user since last shown ("arenaSyncAwards"), once; none is an empty answer. */
    static JsonElement syncAward(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        synchronized (store) {
            todays(store, player(store, uid));
            JsonElement pending = store.table("arenaSyncAwards").remove(uid);
            return pending != null && pending.isJsonObject() ? pending : new JsonObject();
        }
    }

    /** GET: the guard PK's notices ("virtualPkConfig" rules), one line each. */
    static JsonElement rules(ApiRequest req, Store store) {
        synchronized (store) {
            JsonElement rules = config(store).get("rules");
            return rules == null ? new JsonArray() : rules.deepCopy();
        }
    }

    private static JsonObject expedition(Store store, String author) throws ApiError {
        JsonObject room = store.find("randomExpeditions", author);
        if (room == null) {
            throw new ApiError(1001, "no random expedition in this room");
        }
        return room;
    }

    /**
     * GET payId, amount, author, payType, randomType (uid): pays for a random expedition in the
     * anchor's room with the way of paying payId: its price (not the amount sent) comes off the
     * user's balance (2202 when short), and the expedition is under way for the user there, with
     * its first attack.
     */
    static JsonElement payment(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String author = req.require("author");
        String payId = req.require("payId");
        synchronized (store) {
            JsonObject room = expedition(store, author);
            JsonObject way = null;
            for (JsonElement e : room.getAsJsonArray("invadePayConfigList")) {
                if (payId.equals(string(e.getAsJsonObject(), "id"))) {
                    way = e.getAsJsonObject();
                }
            }
            if (way == null) {
                throw new ApiError(1002, "no such way of paying");
            }
            JsonArray invading = room.has("invading") ? room.getAsJsonArray("invading") : new JsonArray();
            if (invading.contains(new JsonPrimitive(uid))) {
                throw new ApiError(1003, "an expedition is under way");
            }
            GiftsEndpoints.charge(store, uid, way.get("amount").getAsLong());
            invading.add(uid);
            room.add("invading", invading);

            JsonObject first = new JsonObject();
            first.addProperty("time", java.time.LocalTime.now(ZoneOffset.UTC).withNano(0).toString());
            first.addProperty("message", string(way, "name") + " sets out");
            first.addProperty("level", 1);
            first.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            JsonObject invasion = new JsonObject();
            invasion.addProperty("payId", payId);
            invasion.addProperty("invadeNum", way.get("invadeNum").getAsInt());
            invasion.addProperty("currentNum", 1);
            invasion.addProperty("endInvade", way.get("invadeNum").getAsInt() <= 1);
            JsonArray messages = new JsonArray();
            messages.add(first);
            invasion.add("invadeMessageList", messages);
            JsonObject mine = store.find("randomInvasions", uid);
            if (mine == null) {
                mine = new JsonObject();
                store.put("randomInvasions", uid, mine);
            }
            mine.add(author, invasion);
            return first.deepCopy();
        }
    }

    /** GET author (uid): the user's random expedition in that room: attacks so far, of how many, whether it ended, its log. */
    static JsonElement randomInvasion(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String author = req.require("author");
        synchronized (store) {
            JsonObject mine = store.find("randomInvasions", uid);
            JsonElement invasion = mine == null ? null : mine.get(author);
            if (invasion == null) {
                throw new ApiError(1001, "no expedition under way");
            }
            return invasion.deepCopy();
        }
    }

    /** GET author (uid): after an expedition ended, the user may set out on the next one there: the ended one is let go. */
    static JsonElement joinNextInvasion(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String author = req.require("author");
        synchronized (store) {
            JsonObject room = expedition(store, author);
            JsonObject mine = store.find("randomInvasions", uid);
            JsonObject invasion = mine == null ? null : mine.getAsJsonObject(author);
            boolean ended = invasion != null && invasion.get("endInvade").getAsBoolean();
            if (ended) {
                mine.remove(author);
                if (room.has("invading")) {
                    room.getAsJsonArray("invading").remove(new JsonPrimitive(uid));
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("isSuccess", ended);
            return o;
        }
    }

    /**
     * POST receiver (whom the invasion is against), giftId, payType, feedId (the room's live),
     * invadeType, guardAuthor (uid): the guard of guardAuthor (else the user's) sets out to hold the
     * room of feedId (else the receiver's room, when live). A gift paid with the balance (payType 1)
     * costs its price (2202 when short). The room goes to the owner's held rooms ("guardExpeditions")
     * for an hour, and from the receiver's, if the receiver's guard held it.
     */
    static JsonElement sendInvade(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String receiver = req.require("receiver");
        String owner = req.param("guardAuthor").isEmpty() ? uid : req.param("guardAuthor");
        synchronized (store) {
            JsonObject live = req.param("feedId").isEmpty() ? null : store.find("lives", req.param("feedId"));
            for (Map.Entry<String, JsonElement> e : store.table("lives").entrySet()) {
                JsonObject author = e.getValue().getAsJsonObject().getAsJsonObject("author");
                if (live == null && author != null && receiver.equals(string(author, "uid"))) {
                    live = e.getValue().getAsJsonObject();
                }
            }
            if (live == null || live.getAsJsonObject("author") == null) {
                throw new ApiError(1002, "no live room to invade");
            }
            JsonObject author = live.getAsJsonObject("author");
            String anchor = string(author, "uid");
            JsonArray rooms = heldRooms(store, owner);
            for (JsonElement e : rooms) {
                if (anchor.equals(string(e.getAsJsonObject(), "uid"))) {
                    throw new ApiError(1003, "the room is held already");
                }
            }
            if (!req.param("giftId").isEmpty() && "1".equals(req.param("payType"))) {
                JsonObject gift = GiftsEndpoints.findGift(store, req.param("giftId"));
                if (gift == null) {
                    throw new ApiError(1404, "no such gift");
                }
                GiftsEndpoints.charge(store, uid, gift.get("amount").getAsLong());
            }
            if (!receiver.equals(owner) && store.find("guardExpeditions", receiver) != null) {
                JsonArray kept = new JsonArray();
                for (JsonElement e : heldRooms(store, receiver)) {
                    if (!anchor.equals(string(e.getAsJsonObject(), "uid"))) {
                        kept.add(e);
                    }
                }
                store.find("guardExpeditions", receiver).add("rooms", kept);
            }
            JsonObject room = new JsonObject();
            room.addProperty("uid", anchor);
            room.addProperty("nickname", string(author, "nickname"));
            room.addProperty("avatar", string(author, "avatar"));
            room.addProperty("liveId", string(live, "liveid"));
            room.addProperty("currentHeat", 0);
            room.addProperty("expiresIn", 3600);
            rooms.add(room);
            return new JsonObject();
        }
    }

    private static JsonArray heldRooms(Store store, String owner) {
        JsonObject held = store.find("guardExpeditions", owner);
        if (held == null) {
            held = new JsonObject();
            held.add("rooms", new JsonArray());
            store.put("guardExpeditions", owner, held);
        }
        return held.getAsJsonArray("rooms");
    }

    private static long parse(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
