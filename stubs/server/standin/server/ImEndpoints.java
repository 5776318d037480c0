// Server stand-in: the chat server of the IM SDK (gateway dispatcher, long-link sign-in, group chats and their messages).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.qihoo.qchat.proto.nano.Qchat;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The chat server that the IM SDK (com.qihoo.qchat) reaches through its dispatcher and long link.
 * <p>
 * "chatGroups" (keyed by group id): {gname, owner, notice, avatar, members: {uid: {uid, nickname,
 * avatar, role (1 owner, 2 admin, 0 member), jointime}}}. "chatMessages" (keyed by the group message
 * id, counting up from 1): {groupMsgId, groupId, senderId, msgType, content, sendTime, traceId},
 * the content as receivers read it: the sent JSON (or {"content": text}) with the sender as "user"
 * {user_id, name, avatar}. "chatTokens" (keyed by long-link token): {uid}; "chatSessions" (keyed by
 * session id): {uid}; "chatRands": the init-login randoms handed out.
 * <p>
 * The long link is carried over HTTP: /qchat/gateway takes one Qchat.Packet (base64, "packet") and
 * answers one; /qchat/wait holds a signed-in session up to a second until a group message after the
 * given id is there (the push). Private messages (/feed/messageSend) are kept in "privateMessages"
 * (keyed by message id) and relayed as the receiver's pushes, in "privatePushes" (keyed by the
 * receiver's uid: the push texts, type 39, that the app's push connection hands on) until the receiver's push
 * connection (the chat-room client, ChatroomHelper) takes them with /pushlink/wait, a held request. Sign-in: INIT_LOGIN hands out a random, LOGIN carries
 * sign = md5(user id + random + long-link token) of a token that /qchat/longLinkToken gave the user.
 * "chatJoinRequests" (keyed by gid-uid): {gid, uid, name, avatar, apply_time, status (0 waiting,
 * 1 accepted, 3 expired)}, the requests to join a group, which its owner and admins see and answer.
 * A group's live members are the authors of the rooms in "lives" who are in it.
 */
final class ImEndpoints {

    static final int INIT_LOGIN = 16;
    static final int LOGIN = 17;
    static final int GET_MSG = 19;
    static final int PUSH_MSG = 20;
    /** Most group messages one answer carries. */
    static final int PAGE = 50;
    static final long WAIT_MILLIS = 1000;

    private ImEndpoints() {
    }

    static void register(Map<String, Endpoint> m) {
        m.put("/qchat/dispatcher", ImEndpoints::dispatcher);
        m.put("/qchat/longLinkToken", ImEndpoints::longLinkToken);
        m.put("/qchat/gateway", ImEndpoints::gateway);
        m.put("/qchat/wait", ImEndpoints::waitForMessages);
        m.put("/group/sendMsg", ImEndpoints::sendMsg);
        m.put("/group/list", ImEndpoints::groupList);
        m.put("/group/members", ImEndpoints::groupMembers);
        m.put("/group/info", ImEndpoints::groupInfo);
        m.put("/group/modify", ImEndpoints::groupModify);
        m.put("/group/kick", ImEndpoints::groupKick);
        m.put("/group/grantAdmin", ImEndpoints::grantAdmin);
        m.put("/group/recoverAdmin", ImEndpoints::recoverAdmin);
        m.put("/group/liveFeeds", ImEndpoints::liveFeeds);
        m.put("/group/joinRequests", ImEndpoints::joinRequests);
        m.put("/group/acceptJoin", ImEndpoints::acceptJoin);
        m.put("/group/deleteJoin", ImEndpoints::deleteJoin);
        m.put("/group/applyJoin", ImEndpoints::applyJoin);
        m.put("/feed/messageSend", ImEndpoints::messageSend);
        m.put("/pushlink/wait", ImEndpoints::waitForPushes);
    }

    /** The long-link gateway: this server itself. */
    static JsonElement dispatcher(ApiRequest req, Store store) {
        JsonObject o = new JsonObject();
        JsonArray ips = new JsonArray();
        ips.add("127.0.0.1");
        o.add("gateway_master_ips", ips);
        o.add("gateway_slave_ips", new JsonArray());
        JsonArray ports = new JsonArray();
        ports.add(req.localPort);
        o.add("gateway_ports", ports);
        return o;
    }

