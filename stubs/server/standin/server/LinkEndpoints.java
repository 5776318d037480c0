// Server stand-in: paths of linking two rooms (anchor to anchor or viewer) and of linked PKs (LinkNetUtils, LiveUtils).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Link invitations are kept in "linkInvites" by invite id (inviter uid and live, guest uid and
 * live, state: invited, accepted, confirmed, rejected or cancelled), each pushed to the guest
 * (type 61, in "privatePushes"); viewers' applications in
 * "linkApplies" by apply id (uid, liveid, state). The links of a live are kept in "links" by live
 * id (allow: whether viewers may apply, the stream sn and whether it is mixed, and "links" by link
 * id: guest uid, guest live, sn); the live's record in "lives" carries them as its "link" (master
 * and slaves), as the watchers' feeds read them. An anchor's "refuse link invitations" setting is
 * kept in "linkRefuse" by uid. Linked PKs are kept in "linkPks" by pk id (sponsor and live, players
 * with their lives and links, status 1 running, 4 over, 5 stopped, begin and end times, the players
 * who agreed and who reported the end); a player's score is the worth of the gifts its live got in
 * "receivedGifts" after the PK began. A multi-link room's layout mode is kept on its "linkRooms" record.
 */
final class LinkEndpoints {
    static final int PK_SECONDS = 300;

