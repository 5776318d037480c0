// Server stand-in: the encounter ("meet") paths of the feeds part.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Map;

/**
 * The encounter cards are the "meetCards" table, keyed by live id (a card: "feed" with relateid,
 * sn and showMode, "author" with uid and gender "M"/"F", "relay"). A user's marks are the
 * "meetMarks" table keyed by uid ("liked", "disliked": anchor uids); the encounters left today the
 * "meetLeft" table keyed by uid ("left", and "day": the UTC date they were counted on), a user
 * without a record of today having the "meetSettings" record "free" ("count"; "bean" and "sun",
 * the prices of another round): a free round comes back each day at midnight (UTC). The anchors told that a user waits on their card are "meetNotices"
 * (keyed by anchor uid, "from": uids); a room's recent chat lines are "meetMessages" keyed by
 * live id ("messages").
 */
final class XiehouEndpoints {

    private static final int SHORT_BALANCE = 2202;
    private static final int LIKE_PAGE = 20;

    private XiehouEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/meet/index", XiehouEndpoints::index);
        m.put("/meet/mark", XiehouEndpoints::mark);
        m.put("/meet/likeList", XiehouEndpoints::likeList);
        m.put("/meet/refresh", XiehouEndpoints::refresh);
        m.put("/meet/info", XiehouEndpoints::info);
        m.put("/meet/noticeAnchor", XiehouEndpoints::noticeAnchor);
        m.put("/j/live/currentInfo", XiehouEndpoints::currentInfo);
        m.put("/other/xiehouHistoryMessages", XiehouEndpoints::historyMessages);
    }

    private static JsonObject settings(Store store) {
        JsonObject s = store.find("meetSettings", "free");
        return s != null ? s : new JsonObject();
    }

    private static int left(Store store, String uid) {
        JsonObject r = store.find("meetLeft", uid);
        if (r != null && today().equals(r.has("day") ? r.get("day").getAsString() : "")) {
            return r.get("left").getAsInt();
        }
        JsonObject s = settings(store);
        return s.has("count") ? s.get("count").getAsInt() : 0;
    }

    private static void setLeft(Store store, String uid, int left) {
        JsonObject r = new JsonObject();
        r.addProperty("left", left);
        r.addProperty("day", today());
        store.put("meetLeft", uid, r);
    }

    private static String today() {
        return LocalDate.now(ZoneOffset.UTC).toString();
    }

    private static JsonObject marks(Store store, String uid) {
        JsonObject r = store.find("meetMarks", uid);
        if (r == null) {
            r = new JsonObject();
            r.add("liked", new JsonArray());
            r.add("disliked", new JsonArray());
            store.put("meetMarks", uid, r);
        }
        return r;
    }

    private static String anchorOf(JsonObject card) {
        return card.getAsJsonObject("author").get("uid").getAsString();
    }

    /** GET gender (0 all, 1 men, 2 women), uid: the encounters left and the cards of the anchors the user has not marked. */
    static JsonElement index(ApiRequest req, Store store) {
        String uid = req.param("uid") == null ? "" : req.param("uid");
        String gender = "1".equals(req.param("gender")) ? "M" : "2".equals(req.param("gender")) ? "F" : null;
        synchronized (store) {
            JsonObject marks = uid.isEmpty() ? null : marks(store, uid);
            JsonArray feeds = new JsonArray();
            for (Map.Entry<String, JsonElement> e : store.table("meetCards").entrySet()) {
                JsonObject card = e.getValue().getAsJsonObject();
                JsonObject author = card.getAsJsonObject("author");
                JsonElement anchor = author.get("uid");
                if (gender != null && !(author.has("gender") && gender.equals(author.get("gender").getAsString()))) {
                    continue;
                }
                if (marks != null && (marks.getAsJsonArray("liked").contains(anchor) || marks.getAsJsonArray("disliked").contains(anchor))) {
                    continue;
                }
                feeds.add(card.deepCopy());
            }
            JsonObject o = new JsonObject();
            o.addProperty("leftTimes", uid.isEmpty() ? 0 : left(store, uid));
            o.add("feeds", feeds);
            return o;
        }
    }

    /** GET mark (like / dislike), anchor, uid: notes the mark and takes one encounter; error 2203 when none is left. */
    static JsonElement mark(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String anchor = req.require("anchor");
        String mark = req.require("mark");
        if (!"like".equals(mark) && !"dislike".equals(mark)) {
            throw new ApiError(1001, "bad mark: " + mark);
        }
        synchronized (store) {
            int left = left(store, uid);
            if (left <= 0) {
                throw new ApiError(2203, "no encounters left");
            }
            JsonArray list = marks(store, uid).getAsJsonArray("like".equals(mark) ? "liked" : "disliked");
            list.remove(new com.google.gson.JsonPrimitive(anchor));
            list.add(anchor);
            setLeft(store, uid, left - 1);
            JsonObject o = new JsonObject();
            o.addProperty("leftTimes", left - 1);
            return o;
        }
    }

    /** GET offset, uid: the anchors the user liked, the last liked first, a page at a time. */
    static JsonElement likeList(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        int offset;
        try {
            offset = Integer.parseInt(req.param("offset") == null ? "0" : req.param("offset"));
        } catch (NumberFormatException e) {
            offset = 0;
        }
        synchronized (store) {
            JsonArray liked = marks(store, uid).getAsJsonArray("liked");
            JsonArray list = new JsonArray();
            int end = Math.min(liked.size(), offset + LIKE_PAGE);
            for (int i = offset; i < end; i++) {
                String anchor = liked.get(liked.size() - 1 - i).getAsString();
                JsonObject entry = new JsonObject();
                entry.addProperty("uid", anchor);
                for (Map.Entry<String, JsonElement> e : store.table("meetCards").entrySet()) {
                    JsonObject card = e.getValue().getAsJsonObject();
                    if (anchor.equals(anchorOf(card))) {
                        JsonObject author = card.getAsJsonObject("author");
                        for (String key : new String[]{"nickname", "avatar", "gender"}) {
                            if (author.has(key)) {
                                entry.add(key, author.get(key));
                            }
                        }
                        entry.addProperty("display_uid", anchor);
                        entry.addProperty("liveid", e.getKey());
                    }
                }
                list.add(entry);
            }
            JsonObject o = new JsonObject();
            o.add("list", list);
            o.addProperty("offset", end);
            o.addProperty("more", end < liked.size());
            return o;
        }
    }

    /** GET pay (bean / sun), uid: buys another round of encounters at the settings' price; error 2202 when the wallet does not cover it. */
    static JsonElement refresh(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        boolean sun = "sun".equals(req.require("pay"));
        String field = sun ? "sunshine" : "balance";
        synchronized (store) {
            JsonObject s = settings(store);
            String priceKey = sun ? "sun" : "bean";
            long price = s.has(priceKey) ? s.get(priceKey).getAsLong() : 0;
            JsonObject wallet = store.find("wallets", uid);
            long balance = wallet != null && wallet.has(field) ? wallet.get(field).getAsLong() : 0;
            if (balance < price) {
                throw new ApiError(SHORT_BALANCE, "balance too low");
            }
            if (wallet == null) {
                wallet = new JsonObject();
                store.put("wallets", uid, wallet);
            }
            wallet.addProperty(field, balance - price);
            int left = left(store, uid) + (s.has("count") ? s.get("count").getAsInt() : 0);
            setLeft(store, uid, left);
            JsonObject o = new JsonObject();
            o.addProperty("leftTimes", left);
            return o;
        }
    }

    /** GET: the seconds to the next free round (midnight, UTC) and how much of the day has gone, in percent. */
    static JsonElement info(ApiRequest req, Store store) {
        int passed = LocalTime.now(ZoneOffset.UTC).toSecondOfDay();
        int day = 24 * 3600;
        JsonObject o = new JsonObject();
        o.addProperty("seconds", day - passed);
        o.addProperty("percent", passed * 100 / day);
        return o;
    }

    /** GET anchor, uid: tells the anchor that the user waits on the anchor's card. */
    static JsonElement noticeAnchor(ApiRequest req, Store store) throws ApiError {
        String anchor = req.require("anchor");
        String uid = req.require("uid");
        synchronized (store) {
            JsonObject r = store.find("meetNotices", anchor);
            if (r == null) {
                r = new JsonObject();
                r.add("from", new JsonArray());
                store.put("meetNotices", anchor, r);
            }
            r.getAsJsonArray("from").add(uid);
            return new JsonObject();
        }
    }

    /** GET liveId: the stream (sn, usign), the show mode and the time to ask again (interval, seconds) of a card's live; error 1404 when the live has no card. */
    static JsonElement currentInfo(ApiRequest req, Store store) throws ApiError {
        String liveId = req.require("liveId");
        synchronized (store) {
            JsonObject card = store.find("meetCards", liveId);
            if (card == null) {
                throw new ApiError(1404, "no such live");
            }
            JsonObject feed = card.getAsJsonObject("feed");
            JsonObject o = new JsonObject();
            o.add("sn", feed.get("sn"));
            o.add("usign", card.getAsJsonObject("relay").get("usign"));
            o.addProperty("interval", 10);
            o.addProperty("showMode", feed.has("showMode") ? feed.get("showMode").getAsString() : "");
            if (feed.has("showExtend")) {
                o.add("showExtend", feed.get("showExtend"));
            }
            return o;
        }
    }

    /** GET rid: the recent chat lines of the live's room. */
    static JsonElement historyMessages(ApiRequest req, Store store) throws ApiError {
        String rid = req.require("rid");
        synchronized (store) {
            JsonObject r = store.find("meetMessages", rid);
            JsonObject o = new JsonObject();
            o.add("messages", r != null ? r.getAsJsonArray("messages").deepCopy() : new JsonArray());
            return o;
        }
    }
}
