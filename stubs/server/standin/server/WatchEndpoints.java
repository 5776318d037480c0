// Server stand-in: a live's feed and chat history for the watch screen; collecting a party room, the collected rooms' lives, a room's name and background, ordering a room's guest; the virtual image goods a user owns and the image shown in the avatar hall; leaving a multi-link room.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Keeps each user's owned virtual image goods in the "virtualMineGoods" table, keyed by uid, as
 * {"goods": [...]} with the fields the client reads (goodsId, goodsName, unit, isShow, willExpire,
 * expireTime in ms ...).
 */
final class WatchEndpoints {

    private WatchEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/virtualimage/mineGoodsList", WatchEndpoints::mineGoodsList);
        m.put("/multilink/quit", WatchEndpoints::multiLinkQuit);
        m.put("/virtualimage/hallImage", WatchEndpoints::hallImage);
        m.put("/feed/feedInfo", WatchEndpoints::feedInfo);
        m.put("/other/historyMessages", WatchEndpoints::historyMessages);
        m.put("/proom/collect", WatchEndpoints::collectRoom);
        m.put("/proom/modifyName", WatchEndpoints::modifyProomName);
        m.put("/proom/modifyBackground", WatchEndpoints::modifyProomBackground);
        m.put("/feed/getConcernedRooms", WatchEndpoints::concernedRooms);
        m.put("/proom/order/guestInfo", WatchEndpoints::guestInfo);
        m.put("/proom/order/create", WatchEndpoints::createOrder);
        m.put("/feed/addComment", WatchEndpoints::addComment);
        m.put("/proom/sendGift", WatchEndpoints::roomGift);
        m.put("/wallet/pkSendGift", WatchEndpoints::roomGift);
        m.put("/wallet/voucherSendGift", WatchEndpoints::roomGift);
        m.put("/wallet/directSendGift", WatchEndpoints::roomGift);
        m.put("/multipk/sendGift", WatchEndpoints::roomGift);
        m.put("/multipk/sendGiftAll", WatchEndpoints::roomGift);
        m.put("/wallet/repeatGiftCallback", WatchEndpoints::repeatGiftCallback);
        m.put("/wallet/giftVersion", WatchEndpoints::giftVersion);
        m.put("/proom/order/isGuest", WatchEndpoints::isGuest);
        m.put("/lashou/nobleVisible", WatchEndpoints::nobleVisible);
        UserCardEndpoints.register(m);
    }

    /**
     * POST rid, uid, join_from, distance: an invisible noble shows in the room from now on (as a
     * gift of theirs shows them); kept in "nobleEntrances" (rid: {users: {uid: {join_from, distance}}}).
     */
    static JsonElement nobleVisible(ApiRequest req, Store store) throws ApiError {
        String rid = req.require("rid");
        String uid = req.require("uid");
        synchronized (store) {
            JsonObject room = store.find("nobleEntrances", rid);
            if (room == null) {
                room = new JsonObject();
                room.add("users", new JsonObject());
                store.put("nobleEntrances", rid, room);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("join_from", req.param("join_from"));
            entry.addProperty("distance", req.param("distance"));
            room.getAsJsonObject("users").add(uid, entry);
            return new JsonObject();
        }
    }

    /** GET (signed in: uid): whether the user is a guest who takes party-room orders ("partyRoomGuests"). */
    static JsonElement isGuest(ApiRequest req, Store store) {
        synchronized (store) {
            JsonObject o = new JsonObject();
            o.addProperty("is_guest", !req.param("uid").isEmpty() && store.find("partyRoomGuests", req.param("uid")) != null);
            return o;
        }
    }

    /**
     * POST liveid, content (signed in: uid); a fly-screen comment also gift (the fly's id): the
     * comment goes to the room's chat ("roomChats" of the live, {content, userinfo}); a fly screen
     * is paid with the user's cards or balance first (UserCardEndpoints.payFly). A user removed
     * from the room (1621) or silenced in it (1637) is refused, so is an empty comment.
     */
    static JsonElement addComment(ApiRequest req, Store store) throws ApiError {
        String liveId = req.require("liveid");
        String uid = req.param("uid");
        if (uid.isEmpty()) {
            throw new ApiError(1104, "sign in to chat");
        }
        String content = req.param("content").trim();
        if (content.isEmpty()) {
            throw new ApiError(1001, "the comment is empty");
        }
        synchronized (store) {
            if (store.find("lives", liveId) == null) {
                throw new ApiError(1002, "live not found: " + liveId);
            }
            if (UserCardEndpoints.listed(store, "roomKicks", liveId, uid)) {
                throw new ApiError(1621, "You were removed from this room");
            }
            if (UserCardEndpoints.listed(store, "roomSilences", liveId, uid)) {
                throw new ApiError(1637, "You are silenced in this room");
            }
            if (!req.param("gift").isEmpty()) {
                UserCardEndpoints.payFly(store, uid, req.param("gift"));
            }
            JsonObject chats = store.find("roomChats", liveId);
            if (chats == null) {
                chats = new JsonObject();
                chats.add("messages", new JsonArray());
                store.put("roomChats", liveId, chats);
            }
            JsonObject line = new JsonObject();
            line.addProperty("content", content);
            line.add("userinfo", UserCardEndpoints.user(store, uid));
            chats.getAsJsonArray("messages").add(line);
            return new JsonObject();
        }
    }

    /**
     * Secure POST giftid, sender (else the caller's uid), receiver, receiver_ids (comma-separated:
     * a multi-PK gift to all) or author_array, feedid: the gifts of a PK, a multi-PK, a party room,
     * a private chat (direct) and the voucher sends, as /wallet/sendGift: the sender pays the price
     * for each receiver (a voucher send, or pay_type 2, from the wallet's voucher_balance; 2202 when
     * short) and each gift is noted in the receiver's room ("receivedGifts" by feed id; a private
     * chat's by "chat:" and the receiver; any other room is sent its gift message, GiftsEndpoints.tellRoom).
     * A user removed from the party room is refused (1621).
     */
    static JsonElement roomGift(ApiRequest req, Store store) throws ApiError {
        String sender = req.param("sender").isEmpty() ? req.param("uid") : req.param("sender");
        String giftId = req.require("giftid");
        if (sender.isEmpty()) {
            throw new ApiError(1104, "sign in to send gifts");
        }
        java.util.List<String> receivers = new java.util.ArrayList<>();
        for (String r : (req.param("receiver_ids").isEmpty() ? req.param("receiver") : req.param("receiver_ids")).split(",")) {
            if (!r.trim().isEmpty()) {
                receivers.add(r.trim());
            }
        }
        if (receivers.isEmpty()) {
            throw new ApiError(1001, "missing parameter: receiver");
        }
        boolean voucher = req.path.equals("/wallet/voucherSendGift") || "2".equals(req.param("pay_type"));
        String feedId = req.param("feedid").isEmpty() ? "chat:" + receivers.get(0) : req.param("feedid");
        synchronized (store) {
            JsonObject gift = GiftsEndpoints.findGift(store, giftId);
            if (gift == null) {
                throw new ApiError(1404, "no such gift");
            }
            if (UserCardEndpoints.listed(store, "roomKicks", feedId, sender)) {
                throw new ApiError(1621, "You were removed from this room");
            }
            long cost = gift.get("amount").getAsLong() * receivers.size();
            long balance = voucher ? chargeVoucher(store, sender, cost) : GiftsEndpoints.charge(store, sender, cost);
            JsonObject room = store.find("receivedGifts", feedId);
            if (room == null) {
                room = new JsonObject();
                room.add("gifts", new JsonArray());
                store.put("receivedGifts", feedId, room);
            }
            for (String receiver : receivers) {
                JsonObject sent = new JsonObject();
                sent.addProperty("sender", sender);
                sent.addProperty("receiver", receiver);
                sent.addProperty("giftid", giftId);
                room.getAsJsonArray("gifts").add(sent);
                if (!feedId.startsWith("chat:")) {
                    GiftsEndpoints.tellRoom(store, feedId, sender, receiver, gift, req.param("giftjson"));
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("amount", cost);
            o.addProperty("balance", balance);
            o.add("gift", gift.deepCopy());
            JsonObject message = new JsonObject();
            message.addProperty("text", gift.has("giftname") ? gift.get("giftname").getAsString() : giftId);
            o.add("message_data", message);
            return o;
        }
    }

    /** The user's voucher balance after taking cost from it; ApiError 2202 when it does not cover it. */
    private static long chargeVoucher(Store store, String uid, long cost) throws ApiError {
        JsonObject wallet = store.find("wallets", uid);
        long vouchers = wallet != null && wallet.has("voucher_balance") ? wallet.get("voucher_balance").getAsLong() : 0;
        if (wallet == null || vouchers < cost) {
            throw new ApiError(GiftsEndpoints.SHORT_BALANCE, "voucher balance too low");
        }
        wallet.addProperty("voucher_balance", vouchers - cost);
        return vouchers - cost;
    }

    /**
     * Secure POST giftid, feedid, receivers, repeat_number (the caller by token): the end of a run
     * of repeated gifts, each already paid as it was sent, kept in "repeatGiftReports" (keyed by
     * the caller's uid: [{giftid, feedid, receivers, repeat_number}]).
     */
    static JsonElement repeatGiftCallback(ApiRequest req, Store store) throws ApiError {
        String uid = ClubEndpoints.tokenUser(req, store);
        String giftId = req.require("giftid");
        synchronized (store) {
            JsonObject mine = store.find("repeatGiftReports", uid);
            if (mine == null) {
                mine = new JsonObject();
                mine.add("reports", new JsonArray());
                store.put("repeatGiftReports", uid, mine);
            }
            JsonObject report = new JsonObject();
            report.addProperty("giftid", giftId);
            report.addProperty("feedid", req.param("feedid"));
            report.addProperty("receivers", req.param("receivers"));
            report.addProperty("repeat_number", parseInt(req.param("repeat_number"), 0));
            mine.getAsJsonArray("reports").add(report);
            return new JsonObject();
        }
    }

    /** Secure POST localVersion: the version of each platform's gift list on sale ({list: [{platform, version}]}). */
    static JsonElement giftVersion(ApiRequest req, Store store) {
        synchronized (store) {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonElement> e : store.table("giftList").entrySet()) {
                JsonObject v = new JsonObject();
                v.addProperty("platform", parseInt(e.getKey(), 0));
                JsonElement version = e.getValue().getAsJsonObject().get("version");
                v.addProperty("version", version == null ? "" : version.getAsString());
                list.add(v);
            }
            JsonObject o = new JsonObject();
            o.add("list", list);
            return o;
        }
    }

    /**
     * POST prid (signed in: uid): the party room goes into the user's collection, the
     * "proomCollections" record keyed by uid ({"prids": [...]}), once.
     */
    static JsonElement collectRoom(ApiRequest req, Store store) throws ApiError {
        String prid = req.require("prid");
        String uid = req.param("uid");
        if (uid == null || uid.isEmpty()) {
            throw new ApiError(1001, "sign in to collect a room");
        }
        synchronized (store) {
            JsonObject mine = store.find("proomCollections", uid);
            if (mine == null) {
                mine = new JsonObject();
                mine.add("prids", new JsonArray());
                store.put("proomCollections", uid, mine);
            }
            JsonArray prids = mine.getAsJsonArray("prids");
            if (!prids.contains(new com.google.gson.JsonPrimitive(prid))) {
                prids.add(prid);
            }
            return new JsonObject();
        }
    }

    /**
     * GET uid, offset, num: the party rooms that the user collected ("proomCollections"), each as
     * the room's live (its "prooms" record's "liveid" in "lives"), a page of num from offset, in
     * the feed page's form ({feeds, offset, more, count}); rooms without a live are left out.
     */
    static JsonElement concernedRooms(ApiRequest req, Store store) {
        int offset = parseInt(req.param("offset"), 0);
        int num = parseInt(req.param("num"), 20);
        synchronized (store) {
            JsonArray rooms = new JsonArray();
            JsonObject mine = store.find("proomCollections", req.param("uid"));
            if (mine != null) {
                for (JsonElement prid : mine.getAsJsonArray("prids")) {
                    JsonObject room = store.find("prooms", prid.getAsString());
                    JsonObject live = room == null || !room.has("liveid") ? null : store.find("lives", room.get("liveid").getAsString());
                    if (live != null) {
                        JsonObject item = CoreEndpoints.liveItem(live);
                        item.getAsJsonObject("feed").addProperty("publicroom", prid.getAsString());
                        rooms.add(item);
                    }
                }
            }
            JsonArray feeds = new JsonArray();
            for (int i = offset; i < rooms.size() && i < offset + num; i++) {
                feeds.add(rooms.get(i));
            }
            JsonObject page = new JsonObject();
            page.add("feeds", feeds);
            page.addProperty("offset", String.valueOf(offset + feeds.size()));
            page.addProperty("more", offset + feeds.size() < rooms.size());
            page.addProperty("count", String.valueOf(rooms.size()));
            return page;
        }
    }

    private static int parseInt(String s, int otherwise) {
        try {
            return s == null ? otherwise : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /**
     * GET guest_id: a party-room guest's order card from "partyRoomGuests" (keyed by uid:
     * nickname, avatar, price in beans and duration in minutes of one order, order_success,
     * order_rate, guest_status 1 while taking orders); an unknown guest is refused (1002).
     */
    static JsonElement guestInfo(ApiRequest req, Store store) throws ApiError {
        String id = req.require("guest_id");
        synchronized (store) {
            JsonObject guest = store.find("partyRoomGuests", id);
            if (guest == null) {
                throw new ApiError(1002, "no such guest: " + id);
            }
            JsonObject o = guest.deepCopy();
            o.addProperty("uid", id);
            return o;
        }
    }

    /**
     * POST guest_id, proomid, liveid, price, num, remark (signed in: uid): orders num services of
     * the guest; a guest who takes no orders, or whose price changed, is refused (20014), a
     * balance that does not cover price * num too (2202); else the beans are taken and the order
     * kept in "partyRoomOrders" ({orderid}).
     */
    static JsonElement createOrder(ApiRequest req, Store store) throws ApiError {
        String guestId = req.require("guest_id");
        String uid = req.param("uid");
        if (uid == null || uid.isEmpty()) {
            throw new ApiError(1001, "sign in to order");
        }
        int num = parseInt(req.param("num"), 0);
        if (num < 1) {
            throw new ApiError(1001, "bad num");
        }
        synchronized (store) {
            JsonObject guest = store.find("partyRoomGuests", guestId);
            if (guest == null || guest.get("guest_status").getAsInt() != 1
                    || guest.get("price").getAsInt() != parseInt(req.param("price"), -1)) {
                throw new ApiError(20014, "the guest takes no orders at this price");
            }
            int price = guest.get("price").getAsInt();
            GiftsEndpoints.charge(store, uid, (long) price * num);
            String orderId = "order-" + (store.table("partyRoomOrders").size() + 1);
            JsonObject order = new JsonObject();
            order.addProperty("guest", guestId);
            order.addProperty("uid", uid);
            order.addProperty("proomid", req.param("proomid"));
            order.addProperty("liveid", req.param("liveid"));
            order.addProperty("price", price);
            order.addProperty("num", num);
            order.addProperty("remark", req.param("remark"));
            store.put("partyRoomOrders", orderId, order);
            JsonObject o = new JsonObject();
            o.addProperty("orderid", orderId);
            return o;
        }
    }

    /** POST proomid, prname: the party room's new name ("prname" of its "prooms" record). */
    static JsonElement modifyProomName(ApiRequest req, Store store) throws ApiError {
        String name = req.require("prname").trim();
        if (name.isEmpty()) {
            throw new ApiError(1001, "the name is empty");
        }
        synchronized (store) {
            proom(req, store).addProperty("prname", name);
            return new JsonObject();
        }
    }

    /**
     * POST proomid and background_id (a background of "voiceBackgrounds"), or default=1: the
     * party room's background ("background" of its record, dropped for the default).
     */
    static JsonElement modifyProomBackground(ApiRequest req, Store store) throws ApiError {
        synchronized (store) {
            JsonObject room = proom(req, store);
            if ("1".equals(req.param("default"))) {
                room.remove("background");
            } else {
                String id = req.require("background_id");
                if (!hasBackground(store, id)) {
                    throw new ApiError(1002, "no such background: " + id);
                }
                room.addProperty("background", id);
            }
            return new JsonObject();
        }
    }

    private static boolean hasBackground(Store store, String id) {
        for (Map.Entry<String, JsonElement> group : store.table("voiceBackgrounds").entrySet()) {
            for (JsonElement b : group.getValue().getAsJsonObject().getAsJsonArray("backgrounds")) {
                if (id.equals(b.getAsJsonObject().get("id").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject proom(ApiRequest req, Store store) throws ApiError {
        String id = req.require("proomid");
        JsonObject room = store.find("prooms", id);
        if (room == null) {
            throw new ApiError(1002, "party room not found: " + id);
        }
        return room;
    }

    /**
     * GET relateid: the live's feed as the watch screen reads it ({type 1, feed, author}) from the
     * "lives" table; a live marked "ended" is refused (3005), an unknown one too (1002).
     */
    static JsonElement feedInfo(ApiRequest req, Store store) throws ApiError {
        String id = req.require("relateid");
        synchronized (store) {
            JsonObject live = store.find("lives", id);
            if (live == null) {
                throw new ApiError(1002, "live not found: " + id);
            }
            if (live.has("ended") && live.get("ended").getAsBoolean()) {
                throw new ApiError(3005, "the live has ended");
            }
            JsonObject feed = new JsonObject();
            feed.addProperty("relateid", id);
            feed.add("title", live.get("title"));
            feed.add("watches", live.get("watches"));
            JsonObject o = new JsonObject();
            o.addProperty("type", 1);
            o.add("feed", feed);
            o.add("author", live.get("author").deepCopy());
            return o;
        }
    }

    /** GET rid: the room's last chat lines ({"messages": [{content, userinfo}]}) from "roomChats", keyed by live id. */
    static JsonElement historyMessages(ApiRequest req, Store store) throws ApiError {
        String id = req.require("rid");
        synchronized (store) {
            JsonObject chats = store.find("roomChats", id);
            JsonObject o = new JsonObject();
            o.add("messages", chats == null ? new JsonArray() : chats.get("messages").deepCopy());
            return o;
        }
    }

    /** GET (signed in: uid): the goods the user owns; none for an unknown or signed-out user. */
    static JsonElement mineGoodsList(ApiRequest req, Store store) {
        String uid = req.param("uid");
        synchronized (store) {
            JsonObject mine = uid == null ? null : store.find("virtualMineGoods", uid);
            if (mine == null || !mine.has("goods")) {
                return new JsonArray();
            }
            return mine.get("goods").deepCopy();
        }
    }

    /**
     * POST liveid, roomid (signed in: uid): the user leaves the multi-link room; the room record
     * in "linkRooms" (keyed by roomid, {"members": [uid...]}) loses the uid. Leaving a room one is
     * not in is no error.
     */
    static JsonElement multiLinkQuit(ApiRequest req, Store store) throws ApiError {
        String roomId = req.require("roomid");
        String uid = req.param("uid");
        synchronized (store) {
            JsonObject room = store.find("linkRooms", roomId);
            JsonObject o = new JsonObject();
            o.addProperty("roomid", roomId);
            if (room == null || !room.has("members") || uid == null) {
                o.addProperty("left", false);
                return o;
            }
            JsonArray kept = new JsonArray();
            boolean left = false;
            for (JsonElement m : room.getAsJsonArray("members")) {
                if (uid.equals(m.getAsString())) {
                    left = true;
                } else {
                    kept.add(m);
                }
            }
            room.add("members", kept);
            store.put("linkRooms", roomId, room);
            o.addProperty("left", left);
            return o;
        }
    }

    /**
     * GET (signed in: uid): the avatar hall's background and the user's current image from the
     * "virtualHallImages" table, keyed by uid; a user without a record gets the "default" one.
     */
    static JsonElement hallImage(ApiRequest req, Store store) throws ApiError {
        String uid = req.param("uid");
        synchronized (store) {
            JsonObject hall = uid == null ? null : store.find("virtualHallImages", uid);
            if (hall == null) {
                hall = store.find("virtualHallImages", "default");
            }
            if (hall == null) {
                throw new ApiError(1002, "no hall image");
            }
            return hall.deepCopy();
        }
    }
}
