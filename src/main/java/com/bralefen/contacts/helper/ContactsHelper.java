/*
 * Builds the data behind the contacts list and its touch index. buildData turns the name-ordered
 * contact list into entries, starting a section with a header and an index bean wherever the first
 * character changes. refresh runs buildData and hands the result to dataBuilder on the UI thread.
 * buildGroupedData places up to five of the newest group and private chats in a "*" section ahead
 * of all contacts, then builds the same structure from that combined list. Each result is a
 * ContactsDataBuilder: entries plus lookup maps from section character and from user or group id
 * to positions.
 */
package com.bralefen.contacts.helper;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bralefen.contacts.views.TouchIndexView;
import com.bralefen.env.AppEnvLite;
import com.bralefen.im.R;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.api.MsgManager;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.LivingLog;
import com.qihoo.qchat.agent.QChatAgent;
import com.qihoo.qchat.model.HistoryQHGroup;
import com.qihoo.qchat.model.QHGroup;
import com.qihoo.qchatkit.utils.PingYinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 通讯录列表数据管理类
 */
public class ContactsHelper {

    /**
     * Current list data; refresh replaces it on the UI thread, so readers there get a builder that
     * was fully built before the swap.
     */
    public ContactsDataBuilder dataBuilder = new ContactsDataBuilder();


    /**
     * Sections come from comparing each contact's first character with the previous entry's, so
     * the input must already be grouped by that character. For firstchars A, A, B, headers go on
     * positions 0 and 2, letterPositions becomes {A:0, B:2}, and two index beans are made.
     * dataPosition and userIdPositions record i, the index in the input list, which differs from
     * the entry position once a null element has been skipped.
     */
    private ContactsDataBuilder buildData(List<ContactBean> list) {
        ContactsDataBuilder builder = new ContactsDataBuilder();


        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == null) {
                    continue;
                }
                // A repeated user id collects every input index; for example, id "7" at indices 2
                // and 5 gives [2, 5].
                if (!TextUtils.isEmpty(list.get(i).getUserid())) {
                    ArrayList<Integer> userPositions = builder.userIdPositions.get(list.get(i).getUserid());
                    if (userPositions == null) {
                        userPositions = new ArrayList<>();
                        userPositions.add(i);
                        builder.userIdPositions.put(list.get(i).getUserid(), userPositions);
                    } else {
                        userPositions.add(i);
                    }
                }

