/*
 * Shows a paged list of the accounts that follow either the signed-in user or another user, and
 * keeps each row's follow flag in step with follow results that arrive from elsewhere. onCreate
 * decides whether the list is the user's own, builds the adapter and the views, and starts the
 * first request. requestFans posts an offset and a count; its listener stores the server's next
 * offset and more flag, then passes the users to onLoadSuccess or onLoadFailed, tagged as a
 * refresh when the request offset was 0. The users and userIds lists are shared by loading, reload
 * and updateFollowState, and must change together.
 */
package com.bralefen.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.bean.FollowInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewEmpty;
import com.qihoo.qchatkit.view.RefreshAbsListView;
import com.qihoo.qchatkit.view.RefreshListView;
import com.qihoo.qchatkit.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FansActivity extends BaseFragmentActivity implements RefreshAbsListView.OnRefreshListener, View.OnClickListener {
    private RefreshListView listView = null;
    private ListAdapterFans adapter = null;
    private View loadingView;
    private View errorView;
    private ViewEmpty emptyView;
    /**
     * Backing list of the adapter. It is changed in place, so each change needs
     * notifyDataSetChanged to reach the screen.
     */
    private List<AuchorBean> users = null;
    /**
     * Next offset to request. Each response overwrites it, and refresh and reload reset it to 0.
     */
    private int offset = 0;
    /**
     * Tags for onLoadSuccess and onLoadFailed: refreshPage marks the answer to a request sent with
     * offset 0, and loadMorePage marks any other.
     */
    private int refreshPage = 0;
    private int loadMorePage = 1;
    private boolean hasMore = true;
    /**
     * Set in onDestroy so that responses arriving afterwards are ignored instead of touching
     * views.
     */
    private boolean destroyed = false;
    private HttpTask httpTask;
    private TopBarView topBar;
    private boolean isSelf;
    private String targetUid;
    /**
     * The uids of users, kept in the same order. It is used to skip rows already shown when pages
     * overlap, and to check membership before a follow update.
     */
    private List<String> userIds = null;
    /**
     * Only ever set to true, from a response, so once raised it stays raised for the life of the
     * activity.
     */
    private boolean remindForbidden = false;
    /**
     * Cleared when the tip's close button is pressed, after which responses no longer show the
     * tip.
     */
    private boolean showTip = true;
    private Button tipCloseButton;
    private View tipView;

    /**
     * isSelf must already be set. For another user's list, a gender extra of "F" or "M" (in either
     * case) picks the title, and any other value keeps the default.
     */
    private void initView() {
        topBar = (TopBarView) findViewById(R.id.actionbar_view_layout);
        if (isSelf) {
            topBar.titleView.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bpz));
        } else {
            topBar.titleView.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.aib));
            if (getIntent() != null) {
                String query = getIntent().getStringExtra("gender");
                if ("F".equalsIgnoreCase(query)) {
                    topBar.titleView.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bpg));
                } else if ("M".equalsIgnoreCase(query)) {
                    topBar.titleView.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.aib));
                }
            }
        }
        loadingView = findViewById(R.id.loading_view);
        errorView = findViewById(R.id.error_view);
        findViewById(R.id.refresh_btn).setOnClickListener(this);
        emptyView = (ViewEmpty) findViewById(R.id.empty_view);
        tipCloseButton = (Button) findViewById(com.ixvavan.kuaiya.R.id.ps);
        tipCloseButton.setOnClickListener(this);
        emptyView.setEmptyImage(com.ixvavan.kuaiya.R.drawable.cho);
        if (isSelf) {
            emptyView.setEmptyText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bqt));
        } else {
            emptyView.setEmptyText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bqk));
        }

        // The adapter must already exist, so initData runs first. Footer loading stays off until
        // requestFans turns it on.
        listView = (RefreshListView) findViewById(com.ixvavan.kuaiya.R.id.bv0);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        listView.setHeaderRefreshEnable(true);
        listView.setFooterRefreshEnable(false);

        tipView = findViewById(com.ixvavan.kuaiya.R.id.oe);
        tipView.setVisibility(View.GONE);
    }


    /**
     * On errno 0 it shows a follow or unfollow toast if asked and not suppressed, then flips the
     * matching row's flag. Any other errno only shows the error toast. onActivityResult passes
     * toast false, so its updates are silent.
     */
    private void updateFollowState(int errno, String uid, boolean follow, boolean toast) {
        if (errno == 0) {
            if (toast && !suppressToast) {
                if (follow) {
                    ToastUtils.showResToast(getApplicationContext(), com.ixvavan.kuaiya.R.string.ch_);
                } else {
                    ToastUtils.showResToast(getApplicationContext(), com.ixvavan.kuaiya.R.string.ch9);
                }
            }
            if (userIds == null) {
                return;
            }
            if (userIds.size() == 0) {
                return;
            }
            // Uids not loaded on this screen are ignored, so results for other accounts leave the
            // list alone.
            if (!userIds.contains(uid)) {
                return;
            }
            for (int i = 0; i < users.size(); i++) {
                AuchorBean bean = users.get(i);
                if (TextUtils.equals(bean.uid, uid)) {
                    // The list is redrawn only when the flag really changes, and the loop stops at
                    // the first match.
                    if (bean.followed != follow) {
                        bean.followed = follow;
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        } else {
            if (toast && !suppressToast) {
                ToastUtils.showResToast(getApplicationContext(), com.ixvavan.kuaiya.R.string.che);
            }
        }
    }

    /**
     * A failed refresh closes the header as unsuccessful. If nothing is shown yet the error view,
     * with its retry button, replaces the list; otherwise the old rows stay and the footer follows
     * hasMore.
     */
    private void onLoadFailed(int page) {
        if (page == refreshPage) {
            listView.setHeaderRefreshFinish(false);
        } else {
            listView.setFooterRefreshFinish();
        }
        if (adapter.getCount() == 0) {
            showErrorView();
        } else {
            showListView();
            updateLoadMoreState();
        }
    }

    /**
     * A refresh replaces the whole list, while a load-more adds only uids not seen before. The
     * listener has already updated offset and hasMore, so any follow-up request here continues
     * from the server's new offset.
     */
    private void onLoadSuccess(List<AuchorBean> list, int page) {
        if (page == refreshPage) {
            listView.setHeaderRefreshFinish(true);
        } else {
            listView.setFooterRefreshFinish();
        }
        if (list == null || list.size() == 0) {
            // An empty page clears the list and shows the empty view when it answers a refresh or
            // when nothing was loaded yet. An empty load-more leaves the rows shown.
            if (users.size() == 0 || page == refreshPage) {
                users.clear();
                userIds.clear();
                showEmptyView();
                adapter.notifyDataSetChanged();
            }
            if (!hasMore && page == loadMorePage) {
                listView.setFooterRefreshNoMore(true);
            }
            // An empty page while the server still reports more asks for the next page straight
            // away.
            if (hasMore) {
                requestFans(offset, 50, targetUid);
            }
        } else {
            if (page == refreshPage) {
                users.clear();
                userIds.clear();
                for (int i = 0; i < list.size(); i++) {
                    userIds.add(list.get(i).uid);
                }
                users.addAll(list);
                adapter.notifyDataSetChanged();
                listView.setFooterRefreshNoMore(!hasMore);
                listView.setFooterRefreshEnable(true);
            } else {
                // Overlapping pages can repeat users, so each uid is added only once. The list is
                // redrawn only if something new was added.
                boolean added = false;
                for (int i = 0; i < list.size(); i++) {
                    AuchorBean b = list.get(i);
                    if (!userIds.contains(b.uid)) {
                        userIds.add(b.uid);
                        users.add(b);
                        added = true;
                    }
                }
                listView.setFooterRefreshNoMore(!hasMore);
                if (added == true) {
                    adapter.notifyDataSetChanged();
                }
            }
            // Keep loading while the list is still short and the server has more
            if (adapter.getCount() < 20 && hasMore) {
                // For example, a first page of 12 users with more set fetches again, and a second
                // page of 15 new users brings the count to 27, which ends the chain.
                requestFans(offset, 50, targetUid);
            }
        }
    }

    private void initData() {
        users = new ArrayList<>();
        userIds = new ArrayList();
        adapter = new ListAdapterFans(this, users);
    }

    /**
     * Shows the loading view until the first response switches to the list, the empty view or the
     * error view.
     */
    private void loadFirstPage() {
        showLoadingView();
        offset = 0;
        requestFans(offset, 50, targetUid);
    }

    @Override
    public void finish() {
        // The caller always receives RESULT_OK, however the screen is closed.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    public void footerRefresh() {
        if (hasMore) {
            requestFans(offset, 50, targetUid);
        } else {
            listView.setFooterRefreshFinish();
        }

    }

    @Override
    public void headerRefresh() {
        // Unlike reload, this keeps the current rows on screen until the response replaces them.
        offset = 0;
        requestFans(offset, 50, targetUid);
    }

    /**
     * The offset parameter hides the field of the same name. The listener keeps this request's
     * value to choose the page tag, and writes the server's next offset back into the field.
     * httpTask holds only the latest request, which onDestroy cancels.
     */
    public void requestFans(final int offset, int num, String uid) {
        listView.setFooterRefreshEnable(true);
        ModelRequestListener<FollowInfo> listener = new ModelRequestListener<FollowInfo>() {

            @Override
            public void onFailure(HttpError error, int errno, String message, FollowInfo extraData) {
                if (destroyed) {
                    return;
                }
                // A failure for an offset-0 request counts as a failed refresh, and any other as a
                // failed load-more.
                if (offset == 0) {
                    onLoadFailed(refreshPage);
                } else {
                    onLoadFailed(loadMorePage);
                }
            }

            @Override
            public void onAsyncResponse(FollowInfo response) {

            }

            @Override
            public void onResponse(FollowInfo response) {
                if (destroyed) {
                    return;
                }
                FansActivity.this.offset = response.offset;
                hasMore = response.more;
                //远程更改提示状态
                if (response.is_remind_forbidden) {
                    remindForbidden = response.is_remind_forbidden;
                    if (showTip) {
                        tipView.setVisibility(remindForbidden ? View.VISIBLE : View.GONE);
                    }
                }
                // The list view is shown before onLoadSuccess, which may switch to the empty view
                // instead.
                showListView();
                if (offset == 0) {
                    onLoadSuccess(response.users, refreshPage);
                } else {
                    onLoadSuccess(response.users, loadMorePage);
                }
            }
        };
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("offset", String.valueOf(offset));
        map.put("num", String.valueOf(num));
        // The user's own list goes to MY_FANS without a uid, while another user's list goes to
        // USER_FANS with the uid added to the parameters.
        if (isSelf) {
            LivingLog.debug("http", "uid1=" + uid);
            HttpRequest request = new ModelRequest<>(1,
                    HttpConstant.Login.MY_FANS, listener);
            request.setPostParameters(map);
            httpTask = HttpClient.addRequest(request);
        } else {
            LivingLog.debug("http", "ui2=" + uid);
            map.put("uid", uid);
            HttpRequest request = new ModelRequest<>(1,
                    HttpConstant.Login.USER_FANS, listener);
            request.setPostParameters(map);
            httpTask = HttpClient.addRequest(request);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with request code 1002 carries the uid and follow flag of a user changed on
        // another screen, and updates that row without a toast. An empty uid is ignored.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK && data != null) {
            boolean isFollow = data.getBooleanExtra("focused", false);
            String uid = data.getStringExtra("uid");
            if (TextUtils.isEmpty(uid)) {
                return;
            }
            updateFollowState(0, uid, isFollow, false);
        }

        // A successful result for request code 2001 reloads the whole list from offset 0.
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
            reload();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Closing the tip hides it for the rest of this activity, even if later responses still
        // raise the flag.
        if (id == com.ixvavan.kuaiya.R.id.ps) {
            tipView.setVisibility(View.GONE);
            showTip = false;
        } else if (id == R.id.refresh_btn) {
            reload();
        }
    }

    public void onClickTopLeftListener(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is checked first, so registering twice cannot throw.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        if (getIntent() != null) {
            targetUid = getIntent().getStringExtra("uid");
        }
        // A missing uid extra, or one equal to the signed-in user's id, means the user's own list.
        if (TextUtils.isEmpty(targetUid)) {
            isSelf = true;
        } else {
            isSelf = TextUtils.equals(targetUid, UserUtilsLite.getUserId());
        }
        setContentView(com.ixvavan.kuaiya.R.layout.bj);
        // The order matters: initView binds the adapter made in initData, and loadFirstPage needs
        // the views that initView found.
        initData();
        initView();
        loadFirstPage();
    }

    @Override
    protected void onDestroy() {
        // The flag is set before cancelling so that any callback still delivered returns early.
        destroyed = true;
        if (httpTask != null) {
            httpTask.cancel();
        }
        super.onDestroy();
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        if (isFinishing()) {
            return;
        }
        switch (userBean.type) {
            case 3:
                // A failed follow shows the server message, or a generic error if it is empty, and
                // skips updateFollowState. When toasts are suppressed, failures fall through and
                // updateFollowState stays silent as well.
                if (userBean.errno != 0 && !suppressToast) {
                    if (TextUtils.isEmpty(userBean.errmsg)) {
                        ToastUtils.showResToast(this, com.ixvavan.kuaiya.R.string.che);
                    } else {
                        ToastUtils.showTextToast(this, userBean.errmsg);
                    }
                    return;
                }
                updateFollowState(userBean.errno, userBean.mUserId, true, true);
                break;
            case 4:
                updateFollowState(userBean.errno, userBean.mUserId, false, true);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Toasts are allowed only between onResume and onStop.
        suppressToast = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        suppressToast = true;
    }

    /**
     * True while the screen is not shown, so follow results that come in the background make no
     * toast.
     */
    private boolean suppressToast = false;

    /**
     * Clears the rows and both lists first, so the loading view stands alone until the response
     * arrives.
     */
    public void reload() {
        users.clear();
        userIds.clear();
        showLoadingView();
        adapter.notifyDataSetChanged();
        offset = 0;
        requestFans(offset,50,targetUid);
    }

    private void showErrorView() {
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showEmptyView() {
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showListView() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showLoadingView() {
        listView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Turns the footer on and clears "no more" while the server reports more pages, and does the
     * reverse otherwise.
     */
    private void updateLoadMoreState() {
        if (hasMore) {
            listView.setFooterRefreshEnable(true);
            listView.setFooterRefreshNoMore(false);
        } else {
            listView.setFooterRefreshEnable(false);
            listView.setFooterRefreshNoMore(true);
        }
    }
}
