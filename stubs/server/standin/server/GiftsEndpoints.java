// Server stand-in: paths of the gifts-and-pay part (gift sending, hosts' lotteries, one-tap payment orders).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Balances are the "wallets" table (uid: balance). The gifts on sale are the "giftList" table,
 * keyed by platform, each as the app reads it: {version, category: [{category_id, name, gift: [gift
 * ids]}], gift: {id: {giftid, giftname, amount (the price), ...}}, repeat: [...]}.
 * A host's lottery is the "lotteries" table keyed by the host's uid: its info, the conditions each
 * user has met ("joined", keyed by uid), the draw ("result") and the past rounds ("past"); the host launches
 * it (/lottery/postLottery), paid from the host's balance. One-tap
 * payment orders go to "oneKeyOrders", top-up orders (by pack or by price) to "chargeOrders": this is
 * also the billing stand-in, and it answers unpaid: an order is only created here; no payment
 * channel is reached, and nothing marks it paid. A user's coupons are the "coupons" table keyed by
 * uid ({list: [coupon as the app reads it, with its "reduce" in yuan]}); an order keeps the coupon it
 * was placed with, and the coupon stays unused while the order is unpaid. The top-up pages' banners
 * are the "paymentBanners" table keyed by page type ("outer", "live"): {cards: [{title, image, target}]}.
 * The gift panel: a host's gift filter is "giftFilters" keyed by the host's uid ({list,
 * room_show_category}); the backpack's "send for" list is whom the caller sent backpack items for
 * (the payforuid of the item uses in "receivedGifts"). World red packets are "worldRedPackets"
 * keyed by ts_id. The VIP club's resources are the "vipClub" record "res" ({vip_club: [...]}), and
 * a user's level-up notice not yet read its record "notices", keyed by uid (read once). A user's H5
 * plugin token is "h5Tokens" keyed by uid. A user's voice analyses left today are
 * "audioAnalyzeLimits" keyed by uid ({left}; none kept: not limited). The equipment list (mounts,
 * borders, medals, title cards) is the "lashouEquipment" record "all" ({version, equipment_pack_list}).
 */
final class GiftsEndpoints {

    /** The app's errno for a balance that does not cover the gift. */
    static final int SHORT_BALANCE = 2202;