    private LinkEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/link/invite", LinkEndpoints::invite);
        m.put("/link/acceptInvite", LinkEndpoints::acceptInvite);
        m.put("/link/rejectInvite", (req, store) -> endInvite(req, store, "rejected"));
        m.put("/link/cancelInvite", (req, store) -> endInvite(req, store, "cancelled"));
        m.put("/link/confirmInvite", LinkEndpoints::confirmInvite);
        m.put("/link/confirmApply", LinkEndpoints::confirmApply);
        m.put("/link/cancelApply", LinkEndpoints::cancelApply);
        m.put("/link/allow", LinkEndpoints::allow);
        m.put("/link/kick", LinkEndpoints::kick);
        m.put("/link/list", LinkEndpoints::list);
        m.put("/link/switchStream", LinkEndpoints::switchStream);
        m.put("/link/setRefuseInvite", LinkEndpoints::setRefuse);
        m.put("/link/getRefuseInvite", LinkEndpoints::getRefuse);
        m.put("/linkPk/start", LinkEndpoints::startPk);
        m.put("/linkPk/getPkInfo", LinkEndpoints::pkInfo);
        m.put("/linkPk/inviteReply", LinkEndpoints::pkReply);
        m.put("/linkPk/reportEnd", LinkEndpoints::pkReportEnd);
        m.put("/linkPk/end", LinkEndpoints::pkEnd);
        m.put("/multilink/changeMode", LinkEndpoints::changeMode);
    }

    private static String now() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** The user as the app shows one: the author record of a live of theirs, else the signed-in account's, else the uid alone. */
    static JsonObject user(Store store, String uid) {
        for (Map.Entry<String, JsonElement> e : store.table("lives").entrySet()) {
            JsonObject author = e.getValue().getAsJsonObject().getAsJsonObject("author");
            if (author != null && uid.equals(author.get("uid").getAsString())) {
                return author.deepCopy();
            }
        }
        JsonObject account = store.find("accounts", uid);
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        if (account != null && account.has("nickname")) {
            o.add("nickname", account.get("nickname"));
        }
        return o;
    }

    private static JsonObject ownLive(Store store, String liveId, String uid) throws ApiError {
        JsonObject live = store.find("lives", liveId);
        if (live == null) {
            throw new ApiError(1503, "live not found: " + liveId);
        }
        if (!uid.equals(live.getAsJsonObject("author").get("uid").getAsString())) {
            throw new ApiError(2201, "not the anchor of this live");
        }
        return live;
    }

    private static JsonObject links(Store store, String liveId) {
        JsonObject room = store.find("links", liveId);
        if (room == null) {
            room = new JsonObject();
            room.addProperty("allow", "Y");
            room.add("links", new JsonObject());
            store.put("links", liveId, room);
        }
        return room;
    }

    private static JsonObject record(Store store, String table, String id, String what) throws ApiError {
        JsonObject r = store.find(table, id);
        if (r == null) {
            throw new ApiError(2203, what + " not found: " + id);
        }
        return r;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** The live of liveId links the guest; its "link" in "lives" follows. */
    private static String addLink(Store store, String liveId, String guest, String guestLive, String sn) throws ApiError {
        JsonObject room = links(store, liveId);
        JsonObject all = room.getAsJsonObject("links");
        for (Map.Entry<String, JsonElement> e : all.entrySet()) {
            if (guest.equals(str(e.getValue().getAsJsonObject(), "uid"))) {
                throw new ApiError(2206, "already linked");
            }
        }
        if (all.size() >= 2) {
            throw new ApiError(2207, "this live has two links already");
        }
        int n = room.has("made") ? room.get("made").getAsInt() + 1 : 1;
        room.addProperty("made", n);
        String linkId = "lk" + liveId + "-" + n;
        JsonObject link = new JsonObject();
        link.addProperty("linkid", linkId);
        link.addProperty("uid", guest);
        link.addProperty("liveid", guestLive);
        link.addProperty("sn", sn);
        all.add(linkId, link);
        showLinks(store, liveId);
        return linkId;
    }

    /** Writes the live's links into its record of "lives" (master: its anchor; slaves: the guests). */
    private static void showLinks(Store store, String liveId) {
        JsonObject live = store.find("lives", liveId);
        if (live == null) {
            return;
        }
        JsonObject all = links(store, liveId).getAsJsonObject("links");
        if (all.size() == 0) {
            live.remove("link");
            return;
        }
        JsonObject master = new JsonObject();
        master.add("author", live.get("author").deepCopy());
        master.addProperty("liveid", liveId);
        JsonArray masters = new JsonArray();
        masters.add(master);
        JsonArray slaves = new JsonArray();
        for (Map.Entry<String, JsonElement> e : all.entrySet()) {
            JsonObject l = e.getValue().getAsJsonObject();
            JsonObject slave = new JsonObject();
            slave.addProperty("linkid", e.getKey());
            slave.addProperty("liveid", str(l, "liveid"));
            slave.addProperty("sn", str(l, "sn"));
            slave.add("guest", user(store, str(l, "uid")));
            slaves.add(slave);
        }
        JsonObject link = new JsonObject();
        link.add("master", masters);
        link.add("slave", slaves);
        live.add("link", link);
    }

    /**
     * POST liveid, uid (the guest), guest_liveid, linktype: the anchor of liveid invites the guest;
     * refused when the guest refuses invitations or is linked already. Answers the invite id.
     */
    static JsonElement invite(ApiRequest req, Store store) throws ApiError {
        String inviter = ClubEndpoints.tokenUser(req, store);
        String liveId = req.require("liveid");
        String guest = req.require("uid");
        synchronized (store) {
            ownLive(store, liveId, inviter);
            if (guest.equals(inviter)) {
                throw new ApiError(2204, "cannot invite oneself");
            }
            JsonObject refuse = store.find("linkRefuse", guest);
            if (refuse != null && "Y".equals(str(refuse, "reject"))) {
                throw new ApiError(2205, "this anchor does not take link invitations");
            }
            for (Map.Entry<String, JsonElement> e : links(store, liveId).getAsJsonObject("links").entrySet()) {
                if (guest.equals(str(e.getValue().getAsJsonObject(), "uid"))) {
                    throw new ApiError(2206, "already linked");
                }
            }
            String id = "inv" + (store.table("linkInvites").size() + 1);
            JsonObject inv = new JsonObject();
            inv.addProperty("inviteid", id);
            inv.addProperty("uid", inviter);
            inv.addProperty("liveid", liveId);
            inv.addProperty("guest", guest);
            inv.addProperty("guest_liveid", req.param("guest_liveid"));
            inv.addProperty("linktype", req.param("linktype"));
            inv.addProperty("state", "invited");
            inv.addProperty("time", now());
            store.put("linkInvites", id, inv);
            // the guest's app gets the invite as a link push (61) on its push connection
            JsonObject ext = new JsonObject();
            ext.addProperty("liveid", req.param("guest_liveid"));
            ext.addProperty("inviteid", id);
            ext.add("author", user(store, inviter));
            JsonObject extra = new JsonObject();
            extra.addProperty("pk", "pk".equals(req.param("linktype")));
            extra.addProperty("time_limit", String.valueOf(PK_SECONDS));
            ext.add("extra", extra);
            push(store, guest, 61, "link-" + id, ext);
            JsonObject o = new JsonObject();
            o.addProperty("inviteid", id);
            return o;
        }
    }

    private static JsonObject pendingInvite(Store store, String id, String uid, String side) throws ApiError {
        JsonObject inv = record(store, "linkInvites", id, "invite");
        if (!uid.equals(str(inv, side))) {
            throw new ApiError(2209, "not your invite");
        }
        if (!"invited".equals(str(inv, "state"))) {
            throw new ApiError(2210, "the invite is " + str(inv, "state"));
        }
        return inv;
    }

    /** POST inviteid: the guest takes the invite; the inviter's live links the guest. */
    static JsonElement acceptInvite(ApiRequest req, Store store) throws ApiError {
        String uid = ClubEndpoints.tokenUser(req, store);
        synchronized (store) {
            JsonObject inv = pendingInvite(store, req.require("inviteid"), uid, "guest");
            String linkId = addLink(store, str(inv, "liveid"), uid, str(inv, "guest_liveid"), "");
            inv.addProperty("state", "accepted");
            inv.addProperty("linkid", linkId);
            JsonObject o = new JsonObject();
            o.addProperty("linkid", linkId);
            return o;
        }
    }

    /** POST inviteid: the guest turns the invite down (rejected), or the inviter takes it back (cancelled). */
    static JsonElement endInvite(ApiRequest req, Store store, String state) throws ApiError {
        String uid = ClubEndpoints.tokenUser(req, store);
        synchronized (store) {
            JsonObject inv = pendingInvite(store, req.require("inviteid"), uid, "rejected".equals(state) ? "guest" : "uid");
            inv.addProperty("state", state);
            return new JsonObject();
        }
    }

    /** POST inviteid, sn: a side of an accepted invite puts its stream on the link. */
    static JsonElement confirmInvite(ApiRequest req, Store store) throws ApiError {
        String uid = ClubEndpoints.tokenUser(req, store);
        synchronized (store) {
            JsonObject inv = record(store, "linkInvites", req.require("inviteid"), "invite");
            if (!uid.equals(str(inv, "uid")) && !uid.equals(str(inv, "guest"))) {
                throw new ApiError(2209, "not your invite");
            }
            if (!"accepted".equals(str(inv, "state")) && !"confirmed".equals(str(inv, "state"))) {
                throw new ApiError(2210, "the invite is " + str(inv, "state"));
            }
            JsonObject link = links(store, str(inv, "liveid")).getAsJsonObject("links").getAsJsonObject(str(inv, "linkid"));
            if (link == null) {
                throw new ApiError(2214, "the link has ended");
            }
            link.addProperty("sn", req.param("sn"));
            inv.addProperty("state", "confirmed");
            showLinks(store, str(inv, "liveid"));
            return new JsonObject();
        }
    }

    /** POST applyid, sn: the anchor lets a viewer's application through, while the live allows them. */
    static JsonElement confirmApply(ApiRequest req, Store store) throws ApiError {
        String uid = ClubEndpoints.tokenUser(req, store);
        synchronized (store) {
            JsonObject apply = record(store, "linkApplies", req.require("applyid"), "application");
            ownLive(store, str(apply, "liveid"), uid);
            if (!"applied".equals(str(apply, "state"))) {
                throw new ApiError(2215, "the application is " + str(apply, "state"));
            }
            if ("N".equals(str(links(store, str(apply, "liveid")), "allow"))) {
                throw new ApiError(2217, "links are switched off");
            }
            String linkId = addLink(store, str(apply, "liveid"), str(apply, "uid"), "", req.param("sn"));
            apply.addProperty("state", "confirmed");
            apply.addProperty("linkid", linkId);
            JsonObject o = new JsonObject();
            o.addProperty("linkid", linkId);
            return o;
        }
    }

    /** POST applyid: the applicant or the live's anchor drops a waiting application. */
    static JsonElement cancelApply(ApiRequest req, Store store) throws ApiError {
        String uid = ClubEndpoints.tokenUser(req, store);
        synchronized (store) {
            JsonObject apply = record(store, "linkApplies", req.require("applyid"), "application");
            if (!uid.equals(str(apply, "uid"))) {
                ownLive(store, str(apply, "liveid"), uid);
            }
            if (!"applied".equals(str(apply, "state"))) {
                throw new ApiError(2215, "the application is " + str(apply, "state"));
            }
            apply.addProperty("state", "cancelled");
            return new JsonObject();
        }
    }

    /** POST liveid, allow Y/N: the anchor lets viewers apply to link, or not. */
    static JsonElement allow(ApiRequest req, Store store) throws ApiError {
        String uid = ClubEndpoints.tokenUser(req, store);
        String liveId = req.require("liveid");
        synchronized (store) {
            ownLive(store, liveId, uid);
            links(store, liveId).addProperty("allow", "N".equals(req.param("allow")) ? "N" : "Y");
            return new JsonObject();
        }
    }

    /** POST uid (the guest), linkid: the anchor of the live, or the guest, ends the link. */
    static JsonElement kick(ApiRequest req, Store store) throws ApiError {
        String uid = ClubEndpoints.tokenUser(req, store);
        String linkId = req.require("linkid");
        synchronized (store) {
            for (Map.Entry<String, JsonElement> e : store.table("links").entrySet()) {
                JsonObject all = e.getValue().getAsJsonObject().getAsJsonObject("links");
                JsonObject link = all.getAsJsonObject(linkId);
                if (link == null) {
                    continue;
                }
                if (!uid.equals(str(link, "uid"))) {
                    ownLive(store, e.getKey(), uid);
                }
                all.remove(linkId);
                showLinks(store, e.getKey());
                return new JsonObject();
            }
            throw new ApiError(2214, "the link has ended");
        }
    }

    private static JsonObject slave(Store store, JsonObject author, String liveId) {
        JsonObject s = new JsonObject();
        s.add("author", author.deepCopy());
        s.add("guest", author.deepCopy());
        s.addProperty("liveid", liveId);
        return s;
    }

    /**
     * POST roomid: the live's waiting applications (applies) and the other anchors live now
     * (suggests), the linked ones with their link id.
     */
    static JsonElement list(ApiRequest req, Store store) throws ApiError {
        String uid = ClubEndpoints.tokenUser(req, store);
        String roomId = req.require("roomid");
        synchronized (store) {
            ownLive(store, roomId, uid);
            JsonArray applies = new JsonArray();
            for (Map.Entry<String, JsonElement> e : store.table("linkApplies").entrySet()) {
                JsonObject a = e.getValue().getAsJsonObject();
                if (roomId.equals(str(a, "liveid")) && "applied".equals(str(a, "state"))) {
                    JsonObject s = slave(store, user(store, str(a, "uid")), roomId);
                    s.addProperty("applyid", e.getKey());
                    applies.add(s);
                }
            }
            JsonObject all = links(store, roomId).getAsJsonObject("links");
            JsonArray suggests = new JsonArray();
            for (Map.Entry<String, JsonElement> e : store.table("lives").entrySet()) {
                JsonObject author = e.getValue().getAsJsonObject().getAsJsonObject("author");
                if (author == null || uid.equals(str(author, "uid"))) {
                    continue;
                }
                JsonObject s = slave(store, author, e.getKey());
                for (Map.Entry<String, JsonElement> l : all.entrySet()) {
                    if (str(author, "uid").equals(str(l.getValue().getAsJsonObject(), "uid"))) {
                        s.addProperty("linkid", l.getKey());
                    }
                }
                suggests.add(s);
            }
            JsonObject o = new JsonObject();
            o.add("applies", applies);
            o.add("suggests", suggests);
            o.addProperty("version", store.table("linkInvites").size() + store.table("linkApplies").size());
            return o;
        }
    }

    /** POST sn, roomid, apply Y/N, fec: the anchor's live goes out as the mixed (linked) stream sn, or back. */
    static JsonElement switchStream(ApiRequest req, Store store) throws ApiError {
        String uid = ClubEndpoints.tokenUser(req, store);
        String roomId = req.require("roomid");
        synchronized (store) {
            ownLive(store, roomId, uid);
            JsonObject room = links(store, roomId);
            room.addProperty("sn", req.param("sn"));
            room.addProperty("mixed", "Y".equals(req.param("apply")) ? "Y" : "N");
            room.addProperty("fec", "Y".equals(req.param("fec")) ? "Y" : "N");
            return new JsonObject();
        }
    }

    /** POST reject Y/N: the signed-in anchor's "refuse link invitations" setting. */
    static JsonElement setRefuse(ApiRequest req, Store store) throws ApiError {
        String uid = ClubEndpoints.tokenUser(req, store);
        String reject = req.require("reject");
        synchronized (store) {
            JsonObject o = new JsonObject();
            o.addProperty("reject", "Y".equals(reject) ? "Y" : "N");
            store.put("linkRefuse", uid, o);
            return new JsonObject();
        }
    }

    /** GET: the signed-in anchor's setting (N when never set). */
    static JsonElement getRefuse(ApiRequest req, Store store) throws ApiError {
        String uid = ClubEndpoints.tokenUser(req, store);
        synchronized (store) {
            JsonObject saved = store.find("linkRefuse", uid);
            JsonObject o = new JsonObject();
            o.addProperty("reject", saved == null ? "N" : str(saved, "reject"));
            return o;
        }
    }

    /** The link between the live of liveId and the anchor other, in either direction, or null. */
    private static JsonObject linkWith(Store store, String liveId, String self, String other) {
        for (Map.Entry<String, JsonElement> r : store.table("links").entrySet()) {
            for (Map.Entry<String, JsonElement> e : r.getValue().getAsJsonObject().getAsJsonObject("links").entrySet()) {
                JsonObject l = e.getValue().getAsJsonObject();
                JsonObject live = store.find("lives", r.getKey());
                String host = live == null ? "" : str(live.getAsJsonObject("author"), "uid");
                boolean mine = r.getKey().equals(liveId) && other.equals(str(l, "uid"));
                boolean theirs = host.equals(other) && self.equals(str(l, "uid"));
                if (mine || theirs) {
                    JsonObject o = new JsonObject();
                    o.addProperty("linkid", e.getKey());
                    o.addProperty("liveid", mine ? str(l, "liveid") : r.getKey());
                    return o;
                }
            }
        }
        return null;
    }

    private static JsonObject runningPk(Store store, String uid) {
        for (Map.Entry<String, JsonElement> e : store.table("linkPks").entrySet()) {
            JsonObject pk = e.getValue().getAsJsonObject();
            if (pk.get("status").getAsInt() == 1 && pk.getAsJsonObject("players").has(uid)) {
                return pk;
            }
        }
        return null;
    }

    /**
     * POST liveid, uid, uids (the players, the sponsor among them), audios, mode, round,
     * punish_time, max_num, type, sub_type, topic, punish: the sponsor starts a PK with anchors
     * linked to its live; refused with fewer than two players, a player not linked, or one in a
     * PK already. Answers the pk id.
     */
    static JsonElement startPk(ApiRequest req, Store store) throws ApiError {
        String uid = ClubEndpoints.tokenUser(req, store);
        String liveId = req.require("liveid");
        synchronized (store) {
            ownLive(store, liveId, uid);
            JsonObject players = new JsonObject();
            JsonObject me = new JsonObject();
            me.addProperty("liveid", liveId);
            players.add(uid, me);
            for (String p : req.param("uids").split(",")) {
                if (p.isEmpty() || p.equals(uid)) {
                    continue;
                }
                JsonObject link = linkWith(store, liveId, uid, p);
                if (link == null) {
                    throw new ApiError(2223, "not linked with " + p);
                }
                players.add(p, link);
            }
            if (players.size() < 2) {
                throw new ApiError(2224, "a PK needs two anchors");
            }
            for (String p : players.keySet()) {
                if (runningPk(store, p) != null) {
                    throw new ApiError(2218, "already in a PK");
                }
            }
            for (String p : players.keySet()) {
                JsonObject room = store.find("receivedGifts", str(players.getAsJsonObject(p), "liveid"));
                players.getAsJsonObject(p).addProperty("giftsBefore", room == null ? 0 : room.getAsJsonArray("gifts").size());
            }
            String pkId = "pk" + (store.table("linkPks").size() + 1);
            long begin = System.currentTimeMillis() / 1000;
            JsonObject pk = new JsonObject();
            pk.addProperty("pkid", pkId);
            pk.addProperty("liveid", liveId);
            pk.addProperty("sponsor", uid);
            pk.add("players", players);
            for (String key : new String[]{"audios", "mode", "round", "punish_time", "max_num", "type", "sub_type", "topic", "punish"}) {
                pk.addProperty(key, req.param(key));
            }
            pk.addProperty("status", 1);
            pk.addProperty("begin_time", begin);
            pk.addProperty("end_time", begin + PK_SECONDS);
            pk.add("agreed", new JsonObject());
            pk.add("reported", new JsonObject());
            store.put("linkPks", pkId, pk);
            JsonObject o = new JsonObject();
            o.addProperty("pkid", pkId);
            return o;
        }
    }

    private static long score(Store store, JsonObject player) {
        JsonObject room = store.find("receivedGifts", str(player, "liveid"));
        if (room == null) {
            return 0;
        }
        JsonArray gifts = room.getAsJsonArray("gifts");
        long sum = 0;
        for (int i = player.get("giftsBefore").getAsInt(); i < gifts.size(); i++) {
            JsonObject gift = GiftsEndpoints.findGift(store, str(gifts.get(i).getAsJsonObject(), "giftid"));
            sum += gift == null ? 0 : gift.get("amount").getAsLong();
        }
        return sum;
    }

    /** A running PK past its time is over; the winner is the player with the highest score (0 on a draw). */
    private static void settle(Store store, JsonObject pk, int status) {
        long best = -1;
        String winner = "0";
        for (Map.Entry<String, JsonElement> e : pk.getAsJsonObject("players").entrySet()) {
            long s = score(store, e.getValue().getAsJsonObject());
            e.getValue().getAsJsonObject().addProperty("score", s);
            if (s > best) {
                best = s;
                winner = e.getKey();
            } else if (s == best) {
                winner = "0";
            }
        }
        pk.addProperty("status", status);
        pk.addProperty("winner", winner);
        pk.addProperty("end_time", Math.min(pk.get("end_time").getAsLong(), System.currentTimeMillis() / 1000));
    }

    /** POST liveid: the PK of the live (running, else its last): players with their scores, status and times. */
    static JsonElement pkInfo(ApiRequest req, Store store) throws ApiError {
        String liveId = req.require("liveid");
        synchronized (store) {
            JsonObject found = null;
            for (Map.Entry<String, JsonElement> e : store.table("linkPks").entrySet()) {
                JsonObject pk = e.getValue().getAsJsonObject();
                for (Map.Entry<String, JsonElement> p : pk.getAsJsonObject("players").entrySet()) {
                    if (liveId.equals(str(p.getValue().getAsJsonObject(), "liveid")) && (found == null || pk.get("status").getAsInt() == 1)) {
                        found = pk;
                    }
                }
            }
            if (found == null) {
                throw new ApiError(2226, "no PK in this live");
            }
            if (found.get("status").getAsInt() == 1 && found.get("end_time").getAsLong() <= System.currentTimeMillis() / 1000) {
                settle(store, found, 4);
            }
            JsonArray pkinfo = new JsonArray();
            int no = 0;
            for (Map.Entry<String, JsonElement> p : found.getAsJsonObject("players").entrySet()) {
                JsonObject player = p.getValue().getAsJsonObject();
                JsonObject info = new JsonObject();
                info.addProperty("uid", p.getKey());
                info.addProperty("liveid", str(player, "liveid"));
                info.addProperty("linkid", str(player, "linkid"));
                info.addProperty("score", score(store, player));
                info.addProperty("no", ++no);
                pkinfo.add(info);
            }
            JsonObject context = new JsonObject();
            context.add("pkinfo", pkinfo);
            context.addProperty("topic", str(found, "topic"));
            context.addProperty("punish", str(found, "punish"));
            JsonObject o = new JsonObject();
            o.addProperty("pkid", str(found, "pkid"));
            o.addProperty("liveid", str(found, "liveid"));
            o.addProperty("sponsor", str(found, "sponsor"));
            o.add("inviterInfo", user(store, str(found, "sponsor")));
            o.addProperty("status", found.get("status").getAsInt());
            o.addProperty("new_status", found.get("status").getAsInt());
            o.addProperty("begin_time", String.valueOf(found.get("begin_time").getAsLong()));
            o.addProperty("end_time", String.valueOf(found.get("end_time").getAsLong()));
            o.addProperty("time_limit", String.valueOf(PK_SECONDS));
            o.addProperty("winner", found.has("winner") ? found.get("winner").getAsInt() : 0);
            o.add("context", context);
            return o;
        }
    }

    private static JsonObject playerPk(Store store, String pkId, String uid) throws ApiError {
        JsonObject pk = record(store, "linkPks", pkId, "PK");
        if (!pk.getAsJsonObject("players").has(uid)) {
            throw new ApiError(2227, "not a player of this PK");
        }
        return pk;
    }

    /** POST pkid, inviter_uid, uid, liveid: a player agrees to the PK it was asked into. */
    static JsonElement pkReply(ApiRequest req, Store store) throws ApiError {
        String uid = ClubEndpoints.tokenUser(req, store);
        synchronized (store) {
            JsonObject pk = playerPk(store, req.require("pkid"), uid);
            if (pk.get("status").getAsInt() != 1) {
                throw new ApiError(2228, "the PK has ended");
            }
            pk.getAsJsonObject("agreed").addProperty(uid, req.param("liveid"));
            return new JsonObject();
        }
    }

    /** POST pkid, inviter_uid, uid: a player's time ran out; once every player reported, or the time is past, the PK is over. */
    static JsonElement pkReportEnd(ApiRequest req, Store store) throws ApiError {
        String uid = ClubEndpoints.tokenUser(req, store);
        synchronized (store) {
            JsonObject pk = playerPk(store, req.require("pkid"), uid);
            pk.getAsJsonObject("reported").addProperty(uid, now());
            if (pk.get("status").getAsInt() == 1 && (pk.getAsJsonObject("reported").size() >= pk.getAsJsonObject("players").size()
                    || pk.get("end_time").getAsLong() <= System.currentTimeMillis() / 1000)) {
                settle(store, pk, 4);
            }
            return new JsonObject();
        }
    }

    /** POST pkid: a player ends the running PK (stopped), scored as it stands. */
    static JsonElement pkEnd(ApiRequest req, Store store) throws ApiError {
        String uid = ClubEndpoints.tokenUser(req, store);
        synchronized (store) {
            JsonObject pk = playerPk(store, req.require("pkid"), uid);
            if (pk.get("status").getAsInt() != 1) {
                throw new ApiError(2228, "the PK has ended");
            }
            settle(store, pk, 5);
            return new JsonObject();
        }
    }

    /** POST liveid, roomid, mode: a member of the multi-link room ("linkRooms") sets its layout mode. */
    static JsonElement changeMode(ApiRequest req, Store store) throws ApiError {
        String uid = ClubEndpoints.tokenUser(req, store);
        String roomId = req.require("roomid");
        String mode = req.require("mode");
        synchronized (store) {
            JsonObject room = store.find("linkRooms", roomId);
            boolean member = false;
            if (room != null && room.has("members")) {
                for (JsonElement m : room.getAsJsonArray("members")) {
                    member |= uid.equals(m.getAsString());
                }
            }
            if (!member) {
                throw new ApiError(2229, "not in this multi-link room");
            }
            room.addProperty("mode", mode);
            room.addProperty("modeBy", uid);
            return new JsonObject();
        }
    }

    /** Queues a push for uid in "privatePushes", which its push connection takes (ImEndpoints.waitForPushes). */
    private static void push(Store store, String uid, int type, String traceId, JsonObject ext) {
        JsonObject push = new JsonObject();
        push.addProperty("type", type);
        push.addProperty("userid", uid);
        push.addProperty("time", System.currentTimeMillis() / 1000);
        push.addProperty("traceid", traceId);
        push.add("extends", ext);
        JsonObject pushes = store.table("privatePushes");
        if (!pushes.has(uid)) {
            pushes.add(uid, new JsonArray());
        }
        pushes.getAsJsonArray(uid).add(push.toString());
        store.notifyAll();
    }
}
