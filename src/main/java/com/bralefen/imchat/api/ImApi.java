package com.bralefen.imchat.api;

import android.text.TextUtils;

import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.model.OfficalMessageEntry;
import com.bralefen.user.UserUtilsLite;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The private-message store of the logged-in user: conversations (by peer uid), contacts, drafts
 * and the follow/friend relation of each peer. It is kept per process and emptied on release or
 * when another user logs in. Times are server times: setServerTime records the offset between the
 * server clock and this device.
 */
public class ImApi {

    /** Official messages are loaded in pages of this size. */
    public static final int OFFICIAL_PAGE_SIZE = 20;

    private static final ImApi INSTANCE = new ImApi();

    public static ImApi getInstance() {
        return INSTANCE;
    }

    private final Map<String, List<MessageBean>> messages = new HashMap<>();
    private final Map<String, ContactBean> contacts = new LinkedHashMap<>();
    private final Set<String> following = new HashSet<>();
    private final Set<String> friends = new HashSet<>();
    private final Set<String> reminded = new HashSet<>();
    private String owner;
    private boolean initialized;
    private String initTag;
    private long serverTimeOffset;
    private int nextId = 1;

    /**
     * Opens the store for the current user. A second call with the same user keeps the data; a
     * call after another user logged in starts empty.
     */
    public synchronized void init(boolean loadContacts, boolean loadSessions, boolean force,
                                  String tag, boolean fromPush) {
        String uid = UserUtilsLite.getUid();
        if (initialized && TextUtils.equals(owner, uid) && !force) {
            return;
        }
        if (!TextUtils.equals(owner, uid)) {
            clear();
        }
        owner = uid;
        initTag = tag;
        initialized = true;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    /** After a login or account switch: reopen for the user now logged in. */
    public synchronized void relogin(boolean force) {
        initialized = false;
        init(true, true, force, initTag == null ? "main" : initTag, false);
    }

    /** The app is leaving: the store is closed; the next init reopens it. */
    public synchronized void release() {
        initialized = false;
    }

    /** Drops everything held for the current user (messages, contacts, relations). */
    public synchronized void reset() {
        clear();
    }

    private void clear() {
        messages.clear();
        contacts.clear();
        following.clear();
        friends.clear();
        reminded.clear();
    }

    /** @param serverTime the server's clock in seconds (as the server sends it) */
    public synchronized void setServerTime(long serverTime) {
        if (serverTime <= 0) {
            return;
        }
        serverTimeOffset = serverTime * 1000L - System.currentTimeMillis();
    }

    /** The server's clock now, in ms. */
    public synchronized long getCurrentTime() {
        return System.currentTimeMillis() + serverTimeOffset;
    }

    // ---- relations ----

    public synchronized boolean isFriend(String uid) {
        return uid != null && friends.contains(uid);
    }

    public synchronized boolean isFollowing(String uid) {
        return uid != null && following.contains(uid);
    }

    public synchronized void updateRelation(String uid, boolean followed, boolean isFriend) {
        if (uid == null) {
            return;
        }
        if (followed) {
            following.add(uid);
        } else {
            following.remove(uid);
        }
        if (isFriend) {
            friends.add(uid);
        } else {
            friends.remove(uid);
        }
        ContactBean contact = contacts.get(uid);
        if (contact != null) {
            contact.setFollowed(followed);
            contact.setIsFriend(isFriend);
        }
    }

    /**
     * A stranger's first message gets one reminder line per conversation; friends and followed
     * users none.
     */
    public synchronized boolean needRemind(String uid) {
        if (uid == null || friends.contains(uid) || following.contains(uid)) {
            return false;
        }
        return reminded.add(uid);
    }

    // ---- contacts ----

    public synchronized ContactBean getContact(String uid) {
        return uid == null ? null : contacts.get(uid);
    }

    public synchronized void insertContacts(Collection<ContactBean> list) {
        if (list == null) {
            return;
        }
        for (ContactBean c : list) {
            if (c == null || c.getUserid() == null) {
                continue;
            }
            contacts.put(c.getUserid(), c);
            if (c.isFriend()) {
                friends.add(c.getUserid());
            }
            if (c.isFollowed()) {
                following.add(c.getUserid());
            }
        }
    }

    /**
     * Saves the contact of a conversation after a message: snippet, time and counts follow the
     * message; unread grows by one for a received message that is not read yet.
     */
    public synchronized void saveContact(ContactBean contact, MessageBean message, boolean read,
                                         boolean replaceInfo) {
        if (contact == null || contact.getUserid() == null) {
            return;
        }
        ContactBean saved = contacts.get(contact.getUserid());
        if (saved == null || replaceInfo) {
            if (saved != null) {
                contact.setUnreadCount(saved.getUnreadCount());
                contact.setMsgCount(saved.getMsgCount());
            }
            saved = contact;
            contacts.put(contact.getUserid(), saved);
        }
        if (message != null) {
            saved.setSnippet(message.getContent());
            saved.setDatetime(message.getDate());
            saved.setMsgCount(saved.getMsgCount() + 1);
            if (!read && !message.isOutgoing() && !message.isRead()) {
                saved.setUnreadCount(saved.getUnreadCount() + 1);
            }
        }
    }

    /** A card message shown under another receiver (fakeReceiver): its contact is kept read. */
    public synchronized void saveFakeContact(ContactBean contact, MessageBean message) {
        if (contact == null || message == null) {
            return;
        }
        contact.setUserid(message.getUid());
        saveContact(contact, message, true, true);
    }

    public synchronized void markSecretAckReplied(List<String> uids) {
        if (uids == null) {
            return;
        }
        for (String uid : uids) {
            ContactBean c = contacts.get(uid);
            if (c != null) {
                c.setReplied(true);
            }
        }
    }

    // ---- messages ----

    public synchronized MessageBean createMessage(String receiver, String content, int type,
                                                  String url1, String url2) {
        return createMessage(receiver, content, type, url1, url2, 0, "", "", "", getCurrentTime());
    }

    public synchronized MessageBean createMessage(String receiver, String content, int type,
                                                  String url1, String url2, int mode,
                                                  String messageId, String traceId, String seqId,
                                                  long time) {
        MessageBean bean = new MessageBean();
        bean.setUid(receiver);
        bean.setContent(content);
        bean.setType(type);
        bean.setUrl1(url1);
        bean.setUrl2(url2);
        bean.setMode(mode);
        bean.setMessageid(messageId);
        bean.setTraceid(traceId);
        bean.setSeqid(seqId);
        bean.setDate(time);
        bean.setOwner(owner);
        return bean;
    }

    /**
     * Stores a message in its conversation. A message whose seqid is already stored in that
     * conversation is a repeat: null is returned and nothing is stored.
     */
    public synchronized MessageBean saveMessage(MessageBean message) {
        if (message == null || message.getUid() == null) {
            return null;
        }
        List<MessageBean> list = conversation(message.getUid());
        if (!TextUtils.isEmpty(message.getSeqid())) {
            for (MessageBean m : list) {
                if (TextUtils.equals(m.getSeqid(), message.getSeqid())) {
                    return null;
                }
            }
        }
        return insertMessage(message);
    }

    /** Stores a message as is (local tips, reminders) and gives it its id. */
    public synchronized MessageBean insertMessage(MessageBean message) {
        if (message == null || message.getUid() == null) {
            return null;
        }
        message.setId(nextId++);
        if (message.getDate() == 0) {
            message.setDate(getCurrentTime());
        }
        if (message.getOwner() == null) {
            message.setOwner(owner);
        }
        List<MessageBean> list = conversation(message.getUid());
        int at = list.size();
        while (at > 0 && list.get(at - 1).getDate() > message.getDate()) {
            at--;
        }
        list.add(at, message);
        return message;
    }

    /** Copies the named columns of message onto the stored message with the same id. */
    public synchronized void updateMessage(MessageBean message, String... columns) {
        if (message == null) {
            return;
        }
        MessageBean stored = find(message);
        if (stored == null || stored == message) {
            return;
        }
        for (String column : columns) {
            switch (column) {
                case "status":
                    stored.setStatus(message.getStatus());
                    break;
                case "desc":
                    stored.setDesc(message.getDesc());
                    break;
                case "messageid":
                    stored.setMessageid(message.getMessageid());
                    break;
                case "errorcode":
                    stored.setErrorcode(message.getErrorcode());
                    break;
                case "url1":
                    stored.setUrl1(message.getUrl1());
                    break;
                case "url2":
                    stored.setUrl2(message.getUrl2());
                    break;
                default:
                    break;
            }
        }
    }

    /** The stored message with this server message id (MessageBean.messageid); null when none. */
    public synchronized MessageBean findMessageByMessageId(String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            return null;
        }
        for (List<MessageBean> list : messages.values()) {
            for (MessageBean m : list) {
                if (TextUtils.equals(m.getMessageid(), messageId)) {
                    return m;
                }
            }
        }
        return null;
    }