    private GiftsEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/wallet/giftList", GiftsEndpoints::giftList);
        m.put("/wallet/sendGift", GiftsEndpoints::sendGift);
        m.put("/wallet/backpackList", GiftsEndpoints::backpackList);
        m.put("/wallet/useBackpackItem", GiftsEndpoints::useBackpackItem);
        m.put("/wallet/oneKeyPay", GiftsEndpoints::oneKeyPay);
        m.put("/wallet/packPriceCharge", GiftsEndpoints::packPriceCharge);
        m.put("/wallet/payCoupon", GiftsEndpoints::payCoupon);
        m.put("/wallet/discountCalculation", GiftsEndpoints::payCoupon);
        m.put("/wallet/couponList", GiftsEndpoints::couponList);
        m.put("/activity/paymentBanner", GiftsEndpoints::paymentBanners);
        m.put("/activity/paymentBanners", GiftsEndpoints::paymentBanners);
        m.put("/wallet/giftFilterList", GiftsEndpoints::giftFilterList);
        m.put("/wallet/proxySendList", GiftsEndpoints::proxySendList);
        m.put("/worldredpackage/list", GiftsEndpoints::worldRedPackets);
        m.put("/user/vipClubList", GiftsEndpoints::vipClubList);
        m.put("/user/vipClubPush", GiftsEndpoints::vipClubPush);
        m.put("/login/exchangeH5Token", GiftsEndpoints::exchangeH5Token);
        m.put("/feed/liveSuggest", GiftsEndpoints::liveSuggest);
        m.put("/audioanalyze/checkLimit", GiftsEndpoints::audioAnalyzeLimit);
        m.put("/lashou/listUrl", GiftsEndpoints::lashouList);
        m.put("/lottery/liveLottery", GiftsEndpoints::liveLottery);
        m.put("/lottery/postLottery", GiftsEndpoints::postLottery);
        m.put("/lottery/authorLottery", GiftsEndpoints::authorLottery);
        m.put("/lottery/lotteryResult", GiftsEndpoints::lotteryResult);
        m.put("/lottery/pastLotteries", GiftsEndpoints::pastLotteries);
        // The profile cards (the party room's own and others') load a user by uid: the user's info.
        m.put("/login/getUser", UserInfoEndpoints::getUserInfo);
    }

    /** POST platform: the gifts on sale there (a platform without its own list has none). */
    static JsonElement giftList(ApiRequest req, Store store) {
        synchronized (store) {
            JsonObject list = store.find("giftList", req.param("platform"));
            if (list == null) {
                list = new JsonObject();
                list.add("category", new JsonArray());
            }
            return list.deepCopy();
        }
    }

    /**
     * POST (uid: the caller): the caller's backpack as the app reads it: {category: [{category_id,
     * name, item: [keys]}], item_list: {key: item}}; each item's count is user_property.free_num.
     */
    static JsonElement backpackList(ApiRequest req, Store store) {
        synchronized (store) {
            JsonObject pack = store.find("backpacks", req.param("uid"));
            if (pack == null) {
                pack = new JsonObject();
                pack.add("category", new JsonArray());
                pack.add("item_list", new JsonObject());
            }
            JsonObject o = pack.deepCopy();
            o.addProperty("totalnum", o.getAsJsonObject("item_list").size());
            return o;
        }
    }

    /**
     * POST uid, item_id, liveid, userid (the receiver), payforuid (whom it is sent for, if anyone): takes one of the item; the last one leaves
     * the backpack. The use is noted in the room ("receivedGifts" of the live), which is sent its gift
     * message (tellRoom, the gift being the item: its id, name and icon). ApiError 1405
     * when the caller has none. An item with a "confirm" dialog is first answered with that dialog
     * and a verify_code (kept in "backpackVerifyCodes"), and used only when the code comes back. An
     * item with "rewards" ([{item_id, name, icon, num}]) puts them in the backpack and answers the
     * dialog of its "result" listing them.
     */
    static JsonElement useBackpackItem(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String itemId = req.require("item_id");
        synchronized (store) {
            JsonObject pack = store.find("backpacks", uid);
            JsonObject items = pack != null ? pack.getAsJsonObject("item_list") : null;
            String key = null;
            for (Map.Entry<String, JsonElement> e : items == null ? new JsonObject().entrySet() : items.entrySet()) {
                if (itemId.equals(e.getValue().getAsJsonObject().get("item_id").getAsString())) {
                    key = e.getKey();
                }
            }
            if (key == null) {
                throw new ApiError(1405, "no such item in the backpack");
            }
            JsonObject item = items.getAsJsonObject(key);
            JsonObject pending = store.find("backpackVerifyCodes", uid + ":" + itemId);
            if (item.has("confirm") && (pending == null || !pending.get("code").getAsString().equals(req.param("verify_code")))) {
                pending = new JsonObject();
                pending.addProperty("code", java.util.UUID.randomUUID().toString());
                store.put("backpackVerifyCodes", uid + ":" + itemId, pending);
                JsonObject ask = new JsonObject();
                ask.addProperty("verify_code", pending.get("code").getAsString());
                ask.add("dialog", item.get("confirm").deepCopy());
                return ask;
            }
            store.table("backpackVerifyCodes").remove(uid + ":" + itemId);
            JsonObject property = item.getAsJsonObject("user_property");
            int left = property.get("free_num").getAsInt() - 1;
            property.addProperty("free_num", left);
            if (left <= 0) {
                items.remove(key);
                for (JsonElement c : pack.getAsJsonArray("category")) {
                    c.getAsJsonObject().getAsJsonArray("item").remove(new com.google.gson.JsonPrimitive(key));
                }
            }
            JsonObject used = new JsonObject();
            used.addProperty("sender", uid);
            used.addProperty("receiver", req.param("userid"));
            used.addProperty("item_id", itemId);
            used.addProperty("payforuid", req.param("payforuid"));
            JsonObject room = store.find("receivedGifts", req.param("liveid"));
            if (room == null) {
                room = new JsonObject();
                room.add("gifts", new JsonArray());
                store.put("receivedGifts", req.param("liveid"), room);
            }
            room.getAsJsonArray("gifts").add(used);
            JsonObject gift = new JsonObject();
            gift.add("giftid", item.get("item_id"));
            gift.add("giftname", item.get("name"));
            gift.add("icon", item.get("icon"));
            tellRoom(store, req.param("liveid"), uid, req.param("userid"), gift, req.param("giftjson"));
            JsonObject o = new JsonObject();
            o.addProperty("use_count", 1);
            o.addProperty("left", Math.max(0, left));
            if (item.has("rewards")) {
                JsonArray given = new JsonArray();
                for (JsonElement r : item.getAsJsonArray("rewards")) {
                    JsonObject reward = r.getAsJsonObject();
                    String rewardKey = reward.get("item_id").getAsString();
                    JsonObject held = items.getAsJsonObject(rewardKey);
                    if (held == null) {
                        held = reward.deepCopy();
                        held.remove("num");
                        held.add("user_property", new JsonObject());
                        held.getAsJsonObject("user_property").addProperty("free_num", 0);
                        items.add(rewardKey, held);
                        pack.getAsJsonArray("category").get(0).getAsJsonObject().getAsJsonArray("item").add(rewardKey);
                    }
                    JsonObject heldProperty = held.getAsJsonObject("user_property");
                    heldProperty.addProperty("free_num", heldProperty.get("free_num").getAsInt() + reward.get("num").getAsInt());
                    given.add(reward.deepCopy());
                }
                JsonObject dialog = item.getAsJsonObject("result").deepCopy();
                dialog.add("content", new JsonObject());
                dialog.getAsJsonObject("content").add("item_list", given);
                o.add("dialog", dialog);
            }
            return o;
        }
    }

    /**
     * Queues the room's gift message (type 30, as the room's chat reads it: sender, receiver and the
     * gift, its relativeInfo the sender's giftjson with the gift's property) in "privatePushes" for
     * the users of the room that the stand-in knows: the sender, the receiver, the live's host and
     * the viewers of its "roomAudiences"; their push connections hand it to the room they joined.
     */
    static void tellRoom(Store store, String roomId, String sender, String receiver, JsonObject gift, String giftJson) {
        JsonObject relative;
        try {
            relative = giftJson.isEmpty() ? new JsonObject() : com.google.gson.JsonParser.parseString(giftJson).getAsJsonObject();
        } catch (RuntimeException e) {
            relative = new JsonObject();
        }
        relative.add("property", gift.has("property") ? gift.get("property").deepCopy() : new JsonObject());
        JsonObject info = new JsonObject();
        for (String key : new String[] {"giftid", "giftname", "amount", "icon"}) {
            if (gift.has(key)) {
                info.add(key, gift.get(key));
            }
        }
        info.add("relativeInfo", relative);
        JsonObject ext = new JsonObject();
        ext.add("sender", UserCardEndpoints.user(store, sender));
        ext.add("receiver", UserCardEndpoints.user(store, receiver));
        ext.add("giftinfo", info);
        JsonObject message = new JsonObject();
        message.addProperty("type", 30);
        message.addProperty("roomid", roomId);
        message.addProperty("time", System.currentTimeMillis() / 1000);
        message.add("extends", ext);
        java.util.Set<String> users = new java.util.LinkedHashSet<>(java.util.Arrays.asList(sender, receiver));
        JsonObject live = store.find("lives", roomId);
        if (live != null && live.has("author")) {
            users.add(live.getAsJsonObject("author").get("uid").getAsString());
        }
        JsonObject audience = store.find("roomAudiences", roomId);
        for (JsonElement viewer : audience != null && audience.has("viewers") ? audience.getAsJsonArray("viewers") : new JsonArray()) {
            users.add(viewer.getAsJsonObject().get("uid").getAsString());
        }
        JsonObject pushes = store.table("privatePushes");
        for (String uid : users) {
            if (!pushes.has(uid)) {
                pushes.add(uid, new JsonArray());
            }
            pushes.getAsJsonArray(uid).add(message.toString());
        }
        store.notifyAll();
    }

    /** The gift on sale with that id, from any platform's list, or null. */
    static JsonObject findGift(Store store, String giftId) {
        for (Map.Entry<String, JsonElement> platform : store.table("giftList").entrySet()) {
            JsonObject gifts = platform.getValue().getAsJsonObject().getAsJsonObject("gift");
            if (gifts != null && gifts.has(giftId)) {
                return gifts.getAsJsonObject(giftId);
            }
        }
        return null;
    }

    /** The user's balance after taking cost from it; ApiError 2202 when it does not cover it. */
    static long charge(Store store, String uid, long cost) throws ApiError {
        JsonObject wallet = store.find("wallets", uid);
        long balance = wallet != null && wallet.has("balance") ? wallet.get("balance").getAsLong() : 0;
        if (balance < cost) {
            throw new ApiError(SHORT_BALANCE, "balance too low");
        }
        if (wallet == null) {
            wallet = new JsonObject();
            store.put("wallets", uid, wallet);
        }
        wallet.addProperty("balance", balance - cost);
        return balance - cost;
    }

    /**
     * POST sender, receiver, giftid, feedid: the sender pays the gift's price; the gift is noted
     * in the receiver's room ("receivedGifts", keyed by feed id), which is sent its gift message
     * (tellRoom). A gift of a host's lottery
     * meets its "gift" condition for the sender.
     */
    static JsonElement sendGift(ApiRequest req, Store store) throws ApiError {
        String sender = req.require("sender");
        String receiver = req.require("receiver");
        String giftId = req.require("giftid");
        synchronized (store) {
            JsonObject gift = findGift(store, giftId);
            if (gift == null) {
                throw new ApiError(1404, "no such gift");
            }
            long balance = charge(store, sender, gift.get("amount").getAsLong());
            JsonObject sent = new JsonObject();
            sent.addProperty("sender", sender);
            sent.addProperty("receiver", receiver);
            sent.addProperty("giftid", giftId);
            JsonObject room = store.find("receivedGifts", req.param("feedid"));
            if (room == null) {
                room = new JsonObject();
                room.add("gifts", new JsonArray());
                store.put("receivedGifts", req.param("feedid"), room);
            }
            room.getAsJsonArray("gifts").add(sent);
            tellRoom(store, req.param("feedid"), sender, receiver, gift, req.param("giftjson"));
            JsonObject lottery = store.find("lotteries", receiver);
            if (lottery != null && giftId.equals(lottery.getAsJsonObject("info").getAsJsonObject("gift").get("gift_id").getAsString())) {
                conditions(lottery, sender).addProperty("gift", true);
            }
            JsonObject o = new JsonObject();
            o.addProperty("amount", gift.get("amount").getAsLong());
            o.addProperty("balance", balance);
            o.add("gift", gift.deepCopy());
            return o;
        }
    }

    /**
     * POST order_id (the order to pay, from the deep link), source (the channel: 67 WeChat, 68
     * Alipay), uid: a new unpaid order; the answer carries the channel's order payload (cdo).
     */
    static JsonElement oneKeyPay(ApiRequest req, Store store) throws ApiError {
        String tsId = req.require("order_id");
        String uid = req.require("uid");
        String channel = req.param("source");
        synchronized (store) {
            String orderId = "ok" + (store.table("oneKeyOrders").size() + 1001);
            JsonObject order = new JsonObject();
            order.addProperty("uid", uid);
            order.addProperty("ts_id", tsId);
            order.addProperty("pay_channel", channel);
            order.addProperty("paid", false);
            store.put("oneKeyOrders", orderId, order);

            JsonObject o = new JsonObject();
            o.add("hbxt_info", channelOrder(orderId, channel));
            return o;
        }
    }

    /** The billing service's answer to a new order: its id and the payload the channel's app is handed. */
    private static JsonObject channelOrder(String orderId, String channel) {
        JsonObject cdo = new JsonObject();
        cdo.addProperty("appid", "wx-standin");
        cdo.addProperty("partnerid", "standin");
        cdo.addProperty("prepayid", orderId);
        cdo.addProperty("package", "Sign=WXPay");
        cdo.addProperty("noncestr", orderId);
        cdo.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        cdo.addProperty("sign", "unsigned");
        JsonObject res = new JsonObject();
        res.addProperty("status", 0);
        res.addProperty("order_id", orderId);
        res.addProperty("pay_channel", channel);
        res.addProperty("cdo", "68".equals(channel) ? "out_trade_no=" + orderId : cdo.toString());
        JsonObject hbxt = new JsonObject();
        hbxt.addProperty("sn", orderId);
        hbxt.add("res", res);
        return hbxt;
    }

    /** Beans a yuan buys when no pack names the amount (the packs' own rate: 6 yuan, 60 beans). */
    static final int BEANS_PER_YUAN = 10;

    /**
     * POST uid, source (the channel: 67 WeChat, 68 Alipay), charge_pack (a pack's id) or price_rmb
     * (yuan), coupon_code (may be empty): a new unpaid order for the pack's beans, or the price's, at
     * its price less the coupon's reduce. ApiError 2101 for an unknown pack or a price of nothing,
     * 2103 for a coupon the user can't use on it.
     */
    static JsonElement packPriceCharge(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String channel = req.require("source");
        String packId = req.param("charge_pack");
        synchronized (store) {
            double rmb;
            long beans;
            if (!packId.isEmpty()) {
                JsonObject pack = store.find("chargePacks", packId);
                if (pack == null) {
                    throw new ApiError(2101, "no such pack");
                }
                rmb = pack.get("rmb").getAsDouble();
                beans = pack.get("amount").getAsLong();
            } else {
                rmb = number(req.param("price_rmb"));
                beans = Math.round(rmb * BEANS_PER_YUAN);
            }
            if (rmb <= 0) {
                throw new ApiError(2101, "nothing to pay");
            }
            String code = req.param("coupon_code");
            JsonObject coupon = code.isEmpty() ? null : usableCoupon(store, uid, code, rmb);
            double pay = coupon == null ? rmb : rmb - coupon.get("reduce").getAsDouble();
            String orderId = "co" + (store.table("chargeOrders").size() + 1001);
            JsonObject order = new JsonObject();
            order.addProperty("uid", uid);
            order.addProperty("pack_id", packId);
            order.addProperty("amount", beans);
            order.addProperty("price_rmb", rmb);
            order.addProperty("pay_rmb", pay);
            order.addProperty("coupon_code", code);
            order.addProperty("pay_channel", channel);
            order.addProperty("paid", false);
            store.put("chargeOrders", orderId, order);

            JsonObject info = new JsonObject();
            info.addProperty("uid", uid);
            info.addProperty("sn", orderId);
            info.addProperty("amount", String.valueOf(beans));
            info.addProperty("price_rmb", String.valueOf(pay));
            info.addProperty("source", (int) number(channel));
            info.addProperty("status", 0);
            JsonObject o = new JsonObject();
            o.add("charge_info", info);
            o.add("hbxt_info", channelOrder(orderId, channel));
            return o;
        }
    }

    private static double number(String s) throws ApiError {
        try {
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new ApiError(1001, "bad amount: " + s);
        }
    }

    /** The user's unused coupons that an order of rmb yuan reaches. */
    private static JsonArray usableCoupons(Store store, String uid, double rmb) {
        JsonArray usable = new JsonArray();
        JsonObject held = store.find("coupons", uid);
        for (JsonElement e : held == null ? new JsonArray() : held.getAsJsonArray("list")) {
            JsonObject c = e.getAsJsonObject();
            if ("NORMAL".equals(c.get("couponStatus").getAsString()) && rmb >= c.get("leastConsumeAmount").getAsDouble()) {
                usable.add(c);
            }
        }
        return usable;
    }

    /** The user's coupon with that code when an order of rmb yuan can use it; ApiError 2103 otherwise. */
    private static JsonObject usableCoupon(Store store, String uid, String code, double rmb) throws ApiError {
        for (JsonElement e : usableCoupons(store, uid, rmb)) {
            if (code.equals(e.getAsJsonObject().get("couponCode").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new ApiError(2103, "This coupon can no longer be used on this order");
    }

    /** A coupon as the app reads it (without the reduce, which only the server applies). */
    private static JsonObject shown(JsonObject coupon) {
        JsonObject c = coupon.deepCopy();
        c.remove("reduce");
        return c;
    }

    /**
     * POST uid, orderAmount (yuan), couponCode (empty: the usable coupon that takes off most): what
     * the order costs with it, the beans it buys, and how many of the user's coupons it can use.
     * /wallet/discountCalculation answers the same for the coupon picked in the list.
     */
    static JsonElement payCoupon(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        double rmb = number(req.require("orderAmount"));
        String code = req.param("couponCode");
        synchronized (store) {
            JsonArray usable = usableCoupons(store, uid, rmb);
            JsonObject chosen = null;
            if (!code.isEmpty()) {
                chosen = usableCoupon(store, uid, code, rmb);
            } else {
                for (JsonElement e : usable) {
                    if (chosen == null || e.getAsJsonObject().get("reduce").getAsDouble() > chosen.get("reduce").getAsDouble()) {
                        chosen = e.getAsJsonObject();
                    }
                }
            }
            double reduce = chosen == null ? 0 : chosen.get("reduce").getAsDouble();
            JsonObject o = new JsonObject();
            o.addProperty("orderAmount", rmb);
            o.addProperty("payAmount", rmb - reduce);
            o.addProperty("bean", Math.round(rmb * BEANS_PER_YUAN));
            o.addProperty("awardBean", 0);
            o.addProperty("total", usable.size());
            o.addProperty("discountSubtitle", chosen == null ? "" : "-" + amount(reduce));
            o.addProperty("discountDetail", chosen == null ? "" : amount(rmb) + " - " + amount(reduce) + " coupon");
            if (chosen != null) {
                o.add("couponInfo", shown(chosen));
            }
            return o;
        }
    }

    private static String amount(double yuan) {
        return new java.text.DecimalFormat("0.##").format(yuan);
    }

    /** POST uid, couponStatus ("NORMAL": unused): the user's coupons in that state. */
    static JsonElement couponList(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String status = req.param("couponStatus");
        synchronized (store) {
            JsonArray list = new JsonArray();
            JsonObject held = store.find("coupons", uid);
            for (JsonElement e : held == null ? new JsonArray() : held.getAsJsonArray("list")) {
                if (status.isEmpty() || status.equals(e.getAsJsonObject().get("couponStatus").getAsString())) {
                    list.add(shown(e.getAsJsonObject()));
                }
            }
            JsonObject o = new JsonObject();
            o.add("list", list);
            return o;
        }
    }

    /** GET type (the page: "outer" the top-up page, "live" the top-up sheet): its banner cards. */
    static JsonElement paymentBanners(ApiRequest req, Store store) {
        synchronized (store) {
            JsonObject page = store.find("paymentBanners", req.param("type"));
            JsonObject o = new JsonObject();
            o.add("cards", page == null ? new JsonArray() : page.getAsJsonArray("cards").deepCopy());
            return o;
        }
    }

    /** The user's entry in a lottery's "joined" table, made empty on first use. */
    private static JsonObject conditions(JsonObject lottery, String uid) {
        if (!lottery.has("joined")) {
            lottery.add("joined", new JsonObject());
        }
        JsonObject joined = lottery.getAsJsonObject("joined");
        if (!joined.has(uid)) {
            JsonObject status = new JsonObject();
            status.addProperty("follow", false);
            status.addProperty("fans", false);
            status.addProperty("gift", false);
            joined.add(uid, status);
        }
        return joined.getAsJsonObject(uid);
    }

    private static JsonObject lottery(Store store, String authorId) throws ApiError {
        JsonObject lottery = store.find("lotteries", authorId);
        if (lottery == null) {
            throw new ApiError(1404, "no lottery");
        }
        return lottery;
    }

    /** The signed-in caller, who must be the author of the live that the request names, or ApiError 1403. */
    private static String liveAuthor(ApiRequest req, Store store) throws ApiError {
        String uid = ClubEndpoints.tokenUser(req, store);
        JsonObject live = store.find("lives", req.require("liveid"));
        if (live == null || !live.has("author") || !uid.equals(live.getAsJsonObject("author").get("uid").getAsString())) {
            throw new ApiError(1403, "not the live's host");
        }
        return uid;
    }

    /**
     * GET liveid (the signed-in host's live): whether the host may launch a lottery now (status; info says
     * why not: one of the host's is still running), the host's balance as its fund, and the threshold that
     * the lottery settings give ("lotterySettings").
     */
    static JsonElement liveLottery(ApiRequest req, Store store) throws ApiError {
        synchronized (store) {
            String uid = liveAuthor(req, store);
            JsonObject running = store.find("lotteries", uid);
            JsonObject o = new JsonObject();
            if (running != null && running.getAsJsonObject("info").get("status").getAsInt() == 1) {
                o.addProperty("status", false);
                o.addProperty("info", "A lottery of yours is still running");
                return o;
            }
            JsonObject wallet = store.find("wallets", uid);
            o.addProperty("status", true);
            o.addProperty("fund_balance", wallet != null && wallet.has("balance") ? wallet.get("balance").getAsLong() : 0);
            o.addProperty("mark_threshold", store.table("lotterySettings").get("mark_threshold").getAsLong());
            return o;
        }
    }

    /**
     * POST liveid, name, total_beans, num (winners), countdown (s), conditions (JSON array), gift (JSON):
     * the host launches a lottery for the live, paid from the host's balance (refused when short); it is
     * the host's running lottery in "lotteries" (the host's past rounds stay), which the viewers then read.
     */
    static JsonElement postLottery(ApiRequest req, Store store) throws ApiError {
        synchronized (store) {
            String uid = liveAuthor(req, store);
            long beans = Long.parseLong(req.require("total_beans"));
            int winners = Integer.parseInt(req.require("num"));
            if (winners < 1 || beans < winners) {
                throw new ApiError(1002, "each winner needs a bean at least");
            }
            JsonObject earlier = store.find("lotteries", uid);
            if (earlier != null && earlier.getAsJsonObject("info").get("status").getAsInt() == 1) {
                throw new ApiError(1409, "A lottery of yours is still running");
            }
            charge(store, uid, beans);
            JsonArray past = earlier == null ? new JsonArray() : earlier.getAsJsonArray("past");
            JsonObject info = new JsonObject();
            info.addProperty("id", uid + "-" + (past.size() + 1));
            info.addProperty("liveid", req.param("liveid"));
            info.addProperty("name", req.param("name"));
            info.addProperty("status", 1);
            info.addProperty("nper", past.size() + 1);
            info.add("conditions", com.google.gson.JsonParser.parseString(req.require("conditions")));
            info.addProperty("num", winners);
            info.addProperty("total_beans", beans);
            info.addProperty("countdown", Long.parseLong(req.require("countdown")));
            info.add("gift", com.google.gson.JsonParser.parseString(req.require("gift")));
            JsonObject lottery = new JsonObject();
            lottery.add("info", info);
            lottery.add("joined", new JsonObject());
            lottery.add("past", past);
            store.put("lotteries", uid, lottery);
            JsonObject o = new JsonObject();
            o.addProperty("id", info.get("id").getAsString());
            return o;
        }
    }

    /** GET authorid (uid: the caller): the host's lottery and the conditions the caller has met. */
    static JsonElement authorLottery(ApiRequest req, Store store) throws ApiError {
        synchronized (store) {
            JsonObject lottery = lottery(store, req.require("authorid"));
            JsonObject o = new JsonObject();
            o.add("info", lottery.getAsJsonObject("info").deepCopy());
            o.add("status", conditions(lottery, req.param("uid")).deepCopy());
            return o;
        }
    }

    /** GET authorid: the draw of the host's lottery (everyone who joined, the winners). */
    static JsonElement lotteryResult(ApiRequest req, Store store) throws ApiError {
        synchronized (store) {
            return lottery(store, req.require("authorid")).getAsJsonObject("result").deepCopy();
        }
    }

    /** GET authorid, offset: the host's past rounds, newest first, ten a page. */
    static JsonElement pastLotteries(ApiRequest req, Store store) throws ApiError {
        int offset = req.param("offset").isEmpty() ? 0 : Integer.parseInt(req.param("offset"));
        synchronized (store) {
            JsonArray past = lottery(store, req.require("authorid")).getAsJsonArray("past");
            JsonArray page = new JsonArray();
            for (int i = offset; i < past.size() && i < offset + 10; i++) {
                page.add(past.get(i).deepCopy());
            }
            JsonObject o = new JsonObject();
            o.add("list", page);
            o.addProperty("offset", String.valueOf(offset + page.size()));
            o.addProperty("more", offset + page.size() < past.size());
            return o;
        }
    }

    /** The user as the app's cards read one ({uid, nickname, avatar}): a host of "lives", an account, else only the uid. */
    static JsonObject userOf(Store store, String uid) {
        for (Map.Entry<String, JsonElement> e : store.table("lives").entrySet()) {
            JsonObject author = e.getValue().getAsJsonObject().getAsJsonObject("author");
            if (author != null && uid.equals(author.get("uid").getAsString())) {
                JsonObject u = author.deepCopy();
                if (!u.has("avatar")) {
                    u.addProperty("avatar", "");
                }
                return u;
            }
        }
        JsonObject u = new JsonObject();
        u.addProperty("uid", uid);
        u.addProperty("nickname", uid);
        u.addProperty("avatar", "");
        for (Map.Entry<String, JsonElement> e : store.table("accounts").entrySet()) {
            JsonObject account = e.getValue().getAsJsonObject();
            if (account.has("uid") && uid.equals(account.get("uid").getAsString()) && account.has("nickname")) {
                u.add("nickname", account.get("nickname"));
                if (account.has("avatar")) {
                    u.add("avatar", account.get("avatar"));
                }
            }
        }
        return u;
    }

    /**
     * POST anchor_uid, uid: the host's gift filter (categories' gifts taken out or put in, the
     * limited categories the room shows) and what the user has topped up (paid orders only).
     */
    static JsonElement giftFilterList(ApiRequest req, Store store) throws ApiError {
        String anchor = req.require("anchor_uid");
        String uid = req.param("uid");
        synchronized (store) {
            JsonObject filter = store.find("giftFilters", anchor);
            JsonObject o = new JsonObject();
            o.addProperty("anchor_uid", anchor);
            o.add("list", filter != null && filter.has("list") ? filter.get("list").deepCopy() : new JsonArray());
            o.add("room_show_category", filter != null && filter.has("room_show_category")
                    ? filter.get("room_show_category").deepCopy() : new JsonArray());
            long beans = 0;
            double rmb = 0;
            for (Map.Entry<String, JsonElement> e : store.table("chargeOrders").entrySet()) {
                JsonObject order = e.getValue().getAsJsonObject();
                if (uid.equals(order.get("uid").getAsString()) && order.get("paid").getAsBoolean()) {
                    beans += order.get("amount").getAsLong();
                    rmb += order.get("pay_rmb").getAsDouble();
                }
            }
            JsonObject summary = new JsonObject();
            summary.addProperty("total_amount", beans);
            summary.addProperty("total_price_rmb", amount(rmb));
            o.add("charge_summary", summary);
            return o;
        }
    }

    /**
     * POST offset (uid: the caller): whom the caller has sent backpack items for (the uses noted in
     * "receivedGifts" with their payforuid), the latest first, each once with how many uses, twenty
     * a page.
     */
    static JsonElement proxySendList(ApiRequest req, Store store) throws ApiError {
        String uid = req.param("uid").isEmpty() ? ClubEndpoints.tokenUser(req, store) : req.param("uid");
        int offset = (int) number(req.param("offset"));
        synchronized (store) {
            Map<String, Integer> uses = new java.util.LinkedHashMap<>();
            java.util.List<JsonObject> all = new java.util.ArrayList<>();
            for (Map.Entry<String, JsonElement> room : store.table("receivedGifts").entrySet()) {
                for (JsonElement e : room.getValue().getAsJsonObject().getAsJsonArray("gifts")) {
                    all.add(e.getAsJsonObject());
                }
            }
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject g = all.get(i);
                if (g.has("payforuid") && uid.equals(g.get("sender").getAsString()) && !g.get("payforuid").getAsString().isEmpty()) {
                    uses.merge(g.get("payforuid").getAsString(), 1, Integer::sum);
                }
            }
            java.util.List<String> receivers = new java.util.ArrayList<>(uses.keySet());
            JsonArray page = new JsonArray();
            for (int i = Math.max(0, offset); i < receivers.size() && i < offset + 20; i++) {
                JsonObject row = new JsonObject();
                row.addProperty("uid", receivers.get(i));
                row.addProperty("num", String.valueOf(uses.get(receivers.get(i))));
                row.add("pay_for_userinfo", userOf(store, receivers.get(i)));
                page.add(row);
            }
            JsonObject o = new JsonObject();
            o.add("list", page);
            o.addProperty("offset", offset + page.size());
            o.addProperty("more", offset + page.size() < receivers.size());
            return o;
        }
    }

    /**
     * POST offset: the world red packets that can still be opened (status 1, not yet expired at the
     * server's time), without what only the server knows (their password, who received them).
     */
    static JsonElement worldRedPackets(ApiRequest req, Store store) {
        long now = System.currentTimeMillis() / 1000;
        synchronized (store) {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonElement> e : store.table("worldRedPackets").entrySet()) {
                JsonObject packet = e.getValue().getAsJsonObject();
                if (packet.get("status").getAsInt() == 1 && packet.get("expiretime").getAsLong() > now) {
                    JsonObject shown = packet.deepCopy();
                    shown.addProperty("ts_id", e.getKey());
                    shown.remove("password");
                    shown.remove("receivers");
                    list.add(shown);
                }
            }
            JsonObject o = new JsonObject();
            o.add("redpacket_list", list);
            return o;
        }
    }

    /** GET: the VIP club's resources (images the app keeps, each {res_id, res_url, res_ext}). */
    static JsonElement vipClubList(ApiRequest req, Store store) {
        synchronized (store) {
            JsonObject res = store.find("vipClub", "res");
            JsonObject o = new JsonObject();
            o.add("vip_club", res == null ? new JsonArray() : res.getAsJsonArray("vip_club").deepCopy());
            return o;
        }
    }

    /** GET (uid): the user's VIP club level-up notice not yet read, given once; nothing when there is none. */
    static JsonElement vipClubPush(ApiRequest req, Store store) {
        synchronized (store) {
            JsonObject notices = store.find("vipClub", "notices");
            JsonElement notice = notices == null ? null : notices.remove(req.param("uid"));
            return notice;
        }
    }

    /** GET uid, src (token: the caller's session): a token for the plugin pages, kept for the user. */
    static JsonElement exchangeH5Token(ApiRequest req, Store store) throws ApiError {
        String uid = ClubEndpoints.tokenUser(req, store);
        if (!uid.equals(req.param("uid"))) {
            throw new ApiError(1104, "not signed in as " + req.param("uid"));
        }
        synchronized (store) {
            JsonObject kept = new JsonObject();
            kept.addProperty("token", "h5-" + java.util.UUID.randomUUID());
            kept.addProperty("src", req.param("src"));
            store.put("h5Tokens", uid, kept);
            JsonObject o = new JsonObject();
            o.add("token", kept.get("token"));
            return o;
        }
    }

    /**
     * GET (uid, and the push's own parameters): a live to suggest, as the relate id of its feed:
     * of the lives on now, one whose host the user follows, else the most watched. ApiError 1506
     * when none is live.
     */
    static JsonElement liveSuggest(ApiRequest req, Store store) throws ApiError {
        synchronized (store) {
            JsonObject follows = store.find("follows", req.param("uid"));
            java.util.Set<String> followed = new java.util.HashSet<>();
            for (JsonElement f : follows == null || !follows.has("users") ? new JsonArray() : follows.getAsJsonArray("users")) {
                followed.add(f.getAsJsonObject().get("uid").getAsString());
            }
            String best = null;
            long bestScore = -1;
            for (Map.Entry<String, JsonElement> e : store.table("feeds").entrySet()) {
                JsonObject feed = e.getValue().getAsJsonObject();
                JsonObject live = feed.has("liveid") ? store.find("lives", feed.get("liveid").getAsString()) : null;
                if (live != null) {
                    long score = live.get("watches").getAsLong()
                            + (followed.contains(live.getAsJsonObject("author").get("uid").getAsString()) ? Long.MAX_VALUE / 2 : 0);
                    if (score > bestScore) {
                        best = e.getKey();
                        bestScore = score;
                    }
                }
            }
            if (best == null) {
                throw new ApiError(1506, "no live to suggest");
            }
            JsonObject o = new JsonObject();
            o.addProperty("liveid", best);
            return o;
        }
    }

    /** GET scene (uid): whether the user has no voice analyses left today. */
    static JsonElement audioAnalyzeLimit(ApiRequest req, Store store) throws ApiError {
        req.require("scene");
        synchronized (store) {
            JsonObject left = store.find("audioAnalyzeLimits", req.param("uid"));
            JsonObject o = new JsonObject();
            o.addProperty("limited", left != null && left.get("left").getAsInt() <= 0);
            return o;
        }
    }

    /**
     * POST versionNew (the version the app holds, "0" for none): the equipment list when the app's
     * is not the current one, else only the version.
     */
    static JsonElement lashouList(ApiRequest req, Store store) {
        synchronized (store) {
            JsonObject all = store.find("lashouEquipment", "all");
            JsonObject o = new JsonObject();
            if (all == null) {
                o.addProperty("version", "0");
                return o;
            }
            o.add("version", all.get("version"));
            if (!all.get("version").getAsString().equals(req.param("versionNew"))) {
                o.add("equipment_pack_list", all.get("equipment_pack_list").deepCopy());
            }
            return o;
        }
    }
}
