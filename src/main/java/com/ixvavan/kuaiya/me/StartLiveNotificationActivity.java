/*
 * Shows a paged list of followed streamers whose go-live alerts can be switched one by one, with
 * header switches for do-not-disturb, a broadcast option and the account-wide push setting.
 * Loading goes through loadNoticeList. Its response writes the shared offset, hasMore and
 * noticeCount fields and passes the page to handleLoadedUsers, which replaces or extends
 * auchorList while uidList keeps the loaded uids for de-duplication. The show* helpers switch the
 * list, loading, placeholder and empty views, and finishRefresh ends a pending pull when no page
 * arrives. Results of single-streamer toggles come in as UserBean events, received only while the
 * activity is between onResume and onStop.
 */
package com.ixvavan.kuaiya.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.bean.FollowInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.NotificationsUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.qihoo.qchatkit.view.RefreshAbsListView;
import com.qihoo.qchatkit.view.RefreshListView;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the list's pull-to-refresh listener (headerRefresh, footerRefresh) and as the click
 * listener for the refresh button and the three header switches.
 */
public class StartLiveNotificationActivity extends BaseFragmentActivity implements RefreshAbsListView.OnRefreshListener, View.OnClickListener {
    private RefreshListView listView;
    private ListAdapterFocusForNotification adapter;
    private List<AuchorBean> auchorList;
    /**
     * Holds the uids of loaded rows. Appended pages use it to skip streamers already shown, and
     * updateNoticeState uses it to ignore uids that are not on screen. It is always cleared
     * together with auchorList.
     */
    private List<String> uidList = null;
    /**
     * Next paging offset. It is copied from the server response rather than computed from row
     * counts, and set back to 0 before any first-page load.
     */
    private int offset = 0;
    private TopBarView topBar;
    private LinearLayout headerLayout;
    private TextView noticeCountText;
    private ImageView noticeDndIcon;
    private ImageView broadcastToggleIcon;
    private ImageView notifyToggleIcon;
    private View loadingView;
    private View placeholderView;
    private ViewEmpty emptyView;
    /**
     * Starts from the server's notice_num on each response, then moves by one for every per-row
     * toggle reported by the adapter.
     */
    private int noticeCount = 0;
    /**
     * Header (0) and footer (1) mode values tell finishRefresh and handleLoadedUsers which end of
     * the list's pull to finish.
     */
    private int refreshModeHeader = 0;
    private int refreshModeFooter = 1;
    /**
     * Taken from the response's more flag. It gates footer loading and the automatic follow-up
     * requests in handleLoadedUsers.
     */
    private boolean hasMore = true;
    /**
     * Set in onDestroy; the request callbacks in loadNoticeList check it so a late response does
     * not touch the views.
     */
    private boolean destroyed = false;
    private boolean notificationsEnabled = true;

    public StartLiveNotificationActivity() {
        listView = null;
        adapter = null;
        headerLayout = null;
    }

    public void onClickTopLeftListener(View view) {
        finish();
    }

