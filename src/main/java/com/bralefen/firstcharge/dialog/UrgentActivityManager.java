/*
 * Decides which pendant the home page shows: an auto-invite taken from live data, or an urgent
 * push kept in preferences per user or under a guest key. savePushUrgent stores the push JSON and
 * may show it at once; dispatchPendant, reached through refresh or each live-data change, shows
 * whatever is inside its time window and asks the listener to remove expired items. A current
 * auto-invite is chosen over the stored push. Display goes through one weakly held listener, so
 * nothing shows until setReceiveListener is called.
 */
package com.bralefen.firstcharge.dialog;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.bralefen.autoinvite.AutoInvite;
import com.bralefen.autoinvite.AutoInviteLiveData;
import com.bralefen.env.AppEnvLite;
import com.bralefen.home.channels.hot.AutoInviteData;
import com.bralefen.home.channels.hot.PushRichData;
import com.bralefen.home.channels.hot.UrgentActivityReceiveListener;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.push.PushAutoInviteBean;
import com.bralefen.push.PushUrgentBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtilsLite;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class UrgentActivityManager {

    /**
     * Volatile so the double-checked lock in getInstance never hands out a half-built manager.
     */
    private static volatile UrgentActivityManager instance;

    /**
     * Held weakly because the singleton outlives pages; once the listener is collected, every show
     * and remove call does nothing.
     */
    private volatile WeakReference<UrgentActivityReceiveListener> receiveListener;
    private LiveData<AutoInvite> autoInviteLiveData = AutoInviteLiveData.Companion.getLiveData();

    /**
     * The previous auto-invite, kept only so dispatchPendant can remove its pendant when the live
     * data turns null.
     */
    private PushAutoInviteBean lastAutoInviteBean;
    private PushAutoInviteBean autoInviteBean;
    /**
     * Checked only by savePushUrgent; refresh and live-data changes show items whatever this flag
     * holds.
     */
    private volatile boolean showEnabled = true;

    public static UrgentActivityManager getInstance() {
        if (instance == null) {
            synchronized (UrgentActivityManager.class) {
                if (instance == null) {
                    instance = new UrgentActivityManager();
                }
            }
        }
        return instance;
    }

    private UrgentActivityManager() {
        // Observed forever, so the manager never detaches from the live data; each change runs
        // onAutoInviteChanged. LiveData takes observers only on the main thread, and the first
        // getInstance may come from a worker (the refresh after sign-in), so it is posted there.
        ThreadUtils.runOnUiThread(() -> autoInviteLiveData.observeForever(autoInvite -> onAutoInviteChanged(autoInvite)));
    }

    private void onAutoInviteChanged(AutoInvite autoInvite) {
        // The old bean is shifted before the overwrite so its pendant can still be removed when
        // the new value is null.
        lastAutoInviteBean = autoInviteBean;
        autoInviteBean = autoInvite == null ? null : autoInvite.getPushBean();
        // Passes false so an expired invite, or the previous one when the new value is null, is
        // removed rather than left on screen.
        dispatchPendant(lastAutoInviteBean, false);
    }

    /**
     * Returns null when nothing is stored under the key, the stored text is empty, or it is not
     * valid JSON, so callers treat all three as no push.
     */
    @Nullable
    private PushUrgentBean loadPushUrgent(String userId) {
        try {
            PushUrgentBean pushUrgentBean = new PushUrgentBean();
            // The two key forms are shared with savePushUrgent and clearPendant, so all three must
            // change together.
            String key = TextUtils.isEmpty(userId)
                    ? "urgent_activity_global"
                    : "urgent_prefix_" + userId;
            String data = PreferenceManagerLite.getString(key,"");
            if (TextUtils.isEmpty(data)) {
                return null;
            }
            JSONObject pushJson = new JSONObject(data);

            pushUrgentBean.mPushJson = pushJson;
            // optLong gives 0 for a missing field, so a push without endtime counts as already
            // ended.
            pushUrgentBean.creatime = pushJson.optLong("creatime");
            pushUrgentBean.endtime = pushJson.optLong("endtime");
            pushUrgentBean.display_img = pushJson.optString("display_img");
            pushUrgentBean.scheme = pushJson.optString("scheme");
            if (pushJson.has("richData")) {
                JSONObject jo = pushJson.optJSONObject("richData");
                if (jo != null) {
                    pushUrgentBean.richData = JSONUtils.fromJson(
                            PushUrgentBean.PushRichData.class, jo.toString());
                }
            }
            return pushUrgentBean;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes the push for the given user; an empty userId means the signed-in user, or the guest
     * key when nobody is signed in.
     */
    public void clearPendant(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            PreferenceManagerLite.remove("urgent_prefix_" + userId);
            LogManager.getInstance().logInfo("xiaoming 清除广场挂件 user id " + userId);
        } else {
            if (TextUtils.isEmpty(UserUtilsLite.getUserId())) {
                PreferenceManagerLite.remove("urgent_activity_global");
                LogManager.getInstance().logInfo("xiaoming 清除广场挂件 user id 是游客");
            } else {
                PreferenceManagerLite.remove("urgent_prefix_" + UserUtilsLite.getUserId());
                LogManager.getInstance().logInfo("xiaoming 清除广场挂件 user id " + UserUtilsLite.getUserId());
            }
        }
    }

    /**
     * A null argument is ignored and leaves any earlier listener in place; a new listener replaces
     * the old one.
     */
    public void setReceiveListener(UrgentActivityReceiveListener receiveListener) {
        if (receiveListener == null) {
            return;
        }
        this.receiveListener = new WeakReference<>(receiveListener);
    }

    /**
     * Whether an urgent push is shown the moment it arrives; while off it is only stored, and the
     * page shows it when it asks (refresh).
     */
    public void setShowEnabled(boolean enabled) {
        showEnabled = enabled;
    }

    /**
     * 外部调用获取角标消息
     */
    public void refresh(boolean function) {
        dispatchPendant(null, function);
    }

    /**
     * Shows the active item or removes the expired one; function true means show only, so expired
     * items are left alone. lastAutoInviteBean is used only when no current auto-invite exists.
     */
    public void dispatchPendant(PushAutoInviteBean lastAutoInviteBean, boolean function) {
        if (this.autoInviteBean != null) {
            if (this.autoInviteBean.isInTime(System.currentTimeMillis())) {
                showAutoInvitePendant(this.autoInviteBean);
            } else {
                if (!function) {
                    notifyAutoInvite(this.autoInviteBean);
                }
            }
        } else {
            // Removes the previous invite's pendant before falling back to the stored urgent push.
            if (lastAutoInviteBean != null) {
                notifyAutoInvite(lastAutoInviteBean);
            }
            // creatime and endtime are compared in seconds, so the millisecond clock is divided by
            // 1000.
            long currentTimeStamps = System.currentTimeMillis() / 1000;
            String uid = "";
            // A signed-in user reads only their own key and never the guest one.
            if (UserUtilsLite.isLogin()) {
                uid = UserUtilsLite.getUserId();
            }
            PushUrgentBean urgentBean = loadPushUrgent(uid);
            if (urgentBean == null) {
                return;
            }
            // Shown when creatime <= now <= endtime, bounds included: with creatime 100 and
            // endtime 200, now 150 shows, while now 201 removes the pendant and the stored push
            // unless function is true.
            if (currentTimeStamps < urgentBean.creatime
                    || currentTimeStamps > urgentBean.endtime) {
                if (!function) {
                    notifyPushUrgent(urgentBean);
                }
            } else {
                LogManager.getInstance().log("xiaoming 显示挂件push" + urgentBean.mPushJson);
                showPushUrgentPendant(urgentBean);
            }
        }
    }

    /**
     * Stores under selfId when present, else under the signed-in user, else under the guest key. A
     * missing JSON body is stored as an empty string, which loadPushUrgent reads as no push.
     */
    public void savePushUrgent(PushUrgentBean pushUrgentBean) {
        if (pushUrgentBean == null) {
            return;
        }
        String value = pushUrgentBean.mPushJson == null
                ? "" : pushUrgentBean.mPushJson.toString();
        String uid = UserUtilsLite.getUserId();
        if (!TextUtils.isEmpty(pushUrgentBean.selfId)) {
            LogManager.getInstance().log("xiaoming 保存已经登录的人的push内容" + value);
            PreferenceManagerLite.putString("urgent_prefix_" + pushUrgentBean.selfId, value);
        } else {
            if (!TextUtils.isEmpty(uid)) {
                LogManager.getInstance().log("xiaoming 保存已经登录的人的push内容" + value);
                PreferenceManagerLite.putString("urgent_prefix_" + uid, value);
            } else {
                LogManager.getInstance().log("xiaoming 保存未登录的人的push内容" + value);
                PreferenceManagerLite.putString("urgent_activity_global", value);
            }
        }
        // The push shows at once only while that is enabled and its mTime falls inside creatime to
        // endtime, both bounds included.
        if (showEnabled && pushUrgentBean.mTime >= pushUrgentBean.creatime && pushUrgentBean.mTime <= pushUrgentBean.endtime) {
            showPushUrgentPendant(pushUrgentBean);
        }
    }

    private void showAutoInvitePendant(PushAutoInviteBean pushAutoInviteBean) {
        if (pushAutoInviteBean == null) {
            return;
        }
        // The label_show event is sent only when a live listener actually receives the pendant.
        if (receiveListener != null){
            UrgentActivityReceiveListener receiver = receiveListener.get();
            if (receiver != null){
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "label_show", "type", "pk_invite_pendant");
                com.bralefen.home.channels.hot.PushUrgentBean pushInfo = toHotAutoInvite(pushAutoInviteBean);
                receiver.showPendant(pushInfo);
            }
        }
    }

    private void notifyAutoInvite(PushAutoInviteBean pushAutoInviteBean) {
        if (pushAutoInviteBean == null) {
            return;
        }
        if (receiveListener != null) {
            UrgentActivityReceiveListener receiver = receiveListener.get();
            if (receiver != null) {
                com.bralefen.home.channels.hot.PushUrgentBean pushInfo = toHotAutoInvite(pushAutoInviteBean);
                receiver.removePendant(pushInfo);
            }
        }
     }

    private void showPushUrgentPendant(PushUrgentBean pushUrgentBean) {
        if (pushUrgentBean == null) {
            return;
        }
        if (receiveListener != null){
            UrgentActivityReceiveListener receiver = receiveListener.get();
            if (receiver != null){
                com.bralefen.home.channels.hot.PushUrgentBean pushInfo = toHotPushUrgent(pushUrgentBean);
                receiver.showPendant(pushInfo);
            }
        }
    }

    private void notifyPushUrgent(PushUrgentBean pushUrgentBean) {
        if (pushUrgentBean == null) {
            return;
        }
        if (receiveListener != null) {
            UrgentActivityReceiveListener receiver = receiveListener.get();
            if (receiver != null) {
                com.bralefen.home.channels.hot.PushUrgentBean pushInfo = toHotPushUrgent(pushUrgentBean);
                receiver.removePendant(pushInfo);
                // Stored data is deleted only when a listener is alive; otherwise the expired push
                // stays stored and is checked again on the next dispatch.
                this.clearPendant(pushUrgentBean.selfId);
            }
        }
    }

    /**
     * Copies rich data field by field when it is present and passes no auto-invite data.
     */
    private com.bralefen.home.channels.hot.PushUrgentBean toHotPushUrgent(PushUrgentBean pushUrgentBean) {
        PushRichData richData = null;
        if (pushUrgentBean.richData != null) {
            richData = new PushRichData(pushUrgentBean.richData.bg, pushUrgentBean.richData.img,
                    pushUrgentBean.richData.title, pushUrgentBean.richData.subtitle);
        }
        return new com.bralefen.home.channels.hot.PushUrgentBean(pushUrgentBean.selfId,
                pushUrgentBean.display_img, pushUrgentBean.scheme, richData, null);
    }

    private com.bralefen.home.channels.hot.PushUrgentBean toHotAutoInvite(PushAutoInviteBean autoInviteBean) {
        // Every auto-invite gets the same fixed id, and url and icon fill both the base fields and
        // the AutoInviteData.
        return new com.bralefen.home.channels.hot.PushUrgentBean("auto_push_id",
                autoInviteBean.icon, autoInviteBean.url, null,
                new AutoInviteData(autoInviteBean.url, autoInviteBean.icon));
    }
}