                ContactsEntry entry = new ContactsEntry();
                entry.contact = list.get(i);
                entry.dataPosition = i;
                entry.type = 0;
                builder.entries.add(entry);
                int pos = builder.entries.size() - 1;
                // entryMap keeps only the last entry for a repeated user id; a null id is not
                // stored because ConcurrentHashMap rejects null keys.
                if (list.get(i).getUserid() != null) {
                    builder.entryMap.put(list.get(i).getUserid(), entry);
                }
                // The first entry always opens a section.
                if (pos == 0) {
                    TouchIndexView.TouchIndexBean indexBean = createIndexBean(builder.entries.get(pos).contact.getFirstchar());
                    builder.entries.get(pos).showHeader = true;
                    builder.letterPositions.put(builder.entries.get(pos).contact.getFirstchar(), pos);
                    builder.indexBeans.add(indexBean);
                    builder.entries.get(pos).indexBean = indexBean;
                } else {
                    if (builder.entries.get(pos - 1).contact.getFirstchar().equals(builder.entries.get(pos).contact.getFirstchar())) {
                        builder.entries.get(pos).showHeader = false;
                    } else {
                        TouchIndexView.TouchIndexBean indexBean = createIndexBean(builder.entries.get(pos).contact.getFirstchar());
                        builder.entries.get(pos).showHeader = true;
                        builder.letterPositions.put(builder.entries.get(pos).contact.getFirstchar(), pos);
                        builder.indexBeans.add(indexBean);
                        builder.entries.get(pos).indexBean = indexBean;
                    }
                }
                // Contacts whose first character is "*" are flagged as recent, matching the
                // recent-chat section.
                if ("*".equals(builder.entries.get(pos).contact.getFirstchar())) {
                    builder.entries.get(pos).recentFlag = 1;
                }
            }
        }

        return builder;
    }


    /**
     * Sorts the merged group and private entries newest first, then drops everything after the
     * fifth. For example, sortTimes 3000, 9000, 5000 become 9000, 5000, 3000. With zero or one
     * entry the list is returned unsorted and untrimmed.
     */
    private List<ContactsEntry> getRecentList() {
        List<ContactsEntry> recentGroupList = getRecentGroupEntries();
        List<ContactsEntry> recentPrivateMsgList = getRecentContactEntries();
        List<ContactsEntry> resultList = new ArrayList<>();
        resultList.addAll(recentGroupList);
        resultList.addAll(recentPrivateMsgList);
        //进行时间排序
        if (resultList.size() > 1) {
            Collections.sort(resultList, new Comparator<ContactsEntry>() {
                @Override
                public int compare(ContactsEntry o1, ContactsEntry o2) {
                    long l1 = o1.sortTime;
                    int comp1 = l1 < l1 ? -1 : (l1 == l1 ? 0 : 1);
                    long l2 = o2.sortTime;
                    int comp2 = l2 < l2 ? -1 : (l2 == l2 ? 0 : 1);
                    // Only l1 and l2 decide the order: the larger time comes first, and equal
                    // times compare as 0.
                    return l1 < l2 ? 1 : (l1 > l2 ? -1 : 0);
                }
            });
            //最近列表截取出前五条数据
            int recentSize = 5;
            //清除size中的后几个
            while (resultList.size() > recentSize) {
                resultList.remove(resultList.size() - 1);
            }
            LivingLog.logDebug("getAllRecentyList", "size===" + resultList.size());
        }
        return resultList;
    }

    private List<ContactBean> getContactBeans() {
        return ImApi.getInstance().getContactsByName();
    }

    /**
     * Wraps each group from QChatAgent.getLimitList(20) in an entry of the "*" section. Null
     * history items and items without a group are skipped.
     */
    private List<ContactsEntry> getRecentGroupEntries() {
        List<HistoryQHGroup> limitList = QChatAgent.getInstance().getLimitList(20);
        List<ContactsEntry> recentGroupList = new ArrayList<>();
        if (limitList != null) {
            for (HistoryQHGroup historyQHGroup : limitList) {
                if (historyQHGroup != null) {
                    QHGroup group = historyQHGroup.mQHGroup;
                    if (group != null) {
                        ContactsEntry groupEntry = new ContactsEntry();
                        groupEntry.isGroup = true;
                        groupEntry.group = group;
                        groupEntry.sortTime = historyQHGroup.orderTime;
                        // Times below 9999999999 are taken as seconds and scaled to milliseconds,
                        // so 1700000000 becomes 1700000000000 and compares correctly with values
                        // already in milliseconds.
                        if (groupEntry.sortTime < 9999999999L) {
                            groupEntry.sortTime *= 1000L;
                        }
                        groupEntry.indexChar = "*";
                        if (!TextUtils.isEmpty(group.getGroupName())) {
                            // pinyin is filled only when the group has a non-empty name.
                            groupEntry.pinyin = PingYinUtil.getPingYin(groupEntry.group.getGroupName());
                        }
                        groupEntry.recentFlag = 1;
                        recentGroupList.add(groupEntry);
                    }
                }
            }
        }

        LivingLog.logDebug("getAllRecentyList", "最近群聊聊天size===" + recentGroupList.size());
        return recentGroupList;
    }

    /**
     * dataPosition here is the index in the recent list; buildGroupedData later overwrites it with
     * the index in the combined list.
     */
    private List<ContactsEntry> getRecentContactEntries() {
        List<ContactsEntry> recentPrivateMsgList = new ArrayList<>();
        //查询最近私信聊天列表，首字母手动设为 "*"
        List<ContactBean> recentContactBeans = MsgManager.getInstance().getRecentContacts();
        if (recentContactBeans != null && recentContactBeans.size() > 0) {
            for (int i = 0; i < recentContactBeans.size(); i++) {
                if (recentContactBeans.get(i) == null) {
                    continue;
                }
                // The bean returned by MsgManager (a copy) is changed in place. A null element
                // is skipped.
                recentContactBeans.get(i).setFirstchar("*");
                ContactsEntry recentPrivateMsgEntry = new ContactsEntry();
                recentPrivateMsgEntry.contact = recentContactBeans.get(i);
                recentPrivateMsgEntry.dataPosition = i;
                recentPrivateMsgEntry.sortTime = recentContactBeans.get(i).getDatetime();
                recentPrivateMsgEntry.indexChar = "*";
                // Same seconds-to-milliseconds rule as for groups, so both kinds sort on one
                // scale.
                if (recentPrivateMsgEntry.sortTime < 9999999999L) {
                    recentPrivateMsgEntry.sortTime *= 1000L;
                }
                recentPrivateMsgEntry.type = 0;

                recentPrivateMsgList.add(recentPrivateMsgEntry);
            }
        }
        LivingLog.logDebug("getAllRecentyList", "最近私信聊天size===" + recentPrivateMsgList.size());
        return recentPrivateMsgList;
    }


    /**
     * An empty or null character gives a bean with only the "#" char set. "*" gives the
     * recent-chat bean, with title 最近聊天, an empty out name, and a bitmap decoded from the app
     * resources on every call. Any other character is used as the char, out name and title.
     */
    private static TouchIndexView.TouchIndexBean createIndexBean(String firstChar) {
        if (TextUtils.isEmpty(firstChar)) {
            return new TouchIndexView.TouchIndexBean().setConstChar("#");
        } else {
            TouchIndexView.TouchIndexBean index = new TouchIndexView.TouchIndexBean();
            if (firstChar.equals("*")) {
                index.setConstChar("*");
                index.setOutName("");
                index.setTitleName("最近聊天");
                index.setBitmap(BitmapFactory.decodeResource(AppEnvLite.getContext().getResources(), R.drawable.p));
            } else {
                index.setConstChar(firstChar);
                index.setOutName(firstChar);
                index.setTitleName(firstChar);
            }
            return index;
        }
    }

    public void refresh() {
        // The list is built on the calling thread, and only the swap of dataBuilder is sent
        // through ThreadUtils.runOnUiThread. An empty result leaves the old data in place.
        ContactsDataBuilder builder = buildData(getContactBeans());
        if (builder != null && !builder.isEmpty()) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dataBuilder = builder;
                }
            });
        }
    }

    /**
     * Recent entries come first, so the "*" section sits at the top, followed by every contact in
     * the order getContactsByName returns. A user present in both parts gets both positions in
     * userIdPositions; for example, recent at 1 and contact at 7 gives [1, 7], while entryMap
     * keeps the later contact entry. Group ids go into the same maps as the string of getId.
     */
    public ContactsDataBuilder buildGroupedData(){
        List<ContactsEntry> recentlyContactsEntryList = getRecentList();
        List<ContactsEntry> originList = new ArrayList<>();
        List<ContactsEntry> allEntry = new ArrayList<>();
        List<ContactBean> list = getContactBeans();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == null) {
                    continue;
                }
                ContactsEntry entry = new ContactsEntry();
                entry.contact = list.get(i);
                entry.type = 0;
                ContactBean contactBean = list.get(i);
                // indexChar must not be null for any entry after the first, because it is compared
                // with equals; a null contact element is skipped.
                entry.indexChar = contactBean.getFirstchar();
                originList.add(entry);
            }
        }
        if (recentlyContactsEntryList != null) {
            LivingLog.logDebug("getAllRecentyList", "recentlyContactsEntryList.size===" + recentlyContactsEntryList.size());
            allEntry.addAll(recentlyContactsEntryList);
            LivingLog.logDebug("getAllRecentyList", "1111----总长度===" + recentlyContactsEntryList.size());
        }
        //原有结合
        allEntry.addAll(originList);
        LivingLog.logDebug("getAllRecentyList", "2222----总长度===" + recentlyContactsEntryList.size());
        ContactsDataBuilder builder = new ContactsDataBuilder();
        if (allEntry.size() > 0) {
            // allEntry holds only newly built entries, so no element is skipped here, and i always
            // equals the position in builder.entries that the get(i) calls below rely on.
            for (int i = 0; i < allEntry.size(); i++) {
                if (allEntry.get(i) == null) {
                    continue;
                }
                if (!allEntry.get(i).isGroup) {
                    if (allEntry.get(i).contact != null) {
                        if (!TextUtils.isEmpty(allEntry.get(i).contact.getUserid())) {
                            ArrayList<Integer> userPositions = builder.userIdPositions.get(allEntry.get(i).contact.getUserid());
                            if (userPositions == null) {
                                userPositions = new ArrayList<>();
                                userPositions.add(i);
                                builder.userIdPositions.put(allEntry.get(i).contact.getUserid(), userPositions);
                            } else {
                                userPositions.add(i);
                            }
                        }
                    }
                } else {
                    if (allEntry.get(i).isGroup) {
                        if (allEntry.get(i).group != null) {
                            ArrayList<Integer> userPositions = builder.userIdPositions.get(String.valueOf(allEntry.get(i).group.getId()));
                            if (userPositions == null) {
                                userPositions = new ArrayList<>();
                                userPositions.add(i);
                                builder.userIdPositions.put(String.valueOf(allEntry.get(i).group.getId()), userPositions);
                            } else {
                                userPositions.add(i);
                            }
                        }
                    }
                }

                // Overwrites any earlier dataPosition with the index in the combined list.
                allEntry.get(i).dataPosition = i;
                builder.entries.add(allEntry.get(i));
                if (!allEntry.get(i).isGroup) {
                    if (allEntry.get(i).contact != null && allEntry.get(i).contact.getUserid() != null) {
                        builder.entryMap.put(allEntry.get(i).contact.getUserid(), allEntry.get(i));
                    }
                } else {
                    if (allEntry.get(i).group != null) {
                        builder.entryMap.put(String.valueOf(allEntry.get(i).group.getId()), allEntry.get(i));
                    }
                }
                if (i == 0) {
                    TouchIndexView.TouchIndexBean indexBean = createIndexBean(builder.entries.get(i).indexChar);
                    builder.entries.get(i).showHeader = true;
                    builder.letterPositions.put(builder.entries.get(i).indexChar, i);
                    builder.indexBeans.add(indexBean);
                    builder.entries.get(i).indexBean = indexBean;
                } else {
                    // Header placement works as in buildData but compares indexChar, so recent
                    // groups and private chats, all "*", share one header.
                    if (builder.entries.get(i - 1).indexChar.equals(builder.entries.get(i).indexChar)) {
                        builder.entries.get(i).showHeader = false;
                    } else {
                        TouchIndexView.TouchIndexBean indexBean = createIndexBean(builder.entries.get(i).indexChar);
                        builder.entries.get(i).showHeader = true;
                        builder.letterPositions.put(builder.entries.get(i).indexChar, i);
                        builder.indexBeans.add(indexBean);
                        builder.entries.get(i).indexBean = indexBean;
                    }
                }
                // Recent groups already carry recentFlag 1; this also marks recent private chats
                // and any contact whose first character is "*".
                if ("*".equals(builder.entries.get(i).indexChar)) {
                    builder.entries.get(i).recentFlag = 1;
                }
            }

        }
        return builder;
    }

    /**
     * True before any data has been set or while the current builder has no entries.
     */
    public boolean isDataEmpty() {
        return dataBuilder == null || dataBuilder.isEmpty();
    }

    /**通讯录数据builder*/
    public static class ContactsDataBuilder{

        /**
         * Maps each section character to the position of the entry that opens that section.
         */
        public ConcurrentHashMap<String, Integer> letterPositions = new ConcurrentHashMap<>();
        //以userId定义的，在群聊中，表示群聊
        public ConcurrentHashMap<String, ArrayList<Integer>> userIdPositions = new ConcurrentHashMap<>();
        /**
         * Maps a user or group id to its entry; for a repeated id, the later entry wins.
         */
        public ConcurrentHashMap<String, ContactsEntry> entryMap = new ConcurrentHashMap<>();
        public ArrayList<ContactsEntry> entries = new ArrayList<>();
        /**
         * One bean per section, in list order, for the touch index.
         */
        public ArrayList<TouchIndexView.TouchIndexBean> indexBeans = new ArrayList<>();

        public boolean isEmpty(){
            return entries == null || entries.size() == 0;
        }
    }
}
