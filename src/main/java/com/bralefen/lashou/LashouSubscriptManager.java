/*
 * Keeps the activity icons of a live room: a list of ordinary icons kept sorted, one pinned icon,
 * and per-activity subversion numbers and parsed default beans, all keyed by activity_id. Callers
 * add icons with addIcon or insertIcon, read the first two plus the pinned one through
 * getDisplayIcons, which first drops icons whose end_time has passed on the ServerTimeStamp clock,
 * and read the rest through getExtraIcons. A main-looper tick, started by cacheIcons and re-armed
 * by itself once a second, refreshes every registered countdown view. Static helpers parse
 * subscript messages from sync data and format countdowns.
 */
package com.bralefen.lashou;

import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.util.SparseIntArray;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.bralefen.base.WeakHandler;
import com.bralefen.hot.tangram.custom.CountDownManager;
import com.bralefen.lashou.bean.LashouSubscriptDefaultBean;
import com.bralefen.lashou.bean.LashouSubscriptTangramBean;
import com.bralefen.lashou.view.ActivitySubscriptInnerViewpager;
import com.bralefen.lashou.view.ActivitySubscriptTimerTextView;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.SyncValue;
import com.prinono.zego.bean.Icon_list;
import com.prinono.zego.bean.LiveRoomConfigBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LashouSubscriptManager implements WeakHandler.IHandler {

    private static volatile LashouSubscriptManager instance;

    private static final Object lock = new Object();

    /**
     * The four unit texts are read from resources once, when the class is first loaded.
     */
    public static String moreThanDayText = StringUtils.getString(R.string.aqy);

    public static String minuteUnitText = StringUtils.getString(R.string.aqs);

    public static String hourUnitText = StringUtils.getString(R.string.aqn);

    public static String secondUnitText = StringUtils.getString(R.string.ar1);

    ServerTimeStamp serverTime = ServerTimeStamp.getInstance();

    private final WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    private final WeakHashMap<OnSubscriptItemClickListener, Object> itemClickListeners = new WeakHashMap<>();

    /**
     * Used as a weak set: the value is a placeholder, and a view drops out once nothing else holds
     * it strongly.
     */
    private final WeakHashMap<ActivitySubscriptTimerTextView, Object> timerViews = new WeakHashMap<>();

    /**
     * Highest subversion seen per activity_id, as kept by updateSubversion.
     */
    private final SparseIntArray subversions = new SparseIntArray();

    private final ArrayMap<String, Long> timestamps = new ArrayMap<>();

    /**
     * Default beans keyed by activity_id; bindViewpager looks them up by the view's id.
     */
    private final SparseArray<LashouSubscriptDefaultBean> defaultBeans = new SparseArray<>();

    private final SparseArray<Icon_list> iconCache = new SparseArray<>();

    /**
     * The icon flagged author_set, at most one, kept outside icons and appended after the first
     * two in getDisplayIcons.
     */
    public Icon_list pinnedIcon = new Icon_list();

    public List<Icon_list> icons = new ArrayList<>();

    private LashouSubscriptManager() { }

    @Nullable
    public static List<LashouSubscriptDefaultBean> parseDefaultBeans(MultiSyncData data, SyncValue value) throws JSONException {
        JSONObject functionJson = value.getJsonObject();
        if (functionJson == null) {
            return null;
        }
        JSONArray messages = functionJson.optJSONArray("messages");
        if (messages == null || messages.length() == 0) {
            return null;
        }
        List<LashouSubscriptDefaultBean> list = new ArrayList<>();
        for (int i = 0; i < messages.length(); i++) {
            // getJSONObject throws JSONException for a non-object entry, which ends the parse of
            // the whole array.
            JSONObject messg = messages.getJSONObject(i);
            if (messg != null) {
                LashouSubscriptDefaultBean bean = LashouSubscriptDefaultBean.parseSubscriptBean(messg, data.getTime());
                list.add(bean);
            }
        }
        return list;
    }


    @Nullable
    public static List<LashouSubscriptTangramBean> parseTangramBeans(MultiSyncData data, SyncValue value) throws JSONException {
        JSONObject functionJson = value.getJsonObject();
        if (functionJson == null) {
            return null;
        }
        JSONArray messages = functionJson.optJSONArray("messages");
        if (messages == null || messages.length() == 0) {
            return null;
        }
        List<LashouSubscriptTangramBean> list = new ArrayList<>();
        for (int i = 0; i < messages.length(); i++) {
            JSONObject messg = messages.getJSONObject(i);
            if (messg != null) {
                // Overwrites each entry's type with 1004 in the caller's JSON before parsing; the
                // cast below throws ClassCastException unless the parser returns a tangram bean
                // for such entries.
                messg.put("type", 1004);
                LashouSubscriptTangramBean bean = (LashouSubscriptTangramBean) LashouSubscriptDefaultBean.parseSubscriptBean(messg, data.getTime());
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * num is a count of seconds; zero or less returns emptyText. For 3725 s: day 0, hour 1, min 2,
     * second 5. With minuteOnly all units fold into minutes, giving 62:05 in simple mode;
     * otherwise the largest unit wins: 86400 s or more gives moreThanDayText, 3725 gives 1:2 with
     * no padding, 125 gives 02:05, and 7 gives 7 plus the second unit even in simple mode.
     */
    public static String formatCountdown(long num, boolean simpleMode, String emptyText, boolean minuteOnly) {
        if (num <= 0) {
            return emptyText;
        }
        try {
            StringBuilder sb = new StringBuilder();
            int day = (int) (num / 3600L / 24);
            int hour = (int) (num / 3600L % 24);
            int min = (int) (num / 60L % 60);
            int second = (int) (num % 60);
            if (minuteOnly) {
                // Folding days and hours into minutes makes 5400 s read as 90:00 in simple mode.
                int min1 = min + hour * 60 + day * 24 * 60;
                int secon1 = second;
                return sb
                        .append(min1 < 10 ? "0" : "").append(min1)
                        .append(!simpleMode ? minuteUnitText : ":")
                        .append(secon1 < 10 ? "0" : "").append(secon1)
                        .append(!simpleMode ? secondUnitText : "")
                        .toString();
            }
            if (day >= 1) {
                return moreThanDayText;
            }
            if (hour >= 1) {
                // day is always 0 when this branch runs, so hour1 equals hour.
                int hour1 = hour + day * 24;
                int min1 = min;
                return sb.append(hour1).append(!simpleMode ? hourUnitText : ":").append(min1).append(!simpleMode ? minuteUnitText : "").toString();
            }
            if (min >= 1) {
                int min1 = min;
                int second1 = second;
                return sb.append(min1 < 10 && simpleMode ? "0" : "").append(min1).append(!simpleMode ? minuteUnitText : ":").append(second1 < 10 && simpleMode ? "0" : "").append(second1).append(!simpleMode ? secondUnitText : "").toString();
            }
            if (second >= 1) {
                int second1 = second;
                return sb.append(second1).append(secondUnitText).toString();
            }
            return emptyText;
        } catch (Exception e) {
            return null;
        }
    }

    public static LashouSubscriptManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LashouSubscriptManager();
                }
            }
        }
        return instance;
    }

    /**
     * After serverTime.reset the clock sits near Long.MIN_VALUE, so nothing counts as expired
     * until syncServerTime sets a time.
     */
    private void removeExpired() {
        if (pinnedIcon != null && pinnedIcon.end_time < currentServerTime()) {
            subversions.delete(pinnedIcon.activity_id);
            pinnedIcon = null;
        }
        // Walking from the end means a removal never shifts an index still to be visited. An
        // expired list icon loses its subversion and default bean; the expired pinned icon loses
        // only its subversion.
        for (int i = icons.size(); i > 0; i--) {
            Icon_list rm = icons.get(i - 1);
            if (rm.end_time < currentServerTime()) {
                Icon_list rm1 = icons.remove(i - 1);
                subversions.delete(rm1.activity_id);
                defaultBeans.delete(rm1.activity_id);
            }
        }
    }

    public void syncServerTime(long timesSec) {
        String secondsText = String.valueOf(timesSec);
        // Accepts only values whose decimal text is exactly ten characters, such as 1000000000 to
        // 9999999999; anything else leaves both clocks untouched.
        if (secondsText == null || secondsText.length() != 10) {
            return;
        }
        // Both clocks get the same value; ServerTimeStamp keeps the larger of this and its current
        // time.
        serverTime.updateTime(timesSec);
        CountDownManager.getInstance().updateServerTime(timesSec);
    }

    public long currentServerTime() {
        return serverTime.currentTime();
    }

    /**
     * Copies the icons, so the returned subList is a view of the copy; null when there are two or
     * fewer. Unlike getDisplayIcons, expired icons are not dropped first.
     */
    public List<Icon_list> getExtraIcons() {
        List<Icon_list> list = new ArrayList<>();
        list.addAll(icons);
        if (list.size() > 2) {
            return list.subList(2, list.size());
        }
        return null;
    }

    private void scheduleTick() {
        // Removing any pending tick first keeps at most one queued, so repeated calls do not speed
        // up the tick.
        handler.removeMessages(976);
        handler.sendEmptyMessageDelayed(976, 1000L);
    }

    public List<Icon_list> getDisplayIcons() {
        removeExpired();
        List<Icon_list> list = new ArrayList<>();
        // Takes the first two icons in sorted order; the pinned icon, if any, comes third.
        if (icons.size() > 1) {
            list.addAll(icons.subList(0, 2));
        } else if (icons.size() == 1) {
            list.add(icons.get(0));
        }
        if (pinnedIcon != null) {
            list.add(pinnedIcon);
        }
        for (Icon_list icon : list) {
            if (icon.is_tangram) {
                LashouSubscriptTangramBean bean = LiveRoomConfigBean.convertIconList2UserIcon(icon);
                // A tangram icon replaces its cached default bean only when its subversion is new
                // or higher than the one stored.
                if (!updateSubversion(bean)) {
                    continue;
                }
                cacheDefaultBean(bean);
            }
        }
        return list;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 976) {
            return;
        }
        refreshTimers();
        // Each tick re-arms the next, so the one-second loop runs until clear removes the message.
        scheduleTick();
    }

    @Nullable
    public LashouSubscriptDefaultBean getDefaultBean(int subscriptId) {
        if (defaultBeans.indexOfKey(subscriptId) < 0) {
            return null;
        }
        return defaultBeans.get(subscriptId);
    }

    public List<Icon_list> getIcons() {
        return icons;
    }

    public void removeIcons(List<Icon_list> icons) {
        this.icons.removeAll(icons);
    }

    public void addIcon(Icon_list icon) {
        if (icon == null) {
            return;
        }
        // An author_set icon replaces the pinned one and never enters the list.
        if (icon.author_set) {
            pinnedIcon = icon;
            return;
        }
        // At most one earlier icon with the same activity_id is removed; the new icon goes first
        // so the stable sort keeps it ahead of icons that compare equal to it.
        for (int i = icons.size(); i > 0; i--) {
            Icon_list rm = icons.get(i - 1);
            if (rm.activity_id == icon.activity_id) {
                icons.remove(i - 1);
                break;
            }
        }
        icons.add(0, icon);
        Collections.sort(icons);
    }

    /**
     * Takes exactly the same steps as addIcon.
     */
    public void insertIcon(Icon_list icon) {
        if (icon == null) {
            return;
        }
        if (icon.author_set) {
            pinnedIcon = icon;
            return;
        }
        for (int i = icons.size(); i > 0; i--) {
            Icon_list rm = icons.get(i - 1);
            if (rm.activity_id == icon.activity_id) {
                icons.remove(i - 1);
                break;
            }
        }
        icons.add(0, icon);
        Collections.sort(icons);
    }

    /**
     * Stores the bean's subversion and returns true when the activity is new or the subversion is
     * higher; with 3 stored, 3 returns false and 4 stores 4 and returns true. A null bean returns
     * false.
     */
    public boolean updateSubversion(LashouSubscriptDefaultBean bean) {
        if (bean == null) {
            return false;
        }
        if (subversions.indexOfKey(bean.activity_id) < 0) {
            subversions.put(bean.activity_id, bean.subversion);
            return true;
        }
        int oldVs = subversions.get(bean.activity_id);
        if (oldVs >= bean.subversion) {
            return false;
        }
        subversions.put(bean.activity_id, bean.subversion);
        return true;
    }

    public boolean hasExtraIcons() {
        return icons.size() > 2;
    }

    public void bindViewpager(ActivitySubscriptInnerViewpager viewpager) {
        if (viewpager == null) {
            return;
        }
        int keyId = viewpager.getId();
        // The viewpager's view id serves as the activity_id key; with no bean cached the view is
        // left as it is.
        LashouSubscriptDefaultBean bean = defaultBeans.get(keyId);
        if (bean == null) {
            return;
        }
        viewpager.setSubscriptBean(bean);
    }

    public void cacheIcons(List<? extends Icon_list> icons) {
        if (icons == null || icons.isEmpty()) {
            return;
        }
        // Starts the once-a-second timer refresh; a later icon with the same activity_id
        // overwrites an earlier one in iconCache.
        scheduleTick();
        for (Icon_list icon : icons) {
            iconCache.put(icon.activity_id, icon);
        }
    }

    public void refreshTimers() {
        if (timerViews.isEmpty()) {
            return;
        }
        for (ActivitySubscriptTimerTextView textView : timerViews.keySet()) {
            textView.refreshTime();
        }
    }

    public void notifyItemClick(String topicId) {
        for (OnSubscriptItemClickListener listener : itemClickListeners.keySet()) {
            listener.onItemClick(topicId);
        }
    }

    /**
     * Resets every collection, stops the tick and sets the clock back to Long.MIN_VALUE; the
     * static text fields are kept.
     */
    public void clear() {
        itemClickListeners.clear();
        subversions.clear();
        timestamps.clear();
        defaultBeans.clear();
        iconCache.clear();
        timerViews.clear();
        handler.removeMessages(976);
        clearIcons();
        serverTime.reset();
    }

    public void clearIcons() {
        pinnedIcon = null;
        icons.clear();
    }

    /**
     * Registration is weak, so a view needs no unregister call to be let go.
     */
    public void registerTimer(ActivitySubscriptTimerTextView textView) {
        if (textView == null) {
            return;
        }
        timerViews.put(textView, (byte) 1);
    }

    public void cacheDefaultBean(LashouSubscriptDefaultBean defaultBean) {
        if (defaultBean == null) {
            return;
        }
        int topicId = defaultBean.activity_id;
        defaultBeans.put(topicId, defaultBean);
    }

    public interface OnSubscriptItemClickListener {

        void onItemClick(String topicId);
    }
}
