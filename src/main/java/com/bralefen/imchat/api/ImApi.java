package com.bralefen.imchat.api;

import android.text.TextUtils;

import com.bralefen.bean.AuchorBean;
import com.bralefen.contacts.helper.ContactUtil;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.dealing.ImDealing;
import com.bralefen.imchat.model.OfficalMessageEntry;
import com.bralefen.manager.EventBusManager;
import com.bralefen.main.message.chatlist.MessageContactBean;
import com.bralefen.main.message.chatlist.SecretaryUpdateEventBean;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushAreaControllerBean;
import com.bralefen.push.bean.PushCommentBean;
import com.bralefen.push.bean.PushFollowerBean;
import com.bralefen.push.bean.PushFollowingBean;
import com.bralefen.push.bean.PushNotificationBean;
import com.bralefen.push.bean.PushPrivilegeBean;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;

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
    private long nextSeq = System.currentTimeMillis();
    private final Map<String, MessageBean> drafts = new HashMap<>();
    private List<MessageContactBean> cachedSessions;
    private boolean secretaryHasMessage;
    private long secretaryTime;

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
        drafts.clear();
        cachedSessions = null;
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

    /** The signed-in user followed or unfollowed uid; unfollowing also ends a friendship. */
    public synchronized void setFollowState(String uid, boolean follow) {
        updateRelation(uid, follow, follow && isFriend(uid));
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

    /** The unread messages from this user; 0 for a user with no conversation. */
    public synchronized int getMessageCount(String uid) {
        ContactBean contact = getContact(uid);
        return contact == null ? 0 : (int) contact.getUnreadCount();
    }

    public synchronized void insertContacts(Collection<ContactBean> list) {
        if (list == null) {
            return;
        }
        for (ContactBean c : list) {
            if (c == null || c.getUserid() == null) {
                continue;
            }
            keepFirstChar(c);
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
            keepFirstChar(saved);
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

    /** The saved contacts in the order of their names' pinyin, so that each first letter is one run. */
    public synchronized List<ContactBean> getContactsByName() {
        List<ContactBean> list = new ArrayList<>(contacts.values());
        java.util.Collections.sort(list, new java.util.Comparator<ContactBean>() {
            @Override
            public int compare(ContactBean a, ContactBean b) {
                return a.getPinyin().compareTo(b.getPinyin());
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
    // ---- sending ----

    /** The sequence part of a message's seqid (sender|seq|receiver); it grows with each call. */
    public synchronized long getSeqId() {
        return nextSeq++;
    }

    /**
     * A message of the current user to receiver (outgoing, read) with the given server message
     * id (empty while it is not sent yet).
     */
    public synchronized MessageBean createMessage(String messageId, String receiver, String content,
                                                  int type, String url1, String url2) {
        return createMessage(messageId, receiver, content, type, url1, url2, 0);
    }

    /** As above, with the message's mode (0 plain, 1 big card). */
    public synchronized MessageBean createMessage(String messageId, String receiver, String content,
                                                  int type, String url1, String url2, int mode) {
        MessageBean bean = createMessage(receiver, content, type, url1, url2, mode, messageId, "", "",
                getCurrentTime());
        bean.setOutgoing(true);
        bean.setRead(true);
        return bean;
    }

    public void sendText(String receiver, String text) {
        send(receiver, text, MessageBean.TYPE_TEXT);
    }

    /** The secret-live screen's text: sent as any private text message. */
    public void sendTextMessage(String receiver, String text) {
        sendText(receiver, text);
    }

    /** A big emoji: content is the emoji's name. */
    public void sendFace(String receiver, String name) {
        send(receiver, name, MessageBean.TYPE_BIG_EMOJI);
    }

    private void send(String receiver, String content, int type) {
        if (TextUtils.isEmpty(receiver) || TextUtils.isEmpty(content)) {
            return;
        }
        MessageBean message = createMessage("", receiver, content, type, "", "");
        message.setSeqid(UserUtilsLite.getUid() + "|" + getSeqId() + "|" + receiver);
        insertMessage(message);
        ContactBean contact = new ContactBean();
        contact.setUserid(receiver);
        contact.setOwner(UserUtilsLite.getUid());
        saveContact(contact, message, false, false);
        synchronized (this) {
            drafts.remove(receiver);
        }
        ImDealing.getInstance().sendMessage(message);
    }

    public void resendText(int messageId) {
        resend(messageId, false);
    }

    public void resendImage(int messageId) {
        resend(messageId, true);
    }

    public void resendVideo(int messageId) {
        resend(messageId, true);
    }

    public void resendVoice(int messageId) {
        resend(messageId, true);
    }

    /**
     * Sends a failed message again, as sending. A picture, video or voice still on this device
     * (its url2 names a local file) is uploaded again; the rest is sent as it is stored.
     */
    private void resend(int messageId, boolean withFile) {
        MessageBean message;
        synchronized (this) {
            message = findById(messageId);
        }
        if (message == null) {
            return;
        }
        synchronized (this) {
            message.setStatus(MessageBean.STATUS_SENDING);
            message.setDate(getCurrentTime());
        }
        String path = withFile ? localFile(message.getUrl2()) : null;
        if (path != null) {
            ImDealing.getInstance().sendFileMessage(message, path);
        } else {
            ImDealing.getInstance().sendMessage(message);
        }
    }

    /** The local file a message's url2 JSON names ("path", or a file:// "url"); null when none. */
    private static String localFile(String url2) {
        if (TextUtils.isEmpty(url2)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(url2);
            String path = json.optString("path");
            if (!TextUtils.isEmpty(path)) {
                return path;
            }
            String url = json.optString("url");
            if (url.startsWith("file://")) {
                return url.substring("file://".length());
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public void recallMessage(int messageId) {
        MessageBean message;
        synchronized (this) {
            message = findById(messageId);
        }
        if (message != null) {
            ImDealing.getInstance().recallMessage(message);
        }
    }

    /** A tip shown in the conversation only (not sent): stored as a received, read tip line. */
    public synchronized MessageBean insertLocalTip(String uid, String text) {
        MessageBean tip = createMessage(uid, text, MessageBean.TYPE_FANGSAORAO, "", "");
        tip.setStatus(MessageBean.STATUS_SUCCESS);
        tip.setRead(true);
        return insertMessage(tip);
    }

    // ---- stored messages ----

    /** The count latest messages of the conversation, newest first. */
    public synchronized List<MessageBean> queryLatestMessages(String uid, int count) {
        return page(uid, count, -1);
    }

    /** The count messages before the message with id beforeId, newest first. */
    public synchronized List<MessageBean> queryMessages(String uid, int count, int beforeId) {
        return page(uid, count, beforeId);
    }

    private List<MessageBean> page(String uid, int count, int beforeId) {
        List<MessageBean> result = new ArrayList<>();
        List<MessageBean> list = messages.get(uid);
        if (list == null) {
            return result;
        }
        int end = list.size();
        if (beforeId >= 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId() == beforeId) {
                    end = i;
                    break;
                }
            }
        }
        for (int i = end - 1; i >= 0 && result.size() < count; i--) {
            result.add(list.get(i));
        }
        return result;
    }

    public synchronized void deleteMessage(int messageId) {
        MessageBean message = findById(messageId);
        if (message != null) {
            messages.get(message.getUid()).remove(message);
        }
    }

    /**
     * Deletes the conversation's last message; its contact then shows the message before it
     * (previousId), or nothing when there is none (-1).
     */
    public synchronized void deleteLastMessage(int messageId, int previousId) {
        MessageBean message = findById(messageId);
        if (message == null) {
            return;
        }
        messages.get(message.getUid()).remove(message);
        ContactBean contact = contacts.get(message.getUid());
        if (contact == null) {
            return;
        }
        MessageBean previous = previousId < 0 ? null : findById(previousId);
        contact.setSnippet(previous == null ? "" : previous.getContent());
        contact.setMsgCount(Math.max(0, contact.getMsgCount() - 1));
        if (previous != null) {
            contact.setDatetime(previous.getDate());
        }
    }

    public synchronized void markAudioRead(int messageId) {
        MessageBean message = findById(messageId);
        if (message != null) {
            message.setRead(true);
        }
    }

    /** Whether a received gift still plays its animation when the row is shown (1) or not (0). */
    public synchronized void updateGiftShowState(int state, int messageId) {
        MessageBean message = findById(messageId);
        if (message != null) {
            message.setIsShowGift(state);
        }
    }

    private MessageBean findById(int messageId) {
        for (List<MessageBean> list : messages.values()) {
            for (MessageBean m : list) {
                if (m.getId() == messageId) {
                    return m;
                }
            }
        }
        return null;
    }

    /** The thumbnail of an uploaded picture, from its urls JSON ("url"); the text itself if no JSON. */
    public String getThumbImageUrl(String urlJson) {
        return imageUrl(urlJson, "url", "url2");
    }

    /** The original of an uploaded picture, from its urls JSON ("url2", else "url"). */
    public String getOriginalImageUrl(String urlJson) {
        return imageUrl(urlJson, "url2", "url");
    }

    private static String imageUrl(String urlJson, String key, String fallback) {
        if (TextUtils.isEmpty(urlJson)) {
            return "";
        }
        try {
            JSONObject json = new JSONObject(urlJson);
            String url = json.optString(key);
            return TextUtils.isEmpty(url) ? json.optString(fallback) : url;
        } catch (Exception e) {
            return urlJson;
        }
    }

    // ---- drafts ----

    public synchronized MessageBean getDraft(String uid) {
        return uid == null ? null : drafts.get(uid);
    }

    /** Keeps the unsent text of a conversation; the message list shows it as the draft. */
    public synchronized void saveDraft(String uid, String text) {
        if (uid == null) {
            return;
        }
        MessageBean draft = createMessage("", uid, text, MessageBean.TYPE_TEXT, "", "");
        draft.setStatus(MessageBean.STATUS_DRAFT);
        drafts.put(uid, draft);
    }

    /**
     * Drops the draft; the contact then shows the conversation's last message (lastMessageId, or
     * -1 when the conversation is empty).
     */
    public synchronized void clearDraft(String uid, int lastMessageId) {
        if (uid == null || drafts.remove(uid) == null) {
            return;
        }
        ContactBean contact = contacts.get(uid);
        MessageBean last = lastMessageId < 0 ? null : findById(lastMessageId);
        if (contact != null && last != null) {
            contact.setSnippet(last.getContent());
            contact.setDatetime(last.getDate());
        }
    }

    // ---- peers ----

    /** Saves the peer's profile as a contact, keeping the conversation data of a saved one. */
    public synchronized void saveAuthor(AuchorBean author) {
        if (author == null || TextUtils.isEmpty(author.getUid())) {
            return;
        }
        if (contacts.containsKey(author.getUid())) {
            updateAuthor(author);
        } else {
            ContactBean contact = ContactBean.convertAuchor2Contact(author);
            contact.setOwner(owner);
            keepFirstChar(contact);
            contacts.put(author.getUid(), contact);
        }
    }

    /** Refreshes the profile part (name, avatar, verification, level) of a saved contact. */
    public synchronized void updateAuthor(AuchorBean author) {
        if (author == null) {
            return;
        }
        ContactBean saved = contacts.get(author.getUid());
        if (saved == null) {
            return;
        }
        ContactBean fresh = ContactBean.convertAuchor2Contact(author);
        saved.setNickname(fresh.getNickname());
        saved.setAvatar(fresh.getAvatar());
        saved.setVerified(fresh.isVerified());
        saved.setVerifiedType(fresh.getVerifiedType());
        saved.setCredentials(fresh.getCredentials());
        saved.setRealname(fresh.getRealname());
        saved.setLevel(fresh.getLevel());
        saved.setExp(fresh.getExp());
        keepFirstChar(saved);
    }

    /** The contact list sorts and groups contacts by their name's pinyin and its first letter. */
    private static void keepFirstChar(ContactBean contact) {
        contact.setPinyin(ContactUtil.getSortKey(contact.getVerifiedName()));
        contact.setFirstchar(ContactUtil.getSortLetter(contact.getVerifiedName()));
    }

    public interface OnCheckIsFriendCallback {
        void onChecked();
    }

    /** Asks the server whether uid is a friend, keeps the answer, then calls back (may be null). */
    public void checkIsFriend(final String uid, final OnCheckIsFriendCallback callback) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        UserNetHelper.checkIsFriend(uid, new UserNetHelper.IsFriendListener() {
            @Override
            public void onFriendChecked(boolean isFriend) {
                synchronized (ImApi.this) {
                    updateRelation(uid, following.contains(uid), isFriend);
                }
                if (callback != null) {
                    callback.onChecked();
                }
            }
        });
    }

    public void loadFriends(boolean force) {
        ImDealing.getInstance().loadFriends(force);
    }

    /** Contacts whose name contains key (any case) or whose uid is key. */
    public synchronized List<ContactBean> searchContactsByKey(String key) {
        List<ContactBean> result = new ArrayList<>();
        if (TextUtils.isEmpty(key)) {
            return result;
        }
        String lower = key.toLowerCase(Locale.getDefault());
        for (ContactBean c : contacts.values()) {
            String name = c.getNickname();
            if (TextUtils.equals(c.getUserid(), key)
                    || (name != null && name.toLowerCase(Locale.getDefault()).contains(lower))) {
                result.add(c);
            }
        }
        return result;
    }

    // ---- message list ----

    /** Sessions shown first, before a list is loaded: the last list built by findSessionList. */
    public synchronized List<MessageContactBean> getCachedSessionList() {
        return cachedSessions == null ? null : new ArrayList<>(cachedSessions);
    }

    /** The message list's sessions (see getMessageContacts); remembered for getCachedSessionList. */
    public synchronized List<MessageContactBean> findSessionList(boolean loadContacts, boolean loadSessions,
                                                                 boolean force, String tag, boolean loadMore) {
        List<MessageContactBean> list = getMessageContacts(loadContacts, loadSessions, force, tag, loadMore);
        cachedSessions = new ArrayList<>(list);
        return list;
    }

    /**
     * Opens the store as init does, then lists the sessions: the secretary row when it has
     * messages, then one row per private conversation with its unread count, draft and stick
     * state, latest first. Without loadMore only the first SESSION_PAGE_SIZE rows are given.
     */
    public synchronized List<MessageContactBean> getMessageContacts(boolean loadContacts, boolean loadSessions,
                                                                    boolean force, String tag, boolean loadMore) {
        init(loadContacts, loadSessions, force, tag, false);
        List<MessageContactBean> result = new ArrayList<>();
        if (secretaryHasMessage) {
            MessageContactBean secretary = new MessageContactBean();
            secretary.type = 2;
            secretary.time = secretaryTime;
            result.add(secretary);
        }
        for (ContactBean contact : getRecentContacts()) {
            if (contact.getDatetime() <= 0 && !drafts.containsKey(contact.getUserid())) {
                continue;
            }
            if (!loadMore && result.size() >= SESSION_PAGE_SIZE) {
                break;
            }
            MessageContactBean row = new MessageContactBean();
            row.type = 1;
            row.contactBean = contact;
            row.unReadNum = (int) contact.getUnreadCount();
            row.time = contact.getDatetime();
            row.isStick = contact.isStick();
            row.stickTime = contact.getStickTime();
            MessageBean draft = drafts.get(contact.getUserid());
            row.draftmessage = draft == null ? null : draft.getContent();
            result.add(row);
        }
        return result;
    }

    /** Rows of the message list given without loadMore. */
    public static final int SESSION_PAGE_SIZE = 50;

    // ---- secretary (system notices) ----

    /** Whether the secretary has messages and the time (ms) of its latest; lists then reload. */
    public void updateSecretaryStatus(boolean hasMessage, long time) {
        synchronized (this) {
            secretaryHasMessage = hasMessage;
            secretaryTime = time;
        }
        EventBusManager.getInstance().getBus().post(new SecretaryUpdateEventBean());
    }

    /** Deletes a notification; with notifyLists the message lists are told to reload their counts. */
    public void deletePushNotification(PushNotificationBean bean, boolean notifyLists) {
        deletePush(bean);
        if (bean != null && notifyLists) {
            EventBusManager.getInstance().getBus().post(new SecretaryUpdateEventBean());
        }
    }

    public void deletePushComment(PushCommentBean bean) {
        deletePush(bean);
    }

    public void deletePushFollower(PushFollowerBean bean) {
        deletePush(bean);
    }

    public void deletePushFollowing(PushFollowingBean bean) {
        deletePush(bean);
    }

    public void deletePushAreaController(PushAreaControllerBean bean) {
        deletePush(bean);
    }

    public void deletePushPrivilege(PushPrivilegeBean bean) {
        deletePush(bean);
    }

    private void deletePush(BasePushMessage bean) {
        if (bean != null) {
            PushDataManager.getInstance().deleteById(bean.getClass(), bean._id);
        }
    }
}