    /** The saved conversations, the one with the latest message first. */
    public synchronized List<ContactBean> getRecentContacts() {
        List<ContactBean> list = new ArrayList<>(contacts.values());
        java.util.Collections.sort(list, new java.util.Comparator<ContactBean>() {
            @Override
            public int compare(ContactBean a, ContactBean b) {
                return Long.compare(b.getDatetime(), a.getDatetime());
            }
        });
        return list;
    }

    private MessageBean find(MessageBean message) {
        List<MessageBean> list = messages.get(message.getUid());
        if (list == null) {
            return null;
        }
        for (MessageBean m : list) {
            if (m.getId() == message.getId()) {
                return m;
            }
        }
        return null;
    }

    private List<MessageBean> conversation(String uid) {
        List<MessageBean> list = messages.get(uid);
        if (list == null) {
            list = new ArrayList<>();
            messages.put(uid, list);
        }
        return list;
    }

    /**
     * The official account's messages, newest first, one page from offset. Each message holds a
     * JSON card (title, cover, content, scheme); a message that is no JSON is shown as text.
     */
    public synchronized ArrayList<OfficalMessageEntry> getOfficalMessages(int offset, long mid) {
        ArrayList<OfficalMessageEntry> result = new ArrayList<>();
        List<MessageBean> list = messages.get(String.valueOf(mid));
        if (list == null) {
            return result;
        }
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        for (int i = list.size() - 1 - offset; i >= 0 && result.size() < OFFICIAL_PAGE_SIZE; i--) {
            MessageBean m = list.get(i);
            OfficalMessageEntry entry = new OfficalMessageEntry();
            entry.time = m.getDate();
            entry.showTime = format.format(new Date(m.getDate()));
            String content = m.getContent();
            try {
                JSONObject json = new JSONObject(content);
                entry.title = json.optString("title");
                entry.cover = json.optString("cover");
                entry.contents = json.optString("content");
                entry.scheme = json.optString("scheme");
            } catch (Exception e) {
                entry.contents = content;
            }
            entry.viewType = TextUtils.isEmpty(entry.cover) ? 0 : 1;
            result.add(entry);
        }
        return result;
    }
}