    /** GET (uid, token: the app's sign-in): a long-link token for the signed-in user. */
    static JsonElement longLinkToken(ApiRequest req, Store store) throws ApiError {
        String uid = signedInUid(req, store);
        String token = UUID.randomUUID().toString();
        JsonObject record = new JsonObject();
        record.addProperty("uid", uid);
        store.put("chatTokens", token, record);
        JsonObject o = new JsonObject();
        o.addProperty("token", token);
        o.addProperty("expire", 86400);
        return o;
    }

    /** POST packet (base64 Qchat.Packet), sid once signed in: the answer packet, and the session id after LOGIN. */
    static JsonElement gateway(ApiRequest req, Store store) throws ApiError {
        Qchat.Packet in;
        try {
            in = Qchat.Packet.parseFrom(Base64.getDecoder().decode(req.require("packet")));
        } catch (InvalidProtocolBufferNanoException | IllegalArgumentException e) {
            throw new ApiError(1001, "bad packet");
        }
        Qchat.Packet out = new Qchat.Packet();
        out.msgType = in.msgType;
        out.resp = new Qchat.Response();
        JsonObject o = new JsonObject();
        synchronized (store) {
            if (in.msgType == INIT_LOGIN) {
                String rand = UUID.randomUUID().toString();
                store.table("chatRands").addProperty(rand, true);
                out.resp.initLoginResp = new Qchat.InitLoginResp();
                out.resp.initLoginResp.serverRand = rand;
            } else if (in.msgType == LOGIN) {
                Qchat.LoginReq login = in.req == null ? null : in.req.loginReq;
                if (login == null || store.table("chatRands").remove(login.serverRand) == null
                        || !tokenSigned(store, login)) {
                    out.resp.error = error(401, "sign-in refused");
                } else {
                    String sid = UUID.randomUUID().toString();
                    JsonObject session = new JsonObject();
                    session.addProperty("uid", login.userId);
                    store.put("chatSessions", sid, session);
                    out.resp.loginResp = new Qchat.LoginResp();
                    out.resp.loginResp.clientIp = "127.0.0.1";
                    o.addProperty("sid", sid);
                }
            } else if (in.msgType == GET_MSG) {
                String uid = sessionUid(req, store);
                Qchat.MsgIds after = in.req == null || in.req.getMsgReq == null ? null : in.req.getMsgReq.msgIds;
                out.msgType = PUSH_MSG;
                out.resp.pushMsg = messagesAfter(store, uid, after == null ? new Qchat.MsgIds() : after);
            } else {
                out.resp.error = error(400, "unknown command " + in.msgType);
            }
        }
        o.addProperty("packet", Base64.getEncoder().encodeToString(MessageNano.toByteArray(out)));
        return o;
    }

