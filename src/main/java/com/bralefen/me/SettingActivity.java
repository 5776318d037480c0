/*
 * Runs the settings screen, tying each row and toggle to stored preferences, user-profile state
 * and server calls. onCreate registers on the main event bus and builds views in initViews.
 * refreshSwitches then draws stored values and starts queries whose weak-reference listeners later
 * correct the refuse-invite and reject-link-PK switches. onClick dispatches taps by view id; some
 * toggles store the new value before sending it, while others wait for the server. Cache clearing
 * runs on ClearCacheThread, which adds to the shared clearedSize field, and logout runs through
 * JobWorker behind a loading overlay.
 */
package com.bralefen.me;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.didiglobal.booster.instrument.ShadowThread;
import com.bralefen.base.BaseActivity;
import com.bralefen.base.YouKeManager;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.blacklist.ActivityBlackList;
import com.bralefen.childmode.ChildModeOpenActivity;
import com.bralefen.cloudcontrol.BlackWhiteList;
import com.bralefen.detail.floatwindow.WatchesLiveFloatWindowHelper;
import com.bralefen.dialog.CustomDialogV2;
import com.bralefen.env.AppEnvLite;
import com.bralefen.lashou.nobilityconfiguration.HiddenPrivilegeBean;
import com.bralefen.lashou.nobilityconfiguration.NobilityConfigHelper;
import com.bralefen.link.LinkNetUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.manager.PrivilegeManager;
import com.bralefen.me.accountswitch.AccountManager;
import com.bralefen.me.accountswitch.AccountSwitchActivity;
import com.bralefen.me.accountswitch.MessageMaxIdCacheManager;
import com.bralefen.me.bean.BindAccountData;
import com.bralefen.me.bean.BindAccountInfo;
import com.bralefen.me.fieldcontrol.FieldControlActivity;
import com.bralefen.me.nobilitysetting.NobilityHideSettingActivity;
import com.bralefen.music.MusicManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.pk.linkpk.LinkPkUtils;
import com.bralefen.pk.linkpk.bean.PkRejectConfigBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.bind.AccoutSafeActivity;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TextViewWithFont;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.BlackBGViewLoading;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;
import com.qihoo.utils.NetworkUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the single click listener for the rows. initViews must run before refreshSwitches and
 * onClick, since they use the view fields it fills without null checks.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept so a tap on the clear-cache row can check isAlive and refuse to start a second clear
     * while one is still running.
     */
    private Thread clearCacheThread;
    private BlackBGViewLoading loadingView;
    private TextViewWithFont newsBadgeText;
    private View musicRow;
    private View musicDivider;
    private ImageView previewSwitch;
    private ImageView saveAlbumSwitch;
    private ImageView liveTimerCountSwitch;
    private TextView statusText;
    private ImageView followedSixinSwitch;
    private ImageView rejectSayHiSwitch;
    private ImageView refuseInviteSwitch;
    private ImageView rejectLinkPkSwitch;
    /**
     * Package-private so ClearCacheThread can add to it. clearCache sets it to zero before each
     * new thread starts, and the thread's final toast reads the sum.
     */
    long clearedSize = 0;
    private LinearLayout guardRankLayout;
    private View guardRankDivider;
    private ImageView anonymousModeSwitch;
    private LinearLayout accountLayout;
    private ImageView nearbySwitch;
    private ImageView rejectLinkInviteSwitch;
    private TopBarView topBarView;
    private View clearCacheView;
    private View aboutUsView;
    private View accountSafeView;
    private View messageSettingView;
    private View notificationSettingView;
    private View distancePrivacyView;
    private View blackListView;
    private View accountSwitchView;
    private View fieldControlView;
    private View childModeView;
    private HttpTask httpTask;
    private TextViewWithFont privilegeMessageText;
    private TextViewWithFont privilegeHiddenText;

    private LinearLayout hiddenPrivilegeLayout;
    private LinearLayout resolutionLayout;
    private ImageView resolutionSwitch;
    private TextView resolutionTitleText;
    private TextView resolutionSubtitleText;
    private View resolutionDivider;
    private ImageView watchLiveFloatSwitch;
    private TextView watchLiveFloatText;
    private ImageView smallWindowVideoSwitch;
    private TextView smallWindowVideoText;

    /**
     * One instance serves both the status query in refreshSwitches and the update in onClick, so
     * both paths update refuseInviteSwitch through the same callbacks.
     */
    private RefuseInviteStatusListener refuseInviteStatusListener = new RefuseInviteStatusListener(this);

    /**
     * Holds the activity only through a WeakReference, so a pending network callback does not keep
     * a closed screen in memory. Each callback returns early when the reference is cleared or the
     * activity's destroyed flag is set.
     */
    private static class RefuseInviteStatusListener implements OnRefuseInviteStatusListener {
        WeakReference<SettingActivity> activityRef;

        RefuseInviteStatusListener(SettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Shows the refuse-order status reported back for a query or a change.
         */
        @Override
        public void onStatusChanged(boolean rejectOrder) {
            if (activityRef == null) {
                return;
            }
            SettingActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // The null check keeps a callback from touching a switch that was never found.
            if (!activity.destroyed && activity.refuseInviteSwitch != null) {
                activity.refuseInviteSwitch.setSelected(rejectOrder);
            }
        }

        @Override
        public void onSetFailed(boolean lastStatus) {
            if (activityRef == null) {
                return;
            }
            SettingActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            if (!activity.destroyed && activity.refuseInviteSwitch != null) {
                // onClick had already flipped the switch before the request, so this puts the
                // previous state back and shows a failure toast.
                activity.refuseInviteSwitch.setSelected(lastStatus);
                ToastUtils.showToast(activity.getApplicationContext(), "设置失败");
            }
        }
    }

    private RejectLinkPkStatusListener rejectLinkPkStatusListener = new RejectLinkPkStatusListener(this);

    /**
     * Receives the reject-link-PK configuration queried in refreshSwitches and mirrors it onto
     * rejectLinkPkSwitch, reaching the activity through its WeakReference.
     */
    private class RejectLinkPkStatusListener implements ModelRequestListener<PkRejectConfigBean> {
        WeakReference<SettingActivity> activityRef;

        RejectLinkPkStatusListener(SettingActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onResponse(PkRejectConfigBean response) {
            if (activityRef == null) {
                return;
            }
            if (response != null && !TextUtils.isEmpty(response.getReject_linkpk())) {
                // Only the exact value "Y" selects the switch; any other non-empty value, such as
                // "N", deselects it.
                boolean rejectLinkPk = TextUtils.equals(response.getReject_linkpk(), "Y");
                SettingActivity activity = activityRef.get();
                if (activity == null) {
                    return;
                }
                if (!activity.destroyed && activity.rejectLinkPkSwitch != null) {
                    activity.rejectLinkPkSwitch.setSelected(rejectLinkPk);
                }
            } else {
                // A null response or empty value is routed to onFailure, which does nothing, so
                // the switch keeps what refreshSwitches drew from UserUtils.isRejectLinkPk().
                onFailure(null, -1, "", null);
            }
        }

        @Override
        public void onAsyncResponse(PkRejectConfigBean response) {

        }

        @Override
        public void onFailure(HttpError error, int errno, String errmsg, PkRejectConfigBean response) {

        }
    }

    /**
     * Looks up every row, attaches this activity as the click listener and paints the first toggle
     * images from stored values. Order matters: refreshFloatSettings and refreshPrivilegeText run
     * only after the views they write to are found. saveAlbumSwitch and liveTimerCountSwitch are
     * found last, still before onCreate calls refreshSwitches, which reads them.
     */
    private void initViews() {
        topBarView = findViewById(com.qihoo.qchatkit.R.id.actionbar_view_layout);
        topBarView.titleView.setText(StringUtils.getString(R.string.bc5));
        refreshSettingsState();
        aboutUsView = findViewById(R.id.at);
        aboutUsView.setOnClickListener(this);

        fieldControlView = findViewById(R.id.anm);
        fieldControlView.setOnClickListener(this);

        accountSwitchView = findViewById(R.id.c3);
        accountSwitchView.setOnClickListener(this);
        newsBadgeText = findViewById(R.id.by);

        musicRow = findViewById(R.id.bm_);
        musicDivider = findViewById(R.id.bma);

        previewSwitch = findViewById(R.id.dxi);
        previewSwitch.setOnClickListener(this);

        clearCacheView = findViewById(R.id.a5z);
        clearCacheView.setOnClickListener(this);

        /*
        * 新版本的账号安全逻辑
        * */
        accountSafeView = findViewById(R.id.c6);
        accountSafeView.setOnClickListener(this);
        statusText = findViewById(R.id.c0);


        messageSettingView = findViewById(R.id.c9j);
        messageSettingView.setOnClickListener(this);

        childModeView = findViewById(R.id.a4n);
        childModeView.setOnClickListener(this);

        notificationSettingView = findViewById(R.id.c9i);
        notificationSettingView.setOnClickListener(this);

        distancePrivacyView = findViewById(R.id.c0c);
        distancePrivacyView.setOnClickListener(this);

        blackListView = findViewById(R.id.n1);
        blackListView.setOnClickListener(this);

        /**
         * 关注回复私信
         */
        followedSixinSwitch = findViewById(R.id.dye);
        followedSixinSwitch.setOnClickListener(this);
        /**
         * 拒绝系统私信
         */
        rejectSayHiSwitch = findViewById(R.id.dy_);
        rejectSayHiSwitch.setOnClickListener(this);
        //拒绝开播邀约
        rejectLinkInviteSwitch = findViewById(R.id.dxg);
        rejectLinkInviteSwitch.setOnClickListener(this);
        //拒绝接单
        refuseInviteSwitch = findViewById(R.id.dy9);
        refuseInviteSwitch.setOnClickListener(this);

        // 拒绝连麦PK
        rejectLinkPkSwitch = findViewById(R.id.dy8);
        rejectLinkPkSwitch.setOnClickListener(this);
        // anonymous mode
        anonymousModeSwitch = findViewById(R.id.dxx);
        anonymousModeSwitch.setOnClickListener(this);

        guardRankLayout = findViewById(R.id.bpz);
        guardRankLayout.setOnClickListener(this);
        guardRankDivider = findViewById(R.id.bq0);

        // Received privileges
        hiddenPrivilegeLayout = findViewById(R.id.bqm);
        hiddenPrivilegeLayout.setOnClickListener(this);
        findViewById(R.id.bqn);

        // The resolution fields are assigned only inside this branch. When the feature is off they
        // stay null and get no click listener, so the resolution branch in onClick cannot be
        // reached.
        if (PreferenceManager.isResolutionSwitchEnabled()) {
            resolutionDivider = findViewById(R.id.btc);
            resolutionLayout = findViewById(R.id.bm6);
            resolutionSwitch = findViewById(R.id.dxd);
            resolutionTitleText = findViewById(R.id.e9l);
            resolutionSubtitleText = findViewById(R.id.e9m);
            resolutionLayout.setOnClickListener(this);
            resolutionSwitch.setOnClickListener(this);

            resolutionDivider.setVisibility(View.VISIBLE);
            resolutionLayout.setVisibility(View.VISIBLE);
            resolutionSubtitleText.setVisibility(View.VISIBLE);

            // Only 720 counts as on; any other stored value, for example 360 or 504 written by
            // onClick, shows the off image and texts.
            int resolutionSelect = PreferenceManager.getResolutionSelect();
            if (resolutionSelect == 720) {
                resolutionSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                resolutionTitleText.setText(R.string.aw7);
                resolutionSubtitleText.setText(R.string.aw8);
            } else {
                resolutionSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                resolutionTitleText.setText(R.string.aw9);
                resolutionSubtitleText.setText(R.string.aw_);
            }
        }

        watchLiveFloatSwitch = findViewById(R.id.dyf);
        watchLiveFloatSwitch.setOnClickListener(this);
        watchLiveFloatText = findViewById(R.id.eih);

        smallWindowVideoSwitch = findViewById(R.id.dyg);
        smallWindowVideoSwitch.setOnClickListener(this);
        smallWindowVideoText = findViewById(R.id.eig);

        // Called only after the two float switches and their texts are found just above, because
        // it writes to all four without null checks.
        refreshFloatSettings();

        accountLayout = findViewById(R.id.bp7);
        accountLayout.setOnClickListener(this);

        // Distance
        nearbySwitch = findViewById(R.id.dy3);
        nearbySwitch.setOnClickListener(this);

        privilegeMessageText = findViewById(R.id.duf);
        privilegeHiddenText = findViewById(R.id.due);

        loadingView = findViewById(R.id.ajh);
        loadingView.setLoadingText(StringUtils.getString(R.string.db));

        // Devices above API 20 (KITKAT_WATCH) take the stored music preference; older ones force
        // the static MusicManager.enabled flag to false, which affects every reader of that flag.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            MusicManager.enabled = PreferenceManager.isMusicEnabled();
        } else {
            MusicManager.enabled = false;
        }
        if (MusicManager.enabled) {
            musicRow.setVisibility(View.GONE);
            musicDivider.setVisibility(View.GONE);
        } else {
            musicRow.setVisibility(View.GONE);
            musicDivider.setVisibility(View.GONE);
        }

        // These toggle images are set once here from stored values; onClick swaps the image
        // whenever it changes the value.
        if (PreferenceManager.isPreviewEnabled()) {
            previewSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
        } else {
            previewSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
        }

        if (UserUtils.isRejectSayHi()) {
            rejectSayHiSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
        } else {
            rejectSayHiSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
        }

        refreshPrivilegeText();

        // Found before onCreate calls refreshSwitches, which sets their selection from
        // preferences.
        saveAlbumSwitch = findViewById(R.id.dxq);
        saveAlbumSwitch.setOnClickListener(this);
        liveTimerCountSwitch = findViewById(R.id.dxy);
        liveTimerCountSwitch.setOnClickListener(this);

    }

    /**
     * Uses the same test as refreshPrivilegeText: a bean counts as new-style hidden when its
     * hidden_profiles hide either room access or the gift rank. The bean must be non-null.
     */
    private boolean isNobilityHidden(HiddenPrivilegeBean hiddenPrivilegeBean) {
        boolean isHiddenLevel = NobilityConfigHelper.isRoomAccessHidden(hiddenPrivilegeBean.hidden_profiles);
        boolean isHiddenRank = NobilityConfigHelper.isGiftRankHidden(hiddenPrivilegeBean.hidden_profiles);
        return isHiddenLevel || isHiddenRank;
    }

    /**
     * Signs out in three JobWorker phases. onStart shows the loading overlay. doInBackground
     * clears stored account data and posts a type 2 UserBean with errno 0 on the account bus.
     * onComplete calls YouKeManager.onLogout with this activity and hides the overlay. Reached
     * from the logout dialog's confirm button and from a type 44 UserBean event.
     */
    private void logout() {
        JobWorker.submit(new JobWorker.Task<Void>() {
            @Override
            public Void doInBackground() throws IOException, JSONException {
                AccountManager.getInstance().clearAccountData();
                UserBean userBean = new UserBean(2);
                userBean.errno = 0;
                EventBusManager.getInstance().getAccountBus().post(userBean);
                return super.doInBackground();
            }

            @Override
            public void onComplete(Void aVoid) {
                super.onComplete(aVoid);
                YouKeManager.getInstance().onLogout(SettingActivity.this);
                hideLoading();
            }

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }
        });
    }

    /**
     * Requests the bound-account list with the current token and uses it to show or hide the news
     * badge that onClick checks before opening account switching.
     * MessageMaxIdCacheManager.updateMaxIdCache decides whether anything is new. An empty or
     * missing list hides the badge, and a failed request leaves it as it was.
     */
    private void loadBindAccounts() {
        ModelRequestListener<BindAccountData> listener = new ModelRequestListener<BindAccountData>() {
            @Override
            public void onResponse(BindAccountData bindAccountData) {
                boolean hasNew = false;
                if (bindAccountData.list != null && bindAccountData.list.size() > 0) {
                    hasNew = MessageMaxIdCacheManager.getInstance().updateMaxIdCache(bindAccountData.list);
                }
                newsBadgeText.setVisibility(hasNew ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAsyncResponse(BindAccountData response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String message, BindAccountData response) {
            }

        };
        HttpRequest request = new ModelRequest(0, HttpConstant.Account.BIND_ACCOUNT_LIST, listener);
        request.addGetParameter("token", UserUtilsLite.getToken());
        HttpClient.addRequest(request);
    }

    /**
     * Checks the stored auto-float setting against the system overlay permission before drawing
     * the two float toggles. The reset needs both stored flags to be true: for example, with
     * auto-float and permission-ok both on but the permission since revoked, both flags become
     * false and a toast appears. If permission-ok is false, nothing is reset even without the
     * permission.
     */
    private void refreshFloatSettings() {
        boolean isFloatSetting = PreferenceManager.isWatchLiveAutoFloat()
                && PreferenceManagerLite.getBoolean("watch_live_auto_float_permission_ok", false);
        if (isFloatSetting && !WatchesLiveFloatWindowHelper.Companion.hasFloatPermission(this)) {
            PreferenceManagerLite.setBoolean("watch_live_auto_float", false);
            PreferenceManagerLite.setBoolean("watch_live_auto_float_permission_ok", false);
            ToastUtils.showToastRes(getApplicationContext(), R.string.cwu);
        }

        if (PreferenceManager.isWatchLiveAutoFloat()) {
            watchLiveFloatSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
            watchLiveFloatText.setText(R.string.bd6);
        } else {
            watchLiveFloatSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
            watchLiveFloatText.setText(R.string.bd7);
        }

        if (PreferenceManager.isWatchLiveAutoFloatVideoMode()) {
            smallWindowVideoSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
            smallWindowVideoText.setText(R.string.bd5);
        } else {
            smallWindowVideoSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
            smallWindowVideoText.setText(R.string.bd9);
        }

        // Below API 21 the float toggle is disabled. The second call disables
        // the smallWindowVideoSwitch image.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            watchLiveFloatSwitch.setEnabled(false);
            smallWindowVideoSwitch.setEnabled(false);
        }
    }

    /**
     * Chooses one of two labels for the hidden-privilege row. A new-style hidden bean shows
     * privilegeHiddenText. Otherwise privilegeMessageText shows the bean's message, falling back
     * to R.string.bco when the message is empty or there is no bean. fetchAnchorInfo calls this
     * again after saving fresh user info.
     */
    private void refreshPrivilegeText() {
        HiddenPrivilegeBean hiddenPrivilegeBean = UserUtils.getHiddenPrivilege();

        if (hiddenPrivilegeBean != null) {
            //判断是否是新的贵族等级隐身(厅房和榜单隐身逻辑)
            boolean isHiddenLevel = NobilityConfigHelper.isRoomAccessHidden(hiddenPrivilegeBean.hidden_profiles);
            boolean isHiddenRank = NobilityConfigHelper.isGiftRankHidden(hiddenPrivilegeBean.hidden_profiles);
            if (isHiddenLevel || isHiddenRank) {
                privilegeMessageText.setVisibility(View.GONE);
                privilegeHiddenText.setVisibility(View.VISIBLE);
            } else {
                privilegeMessageText.setVisibility(View.VISIBLE);
                privilegeHiddenText.setVisibility(View.GONE);
                privilegeMessageText.setText(TextUtils.isEmpty(hiddenPrivilegeBean.getMessage()) ? StringUtils.getString(R.string.bco) : hiddenPrivilegeBean.getMessage());
            }
        } else {
            privilegeMessageText.setVisibility(View.VISIBLE);
            privilegeHiddenText.setVisibility(View.GONE);
            privilegeMessageText.setText(StringUtils.getString(R.string.bco));
        }
    }

    /**
     * The null checks let logout's callbacks call these even if loadingView was never found.
     */
    private void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the confirm button acts: it records an analytics event and then starts logout.
     * Dismissing or cancelling leaves the account untouched.
     */
    private void showLogoutDialog() {
        CustomDialogV2 dialogV2 = new CustomDialogV2(this);
        dialogV2.setTitleText("退出登录");
        dialogV2.setContentText("您正在操作退出当前账号，是否确认退出？");
        dialogV2.setDismissListener(new CustomDialogV2.DismissListener() {
            @Override
            public void onDismiss(Object obj) {
            }

            @Override
            public void onConfirm() {
                // 确认退出统计
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "exit_account_id_verify_click");
                logout();
            }

            @Override
            public void onCancel() {
            }
        });
        dialogV2.show();

    }

    /**
     * Every result first calls refreshSettingsState. Request 641 comes from the old-style
     * hidden-privilege web page opened in onClick; it only refetches user info, and the screen
     * stays open. Any other request closes this screen, passing on RESULT_OK or RESULT_CANCELED.
     * Other result codes keep the result already set, which is RESULT_OK from onCreate unless
     * changed.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshSettingsState();
        if (requestCode == 641) {
            fetchAnchorInfo();
            return;
        }
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        } else if (resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /**
     * Resets the total before the new thread starts, because ClearCacheThread only adds to
     * clearedSize and its toast reads the sum. The thread is renamed through
     * ShadowThread.setThreadName after construction and before start.
     */
    private void clearCache() {
        clearedSize = 0;
        clearCacheThread = new ClearCacheThread(this, "SettingActivity-clear");
        ShadowThread.setThreadName(clearCacheThread, "\u200bcom.bralefen.me.SettingActivity");
        clearCacheThread.start();
    }

    /**
     * Sends the hidden-online-status option as already stored by the caller, mapped to "Y" or "N".
     * Without a network it shows a toast and sends nothing.
     */
    private void submitNearbyVisibility() {
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showToastRes(this, com.qihoo.qchat.R.string.network_disabled);
            return;
        }
        Map<String, String> stringStringMap = new HashMap<String, String>();
        if (UserUtils.isOptionHiddenOnlineStatus()) {
            stringStringMap.put(UserUtils.OPTION_HIDDEN_ONLINE_STATUS, "Y");
        } else {
            stringStringMap.put(UserUtils.OPTION_HIDDEN_ONLINE_STATUS, "N");
        }
        UserNetHelper.saveSettings(stringStringMap);
    }

    /**
     * Asks the server to flip the reject-link-invite option and changes local state only on
     * success. rejectInvite is the inverse of the stored value, sent as "Y" or "N" inside a JSON
     * "profiles" post to MODIFY_PROFILE. When errno is 0 the new value is stored and the switch
     * selected to match. Any other errno or a request failure only shows the message, leaving both
     * unchanged.
     */
    private void submitRejectLinkInvite() {
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showToastRes(this, com.qihoo.qchat.R.string.network_disabled);
            return;
        }
        final boolean rejectInvite = !UserUtils.isRejectLinkInvite();
        Map<String, String> stringStringMap = new HashMap<String, String>();
        if (rejectInvite) {
            stringStringMap.put("reject_link_invite", "Y");
        } else {
            stringStringMap.put("reject_link_invite", "N");
        }
        ModelRequestListener<BaseBean> modelRequestListener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String message, BaseBean response) {
                // Callbacks that arrive while the screen is finishing are dropped, so no toast or
                // view update targets a closing activity.
                if (isFinishing()) {
                    return;
                }
                ToastUtils.showToast(SettingActivity.this, "" + message);
            }

            @Override
            public void onResponse(BaseBean response) {
                if (isFinishing()) {
                    return;
                }
                if (response == null) {
                    return;
                }
                if (response.errno == 0) {
                    UserUtils.setRejectLinkInvite(rejectInvite);
                    rejectLinkInviteSwitch.setSelected(rejectInvite);
                    ToastUtils.showToast(SettingActivity.this, "设置成功");
                } else {
                    ToastUtils.showToast(SettingActivity.this, "" + response.errmsg);
                }
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
            }
        };

        // Each map entry is copied into the JSON object. A JSONException on one entry is printed
        // and that key is skipped, while the rest are still sent.
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : stringStringMap.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HttpRequest request = new ModelRequest(1, HttpConstant.Login.MODIFY_PROFILE, modelRequestListener);
        request.addPostParameter("profiles", jsonObject.toString());
        HttpClient.addRequest(request);
    }

    /**
     * Flips the stored hidden-nearby flag before sending, then reads it back to build the "Y" or
     * "N" value, so the request carries the new state. The update goes through
     * UserNetHelper.saveSettings with no result handling here.
     */
    private void submitHiddenNearby() {
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showToastRes(this, com.qihoo.qchat.R.string.network_disabled);
            return;
        }
        if (UserUtils.isHiddenNearby()) {
            UserUtils.setHiddenNearby(false);
        } else {
            UserUtils.setHiddenNearby(true);
        }
        Map<String, String> stringMap = new HashMap<>();
        if (UserUtils.isHiddenNearby()) {
            stringMap.put("option_hidden_nearby", "Y");
        } else {
            stringMap.put("option_hidden_nearby", "N");
        }
        // getRawOffset gives milliseconds without daylight saving, and the divisions turn that
        // into whole hours, truncated toward zero. UTC+8 is 28,800,000 ms, which becomes 8 and is
        // sent as "+8". UTC+5:30 is 19,800,000 ms, which becomes 5 and is sent as "+5". UTC-3:30
        // gives "-3".
        int offset = TimeZone.getDefault().getRawOffset();
        int hours = offset / 1000 / 60 / 60;
        stringMap.put("timezone", String.format("%+d", hours));
        UserNetHelper.saveSettings(stringMap);
    }

    /**
     * Sends both follow options together from their stored values, so the caller must store the
     * changed option first; onClick does this before calling.
     */
    private void submitFollowSettings() {
        Map<String, String> params = new HashMap<>();
        if (UserUtils.isOptionFollow()) {
            params.put("option_follow", "Y");
        } else {
            params.put("option_follow", "N");
        }

        if (UserUtils.isOptionFollowedSixin()) {
            params.put("option_followed_sixin", "Y");
        } else {
            params.put("option_followed_sixin", "N");
        }

        // Same whole-hour timezone encoding as in submitHiddenNearby, for example "+8" for UTC+8.
        int offset = TimeZone.getDefault().getRawOffset();
        int hours = offset / 1000 / 60 / 60;
        params.put("timezone", String.format("%+d", hours));
        UserNetHelper.saveSettings(params);
    }

    /**
     * Works like submitRejectLinkInvite but with the rejectSayHi key. The stored value is read
     * first and its inverse is sent. Only an errno of 0 stores the new value through
     * setRejectSayHello and swaps the switch image. isRejcted is captured as final so the callback
     * knows which direction was requested.
     */
    private void submitRejectSayHi() {
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showToastRes(this, com.qihoo.qchat.R.string.network_disabled);
            return;
        }
        final boolean isRejcted = UserUtils.isRejectSayHi();
        Map<String, String> stringMap = new HashMap<>();
        if (isRejcted) {
            stringMap.put("rejectSayHi", "N");
        } else {
            stringMap.put("rejectSayHi", "Y");
        }
        ModelRequestListener<BaseBean> modelRequestListener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onFailure(HttpError error, int errno, String message, BaseBean response) {
                if (isFinishing()) {
                    return;
                }
                ToastUtils.showToast(SettingActivity.this, "" + message);
            }

            @Override
            public void onResponse(BaseBean response) {
                if (isFinishing()) {
                    return;
                }
                if (response == null) {
                    return;
                }
                if (response.errno == 0) {
                    if (isRejcted) {
                        UserUtils.setRejectSayHello(false);
                        rejectSayHiSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                    } else {
                        UserUtils.setRejectSayHello(true);
                        rejectSayHiSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                    }
                    ToastUtils.showToast(SettingActivity.this, "设置成功");
                } else {
                    ToastUtils.showToast(SettingActivity.this, "" + response.errmsg);
                }
            }

            @Override
            public void onAsyncResponse(BaseBean response) {

            }
        };
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : stringMap.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HttpRequest request = new ModelRequest(1, HttpConstant.Login.MODIFY_PROFILE, modelRequestListener);
        request.addPostParameter("profiles", jsonObject.toString());
        HttpClient.addRequest(request);
    }

    /**
     * Static, so it needs no instance of this screen. It sends whatever isRejectLinkPk currently
     * holds, so callers store the new value first, as onClick does.
     */
    public static void submitRejectLinkPk() {
        Map<String, String> params = new HashMap<>();
        if (UserUtils.isRejectLinkPk()) {
            params.put("reject_linkpk", "Y");
        } else {
            params.put("reject_linkpk", "N");
        }
        int offset = TimeZone.getDefault().getRawOffset();
        int hours = offset / 1000 / 60 / 60;
        params.put("timezone", String.format("%+d", hours));
        UserNetHelper.saveSettings(params);
    }

    /**
     * When the device-check flag is set, the status text shows R.string.com with a left and a
     * right icon. Otherwise the text is cleared and only the right icon remains. Runs on every
     * onResume, so the row is redrawn each time the screen returns to the front.
     */
    private void refreshLoginTitle() {
        if (UserUtils.isCheckDevice()) {
            statusText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.com));
            statusText.setCompoundDrawablesWithIntrinsicBounds(com.ixvavan.kuaiya.R.drawable.auh, 0, com.ixvavan.kuaiya.R.drawable.ax, 0);
        } else {
            statusText.setText("");
            statusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.ixvavan.kuaiya.R.drawable.ax, 0);
        }

    }

    /**
     * Dispatches by view id. Most toggles, such as follow reply, refuse order, link PK, nearby
     * visibility, preview, album, timer, anonymous mode, resolution and the float switches, change
     * local state and the switch at once. Reject-say-hi and reject-link-invite change nothing
     * until the server confirms.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.djq) {// ignored
        } else if (id == R.id.at) {//关于我们菜单
            startActivity(new Intent(this, AboutUsActivity.class));
        } else if (id == R.id.anm) {
            startActivity(new Intent(this, FieldControlActivity.class));
        } else if (id == R.id.c3) {
            // The extra news-click event is logged only while the badge from loadBindAccounts is
            // showing.
            if (newsBadgeText.getVisibility() == View.VISIBLE) {
                EventAgentWrapper.onEvent(this, "my_news_click");
            }
            EventAgentWrapper.onEvent(this, "my_account_click");
            AccountSwitchActivity.start(this);
        } else if (id == R.id.a5z) {//清除缓存
            // Starts a clear only when no earlier thread exists or it has finished, so taps during
            // a running clear are ignored.
            if (!(clearCacheThread != null && clearCacheThread.isAlive())) {
                clearCache();
            }
        } else if (id == R.id.c6) {//账号安全
            startActivity(new Intent(this, AccoutSafeActivity.class));
        } else if (id == R.id.c9j) {//消息设置
            startActivity(new Intent(this, MessageSettingActivity.class));
        } else if (id == R.id.c9i) {//notification settings
            startActivity(new Intent(this, NotificationSettingActivity.class));
            EventAgentWrapper.onEvent(this, "notification_enter");
        } else if (id == R.id.c0c) {
            startActivity(new Intent(this, DistancePrivacyActivity.class));
        } else if (id == R.id.n1) {//黑名单
            startActivity(new Intent(this, ActivityBlackList.class));
        } else if (id == R.id.dxq) {//保存礼物截图到相册
            // Default 1 means a missing key counts as on. The value alternates between 0 and 1,
            // and refreshSwitches uses the same default when drawing.
            if (PreferenceManagerLite.getInt("setting_gift_capture_save_album_switch", 1) == 0) {
                PreferenceManagerLite.setInt("setting_gift_capture_save_album_switch", 1);
                saveAlbumSwitch.setSelected(true);
            } else {
                PreferenceManagerLite.setInt("setting_gift_capture_save_album_switch", 0);
                saveAlbumSwitch.setSelected(false);
            }
        } else if (id == R.id.dxy) {//直播计时数
            // Here the default is 0, so the timer count is off until first tapped.
            if (PreferenceManagerLite.getInt("setting_live_timer_count_switch", 0) == 0) {
                PreferenceManagerLite.setInt("setting_live_timer_count_switch", 1);
                liveTimerCountSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
            } else {
                PreferenceManagerLite.setInt("setting_live_timer_count_switch", 0);
                liveTimerCountSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
            }
        } else if (id == R.id.dye) { //关注邀请回复私信优先
            if (UserUtils.isOptionFollowedSixin()) {
                UserUtils.setOptionFollowedSixin(false);
                followedSixinSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
            } else {
                UserUtils.setOptionFollowedSixin(true);
                followedSixinSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
            }
            submitFollowSettings();
        } else if (id == R.id.dy_) {//拒收系统私信
            submitRejectSayHi();

        } else if (id == R.id.dy9) {//拒绝接单
            // Flips refuse-order locally and on screen before the server call, and shows the toast
            // only when turning it on. If the update fails, refuseInviteStatusListener puts the
            // switch back through onSetFailed.
            if (!HttpUtilsLite.isNetworkAvailable(this)) {
                ToastUtils.showToastRes(getApplicationContext(), com.qihoo.qchat.R.string.network_disabled);
                return;
            }
            boolean reject = !UserUtils.isRejectOrderPk();
            UserUtils.setRejectOrderPk(reject);
            refuseInviteSwitch.setSelected(reject);
            if (reject) {
                ToastUtils.showToastRes(getApplicationContext(), R.string.b_y);
            }
            LinkNetUtils.setRefuseInviteStatus(reject, refuseInviteStatusListener);

        } else if (id == R.id.dy8) {//拒绝连麦PK
            // Checks the network through NetworkUtils.isNetworkConnected. The switch and stored
            // value change immediately, and the bc3 toast shows without waiting for the request
            // sent by submitRejectLinkPk.
            if (!NetworkUtils.isNetworkConnected(this)) {
                ToastUtils.showToastRes(this, com.qihoo.qchat.R.string.network_disabled);
                return;
            }
            boolean reject = !UserUtils.isRejectLinkPk();
            UserUtils.setRejectLinkPk(reject);
            rejectLinkPkSwitch.setSelected(reject);
            submitRejectLinkPk();
            ToastUtils.showToastRes(this, R.string.bc3);

        } else if (id == R.id.dxx) {//anonymous mode
            if (UserUtilsLite.isLivePushEnabled()) {
                UserUtilsLite.setOptionLivePush(false);
                anonymousModeSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
            } else {
                UserUtilsLite.setOptionLivePush(true);
                anonymousModeSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
            }

        } else if (id == R.id.dy3) {//附近列表中隐身可见
            if (!HttpUtilsLite.isNetworkAvailable(this)) {
                ToastUtils.showToastRes(getApplicationContext(), com.qihoo.qchat.R.string.network_disabled);
                return;
            }
            // The switch's own selected state is the source of the new value: it is inverted,
            // stored as the hidden-online-status option, then sent by submitNearbyVisibility.
            nearbySwitch.setSelected(!nearbySwitch.isSelected());
            UserUtils.setOptionHiddenOnlineStatus(nearbySwitch.isSelected());
            submitNearbyVisibility();

        } else if (id == R.id.dxi) {//是否看我的作品
            if (PreferenceManager.isPreviewEnabled()) {
                PreferenceManager.setPreviewEnabled(false);
                previewSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
            } else {
                PreferenceManager.setPreviewEnabled(true);
                previewSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
            }
        } else if (id == R.id.dxs) {//附近列表中隐身开关
            submitHiddenNearby();
        } else if (id == R.id.bpz) {//守护排行隐身
            startActivity(new Intent(this, GuardRankActivity.class));
        } else if (id == R.id.bqm) {//头衔隐身
            // No bean means nothing happens. A new-style bean opens NobilityHideSettingActivity.
            // An old-style bean with a URL opens it as an in-app web page without a top bar, using
            // request code 641 so onActivityResult refetches user info on return. An old-style
            // bean without a URL does nothing.
            HiddenPrivilegeBean hiddenPrivilegeBean = UserUtils.getHiddenPrivilege();
            if (hiddenPrivilegeBean != null) {
                if (isNobilityHidden(hiddenPrivilegeBean)) { // new Hidden Privilege
                    Intent intent = new Intent(this, NobilityHideSettingActivity.class);
                    startActivity(intent);
                } else { // old Hidden Privilege
                    if (!TextUtils.isEmpty(hiddenPrivilegeBean.getUrl())) {
                        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(hiddenPrivilegeBean.getUrl());
                        inner.setShowTopBar(false);
                        inner.startForResult(SettingActivity.this, 641);
                    }
                }
            }
        } else if (id == R.id.a4n) {//青少年模式
            startActivity(new Intent(this, ChildModeOpenActivity.class));
        } else if (id == R.id.dxd) {//resolution
            // Tapping at 720 stores the lower value: 504 when
            // BlackWhiteList.isHighResolutionEnabled() is true, otherwise 360. Any other stored
            // value, including those two, switches back to 720. The texts swap the same way
            // initViews draws them.
            int resolutionSelect = PreferenceManager.getResolutionSelect();
            if (resolutionSelect == 720) {
                PreferenceManagerLite.setInt("resolution_select", BlackWhiteList.isHighResolutionEnabled() ? 504 : 360);
                resolutionSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                resolutionTitleText.setText(R.string.aw9);
                resolutionSubtitleText.setText(R.string.aw_);
            } else {
                PreferenceManagerLite.setInt("resolution_select", 720);
                resolutionSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                resolutionTitleText.setText(R.string.aw7);
                resolutionSubtitleText.setText(R.string.aw8);
            }
        } else if (id == R.id.dyf) {//观看直播时,自动开启悬浮窗
            // Reads the key with a default of true, so a missing key counts as on and the first
            // tap turns it off.
            boolean openAutoFloat = PreferenceManagerLite.getBoolean("watch_live_auto_float", true);
            if (openAutoFloat) {
                PreferenceManagerLite.setBoolean("watch_live_auto_float", false);
                watchLiveFloatSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                watchLiveFloatText.setText(R.string.bd7);
            } else {
                PreferenceManagerLite.setBoolean("watch_live_auto_float", true);
                watchLiveFloatSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                watchLiveFloatText.setText(R.string.bd6);
            }
        } else if (id == R.id.dyg) {//小窗是否开启视频模式
            // The analytics event is logged only when video mode is turned off.
            boolean isSmallWindowVideo = PreferenceManager.isWatchLiveAutoFloatVideoMode();
            if (isSmallWindowVideo) {
                PreferenceManagerLite.setBoolean("watch_live_auto_float_video_mode", false);
                smallWindowVideoSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
                smallWindowVideoText.setText(R.string.bd9);
                EventAgentWrapper.onEvent(getApplicationContext(), "switch_small_window_mode_video");
            } else {
                PreferenceManagerLite.setBoolean("watch_live_auto_float_video_mode", true);
                smallWindowVideoSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
                smallWindowVideoText.setText(R.string.bd5);
            }
        } else if (id == R.id.dxg) {
            submitRejectLinkInvite();
        }
    }

    /**
     * Only opens the confirmation dialog; logout itself starts from the dialog's confirm button.
     */
    public void onClickLogoutListener(View v) {
        showLogoutDialog();
    }

    public void onClickSwitchAccountListener(View v) {
        AccountSwitchActivity.start(this);
    }

    public void onClickTopLeftListener(View v) {
        finish();
    }

    /**
     * Order matters: initViews must run before refreshSwitches, which uses its views. RESULT_OK
     * becomes the default result unless onActivityResult replaces it.
     * SettingActivityLiteHook.hideViews runs last, after the layout is fully set up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The isRegistered guard avoids registering twice, which EventBus rejects with an
        // exception.
        if (!EventBusManager.getInstance().getMainBus().isRegistered(this)) {
            EventBusManager.getInstance().getMainBus().register(this);
        }
        setContentView(R.layout.f0);
        initViews();
        refreshSwitches();
        setResult(RESULT_OK);
        fetchAnchorInfo();
        loadBindAccounts();

        SettingActivityLiteHook.hideViews(this);
    }

    /**
     * Cancels httpTask if one exists and unregisters from the main bus, so no event handler runs
     * on the destroyed activity.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (httpTask != null) {
            httpTask.cancel();
        }
        if (EventBusManager.getInstance().getMainBus().isRegistered(this))
            EventBusManager.getInstance().getMainBus().unregister(this);
    }

    /**
     * Type 15 re-reads the switches and refetches user info and bound accounts, type 44 starts
     * logout, type 45 closes the screen, and any other type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean baseBean) {
        switch (baseBean.type) {
            case 15:
                refreshSwitches();
                fetchAnchorInfo();
                loadBindAccounts();
                break;
            case 44:
                logout();
                break;
            case 45:
                finish();
                break;
        }
    }

    /**
     * Re-checks the float settings on every return, so an overlay permission revoked while the
     * screen was in the background resets the stored flags here.
     */
    protected void onResume() {
        super.onResume();
        refreshLoginTitle();

        refreshFloatSettings();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Only types 1 and 2 reload the bound-account list; nothing happens for a null event or while
     * the screen is finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BindAccountInfo bindAccountInfo) {
        if (isFinishing()) {
            return;
        }
        if (bindAccountInfo != null) {
            switch (bindAccountInfo.type) {
                case 1:
                case 2: {
                    loadBindAccounts();
                    break;
                }
            }
        }
    }

    /**
     * Callback pair passed to LinkNetUtils for the refuse-order setting: onStatusChanged carries
     * the status to show, and onSetFailed the status to restore after a failed change.
     */
    public interface OnRefuseInviteStatusListener {
        void onStatusChanged(boolean status);

        void onSetFailed(boolean lastStatus);

    }

    public void refreshSettingsState() {
    }

    /**
     * Redraws the switches from stored values and starts two server queries. For guard rank, 0
     * hides the row and its divider, 1 or 2 shows them, and any other value leaves their
     * visibility as it was. Called from onCreate after initViews and again on a type 15 UserBean
     * event.
     */
    public void refreshSwitches() {
        if (UserUtils.getHiddenGuardRank() == 0) {
            guardRankLayout.setVisibility(View.GONE);
            guardRankDivider.setVisibility(View.GONE);
        } else if (UserUtils.getHiddenGuardRank() == 1) {
            guardRankLayout.setVisibility(View.VISIBLE);
            guardRankDivider.setVisibility(View.VISIBLE);
        } else if (UserUtils.getHiddenGuardRank() == 2) {
            guardRankLayout.setVisibility(View.VISIBLE);
            guardRankDivider.setVisibility(View.VISIBLE);
        }

        if (UserUtils.isOptionFollowedSixin()) {
            followedSixinSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
        } else {
            followedSixinSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
        }

        // These selections show the locally stored values; the queries below may replace them when
        // their listeners run.
        refuseInviteSwitch.setSelected(UserUtils.isRejectOrderPk());

        rejectLinkPkSwitch.setSelected(UserUtils.isRejectLinkPk());

        if (UserUtilsLite.isLivePushEnabled()) {
            anonymousModeSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
        } else {
            anonymousModeSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
        }

        // Uses the same defaults as onClick: album saving counts as on when unset, and the live
        // timer count as off.
        if (PreferenceManagerLite.getInt("setting_gift_capture_save_album_switch", 1) == 0) {
            saveAlbumSwitch.setSelected(false);
        } else {
            saveAlbumSwitch.setSelected(true);
        }

        if (PreferenceManagerLite.getInt("setting_live_timer_count_switch", 0) == 0) {
            liveTimerCountSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_off_bingbing);
        } else {
            liveTimerCountSwitch.setImageResource(com.qihoo.qchatkit.R.drawable.icon_toggle_on_bingbing);
        }

        // R.id.btf and R.id.bou are always shown or hidden together.
        if (PreferenceManager.isSettingEntryVisible()) {
            findViewById(R.id.btf).setVisibility(View.VISIBLE);
            findViewById(R.id.bou).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btf).setVisibility(View.GONE);
            findViewById(R.id.bou).setVisibility(View.GONE);
        }

        UserUtils.getAuthorLevel();
        PrivilegeManager.getInstance().refresh();

        UserUtils.isHiddenNearby();

        // Results arrive later through the weak-reference listeners, which overwrite the
        // refuseInviteSwitch and rejectLinkPkSwitch selections set above.
        LinkNetUtils.queryRefuseInviteStatus(refuseInviteStatusListener);
        LinkPkUtils.INSTANCE.queryRejectLinkPkConfig(rejectLinkPkStatusListener);
        nearbySwitch.setSelected(UserUtils.isOptionHiddenOnlineStatus());

        rejectLinkInviteSwitch.setSelected(UserUtils.isRejectLinkInvite());

    }

    /**
     * Posts the user-info request with need=knight. A response is ignored while the screen is
     * finishing or when no token is present. Otherwise a non-null anchor is saved through both
     * UserHttpManager and UserUtils, and refreshPrivilegeText redraws the privilege row. Failures
     * are ignored. Called from onCreate, after request 641 returns, and on type 15 events.
     */
    public void fetchAnchorInfo() {
        ModelRequestListener<AuchorMeBean> listener = new ModelRequestListener<AuchorMeBean>() {
            @Override
            public void onResponse(AuchorMeBean anchor) {
                if (isFinishing()) {
                    return;
                }
                if (!UserUtilsLite.hasToken())
                    return;
                if (anchor != null) {
                    UserHttpManager.saveUser(anchor);
                    UserUtils.saveUserInfo(anchor);
                    refreshPrivilegeText();
                }
            }

            @Override
            public void onAsyncResponse(AuchorMeBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, AuchorMeBean response) {
            }
        };
        String strUrl = HttpConstant.Login.GET_USER_INFO;
        HttpRequest request = new ModelRequest(1, strUrl, listener);
        request.addPostParameter("need", "knight");
        HttpClient.addRequest(request);
    }
}
