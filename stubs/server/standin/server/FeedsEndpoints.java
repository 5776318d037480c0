// Server stand-in: paths of the gifts-and-pay parts (noble levels, first-charge offer).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * The noble levels are the "nobles" table (one level each, keyed by noble id); the LaShou notices
 * "lashouNotices" (url, numeric ver); the first-charge
 * state of each user is the "firstCharge" table keyed by uid ("in_time", "charged", "url"), a user
 * without a record being out of the offer's time. A room's announcement is the "roomNotices" table
 * keyed by live id ("notice", "version"). A dynamic is a "feeds" record (keyed by relate id, hidden
 * when "is_hide"); its comments are DynamicEndpoints' "replies" table, listed here in the
 * detail page's form (comment_id, user_first). The greeting cards waiting for an answer are
 * the "sayhelloCards" table (keyed by card id); an answered card moves to "sayhelloReplies" with
 * the reply given (empty when skipped). The tags on offer are the "tagOptions" record "all"
 * ("live", "occupation", "skill" lists); a user's own tags the "userTags" table keyed by uid ("live",
 * "occupation"); the tags others gave a user the "labels" table keyed by uid ("selected", and
 * "impression" with each one's "count" and the uids of those who "markers" it). The top-up
 * packs are the "chargePacks" table (keyed by pack id), a user's wallet the "wallets" table keyed by
 * uid (a user without one has an empty wallet).
 */
final class FeedsEndpoints {

    private FeedsEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/lashou/nobilityConfig", FeedsEndpoints::nobilityConfig);
        m.put("/wallet/firstChargeStatus", FeedsEndpoints::firstChargeStatus);
        m.put("/wallet/firstPayJudge", FeedsEndpoints::firstPayJudge);
        m.put("/lashou/noticeList", FeedsEndpoints::lashouNotices);
        m.put("/live/setRoomNotice", FeedsEndpoints::setRoomNotice);
        m.put("/feed/getFeed", FeedsEndpoints::getFeed);
        m.put("/reply/getList", FeedsEndpoints::replyList);
        m.put("/sayhello/cardList", FeedsEndpoints::sayHelloCards);
        m.put("/sayhello/reply", FeedsEndpoints::sayHelloReply);
        m.put("/tags/getTags", FeedsEndpoints::getTags);
        m.put("/tags/getUserTags", FeedsEndpoints::getUserTags);
        m.put("/tags/setUserTags", FeedsEndpoints::setUserTags);
        m.put("/tags/saveTags", FeedsEndpoints::saveTags);
        m.put("/tags/otherLabels", FeedsEndpoints::otherLabels);
        m.put("/tags/markLabels", FeedsEndpoints::markLabels);
        m.put("/wallet/chargePacks", FeedsEndpoints::chargePacks);
        m.put("/wallet/accountInfo", FeedsEndpoints::accountInfo);
        m.put("/feed/relatedFeed", FeedsEndpoints::relatedFeed);
        m.put("/tags/myLabels", FeedsEndpoints::myLabels);
        m.put("/tags/addCustomLabel", FeedsEndpoints::addCustomLabel);
        m.put("/tags/checkLabels", FeedsEndpoints::checkLabels);
        m.put("/tags/saveMyLabels", FeedsEndpoints::saveMyLabels);
        m.put("/tags/saveLabels", FeedsEndpoints::saveLabels);
        m.put("/feed/imageView", (req, store) -> countFeed(req, store, "image_views"));
        m.put("/feed/relateFeed", (req, store) -> countFeed(req, store, "plays"));
        m.put("/feed/webDynamicClick", (req, store) -> countFeed(req, store, "clicks"));
        m.put("/search/clickStat", FeedsEndpoints::searchClick);
        DynamicEndpoints.register(m);
        SearchEndpoints.register(m);
        XiehouEndpoints.register(m);
    }

    /** GET: every noble level, ordered by level. */
    static JsonElement nobilityConfig(ApiRequest req, Store store) {
        synchronized (store) {
            JsonArray list = new JsonArray();
            store.table("nobles").entrySet().stream()
                    .map(e -> e.getValue().getAsJsonObject())
                    .sorted((a, b) -> Integer.compare(a.get("level").getAsInt(), b.get("level").getAsInt()))
                    .forEach(n -> list.add(n.deepCopy()));
            JsonObject o = new JsonObject();
            o.add("noble_list", list);
            o.addProperty("totalnum", String.valueOf(list.size()));
            return o;
        }
    }

    private static JsonObject chargeRecord(ApiRequest req, Store store) {
        String uid = req.param("uid");
        return store.find("firstCharge", uid == null || uid.isEmpty() ? "guest" : uid);
    }

    /** GET from: whether the offer is in its time and whether the user has charged. */
    static JsonElement firstChargeStatus(ApiRequest req, Store store) {
        synchronized (store) {
            JsonObject r = chargeRecord(req, store);
            JsonObject summary = new JsonObject();
            summary.addProperty("is_in_time", r != null && r.has("in_time") && r.get("in_time").getAsBoolean());
            summary.addProperty("first_charged", r != null && r.has("charged") && r.get("charged").getAsBoolean());
            JsonObject o = new JsonObject();
            o.add("summary", summary);
            return o;
        }
    }

    /** GET: the offer's page, empty once the user has charged or out of its time. */
    static JsonElement firstPayJudge(ApiRequest req, Store store) {
        synchronized (store) {
            JsonObject r = chargeRecord(req, store);
            boolean open = r != null && r.has("in_time") && r.get("in_time").getAsBoolean()
                    && !(r.has("charged") && r.get("charged").getAsBoolean());
            JsonObject o = new JsonObject();
            o.addProperty("url", open && r.has("url") ? r.get("url").getAsString() : "");
            return o;
        }
    }

    /** GET version: the LaShou notices newer than the version (its ver is a number), and the newest version. */
    static JsonElement lashouNotices(ApiRequest req, Store store) {
        long since;
        try {
            since = Long.parseLong(req.param("version") == null ? "0" : req.param("version"));
        } catch (NumberFormatException e) {
            since = 0;
        }
        synchronized (store) {
            JsonArray list = new JsonArray();
            long newest = since;
            for (Map.Entry<String, JsonElement> e : store.table("lashouNotices").entrySet()) {
                JsonObject n = e.getValue().getAsJsonObject();
                long ver = n.get("ver").getAsLong();
                if (ver > since) {
                    list.add(n.deepCopy());
                    newest = Math.max(newest, ver);
                }
            }
            JsonObject o = new JsonObject();
            o.add("list", list);
            o.addProperty("version", String.valueOf(newest));
            return o;
        }
    }

    /** POST liveid, type (1 set, 2 delete), notice: sets or deletes the room's announcement, counting its version. */
    static JsonElement setRoomNotice(ApiRequest req, Store store) throws ApiError {
        String liveid = req.require("liveid");
        String type = req.require("type");
        synchronized (store) {
            JsonObject old = store.find("roomNotices", liveid);
            int version = old != null && old.has("version") ? old.get("version").getAsInt() + 1 : 1;
            JsonObject r = new JsonObject();
            if ("1".equals(type)) {
                r.addProperty("notice", req.require("notice"));
            } else if (!"2".equals(type)) {
                throw new ApiError(1001, "bad type: " + type);
            }
            r.addProperty("version", version);
            store.put("roomNotices", liveid, r);
            JsonObject o = new JsonObject();
            o.addProperty("version", version);
            return o;
        }
    }

    /** GET relateid (uid: the asker): the dynamic, favorited when the asker liked it; error 1506 when it is gone or hidden. */
    static JsonElement getFeed(ApiRequest req, Store store) throws ApiError {
        String id = req.require("relateid");
        synchronized (store) {
            JsonObject feed = store.find("feeds", id);
            if (feed == null || (feed.has("is_hide") && feed.get("is_hide").getAsBoolean())) {
                throw new ApiError(1506, "feed unavailable: " + id);
            }
            return DynamicEndpoints.seenBy(store, id, req.param("uid"));
        }
    }

    private static final int COMMENT_PAGE = 20;

    /**
     * GET relate_id, first_id, offset, direct: a page of a dynamic's comments, newest first (only
     * the one with first_id when given). direct "1" starts over; otherwise the page starts at
     * offset, the cursor the previous page answered.
     */
    static JsonElement replyList(ApiRequest req, Store store) throws ApiError {
        String relateId = req.require("relate_id");
        String firstId = req.param("first_id");
        int from = 0;
        if (!"1".equals(req.param("direct"))) {
            try {
                from = Math.max(0, Integer.parseInt(req.param("offset") == null ? "0" : req.param("offset")));
            } catch (NumberFormatException e) {
                throw new ApiError(1001, "bad offset");
            }
        }
        synchronized (store) {
            JsonArray all = new JsonArray();
            for (JsonObject r : DynamicEndpoints.repliesOf(store, relateId)) {
                String id = r.get("rid").getAsString();
                if (firstId == null || firstId.isEmpty() || firstId.equals(id)) {
                    JsonObject c = new JsonObject();
                    c.addProperty("comment_id", id);
                    c.add("content", r.get("content"));
                    c.add("addtime", r.get("addtime"));
                    c.add("user_first", r.get("user"));
                    all.add(c);
                }
            }
            JsonArray page = new JsonArray();
            for (int i = from; i < all.size() && i < from + COMMENT_PAGE; i++) {
                page.add(all.get(i).deepCopy());
            }
            JsonObject o = new JsonObject();
            o.addProperty("offset", String.valueOf(from + page.size()));
            o.addProperty("total", all.size());
            o.addProperty("more", from + page.size() < all.size());
            o.add("comments_first", page);
            return o;
        }
    }

    /** POST: the greeting cards still waiting for an answer, with the tips line. */
    static JsonElement sayHelloCards(ApiRequest req, Store store) {
        synchronized (store) {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonElement> e : store.table("sayhelloCards").entrySet()) {
                list.add(e.getValue().deepCopy());
            }
            JsonObject o = new JsonObject();
            o.addProperty("tips", list.size() + " greetings waiting");
            o.addProperty("missed", "");
            o.add("list", list);
            return o;
        }
    }

    /** POST id, content: answers a card (empty content skips it); the card leaves the waiting list. */
    static JsonElement sayHelloReply(ApiRequest req, Store store) throws ApiError {
        String id = req.require("id");
        String content = req.param("content");
        synchronized (store) {
            JsonElement card = store.table("sayhelloCards").remove(id);
            if (card == null) {
                throw new ApiError(1001, "no such card: " + id);
            }
            JsonObject r = card.getAsJsonObject();
            r.addProperty("answer", content == null ? "" : content);
            store.put("sayhelloReplies", id, r);
            return new JsonObject();
        }
    }

    private static JsonArray strings(JsonObject o, String name) {
        return o != null && o.has(name) ? o.getAsJsonArray(name).deepCopy() : new JsonArray();
    }

    /** GET (uid: the caller): the live tags on offer ("others") and the caller's own ("checked"). */
    static JsonElement getTags(ApiRequest req, Store store) {
        synchronized (store) {
            JsonObject mine = store.find("userTags", req.param("uid"));
            JsonObject feedtag = new JsonObject();
            feedtag.add("checked", strings(mine, "live"));
            feedtag.add("others", strings(store.find("tagOptions", "all"), "live"));
            JsonObject usertag = new JsonObject();
            usertag.add("others", strings(mine, "occupation"));
            JsonObject o = new JsonObject();
            o.add("feedtag", feedtag);
            o.add("usertag", usertag);
            // the same, as the my-tags screen reads them: the user's picks and all on offer
            JsonObject options = store.find("tagOptions", "all");
            JsonObject myTags = new JsonObject();
            myTags.add("live", strings(mine, "live"));
            myTags.add("makings", strings(mine, "makings"));
            myTags.add("occupation", strings(mine, "occupation"));
            JsonObject allTags = new JsonObject();
            allTags.add("live", strings(options, "live"));
            allTags.add("makings", options != null && options.has("makings") ? options.get("makings").deepCopy() : new JsonObject());
            allTags.add("occupation", strings(options, "occupation"));
            o.add("my_tags", myTags);
            o.add("all_tags", allTags);
            o.addProperty("tags_gender", mine != null && mine.has("gender") ? mine.get("gender").getAsString() : "M");
            return o;
        }
    }

    /** GET (uid: the caller): the caller's occupation and the occupations on offer. */
    static JsonElement getUserTags(ApiRequest req, Store store) {
        synchronized (store) {
            JsonObject my = new JsonObject();
            my.add("occupation", strings(store.find("userTags", req.param("uid")), "occupation"));
            JsonObject all = new JsonObject();
            all.add("occupation", strings(store.find("tagOptions", "all"), "occupation"));
            JsonObject o = new JsonObject();
            o.add("my_tags", my);
            o.add("all_tags", all);
            return o;
        }
    }

    /** POST uid, live, makings, occupation, gender: the user's own tags (one of each, empty for none). */
    static JsonElement saveTags(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        synchronized (store) {
            JsonObject mine = store.find("userTags", uid);
            if (mine == null) {
                mine = new JsonObject();
                store.put("userTags", uid, mine);
            }
            for (String kind : new String[]{"live", "makings", "occupation"}) {
                JsonArray list = new JsonArray();
                String value = req.param(kind);
                if (value != null && !value.isEmpty()) {
                    list.add(value);
                }
                mine.add(kind, list);
            }
            if (req.param("gender") != null && !req.param("gender").isEmpty()) {
                mine.addProperty("gender", req.param("gender"));
            }
            return new JsonObject();
        }
    }

    /** POST occupation (uid: the caller): sets the caller's occupation, none when empty. */
    static JsonElement setUserTags(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String occupation = req.param("occupation");
        synchronized (store) {
            JsonObject mine = store.find("userTags", uid);
            if (mine == null) {
                mine = new JsonObject();
                store.put("userTags", uid, mine);
            }
            JsonArray list = new JsonArray();
            if (!occupation.isEmpty()) {
                list.add(occupation);
            }
            mine.add("occupation", list);
            return new JsonObject();
        }
    }

    /** GET uid, token (the viewer): the user's tags; "marked" 1 on the impressions the viewer (by the id its token names) gave. */
    static JsonElement otherLabels(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        synchronized (store) {
            String viewer;
            try {
                viewer = ClubEndpoints.tokenUser(req, store);
            } catch (ApiError signedOut) {
                viewer = "";
            }
            JsonObject r = store.find("labels", uid);
            JsonObject labels = new JsonObject();
            labels.add("selected", r != null && r.has("selected") ? r.get("selected").deepCopy() : new JsonArray());
            JsonArray impression = new JsonArray();
            if (r != null && r.has("impression")) {
                for (JsonElement e : r.getAsJsonArray("impression")) {
                    JsonObject t = e.getAsJsonObject().deepCopy();
                    JsonArray markers = strings(t, "markers");
                    t.remove("markers");
                    t.addProperty("marked", markers.contains(new com.google.gson.JsonPrimitive(viewer)) ? 1 : 0);
                    impression.add(t);
                }
            }
            labels.add("impression", impression);
            JsonObject o = new JsonObject();
            o.add("labels", labels);
            return o;
        }
    }

    /**
     * POST uid, labels (JSON array of names), token (the viewer, kept by the id it names): the viewer's impressions of
     * the user become these names, counts following; answers the user's three most given names. 1104 when signed out.
     */
    static JsonElement markLabels(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        JsonArray names = req.param("labels").isEmpty() ? new JsonArray()
                : com.google.gson.JsonParser.parseString(req.param("labels")).getAsJsonArray();
        synchronized (store) {
            String viewer = ClubEndpoints.tokenUser(req, store);
            JsonObject r = store.find("labels", uid);
            if (r == null) {
                throw new ApiError(1001, "no such user: " + uid);
            }
            java.util.List<JsonObject> all = new java.util.ArrayList<>();
            for (JsonElement e : r.getAsJsonArray("impression")) {
                JsonObject t = e.getAsJsonObject();
                JsonArray markers = strings(t, "markers");
                com.google.gson.JsonPrimitive me = new com.google.gson.JsonPrimitive(viewer);
                boolean had = markers.contains(me);
                boolean now = names.contains(t.get("name"));
                if (had != now) {
                    if (now) {
                        markers.add(me);
                    } else {
                        markers.remove(me);
                    }
                    t.add("markers", markers);
                    t.addProperty("count", t.get("count").getAsLong() + (now ? 1 : -1));
                }
                all.add(t);
            }
            all.sort((a, b) -> Long.compare(b.get("count").getAsLong(), a.get("count").getAsLong()));
            JsonArray top = new JsonArray();
            for (int i = 0; i < all.size() && i < 3; i++) {
                top.add(all.get(i).get("name"));
            }
            JsonObject o = new JsonObject();
            o.add("labels", top);
            return o;
        }
    }

    /** POST: the top-up packs, in pack id order. */
    static JsonElement chargePacks(ApiRequest req, Store store) {
        synchronized (store) {
            JsonArray list = new JsonArray();
            store.table("chargePacks").entrySet().stream()
                    .sorted(Map.Entry.comparingByKey())
                    .forEach(e -> list.add(e.getValue().deepCopy()));
            JsonObject o = new JsonObject();
            o.add("pack_list", list);
            o.addProperty("totalnum", String.valueOf(list.size()));
            return o;
        }
    }

    /** GET (uid: the caller): the caller's wallet, empty when there is none. */
    static JsonElement accountInfo(ApiRequest req, Store store) {
        String uid = req.param("uid");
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

    /**
     * GET relateid: the dynamic as a feed card; a live dynamic whose room is still in "lives" is a
     * live (type 1) with the room's title and author; error 1506 when the dynamic is gone or the
     * live has ended.
     */
    static JsonElement relatedFeed(ApiRequest req, Store store) throws ApiError {
        String id = req.require("relateid");
        synchronized (store) {
            JsonObject feed = store.find("feeds", id);
            JsonObject live = feed != null && feed.has("liveid") ? store.find("lives", feed.get("liveid").getAsString()) : null;
            if (live == null) {
                throw new ApiError(1506, "feed unavailable: " + id);
            }
            JsonObject card = new JsonObject();
            card.addProperty("relateid", id);
            card.add("title", live.get("title"));
            card.addProperty("watches", live.get("watches").getAsLong());
            JsonObject o = new JsonObject();
            o.addProperty("type", 1);
            o.add("feed", card);
            o.add("author", live.get("author").deepCopy());
            return o;
        }
    }

    private static final int MY_LABELS_MAX = 5;

    /** The user's record in "labels", made empty when there is none. */
    private static JsonObject labelsOf(Store store, String uid) {
        JsonObject r = store.find("labels", uid);
        if (r == null) {
            r = new JsonObject();
            store.put("labels", uid, r);
        }
        for (String list : new String[]{"selected", "impression"}) {
            if (!r.has(list)) {
                r.add(list, new JsonArray());
            }
        }
        return r;
    }

    /**
     * GET uid (the caller's own): the caller's labels as the my-labels page reads them: the
     * impressions (own custom ones type 1) and the skills on offer ("tagOptions" "skill", kind 2),
     * "marked" 2 on those among the shown ("selected") ones.
     */
    static JsonElement myLabels(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        synchronized (store) {
            JsonObject r = labelsOf(store, uid);
            java.util.Set<String> shown = new java.util.HashSet<>();
            for (JsonElement e : r.getAsJsonArray("selected")) {
                shown.add(e.getAsJsonObject().get("name").getAsString());
            }
            JsonArray impression = new JsonArray();
            for (JsonElement e : r.getAsJsonArray("impression")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                t.remove("markers");
                t.addProperty("marked", shown.contains(t.get("name").getAsString()) ? 2 : 0);
                impression.add(t);
            }
            JsonArray skill = new JsonArray();
            for (JsonElement e : strings(store.find("tagOptions", "all"), "skill")) {
                JsonObject t = new JsonObject();
                t.add("name", e);
                t.addProperty("kind", 2);
                t.addProperty("marked", shown.contains(e.getAsString()) ? 2 : 0);
                skill.add(t);
            }
            JsonObject labels = new JsonObject();
            labels.add("impression", impression);
            labels.add("skill", skill);
            // the stand-in's voice analysis gives no voice tags
            labels.add("voice", new JsonArray());
            labels.add("selected", r.get("selected").deepCopy());
            JsonObject o = new JsonObject();
            o.add("labels", labels);
            return o;
        }
    }

    /** The names of the list given that the "labelFilter" words forbid. */
    private static JsonArray flagged(Store store, Iterable<String> names) {
        JsonObject filter = store.find("labelFilter", "words");
        JsonArray out = new JsonArray();
        for (String name : names) {
            for (JsonElement w : strings(filter, "words")) {
                if (name.toLowerCase(java.util.Locale.ROOT).contains(w.getAsString())) {
                    out.add(name);
                    break;
                }
            }
        }
        return out;
    }

    private static java.util.List<String> stringList(String json) throws ApiError {
        java.util.List<String> names = new java.util.ArrayList<>();
        try {
            for (JsonElement e : com.google.gson.JsonParser.parseString(json).getAsJsonArray()) {
                names.add(e.getAsString());
            }
        } catch (RuntimeException e) {
            throw new ApiError(1001, "bad labels");
        }
        return names;
    }

    /** POST labels (JSON array of names): {labels: the names that the label filter refuses}. */
    static JsonElement checkLabels(ApiRequest req, Store store) throws ApiError {
        java.util.List<String> names = stringList(req.require("labels"));
        synchronized (store) {
            JsonObject o = new JsonObject();
            o.add("labels", flagged(store, names));
            return o;
        }
    }

    /** {name, kind} objects sent as JSON (label: without the brackets, labels: with them). */
    private static JsonArray nameKinds(String json) throws ApiError {
        try {
            JsonArray list = com.google.gson.JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement e : list) {
                if (!e.getAsJsonObject().has("name") || e.getAsJsonObject().get("name").getAsString().trim().isEmpty()) {
                    throw new ApiError(1001, "label without a name");
                }
            }
            return list;
        } catch (RuntimeException e) {
            throw new ApiError(1001, "bad labels");
        }
    }

    /**
     * POST uid, label ({name, kind} objects, comma-joined): the user's own labels join their
     * impressions as custom ones (type 1, no count yet); refused when the label filter forbids one.
     */
    static JsonElement addCustomLabel(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        JsonArray added = nameKinds("[" + req.require("label") + "]");
        synchronized (store) {
            java.util.List<String> names = new java.util.ArrayList<>();
            for (JsonElement e : added) {
                names.add(e.getAsJsonObject().get("name").getAsString());
            }
            JsonArray bad = flagged(store, names);
            if (bad.size() > 0) {
                throw new ApiError(1001, "Label not allowed: " + bad.get(0).getAsString());
            }
            JsonArray impression = labelsOf(store, uid).getAsJsonArray("impression");
            for (JsonElement e : added) {
                String name = e.getAsJsonObject().get("name").getAsString();
                boolean known = false;
                for (JsonElement t : impression) {
                    known |= name.equals(t.getAsJsonObject().get("name").getAsString());
                }
                if (!known) {
                    JsonObject t = new JsonObject();
                    t.addProperty("name", name);
                    t.addProperty("count", 0);
                    t.addProperty("type", 1);
                    t.addProperty("kind", e.getAsJsonObject().get("kind").getAsInt());
                    t.add("markers", new JsonArray());
                    impression.add(t);
                }
            }
            return new JsonObject();
        }
    }

    /**
     * POST uid, labels (JSON array of {name, kind}, none when absent): the labels the user shows on
     * their profile, at most five.
     */
    static JsonElement saveMyLabels(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        JsonArray chosen = req.param("labels").isEmpty() ? new JsonArray() : nameKinds(req.param("labels"));
        if (chosen.size() > MY_LABELS_MAX) {
            throw new ApiError(1001, "At most " + MY_LABELS_MAX + " labels");
        }
        synchronized (store) {
            JsonArray selected = new JsonArray();
            for (JsonElement e : chosen) {
                JsonObject t = new JsonObject();
                t.addProperty("name", e.getAsJsonObject().get("name").getAsString());
                t.addProperty("kind", e.getAsJsonObject().get("kind").getAsInt());
                selected.add(t);
            }
            labelsOf(store, uid).add("selected", selected);
            return new JsonObject();
        }
    }

    /**
     * POST labels (JSON array of the live tags the user typed) (uid: the caller): {labels: those
     * the label filter refuses}; when none is refused they join the caller's "userTags" as
     * "custom" live tags.
     */
    static JsonElement saveLabels(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        java.util.List<String> names = stringList(req.require("labels"));
        synchronized (store) {
            JsonArray bad = flagged(store, names);
            if (bad.size() == 0) {
                JsonObject mine = store.find("userTags", uid);
                if (mine == null) {
                    mine = new JsonObject();
                    store.put("userTags", uid, mine);
                }
                JsonArray custom = strings(mine, "custom");
                for (String name : names) {
                    if (!custom.contains(new com.google.gson.JsonPrimitive(name))) {
                        custom.add(name);
                    }
                }
                mine.add("custom", custom);
            }
            JsonObject o = new JsonObject();
            o.add("labels", bad);
            return o;
        }
    }

    /** GET relateid: counts one more of what (image views, voice plays, web clicks) in "feedStats". */
    static JsonElement countFeed(ApiRequest req, Store store, String what) throws ApiError {
        String id = req.require("relateid");
        synchronized (store) {
            JsonObject stats = store.find("feedStats", id);
            if (stats == null) {
                stats = new JsonObject();
                store.put("feedStats", id, stats);
            }
            stats.addProperty(what, (stats.has(what) ? stats.get(what).getAsLong() : 0) + 1);
            return new JsonObject();
        }
    }

    /**
     * GET keyword, type, position, content, resid (uid: the caller): keeps the tapped search result
     * in the caller's list of "searchClicks".
     */
    static JsonElement searchClick(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        JsonObject click = new JsonObject();
        for (String name : new String[]{"keyword", "type", "position", "content", "resid"}) {
            click.addProperty(name, req.param(name));
        }
        synchronized (store) {
            JsonObject r = store.find("searchClicks", uid);
            if (r == null) {
                r = new JsonObject();
                r.add("clicks", new JsonArray());
                store.put("searchClicks", uid, r);
            }
            r.getAsJsonArray("clicks").add(click);
            return new JsonObject();
        }
    }
}