    /**
     * GET sid, group (the last group message id the client has): a PUSH_MSG packet with the group
     * messages after it, as soon as there are any (within a second), else no packet.
     */
    static JsonElement waitForMessages(ApiRequest req, Store store) throws ApiError {
        Qchat.MsgIds after = new Qchat.MsgIds();
        after.group = parseLong(req.param("group"));
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        JsonObject o = new JsonObject();
        synchronized (store) {
            String uid = sessionUid(req, store);
            Qchat.PushMsg push = messagesAfter(store, uid, after);
            while (push.groupMsg.length == 0 && System.currentTimeMillis() < end) {
                try {
                    store.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                push = messagesAfter(store, uid, after);
            }
            if (push.groupMsg.length > 0) {
                Qchat.Packet out = new Qchat.Packet();
                out.msgType = PUSH_MSG;
                out.resp = new Qchat.Response();
                out.resp.pushMsg = push;
                o.addProperty("packet", Base64.getEncoder().encodeToString(MessageNano.toByteArray(out)));
            }
        }
        return o;
    }

    /**
     * POST (uid, token) gid, traceId, msgType, content, atUserIds: keeps the message for the group's
     * members and wakes their long links; {msgid, ts}. Only a member may send.
     */
    static JsonElement sendMsg(ApiRequest req, Store store) throws ApiError {
        String uid = signedInUid(req, store);
        String gid = req.require("gid");
        int type = (int) parseLong(req.require("msgType"));
        String text = req.require("content");
        synchronized (store) {
            JsonObject sender = member(store, gid, uid);
            if (sender == null) {
                throw new ApiError(3101, "not a member of this group");
            }
            JsonObject content;
            JsonElement sent = parseJson(text);
            // a picture's fields stand beside the sender (img_url); any other body goes under "content"
            if (type == 2 && sent != null && sent.isJsonObject()) {
                content = sent.getAsJsonObject();
            } else {
                content = new JsonObject();
                content.addProperty("content", text);
            }
            String atUserIds = req.param("atUserIds");
            if (!atUserIds.isEmpty() && !content.has("target_userids")) {
                JsonArray targets = new JsonArray();
                for (String id : atUserIds.split(",")) {
                    targets.add(id.trim());
                }
                content.add("target_userids", targets);
            }
            JsonObject user = new JsonObject();
            user.addProperty("user_id", uid);
            user.addProperty("name", string(sender, "nickname"));
            user.addProperty("avatar", string(sender, "avatar"));
            content.add("user", user);
            JsonObject messages = store.table("chatMessages");
            long id = messages.size() + 1;
            long now = System.currentTimeMillis() / 1000;
            JsonObject m = new JsonObject();
            m.addProperty("groupMsgId", id);
            m.addProperty("groupId", gid);
            m.addProperty("senderId", uid);
            m.addProperty("msgType", type);
            m.addProperty("content", content.toString());
            m.addProperty("sendTime", now);
            m.addProperty("traceId", req.param("traceId"));
            messages.add(String.valueOf(id), m);
            store.notifyAll();
            JsonObject o = new JsonObject();
            o.addProperty("msgid", id);
            o.addProperty("ts", now);
            return o;
        }
    }

    /**
     * POST (uid, token) receiver, content (the message's JSON: text, type, url1, url2): keeps the
     * private message and queues it as the receiver's push (type 39, from the sender); {messageid}.
     */
    static JsonElement messageSend(ApiRequest req, Store store) throws ApiError {
        String uid = signedInUid(req, store);
        String receiver = req.require("receiver");
        String content = req.require("content");
        if (receiver.equals(uid)) {
            throw new ApiError(1001, "cannot message yourself");
        }
        synchronized (store) {
            JsonObject messages = store.table("privateMessages");
            String id = String.valueOf(messages.size() + 1);
            long now = System.currentTimeMillis() / 1000;
            JsonObject m = new JsonObject();
            m.addProperty("messageid", id);
            m.addProperty("sender", uid);
            m.addProperty("receiver", receiver);
            m.addProperty("content", content);
            m.addProperty("time", now);
            messages.add(id, m);
            JsonObject push = new JsonObject();
            push.addProperty("type", 39);
            push.addProperty("userid", receiver);
            push.addProperty("time", now);
            push.addProperty("traceid", "pm-" + id);
            push.addProperty("text", content);
            JsonObject ext = new JsonObject();
            ext.addProperty("userid", uid);
            ext.addProperty("messageid", id);
            ext.addProperty("seqid", id);
            push.add("extends", ext);
            JsonObject pushes = store.table("privatePushes");
            if (!pushes.has(receiver)) {
                pushes.add(receiver, new JsonArray());
            }
            pushes.getAsJsonArray(receiver).add(push.toString());
            store.notifyAll();
            JsonObject o = new JsonObject();
            o.addProperty("messageid", id);
            return o;
        }
    }

    /**
     * GET (uid, token): the push connection of the signed-in user, held up to a second until the user has pushes queued
     * in "privatePushes"; answers them, oldest first, as {pushes: [text, ...]} and takes them off the queue.
     */
    static JsonElement waitForPushes(ApiRequest req, Store store) throws ApiError {
        String uid = signedInUid(req, store);
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        synchronized (store) {
            JsonObject queued = store.table("privatePushes");
            while (!queued.has(uid) && System.currentTimeMillis() < end) {
                try {
                    store.wait(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            JsonElement pushes = queued.remove(uid);
            JsonObject o = new JsonObject();
            o.add("pushes", pushes == null ? new JsonArray() : pushes);
            return o;
        }
    }

    /** GET (uid, token): the groups the user owns ("created") and belongs to ("joined"). */
    static JsonElement groupList(ApiRequest req, Store store) throws ApiError {
        String uid = signedInUid(req, store);
        JsonArray created = new JsonArray();
        JsonArray joined = new JsonArray();
        synchronized (store) {
            for (Map.Entry<String, JsonElement> e : store.table("chatGroups").entrySet()) {
                JsonObject g = e.getValue().getAsJsonObject();
                if (!g.getAsJsonObject("members").has(uid)) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("gid", e.getKey());
                o.addProperty("gname", string(g, "gname"));
                o.addProperty("owner", string(g, "owner"));
                o.addProperty("notice", string(g, "notice"));
                o.addProperty("avatar", string(g, "avatar"));
                o.addProperty("total", g.getAsJsonObject("members").size());
                (uid.equals(string(g, "owner")) ? created : joined).add(o);
            }
        }
        JsonObject o = new JsonObject();
        o.add("created", created);
        o.add("joined", joined);
        return o;
    }

    /** GET gid: the group {gid, gname, type, owner, notice, notice_modify_info, avatar, total}; a member's only. */
    static JsonElement groupInfo(ApiRequest req, Store store) throws ApiError {
        String uid = signedInUid(req, store);
        String gid = req.require("gid");
        synchronized (store) {
            if (member(store, gid, uid) == null) {
                throw new ApiError(3101, "not a member of the group");
            }
            return groupJson(gid, group(store, gid));
        }
    }

    /**
     * POST gid, field (name or notice), value: the owner or an admin changes the group's name or
     * notice (an empty notice clears it; a notice keeps who set it and when); the group as /group/info.
     */
    static JsonElement groupModify(ApiRequest req, Store store) throws ApiError {
        String uid = signedInUid(req, store);
        String gid = req.require("gid");
        String field = req.require("field");
        String value = req.param("value");
        if (!"name".equals(field) && !"notice".equals(field)) {
            throw new ApiError(3104, "unknown field");
        }
        if ("name".equals(field) && value.trim().isEmpty()) {
            throw new ApiError(3105, "a group name can't be empty");
        }
        synchronized (store) {
            JsonObject g = group(store, gid);
            JsonObject me = member(store, gid, uid);
            if (me == null || !(me.get("role").getAsInt() == 1 || me.get("role").getAsInt() == 2)) {
                throw new ApiError(3103, "only the owner or an admin may change the group");
            }
            g.addProperty("name".equals(field) ? "gname" : "notice", value);
            if ("notice".equals(field)) {
                JsonObject info = new JsonObject();
                info.addProperty("uid", uid);
                info.addProperty("nickname", string(me, "nickname"));
                info.addProperty("avatar", string(me, "avatar"));
                info.addProperty("time", System.currentTimeMillis() / 1000);
                g.add("notice_modify_info", info);
            }
            return groupJson(gid, g);
        }
    }

    /**
     * POST gid, uids (comma-separated): the owner removes anyone but themself, an admin removes
     * plain members; the group as /group/info.
     */
    static JsonElement groupKick(ApiRequest req, Store store) throws ApiError {
        String uid = signedInUid(req, store);
        String gid = req.require("gid");
        synchronized (store) {
            JsonObject g = group(store, gid);
            JsonObject me = member(store, gid, uid);
            int myRole = me == null ? 0 : me.get("role").getAsInt();
            for (String target : req.require("uids").split(",")) {
                JsonObject m = member(store, gid, target.trim());
                if (m == null) {
                    throw new ApiError(3101, "not a member of the group");
                }
                int role = m.get("role").getAsInt();
                if (!(myRole == 1 && role != 1) && !(myRole == 2 && role == 0)) {
                    throw new ApiError(3103, "no right to remove this member");
                }
            }
            for (String target : req.require("uids").split(",")) {
                g.getAsJsonObject("members").remove(target.trim());
            }
            return groupJson(gid, g);
        }
    }

    /** POST gid, uid: the owner makes a member an admin; {gid, uid, role}. */
    static JsonElement grantAdmin(ApiRequest req, Store store) throws ApiError {
        String uid = signedInUid(req, store);
        String gid = req.require("gid");
        synchronized (store) {
            group(store, gid);
            JsonObject me = member(store, gid, uid);
            JsonObject m = member(store, gid, req.require("uid"));
            if (me == null || me.get("role").getAsInt() != 1) {
                throw new ApiError(3103, "only the owner may set admins");
            }
            if (m == null) {
                throw new ApiError(3101, "not a member of the group");
            }
            m.addProperty("role", 2);
            JsonObject o = new JsonObject();
            o.addProperty("gid", gid);
            o.addProperty("uid", string(m, "uid"));
            o.addProperty("role", 2);
            return o;
        }
    }

    /** POST gid, uid: the owner makes an admin a plain member again; {gid, uid, role}. */
    static JsonElement recoverAdmin(ApiRequest req, Store store) throws ApiError {
        String uid = signedInUid(req, store);
        String gid = req.require("gid");
        synchronized (store) {
            group(store, gid);
            JsonObject me = member(store, gid, uid);
            JsonObject m = member(store, gid, req.require("uid"));
            if (me == null || me.get("role").getAsInt() != 1) {
                throw new ApiError(3103, "only the owner may set admins");
            }
            if (m == null || m.get("role").getAsInt() != 2) {
                throw new ApiError(3101, "not an admin of the group");
            }
            m.addProperty("role", 0);
            JsonObject o = new JsonObject();
            o.addProperty("gid", gid);
            o.addProperty("uid", string(m, "uid"));
            o.addProperty("role", 0);
            return o;
        }
    }

    /**
     * GET gid, page, size: the group's members who are live now (authors of the rooms in "lives");
     * {count (all of them), feeds: [{liveid, uid, nickname, avatar}] (the page), iconList (their avatars)}.
     */
    static JsonElement liveFeeds(ApiRequest req, Store store) throws ApiError {
        String uid = signedInUid(req, store);
        String gid = req.require("gid");
        int page = (int) parseLong(req.param("page"));
        int size = req.param("size").isEmpty() ? 20 : (int) parseLong(req.param("size"));
        JsonArray feeds = new JsonArray();
        JsonArray icons = new JsonArray();
        int count = 0;
        synchronized (store) {
            group(store, gid);
            if (member(store, gid, uid) == null) {
                throw new ApiError(3101, "not a member of the group");
            }
            for (Map.Entry<String, JsonElement> e : store.table("lives").entrySet()) {
                JsonObject live = e.getValue().getAsJsonObject();
                JsonObject author = live.getAsJsonObject("author");
                JsonObject m = author == null ? null : member(store, gid, string(author, "uid"));
                if (m == null) {
                    continue;
                }
                if (count >= page * size && feeds.size() < size) {
                    JsonObject f = new JsonObject();
                    f.addProperty("liveid", e.getKey());
                    f.addProperty("uid", string(m, "uid"));
                    f.addProperty("nickname", string(m, "nickname"));
                    f.addProperty("avatar", string(m, "avatar"));
                    feeds.add(f);
                    icons.add(string(m, "avatar"));
                }
                count++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", count);
        o.add("feeds", feeds);
        o.add("iconList", icons);
        return o;
    }

    /**
     * GET offset, count: the requests to join the groups that the signed-in user owns or
     * administers, newest first, from offset; {more, offset (of the next page), apply_list: [{uid,
     * gid, name, avatar, apply_time, status, gname}]}.
     */
    static JsonElement joinRequests(ApiRequest req, Store store) throws ApiError {
        String uid = signedInUid(req, store);
        int offset = (int) parseLong(req.param("offset"));
        int count = req.param("count").isEmpty() ? 20 : (int) parseLong(req.param("count"));
        List<JsonObject> mine = new ArrayList<>();
        synchronized (store) {
            for (Map.Entry<String, JsonElement> e : store.table("chatJoinRequests").entrySet()) {
                JsonObject r = e.getValue().getAsJsonObject();
                JsonObject me = member(store, string(r, "gid"), uid);
                if (me != null && me.get("role").getAsInt() != 0) {
                    JsonObject item = r.deepCopy();
                    item.addProperty("gname", string(group(store, string(r, "gid")), "gname"));
                    mine.add(item);
                }
            }
        }
        mine.sort((a, b) -> Long.compare(b.get("apply_time").getAsLong(), a.get("apply_time").getAsLong()));
        JsonArray page = new JsonArray();
        for (int i = offset; i < mine.size() && page.size() < count; i++) {
            page.add(mine.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("more", offset + page.size() < mine.size());
        o.addProperty("offset", offset + page.size());
        o.add("apply_list", page);
        return o;
    }

    /** POST uid, gid: the owner or an admin lets a waiting applicant in as a member; {gid, uid, status}. */
    static JsonElement acceptJoin(ApiRequest req, Store store) throws ApiError {
        String uid = signedInUid(req, store);
        String gid = req.require("gid");
        String applicant = req.require("uid");
        synchronized (store) {
            JsonObject g = group(store, gid);
            JsonObject r = joinRequest(store, uid, gid, applicant);
            if (r.get("status").getAsInt() != 0) {
                throw new ApiError(3106, "the request is no longer waiting");
            }
            JsonObject m = new JsonObject();
            m.addProperty("uid", applicant);
            m.addProperty("nickname", string(r, "name"));
            m.addProperty("avatar", string(r, "avatar"));
            m.addProperty("role", 0);
            m.addProperty("jointime", System.currentTimeMillis() / 1000);
            g.getAsJsonObject("members").add(applicant, m);
            r.addProperty("status", 1);
            JsonObject o = new JsonObject();
            o.addProperty("gid", gid);
            o.addProperty("uid", applicant);
            o.addProperty("status", 1);
            return o;
        }
    }

    /** POST gid, uid: the owner or an admin deletes a request; {gid, uid}. */
    static JsonElement deleteJoin(ApiRequest req, Store store) throws ApiError {
        String uid = signedInUid(req, store);
        String gid = req.require("gid");
        String applicant = req.require("uid");
        synchronized (store) {
            joinRequest(store, uid, gid, applicant);
            store.table("chatJoinRequests").remove(gid + "-" + applicant);
            JsonObject o = new JsonObject();
            o.addProperty("gid", gid);
            o.addProperty("uid", applicant);
            return o;
        }
    }

    /**
     * GET gid or author (the fans group's chat: the group the author owns): the signed-in user asks to
     * join it; the request waits in "chatJoinRequests" for its owner or admins (every group here checks
     * its joins), {join_check: 1}. No such group 3100; a member already 3105.
     */
    static JsonElement applyJoin(ApiRequest req, Store store) throws ApiError {
        String uid = signedInUid(req, store);
        String gid = req.param("gid");
        synchronized (store) {
            for (Map.Entry<String, JsonElement> e : store.table("chatGroups").entrySet()) {
                if (gid.isEmpty() && req.require("author").equals(string(e.getValue().getAsJsonObject(), "owner"))) {
                    gid = e.getKey();
                }
            }
            group(store, gid);
            if (member(store, gid, uid) != null) {
                throw new ApiError(3105, "already in the group");
            }
            JsonObject user = UserInfoEndpoints.userOf(store, uid);
            JsonObject r = new JsonObject();
            r.addProperty("gid", gid);
            r.addProperty("uid", uid);
            r.addProperty("name", string(user, "nickname"));
            r.addProperty("avatar", string(user, "avatar"));
            r.addProperty("apply_time", System.currentTimeMillis() / 1000);
            r.addProperty("status", 0);
            store.put("chatJoinRequests", gid + "-" + uid, r);
            JsonObject o = new JsonObject();
            o.addProperty("join_check", 1);
            return o;
        }
    }

    /** The applicant's request to join gid, which uid (its owner or an admin) may answer. */
    private static JsonObject joinRequest(Store store, String uid, String gid, String applicant) throws ApiError {
        group(store, gid);
        JsonObject me = member(store, gid, uid);
        if (me == null || me.get("role").getAsInt() == 0) {
            throw new ApiError(3103, "only the owner or an admin may answer join requests");
        }
        JsonObject r = store.find("chatJoinRequests", gid + "-" + applicant);
        if (r == null) {
            throw new ApiError(3106, "no such request");
        }
        return r;
    }

    private static JsonObject groupJson(String gid, JsonObject g) {
        JsonObject o = new JsonObject();
        o.addProperty("gid", gid);
        o.addProperty("gname", string(g, "gname"));
        o.addProperty("type", g.has("type") ? g.get("type").getAsInt() : 0);
        o.addProperty("owner", string(g, "owner"));
        o.addProperty("notice", string(g, "notice"));
        if (g.has("notice_modify_info")) {
            o.add("notice_modify_info", g.get("notice_modify_info").deepCopy());
        }
        o.addProperty("avatar", string(g, "avatar"));
        o.addProperty("total", g.getAsJsonObject("members").size());
        return o;
    }

    /** GET gid, offset, count: a page of the group's members {uid, nickname, avatar, role, jointime}. */
    static JsonElement groupMembers(ApiRequest req, Store store) throws ApiError {
        signedInUid(req, store);
        String gid = req.require("gid");
        int offset = (int) parseLong(req.param("offset"));
        int count = req.param("count").isEmpty() ? 400 : (int) parseLong(req.param("count"));
        JsonArray members = new JsonArray();
        synchronized (store) {
            JsonObject g = group(store, gid);
            int i = 0;
            for (Map.Entry<String, JsonElement> e : g.getAsJsonObject("members").entrySet()) {
                if (i >= offset && members.size() < count) {
                    members.add(e.getValue().deepCopy());
                }
                i++;
            }
        }
        JsonObject o = new JsonObject();
        o.add("members", members);
        return o;
    }

    /** The group messages of the user's groups after after.group, oldest first, and the ids the user then has. */
    private static Qchat.PushMsg messagesAfter(Store store, String uid, Qchat.MsgIds after) {
        List<Qchat.Msg> list = new ArrayList<>();
        Qchat.MsgIds last = new Qchat.MsgIds();
        last.group = after.group;
        last.private_ = after.private_;
        last.system = after.system;
        JsonObject messages = store.table("chatMessages");
        for (long id = after.group + 1; id <= messages.size() && list.size() < PAGE; id++) {
            JsonObject m = messages.getAsJsonObject(String.valueOf(id));
            String gid = m.get("groupId").getAsString();
            last.group = id;
            if (member(store, gid, uid) == null) {
                continue;
            }
            Qchat.Msg msg = new Qchat.Msg();
            msg.groupMsgId = id;
            msg.msgId = id;
            msg.groupId = Long.parseLong(gid);
            msg.senderId = m.get("senderId").getAsString();
            msg.msgType = m.get("msgType").getAsInt();
            msg.content = m.get("content").getAsString();
            msg.sendTime = m.get("sendTime").getAsInt();
            msg.traceId = m.get("traceId").getAsString();
            list.add(msg);
        }
        Qchat.PushMsg push = new Qchat.PushMsg();
        push.groupMsg = list.toArray(new Qchat.Msg[0]);
        push.lastMsgIds = last;
        return push;
    }

    private static boolean tokenSigned(Store store, Qchat.LoginReq login) {
        for (Map.Entry<String, JsonElement> e : store.table("chatTokens").entrySet()) {
            if (login.userId.equals(string(e.getValue().getAsJsonObject(), "uid"))
                    && sign(login.userId, login.serverRand, e.getKey()).equals(login.sign)) {
                return true;
            }
        }
        return false;
    }

    /** The sign of a long-link login: md5 hex of user id + server random + token. */
    static String sign(String userId, String serverRand, String token) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((userId + serverRand + token).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sessionUid(ApiRequest req, Store store) throws ApiError {
        JsonObject session = store.find("chatSessions", req.param("sid"));
        if (session == null) {
            throw new ApiError(1104, "long link not signed in");
        }
        return session.get("uid").getAsString();
    }

    static JsonObject group(Store store, String gid) throws ApiError {
        JsonObject g = store.find("chatGroups", gid);
        if (g == null) {
            throw new ApiError(3100, "no such group");
        }
        return g;
    }

    static JsonObject member(Store store, String gid, String uid) {
        JsonObject g = store.find("chatGroups", gid);
        JsonElement m = g == null ? null : g.getAsJsonObject("members").get(uid);
        return m != null && m.isJsonObject() ? m.getAsJsonObject() : null;
    }

    /** The uid of the account or session whose token the request carries, or 1104 (not signed in). */
    static String signedInUid(ApiRequest req, Store store) throws ApiError {
        synchronized (store) {
            return ClubEndpoints.tokenUser(req, store);
        }
    }

    private static Qchat.Error error(int code, String desc) {
        Qchat.Error e = new Qchat.Error();
        e.code = code;
        e.desc = desc;
        return e;
    }

    private static JsonElement parseJson(String text) {
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