    /**
     * Flips the account push setting on the server. enabled is read once before the request, so
     * the response applies the opposite of that state. Turning push off zeroes the count locally.
     * Turning it on calls loadNoticeList with updateList false, which refreshes only the count.
     * Either way setAllNotice then makes every loaded row match.
     */
    private void updateNotifyProfile() {
        if (!HttpUtilsLite.isNetworkAvailable(this)) {
            ToastUtils.showToastRes(this, R.string.bce);
            return;
        }
        boolean enabled = UserUtils.isPushEnabled();
        Map<String, String> params = new HashMap<String, String>();
        // The value sent is the inverse of the current state: push currently on sends "N", and off
        // sends "Y".
        if (enabled) {
            params.put(UserUtils.KEY_PUSH_PROFILE, "N");
        } else {
            params.put(UserUtils.KEY_PUSH_PROFILE, "Y");
        }
        params.put("timezone", getTimezoneOffset());
        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean baseBean) {
                if (isFinishing()) {
                    return;
                }
                if (baseBean == null) {
                    return;
                }
                if (baseBean.errno == 0) {
                    if (enabled) {
                        UserUtils.setPushEnabled(false);
                        notifyToggleIcon.setImageResource(R.drawable.b5x);
                        noticeCountText.setText(StringUtils.getString(R.string.b64, 0));
                        noticeCount = 0;
                    } else {
                        UserUtils.setPushEnabled(true);
                        notifyToggleIcon.setImageResource(R.drawable.b5y);
                        // A count-only request: the response sets noticeCount but leaves offset,
                        // hasMore and the list as they are.
                        loadNoticeList(offset, 20, false);
                    }
                    setAllNotice(!enabled);
                } else {
                    ToastUtils.showToast(StartLiveNotificationActivity.this, "" + baseBean.errmsg);
                }
            }
            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean baseBean) {
                if (isFinishing()) {
                    return;
                }
                ToastUtils.showToast(StartLiveNotificationActivity.this, "" + errmsg);
                // A token failure is handled after the message is shown.
                handleAuthError(errno);
            }
        };
        JSONObject jObj = new JSONObject();
        // All profile keys are flattened into one JSON object and sent as a single string in the
        // profiles post parameter.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            try {
                jObj.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        HttpRequest request = new ModelRequest(1, HttpConstant.Login.UPDATE_PROFILES, listener);
        request.addPostParameter("profiles", jObj.toString());
        HttpClient.addRequest(request);
    }

    /**
     * Converts the default zone's raw offset, which excludes daylight saving, from milliseconds to
     * whole hours with a forced sign. Integer division truncates toward zero, so 28,800,000 ms
     * gives "+8" and -12,600,000 ms (-3.5 h) gives "-3".
     */
    private String getTimezoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        int offset = tz.getRawOffset();
        int hours = offset / 1000 / 60 / 60;
        return String.format("%+d", hours);
    }

    /**
     * Error 1104 while logged in marks the user as needing re-authentication and tells the user
     * manager the token failed. It returns true only in that case.
     */
    private boolean handleAuthError(int errno) {
        if (errno == 1104 && UserUtilsLite.isLogin()) {
            UserBean.needAuth = true;
            UserBean.tokenFail = true;
            UserHttpManager.getInstance().onTokenFail(errno);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aas);
        // Captured here, and refreshed in onResume, so onResume can tell whether system
        // notifications were switched on while the user was away in settings.
        notificationsEnabled = NotificationsUtils.isNotificationEnabled(AppEnvLite.getContext());
        // initData must run before initView, because initView attaches the adapter it creates.
        // reloadFirstPage comes last because it switches the views that initView looks up.
        initData();
        initView();
        reloadFirstPage();
    }

    private void initData() {
        auchorList = new ArrayList<>();
        uidList = new ArrayList<>();
        // The adapter is given auchorList itself, so every change below is followed by
        // notifyDataSetChanged instead of handing over a new list.
        adapter = new ListAdapterFocusForNotification(this, auchorList);
    }

    /**
     * Leaves only the list, with its header switches, visible. The empty view, placeholder,
     * loading view and count text are all hidden.
     */
    private void showEmptyState() {
        listView.setVisibility(View.VISIBLE);
        placeholderView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        noticeCountText.setVisibility(View.GONE);
    }

    /**
     * Used when a request gives no page: there is no network, or the request failed. It ends the
     * pull at the matching end, then shows the placeholder if the adapter holds nothing, or
     * otherwise the list with its footer state restored from hasMore.
     */
    private void finishRefresh(int mode) {
        // update layout based on mode and adapter counts
        if (mode == refreshModeHeader) {
            listView.setHeaderRefreshFinish(false);
        } else {
            listView.setFooterRefreshFinish();
        }

        if (adapter.getCount() == 0) {
            showPlaceholder();
        } else {
            showList();
            updateRefreshState();
        }
    }

    private void showPlaceholder() {
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        placeholderView.setVisibility(View.VISIBLE);
        noticeCountText.setVisibility(View.GONE);
    }

    private void showList() {
        loadingView.setVisibility(View.GONE);
        placeholderView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        noticeCountText.setVisibility(View.VISIBLE);
    }

    /**
     * The first page asks for 50 rows starting at offset 0.
     */
    private void reloadFirstPage() {
        showLoading();
        offset = 0;
        loadNoticeList(0, 50, true);
    }

    private void showLoading() {
        listView.setVisibility(View.VISIBLE);
        placeholderView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        noticeCountText.setVisibility(View.GONE);
    }

    /**
     * Sends the local do-not-disturb state after it is toggled. The call passes no callback and
     * handles no result here. The timezone string is built as in getTimezoneOffset.
     */
    private void syncDndToServer() {
        Map<String, String> params = new HashMap<String, String>();
        if (UserUtils.isDndEnabled()) {
            params.put("option_dnd", "Y");
        } else {
            params.put("option_dnd", "N");
        }
        String tz = String.format("%+d", TimeZone.getDefault().getRawOffset() / 1000 / 60 / 60);
        params.put("timezone", tz);
        UserNetHelper.updateProfiles(params);
    }

    /**
     * With more pages, footer loading is enabled; without them, it is disabled and shows the
     * no-more state.
     */
    private void updateRefreshState() {
        if (hasMore) {
            listView.setFooterRefreshEnable(true);
            listView.setFooterRefreshNoMore(false);
        } else {
            listView.setFooterRefreshEnable(false);
            listView.setFooterRefreshNoMore(true);
        }
    }

    private void initView() {
        // The header is inflated without a parent and added to the list before setAdapter, an
        // order older ListView versions require.
        headerLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.z7, null);
        findViewById(R.id.ki).setVisibility(View.GONE);
        topBar = (TopBarView) findViewById(R.id.d0);
        topBar.titleView.setText(StringUtils.getString(R.string.b66));

        noticeCountText = (TextView) headerLayout.findViewById(R.id.c1h);
        noticeDndIcon = (ImageView) headerLayout.findViewById(R.id.d55);
        broadcastToggleIcon = (ImageView) headerLayout.findViewById(R.id.cts);
        notifyToggleIcon = (ImageView) headerLayout.findViewById(R.id.f2);

        loadingView = findViewById(R.id.bjl);
        placeholderView = findViewById(R.id.aav);
        emptyView = (ViewEmpty) findViewById(R.id.aac);
        View refreshBtn = findViewById(R.id.cdu);
        refreshBtn.setOnClickListener(this);
        emptyView.setEmptyText(StringUtils.getString(R.string.ac5));

        listView = (RefreshListView) findViewById(R.id.be7);
        listView.addHeaderView(headerLayout);
        // Each per-row toggle changes the count by one and rewrites the label. When a row reports
        // that system notifications are off, the enable prompt opens instead.
        adapter.setNoticeChangeListener(new ListAdapterFocusForNotification.NoticeChangeListener() {
            @Override
            public void onNoticeChanged(boolean notice) {
                if (notice) {
                    noticeCount++;
                } else {
                    noticeCount--;
                }
                noticeCountText.setText(StringUtils.getString(R.string.b64, noticeCount));
            }

            @Override
            public void onNotificationDisabled() {
                showEnableNotifyDialog();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setHeaderRefreshEnable(true);
        // Footer loading stays off until a page arrives; handleLoadedUsers turns it on after a
        // header load.
        listView.setFooterRefreshEnable(false);

        // Icon b5y marks a switch that is on and b5x one that is off, for all three header
        // switches.
        if (UserUtils.isDndEnabled()) {
            noticeDndIcon.setImageResource(R.drawable.b5y);
        } else {
            noticeDndIcon.setImageResource(R.drawable.b5x);
        }
        if (UserUtils.isBroadcastToggleEnabled()) {
            broadcastToggleIcon.setImageResource(R.drawable.b5y);
        } else {
            broadcastToggleIcon.setImageResource(R.drawable.b5x);
        }

        noticeDndIcon.setOnClickListener(this);
        broadcastToggleIcon.setOnClickListener(this);
        notifyToggleIcon.setOnClickListener(this);

        if (UserUtils.isPushEnabled()) {
            notifyToggleIcon.setImageResource(R.drawable.b5y);
        } else {
            notifyToggleIcon.setImageResource(R.drawable.b5x);
        }
    }

    /**
     * Does nothing when no rows are loaded. Otherwise it sets the notice flag of every loaded row
     * to isOpen and redraws once.
     */
    private void setAllNotice(boolean isOpen) {
        if (adapter == null || auchorList == null || auchorList.size() <= 0) {
            return;
        }
        for (int i = 0; i < auchorList.size(); i++) {
            AuchorBean bean = auchorList.get(i);
            bean.notice = isOpen;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Bound to the refresh button. Both lists are cleared together so uidList stays in step with
     * the rows, then a 50-row first page is requested.
     */
    public void resetAndLoad() {
        auchorList.clear();
        uidList.clear();
        showLoading();
        adapter.notifyDataSetChanged();
        offset = 0;
        loadNoticeList(0, 50, true);
    }

    /**
     * Logs display, accept and decline events. Accepting opens the app's system settings page, and
     * onResume later detects whether notifications were turned on there.
     */
    public void showEnableNotifyDialog() {
        CustomDialogNew dialog = new CustomDialogNew(this);
        dialog.setContent("第一时间获得主播动态、私信聊天、好友动态等消息通知");
        dialog.setCancelText("下次再说");
        dialog.setOkText("立即开启");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                EventAgentWrapper.onEvent(StartLiveNotificationActivity.this, "push_new_pop_click");
                openAppSettings(StartLiveNotificationActivity.this);
            }

            @Override
            public void onClickCancel() {
                EventAgentWrapper.onEvent(StartLiveNotificationActivity.this, "push_new_pop_click_no");
            }

            @Override
            public void Trigger(Object object) {
            }
        });
        dialog.show();
        EventAgentWrapper.onEvent(StartLiveNotificationActivity.this, "push_new_pop_dispaly");
    }

    @Override
    public void finish() {
        // Every exit reports RESULT_OK, including the top-left back button, which calls finish.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    /**
     * A pull from the top restarts paging at 0 and replaces the rows when the response arrives.
     */
    @Override
    public void headerRefresh() {
        offset = 0;
        loadNoticeList(0, 50, true);
    }

    @Override
    public void footerRefresh() {
        // With no more pages, the pull is still ended so the footer does not stay in its loading
        // state.
        if (!hasMore) {
            listView.setFooterRefreshFinish();
            return;
        }
        loadNoticeList(offset, 50, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cdu:
                resetAndLoad();
                break;
            case R.id.d55:
                // Flips the local do-not-disturb flag and icon first, then sends the new state to
                // the server.
                if (UserUtils.isDndEnabled()) {
                    UserUtils.setDndEnabled(false);
                    noticeDndIcon.setImageResource(R.drawable.b5x);
                    EventAgentWrapper.onEvent(StartLiveNotificationActivity.this, "notDisturb_unset");
                } else {
                    UserUtils.setDndEnabled(true);
                    noticeDndIcon.setImageResource(R.drawable.b5y);
                    EventAgentWrapper.onEvent(StartLiveNotificationActivity.this, "notDisturb_set");
                }
                syncDndToServer();
                break;
            // The broadcast switch changes only the local flag and icon; no request is made here.
            case R.id.cts:
                if (UserUtils.isBroadcastToggleEnabled()) {
                    UserUtils.setBroadcastToggleEnabled(false);
                    broadcastToggleIcon.setImageResource(R.drawable.b5x);
                } else {
                    UserUtils.setBroadcastToggleEnabled(true);
                    broadcastToggleIcon.setImageResource(R.drawable.b5y);
                }
                break;
            case R.id.f2:
                // The server request goes ahead when push is already on (so it is being turned
                // off) or when system notifications are allowed. Only push off with system
                // notifications blocked shows the prompt instead.
                if (UserUtils.isPushEnabled() ||
                        NotificationsUtils.isNotificationEnabled(AppEnvLite.getContext())) {
                    updateNotifyProfile();
                } else {
                    showEnableNotifyDialog();
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        if (isFinishing()) {
            return;
        }
        if (userBean.type == 32) {
            updateNoticeState(userBean.errno, userBean.mUserId,
                    TextUtils.equals("Y", userBean.notice), true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is checked first because EventBus throws when an object registers twice. It
        // pairs with the unregister in onStop.
        if (!EventBusManager.getInstance().getDefaultBus().isRegistered(StartLiveNotificationActivity.this)) {
            EventBusManager.getInstance().getDefaultBus().register(StartLiveNotificationActivity.this);
        }
        // Reacts to system notifications being switched on since the last check; notificationsEnabled
        // is refreshed on each resume, so this fires once per switch.
        boolean enabledNow = NotificationsUtils.isNotificationEnabled(AppEnvLite.getContext());
        if (!notificationsEnabled && enabledNow) {
            ToastUtils.showToast(AppEnvLite.getContext(), "系统通知已打开");
            EventAgentWrapper.onEvent(StartLiveNotificationActivity.this, "push_new_pop_open");
        }
        notificationsEnabled = enabledNow;
    }


    @Override
    protected void onDestroy() {
        // Set before the superclass call so callbacks arriving during teardown are already
        // ignored.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBusManager.getInstance().getDefaultBus().isRegistered(StartLiveNotificationActivity.this)) {
            EventBusManager.getInstance().getDefaultBus().unregister(StartLiveNotificationActivity.this);
        }
    }

    /**
     * On API 9 and above, opens the system's details screen for this package. Older versions go to
     * the legacy installed-app component with the package name as an extra. FLAG_ACTIVITY_NEW_TASK
     * lets the start work even when context is not an activity.
     */
    private void openAppSettings(Context context) {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(localIntent);
    }

    /**
     * A non-zero errno only shows an optional failure toast and changes nothing. On success it
     * logs a set or unset event with the uid, then updates rows only if that uid is loaded.
     */
    private void updateNoticeState(int errno, String uid, boolean notice, boolean showToast) {
        if (errno != 0) {
            if (showToast) {
                ToastUtils.showToastRes(getApplicationContext(), R.string.c8d);
            }
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        if (notice) {
            EventAgentWrapper.onEvent(this, "showRemind_set", map);
        } else {
            EventAgentWrapper.onEvent(this, "showRemind_unset", map);
        }

        if (uidList == null || uidList.size() == 0 || !uidList.contains(uid)) {
            return;
        }
        for (int i = 0; i < auchorList.size(); i++) {
            AuchorBean bean = auchorList.get(i);
            // Only rows whose flag actually differs are changed and redrawn, so an echo of a
            // toggle the adapter already applied causes no redraw.
            if (TextUtils.equals(bean.uid, uid) && bean.notice != notice) {
                bean.notice = notice;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Header pages replace all rows. Footer pages append only uids not yet in uidList. An empty
     * page clears the rows when loading from the top or when nothing is loaded, and requests the
     * next offset at once while more remain, so empty server pages are skipped. After a non-empty
     * page, a short list is topped up.
     */
    private void handleLoadedUsers(List<AuchorBean> users, int from) {
        // finish the pending header or footer refresh before applying the page
        if (from == refreshModeHeader) {
            listView.setHeaderRefreshFinish(true);
        } else {
            listView.setFooterRefreshFinish();
        }

        if (users == null || users.size() == 0) {
            if (auchorList.size() == 0 || from == refreshModeHeader) {
                // clear the list
                auchorList.clear();
                uidList.clear();
                showEmptyState();
                adapter.notifyDataSetChanged();
            }
            if (hasMore == false && from == refreshModeFooter) {
                listView.setFooterRefreshNoMore(true);
            }
            // While the server keeps reporting more, empty pages chain into further requests until
            // rows arrive or more turns false.
            if (hasMore) {
                loadNoticeList(offset, 50, true);
            }
            return;
        }

        if (from == refreshModeHeader) {
            auchorList.clear();
            uidList.clear();
            for (int i = 0; i < users.size(); i++) {
                uidList.add(users.get(i).uid);
            }
            auchorList.addAll(users);
            adapter.notifyDataSetChanged();
            // Footer loading is turned on after the first page; the no-more state shows whether
            // further pages exist.
            listView.setFooterRefreshNoMore(!hasMore);
            listView.setFooterRefreshEnable(true);
        } else {
            boolean updated = false;
            for (int i = 0; i < users.size(); i++) {
                AuchorBean auchor = users.get(i);
                // A streamer already present from an earlier page is skipped, so overlapping pages
                // do not create duplicate rows.
                if (!uidList.contains(auchor.uid)) {
                    uidList.add(auchor.uid);
                    auchorList.add(auchor);
                    updated = true;
                }
            }
            listView.setFooterRefreshNoMore(!hasMore);
            if (updated) {
                adapter.notifyDataSetChanged();
            }
        }

        // Fills the screen when a page comes back short. For example, a first page of 12 rows with
        // more=true requests 20 more from the returned offset, and this repeats until 20 rows are
        // reached or more is false.
        if (adapter.getCount() < 20 && hasMore) {
            loadNoticeList(offset, 20, true);
        }
    }

    /**
     * Offset 0 is treated as a header load and any other offset as a footer load. With updateList
     * false, only the count label is refreshed. notice_num is parsed with Integer.parseInt, so a
     * non-numeric value throws.
     */
    public void loadNoticeList(final int offset, final int num, final boolean updateList) {
        if (!NetworkUtils.isNetworkConnected(this)) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.a6_));
            // Without a network, the pull at the matching end is ended even for count-only calls,
            // and the view falls back to the placeholder or list.
            if (offset == 0) {
                finishRefresh(refreshModeHeader);
            } else {
                finishRefresh(refreshModeFooter);
            }
            return;
        }
        ModelRequestListener<FollowInfo> requestListener = new ModelRequestListener<FollowInfo>() {
            @Override
            public void onResponse(FollowInfo followInfo) {
                if (destroyed) {
                    return;
                }
                if (followInfo == null) {
                    return;
                }
                if (!updateList) {
                    noticeCount = Integer.parseInt(followInfo.notice_num);
                    noticeCountText.setText(StringUtils.getString(R.string.b64, noticeCount));
                } else {
                    // The field is qualified because the parameter offset shadows it. The
                    // parameter still holds the requested offset, which picks header or footer
                    // mode below.
                    StartLiveNotificationActivity.this.offset = followInfo.offset;
                    hasMore = followInfo.more;

                    showList();
                    noticeCount = Integer.parseInt(followInfo.notice_num);
                    noticeCountText.setText(StringUtils.getString(R.string.b64, noticeCount));
                    if (offset == 0) {
                        handleLoadedUsers(followInfo.users, refreshModeHeader);
                    } else {
                        handleLoadedUsers(followInfo.users, refreshModeFooter);
                    }//更新关注数据
                }
            }

            @Override
            public void onAsyncResponse(FollowInfo followInfo) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, FollowInfo followInfo) {
                if (destroyed) {
                    return;
                }
                // A failed count-only request changes no views; only list loads end their pull.
                if (updateList) {
                    if (offset == 0) {
                        finishRefresh(refreshModeHeader);
                    } else {
                        finishRefresh(refreshModeFooter);
                    }
                }
            }
        };
        HttpRequest request = new ModelRequest(1, HttpConstant.Login.NOTICE_FOLLOWINGS, requestListener);
        request.addPostParameter("offset", String.valueOf(offset));
        request.addPostParameter("num", String.valueOf(num));
        // The post parameters are the paging position, the page size and a fixed simple flag of
        // "1".
        request.addPostParameter("simple", "1");
        HttpClient.addRequest(request);
    }
}
