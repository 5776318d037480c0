/*
 * Keeps a per-uid record in preferences, stored as JSON under message_max_id_cache, of the highest
 * message id seen and whether another account has an unseen message. getMaxIdCache parses that
 * record, and updateMaxIdCache merges a fresh account list into it, writes it back and reports
 * whether any non-current account is flagged. Both methods synchronize on the single instance, so
 * one read-merge-write is not interleaved with another.
 */
package com.bralefen.me.accountswitch;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.me.bean.BindAccountInfo;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;

import java.util.HashMap;
import java.util.List;

public class MessageMaxIdCacheManager {
    private static MessageMaxIdCacheManager instance = null;

    private MessageMaxIdCacheManager() {
    }

    class MessageStatus{
        //与已保存的缓存json字段名保持一致
        @SerializedName("a")
        boolean hasNotice;
        @SerializedName("b")
        int maxId;

        public MessageStatus(boolean hasNotice, int maxId) {
            this.hasNotice = hasNotice;
            this.maxId = maxId;
        }
    }

    public static MessageMaxIdCacheManager getInstance() {
        if (instance == null) {
            synchronized (MessageMaxIdCacheManager.class) {
                if (instance == null) {
                    instance = new MessageMaxIdCacheManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns null when nothing is stored or parsing fails. A failed parse also deletes the stored
     * value, so the next update starts a fresh map.
     */
    public synchronized HashMap<String, MessageStatus> getMaxIdCache() {
        String json = PreferenceManagerLite.getString("message_max_id_cache");
        LivingLog.logDebug("http","getMaxIdCache - json:"+json);
        if(!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            try {
                return gson.fromJson(json, new TypeToken<HashMap<String, MessageStatus>>() {
                }.getType());
            } catch (Exception e){
                e.printStackTrace();
                PreferenceManagerLite.remove("message_max_id_cache");
            }
        }
        return null;
    }

    public synchronized boolean updateMaxIdCache(List<BindAccountInfo> accounts) {
        if (accounts == null || accounts.isEmpty()) {
            return false;
        }

        // Becomes true only if some account other than the current user ends the merge with
        // hasNotice set.
        boolean hasNewNotice = false;
        HashMap<String, MessageStatus> cache = getMaxIdCache();
        // On the first run, or after a bad parse, each valid account is stored with its current
        // max_id and no notice, and false is returned because there is nothing to compare against.
        if (cache == null) {
            cache = new HashMap<>();
            for (BindAccountInfo info : accounts) {
                // Entries lacking user_info or a uid are skipped in both branches.
                if (info == null || info.user_info==null || TextUtils.isEmpty(info.user_info.uid)) {
                    continue;
                }
                cache.put(info.user_info.uid, new MessageStatus(false, info.max_id));
            }
        } else {
            for (BindAccountInfo info : accounts) {
                if (info!=null && info.user_info != null && !TextUtils.isEmpty(info.user_info.uid)) {
                    String uid = info.user_info.uid;
                    // The signed-in account never keeps a notice flag: it is cleared each time,
                    // and maxId only moves up.
                    if (TextUtils.equals(uid, UserUtilsLite.getUid())) {
                        MessageStatus accountStatus = cache.get(uid);
                        if (accountStatus == null) {
                            cache.put(uid, new MessageStatus(false, info.max_id));
                        } else {
                            accountStatus.hasNotice = false;
                            if (accountStatus.maxId < info.max_id) {
                                accountStatus.maxId = info.max_id;
                            }
                        }
                    } else {
                        MessageStatus accountStatus = cache.get(uid);
                        if (accountStatus == null) {
                            cache.put(uid, new MessageStatus(false, info.max_id));
                        } else {
                            // For example, with stored maxId 5, a new max_id 8 with is_notice 1
                            // sets maxId to 8 and hasNotice to true. A later list with max_id 8
                            // and is_notice 1 keeps the flag, and is_notice 0 clears it. maxId
                            // never decreases.
                            if (accountStatus.maxId < info.max_id) {
                                accountStatus.maxId = info.max_id;

                                //两次比对之间有is_notice为true，则认为另外一个账号有新消息
                                if (info.is_notice == 1) {
                                    accountStatus.hasNotice = true;
                                }
                            }

                            //is_notice为0时清除新消息标记
                            if (info.is_notice == 0) {
                                accountStatus.hasNotice = false;
                            }

                            if (accountStatus.hasNotice) {
                                hasNewNotice = true;
                            }

                        }
                    }
                }
            }
        }

        // The merged map is saved even when nothing changed, and uids missing from this list keep
        // their old entries.
        String json = new Gson().toJson(cache);
        LivingLog.logDebug("http","saveMaxIdCache - json:"+json);
        PreferenceManagerLite.putString("message_max_id_cache", json);

        return hasNewNotice;
    }
}
