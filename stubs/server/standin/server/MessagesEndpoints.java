// Server stand-in: red packets sent in private chats, kept in the "redpackets" table (by ts_id);
// takers are added to a packet's receivers as they grab it, each share credited to the taker's balance.
// Also the private chat's other paths: file, customer-service and share-card messages, recalls,
// friends, presets, group lists.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class MessagesEndpoints {

    private MessagesEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/newredpacket/packetDetail", MessagesEndpoints::packetDetail);
        m.put("/newredpacket/grabPacket", MessagesEndpoints::grabPacket);
        m.put("/feed/fileMessageSend", MessagesEndpoints::fileMessageSend);
        m.put("/feed/kefuMessageSend", MessagesEndpoints::kefuMessageSend);
        m.put("/feed/messageRecall", MessagesEndpoints::messageRecall);
        m.put("/feed/shareSendCard", MessagesEndpoints::shareSendCard);
        m.put("/user/friendsList", MessagesEndpoints::friendsList);
        m.put("/live/targetLiveId", MessagesEndpoints::targetLiveId);
        m.put("/wallet/redPacketRule", MessagesEndpoints::redPacketRule);
        m.put("/im/preMes/list", (req, store) -> presets(req, store, "list"));
        m.put("/im/preMes/add", (req, store) -> presets(req, store, "add"));
        m.put("/im/preMes/update", (req, store) -> presets(req, store, "update"));
        m.put("/im/preMes/delete", (req, store) -> presets(req, store, "delete"));
        m.put("/im/preMes/switch", (req, store) -> presets(req, store, "switch"));
        m.put("/group/getAuthorGroup", MessagesEndpoints::authorGroup);
        m.put("/group/authorGroup", MessagesEndpoints::ownerGroup);
        m.put("/group/getSignList", MessagesEndpoints::groupSigns);
        m.put("/playwith/cards", MessagesEndpoints::playWithCards);
    }

    /** GET ts_id (uid: the caller): the packet, with what the caller took in mamountself. */
    static JsonElement packetDetail(ApiRequest req, Store store) throws ApiError {
        String id = req.require("ts_id");
        synchronized (store) {
            JsonObject packet = find(store, id);
            JsonObject o = packet.deepCopy();
            o.addProperty("ts_id", id);
            o.addProperty("mamountself", takenBy(packet, req.param("uid")));
            return o;
        }
    }

    /**
     * GET ts_id (uid: the caller): the caller takes a share, the rest split evenly over the shares
     * left (the last share takes all that is left), credited to the caller's balance ("wallets"); a
     * second grab by the same caller is refused (1503). Status 2 once every share is taken; luckyBoy
     * is the taker of the largest share so far.
     */
    static JsonElement grabPacket(ApiRequest req, Store store) throws ApiError {
        String id = req.require("ts_id");
        String uid = req.require("uid");
        synchronized (store) {
            JsonObject packet = find(store, id);
            JsonArray receivers = packet.getAsJsonArray("receivers");
            int shares = packet.get("shares").getAsInt();
            int left = packet.get("remaount").getAsInt();
            if (receivers.size() >= shares || left <= 0) {
                throw new ApiError(1502, "red packet is all taken");
            }
            if (takenBy(packet, uid) > 0) {
                throw new ApiError(1503, "already taken");
            }
            int sharesLeft = shares - receivers.size();
            int amount = sharesLeft == 1 ? left : Math.max(1, left / sharesLeft);
            JsonObject taker = new JsonObject();
            taker.addProperty("t_uid", uid);
            taker.addProperty("amount", amount);
            taker.addProperty("nickname", req.param("nickname"));
            taker.addProperty("addtime", String.valueOf(System.currentTimeMillis() / 1000));
            receivers.add(taker);
            packet.addProperty("remaount", left - amount);
            MeEndpoints.credit(store, uid, amount);
            if (receivers.size() >= shares || left - amount <= 0) {
                packet.addProperty("status", 2);
            }
            int best = -1;
            for (JsonElement r : receivers) {
                int a = r.getAsJsonObject().get("amount").getAsInt();
                if (a > best) {
                    best = a;
                    packet.addProperty("luckyBoy", r.getAsJsonObject().get("t_uid").getAsString());
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("amount", amount);
            return o;
        }
    }

    private static JsonObject find(Store store, String id) throws ApiError {
        JsonObject packet = store.find("redpackets", id);
        if (packet == null) {
            throw new ApiError(1501, "red packet not found: " + id);
        }
        return packet;
    }

    private static int takenBy(JsonObject packet, String uid) {
        if (uid == null || uid.isEmpty()) {
            return 0;
        }
        for (JsonElement r : packet.getAsJsonArray("receivers")) {
            JsonObject o = r.getAsJsonObject();
            if (uid.equals(o.get("t_uid").getAsString())) {
                return o.get("amount").getAsInt();
            }
        }
        return 0;
    }

    /** The customer-service account: its messages are kept, and no device of its own takes a push. */
    static final String KEFU = "26398756";
    /** How long a sender may recall a message (s), as the chat's long-press menu offers it. */
    static final long RECALL_WINDOW = 180;
    static final int PRESETS_MAX = 10;

    /**
     * Keeps a private message in "privateMessages" and queues it in "privatePushes" as the
     * receiver's push (type 39), as /feed/messageSend does; extra goes into the push's "extends".
     */
    static String keepPrivate(Store store, String sender, String receiver, String content, JsonObject extra) {
        JsonObject messages = store.table("privateMessages");
        String id = String.valueOf(messages.size() + 1);
        long now = System.currentTimeMillis() / 1000;
        JsonObject m = new JsonObject();
        m.addProperty("messageid", id);
        m.addProperty("sender", sender);
        m.addProperty("receiver", receiver);
        m.addProperty("content", content);
        m.addProperty("time", now);
        messages.add(id, m);
        if (KEFU.equals(receiver)) {
            return id;
        }
        JsonObject push = new JsonObject();
        push.addProperty("type", 39);
        push.addProperty("userid", receiver);
        push.addProperty("time", now);
        push.addProperty("traceid", "pm-" + id);
        push.addProperty("text", content);
        JsonObject ext = extra == null ? new JsonObject() : extra;
        ext.addProperty("userid", sender);
        ext.addProperty("messageid", id);
        ext.addProperty("seqid", id);
        push.add("extends", ext);
        JsonObject pushes = store.table("privatePushes");
        if (!pushes.has(receiver)) {
            pushes.add(receiver, new JsonArray());
        }
        pushes.getAsJsonArray(receiver).add(push.toString());
        store.notifyAll();
        return id;
    }

    private static JsonObject json(String text) throws ApiError {
        try {
            return com.google.gson.JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ApiError(1001, "bad content");
        }
    }

    private static java.util.List<String> ids(String list) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (String id : list.replace("[", "").replace("]", "").split(",")) {
            if (!id.trim().isEmpty()) {
                out.add(id.trim());
            }
        }
        return out;
    }

    /**
     * POST receiverIdListStr, groupIdListStr, content (the message's JSON), contentBin (the file,
     * Base64) (uid: the sender): the file is kept in "s3objects" and the message, its url2 naming
     * the file's address, goes to each user receiver. Group receivers are not sent to.
     * {messageid (of the first), successList, groupSuccessList}.
     */
    static JsonElement fileMessageSend(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        JsonObject content = json(req.require("content"));
        byte[] file;
        try {
            file = java.util.Base64.getMimeDecoder().decode(req.require("contentBin"));
        } catch (IllegalArgumentException e) {
            throw new ApiError(1001, "bad contentBin");
        }
        java.util.List<String> receivers = ids(req.param("receiverIdListStr"));
        if (receivers.isEmpty() && ids(req.param("groupIdListStr")).isEmpty()) {
            throw new ApiError(1001, "no receiver");
        }
        synchronized (store) {
            String key = "im/" + uid + "/" + (store.table("s3objects").size() + 1);
            JsonObject o = new JsonObject();
            o.addProperty("size", file.length);
            o.addProperty("data", java.util.Base64.getEncoder().encodeToString(file));
            store.put("s3objects", key, o);
            JsonObject url2 = content.has("url2") && !content.get("url2").getAsString().isEmpty()
                    ? json(content.get("url2").getAsString()) : new JsonObject();
            url2.addProperty("url", "http://127.0.0.1:" + req.localPort + "/s3/" + key);
            content.addProperty("url2", url2.toString());
            JsonArray sent = new JsonArray();
            String first = null;
            for (String receiver : receivers) {
                if (receiver.equals(uid)) {
                    continue;
                }
                String id = keepPrivate(store, uid, receiver, content.toString(), null);
                first = first == null ? id : first;
                sent.add(receiver);
            }
            JsonObject answer = new JsonObject();
            if (first != null) {
                answer.addProperty("messageid", first);
            }
            answer.add("successList", sent);
            answer.add("groupSuccessList", new JsonArray());
            return answer;
        }
    }

    /** POST receiver (the customer-service account), content (uid: the sender): kept; {messageid}. */
    static JsonElement kefuMessageSend(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        if (!KEFU.equals(req.require("receiver"))) {
            throw new ApiError(1001, "not the customer service");
        }
        String content = req.require("content");
        synchronized (store) {
            JsonObject o = new JsonObject();
            o.addProperty("messageid", keepPrivate(store, uid, KEFU, content, null));
            return o;
        }
    }

    /**
     * GET messageId (uid: the sender): within three minutes of sending, the sender's message is
     * recalled: marked so in "privateMessages", and the receiver gets a recall (type 16, naming the
     * message in extends.recall) that takes it from their chat. Another's message, or a late
     * recall, is refused.
     */
    static JsonElement messageRecall(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("uid");
        String id = req.require("messageId");
        synchronized (store) {
            JsonObject m = store.find("privateMessages", id);
            if (m == null || !uid.equals(m.get("sender").getAsString())) {
                throw new ApiError(1001, "No such message of yours");
            }
            if (m.has("recalled")) {
                throw new ApiError(1001, "The message is already recalled");
            }
            if (System.currentTimeMillis() / 1000 - m.get("time").getAsLong() > RECALL_WINDOW) {
                throw new ApiError(1001, "Messages older than three minutes cannot be recalled");
            }
            m.addProperty("recalled", true);
            String receiver = m.get("receiver").getAsString();
            JsonObject text = new JsonObject();
            text.addProperty("type", 16);
            text.addProperty("text", "This message was recalled");
            JsonObject recall = new JsonObject();
            recall.addProperty("messageId", id);
            JsonObject ext = new JsonObject();
            ext.add("recall", recall);
            keepPrivate(store, uid, receiver, text.toString(), ext);
            return new JsonObject();
        }
    }

    /**
     * POST receiverList, gidList ("[a, b]"), title, text, url, icon, guide, word, feedType (userid:
     * the sender): the card (type 14, fakeReceiver: the receiver) goes to each user receiver, the
     * left word after it as a text; group receivers are not sent to. {sucessList, groupSuccessList}.
     */
    static JsonElement shareSendCard(ApiRequest req, Store store) throws ApiError {
        String uid = req.require("userid");
        java.util.List<String> receivers = ids(req.param("receiverList"));
        if (receivers.isEmpty() && ids(req.param("gidList")).isEmpty()) {
            throw new ApiError(1001, "no receiver");
        }
        JsonObject card = new JsonObject();
        for (String name : new String[]{"title", "text", "url", "icon", "guide", "feedType"}) {
            card.addProperty(name, req.param(name));
        }
        JsonObject content = new JsonObject();
        content.addProperty("type", 14);
        content.addProperty("text", req.param("title"));
        content.addProperty("url1", req.param("url"));
        content.addProperty("url2", card.toString());
        synchronized (store) {
            JsonArray sent = new JsonArray();
            for (String receiver : receivers) {
                if (receiver.equals(uid)) {
                    continue;
                }
                content.addProperty("fakeReceiver", receiver);
                keepPrivate(store, uid, receiver, content.toString(), null);
                if (!req.param("word").isEmpty()) {
                    JsonObject word = new JsonObject();
                    word.addProperty("type", 1);
                    word.addProperty("text", req.param("word"));
                    keepPrivate(store, uid, receiver, word.toString(), null);
                }
                sent.add(receiver);
            }
            JsonObject o = new JsonObject();
            o.add("sucessList", sent);
            o.add("groupSuccessList", new JsonArray());
            return o;
        }
    }

    private static JsonArray users(Store store, String table, String uid) {
        JsonObject r = store.find(table, uid);
        return r != null && r.has("users") ? r.getAsJsonArray("users") : new JsonArray();
    }

    /**
     * GET offset, num (uid: the caller): a page of the caller's friends, those they follow
     * ("follows") who follow them back ("fans"), with their "verifiedInfo".
     */
    static JsonElement friendsList(ApiRequest req, Store store) throws ApiError {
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
            java.util.Set<String> fans = new java.util.HashSet<>();
            for (JsonElement f : users(store, "fans", uid)) {
                fans.add(f.getAsJsonObject().get("uid").getAsString());
            }
            java.util.List<JsonObject> friends = new java.util.ArrayList<>();
            for (JsonElement f : users(store, "follows", uid)) {
                if (fans.contains(f.getAsJsonObject().get("uid").getAsString())) {
                    friends.add(f.getAsJsonObject());
                }
            }
            JsonArray page = new JsonArray();
            int end = Math.min(friends.size(), Math.max(0, offset) + num);
            for (int i = Math.max(0, offset); i < end; i++) {
                JsonObject f = friends.get(i);
                String id = f.get("uid").getAsString();
                JsonObject v = store.find("verifiedInfo", id);
                JsonObject u = new JsonObject();
                u.addProperty("uid", id);
                u.addProperty("nickname", f.has("nickname") ? f.get("nickname").getAsString() : "");
                u.addProperty("avatar", f.has("avatar") ? f.get("avatar").getAsString() : "");
                u.addProperty("verified", v != null);
                JsonObject info = new JsonObject();
                info.addProperty("type", 0);
                info.addProperty("status", v != null ? 1 : 0);
                info.addProperty("error", "");
                info.addProperty("official", false);
                info.addProperty("credentials", v != null && v.has("credentials") ? v.get("credentials").getAsString() : "");
                info.addProperty("realname", v != null && v.has("realname") ? v.get("realname").getAsString() : "");
                u.add("verifiedinfo", info);
                u.addProperty("exp", f.has("exp") ? f.get("exp").getAsInt() : 0);
                u.addProperty("level", f.has("level") ? f.get("level").getAsInt() : 0);
                page.add(u);
            }
            JsonObject o = new JsonObject();
            o.addProperty("offset", end);
            o.addProperty("more", end < friends.size());
            o.add("users", page);
            return o;
        }
    }

    /**
     * GET receiver (uid: the caller): the live the chat's other side is giving now in "lives" (0
     * when none), and showIntro while the two have no private message yet.
     */
    static JsonElement targetLiveId(ApiRequest req, Store store) throws ApiError {
        String receiver = req.require("receiver");
        String uid = req.param("uid");
        synchronized (store) {
            long liveId = 0;
            for (Map.Entry<String, JsonElement> e : store.table("lives").entrySet()) {
                JsonObject live = e.getValue().getAsJsonObject();
                if (live.has("author") && receiver.equals(live.getAsJsonObject("author").get("uid").getAsString())) {
                    liveId = Long.parseLong(live.get("liveid").getAsString());
                }
            }
            boolean talked = false;
            for (Map.Entry<String, JsonElement> e : store.table("privateMessages").entrySet()) {
                JsonObject m = e.getValue().getAsJsonObject();
                String a = m.get("sender").getAsString();
                String b = m.get("receiver").getAsString();
                talked |= (a.equals(uid) && b.equals(receiver)) || (a.equals(receiver) && b.equals(uid));
            }
            JsonObject o = new JsonObject();
            o.addProperty("liveId", liveId);
            o.addProperty("showIntro", !talked);
            return o;
        }
    }

    /**
     * POST (secure) token: whether the signed-in user's chat gift panel offers red packets, as the
     * "imRedPacketRule" record "rule" says (show 1); a user not signed in is refused.
     */
    static JsonElement redPacketRule(ApiRequest req, Store store) throws ApiError {
        ClubEndpoints.tokenUser(req, store);
        synchronized (store) {
            JsonObject rule = store.find("imRedPacketRule", "rule");
            JsonObject o = new JsonObject();
            o.addProperty("show", rule != null && rule.get("show").getAsInt() == 1 ? 1 : 0);
            return o;
        }
    }

    /**
     * The caller's preset messages ("imPresets" by uid: preMesSwitch, preMes [{mesId, content}],
     * next): list; add content; update mesId, content; delete mesId; switch preMesSwitch (Y/N).
     * Each answers the whole new state. An empty text, an unknown id or more than ten are refused.
     */
    static JsonElement presets(ApiRequest req, Store store, String action) throws ApiError {
        String uid = req.require("uid");
        synchronized (store) {
            JsonObject mine = store.find("imPresets", uid);
            if (mine == null) {
                mine = new JsonObject();
                mine.addProperty("preMesSwitch", "Y");
                mine.add("preMes", new JsonArray());
                mine.addProperty("next", 1);
                store.put("imPresets", uid, mine);
            }
            JsonArray list = mine.getAsJsonArray("preMes");
            String content = req.param("content").trim();
            if (("add".equals(action) || "update".equals(action)) && content.isEmpty()) {
                throw new ApiError(1001, "The message is empty");
            }
            if ("add".equals(action)) {
                if (list.size() >= PRESETS_MAX) {
                    throw new ApiError(1001, "At most " + PRESETS_MAX + " preset messages");
                }
                int next = mine.get("next").getAsInt();
                JsonObject p = new JsonObject();
                p.addProperty("mesId", String.valueOf(next));
                p.addProperty("content", content);
                list.add(p);
                mine.addProperty("next", next + 1);
            } else if ("update".equals(action) || "delete".equals(action)) {
                String id = req.require("mesId");
                JsonObject found = null;
                for (JsonElement e : list) {
                    if (id.equals(e.getAsJsonObject().get("mesId").getAsString())) {
                        found = e.getAsJsonObject();
                    }
                }
                if (found == null) {
                    throw new ApiError(1001, "No such preset message");
                }
                if ("update".equals(action)) {
                    found.addProperty("content", content);
                } else {
                    list.remove(found);
                }
            } else if ("switch".equals(action)) {
                String on = req.require("preMesSwitch");
                if (!"Y".equals(on) && !"N".equals(on)) {
                    throw new ApiError(1001, "bad preMesSwitch");
                }
                mine.addProperty("preMesSwitch", on);
            }
            JsonObject o = new JsonObject();
            o.add("preMesSwitch", mine.get("preMesSwitch"));
            o.add("preMes", list.deepCopy());
            return o;
        }
    }

    /**
     * GET author (uid: the caller): the group the anchor owns in "chatGroups" (none: an empty
     * list), with its member count, whether the caller is in it and their join request
     * ("chatJoinRequests") time.
     */
    static JsonElement authorGroup(ApiRequest req, Store store) throws ApiError {
        String author = req.require("author");
        String uid = req.param("uid");
        synchronized (store) {
            JsonArray groups = new JsonArray();
            for (Map.Entry<String, JsonElement> e : store.table("chatGroups").entrySet()) {
                JsonObject g = e.getValue().getAsJsonObject();
                if (!author.equals(g.get("owner").getAsString())) {
                    continue;
                }
                JsonObject members = g.getAsJsonObject("members");
                JsonObject o = new JsonObject();
                o.addProperty("gid", Long.parseLong(e.getKey()));
                for (String name : new String[]{"gname", "owner", "notice", "avatar"}) {
                    o.add(name, g.get(name));
                }
                o.addProperty("total", members.size());
                o.addProperty("in", members.has(uid));
                JsonObject request = store.find("chatJoinRequests", e.getKey() + "-" + uid);
                if (request != null && request.has("apply_time")) {
                    o.add("apply_time", request.get("apply_time"));
                }
                groups.add(o);
            }
            JsonObject o = new JsonObject();
            o.add("groups", groups);
            return o;
        }
    }

    /**
     * GET owner (uid: the caller; the fans group sheet's card): the group /group/getAuthorGroup gives
     * for that author, unwrapped, with applied_today (the caller's join request is of today, UTC); an
     * owner without a group is refused (3100).
     */
    static JsonElement ownerGroup(ApiRequest req, Store store) throws ApiError {
        req.params.put("author", req.require("owner"));
        JsonArray groups = authorGroup(req, store).getAsJsonObject().getAsJsonArray("groups");
        if (groups.size() == 0) {
            throw new ApiError(3100, "no such group");
        }
        JsonObject group = groups.get(0).getAsJsonObject();
        group.addProperty("applied_today", group.has("apply_time") && group.get("apply_time").getAsLong() / 86400 == System.currentTimeMillis() / 86400000);
        return group;
    }

    /** POST groupIdList (comma-separated): {signList: gid -> the group's "sign" in "chatGroups"}. */
    static JsonElement groupSigns(ApiRequest req, Store store) throws ApiError {
        JsonObject signs = new JsonObject();
        synchronized (store) {
            for (String gid : req.require("groupIdList").split(",")) {
                JsonObject g = store.find("chatGroups", gid.trim());
                if (g != null && g.has("sign")) {
                    signs.add(gid.trim(), g.get("sign"));
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("signList", signs);
        return o;
    }

    /**
     * POST uid (the card owner): the owner's play-with skills ("playWithSkills" by uid: skills
     * [...]), each with its running order in "playWithOrders" (by skill id, end_at in s) while it
     * has not ended; time is the server's now.
     */
    static JsonElement playWithCards(ApiRequest req, Store store) throws ApiError {
        String owner = req.require("uid");
        long now = System.currentTimeMillis() / 1000;
        synchronized (store) {
            JsonObject r = store.find("playWithSkills", owner);
            JsonArray list = new JsonArray();
            if (r != null) {
                for (JsonElement e : r.getAsJsonArray("skills")) {
                    JsonObject item = new JsonObject();
                    item.add("skill", e.deepCopy());
                    JsonObject order = store.find("playWithOrders", e.getAsJsonObject().get("id").getAsString());
                    if (order != null && order.get("end_at").getAsLong() > now) {
                        item.add("order", order.deepCopy());
                    }
                    list.add(item);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("time", now);
            o.add("list", list);
            return o;
        }
    }
}
