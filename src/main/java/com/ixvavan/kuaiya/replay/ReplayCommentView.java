/*
 * A panel that pages through the replies of one replay from the server, shows a loading, empty,
 * error or list state, and sends new replies typed in its input. bind must be called first: it
 * sets the post id and reload clears old data and fetches the first page. The input posts to the
 * WeakHandler, with message 101 carrying text to send and 10001 carrying a ReplyBean to answer.
 * Load results accumulate in replyInfo, whose list is handed to the adapter, and a successful send
 * appends the new reply and raises the count. Visibility changes switch the input on or off and
 * tell the change listener.
 */
package com.ixvavan.kuaiya.replay;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.base.WeakHandler;
import com.bralefen.bean.comment.ReplyBean;
import com.bralefen.bean.comment.ReplyInfo;
import com.bralefen.bean.comment.ReplySendInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.common.ViewItemLoading;
import com.bralefen.views.emojiedit.EditInputView;
import com.qihoo.qchatkit.view.RefreshListView;
import com.ixvavan.kuaiya.R;

/**
 * 回放互动界面
 */
public class ReplayCommentView extends RelativeLayout implements View.OnClickListener, WeakHandler.IHandler {

    private final String logTag = ReplayCommentView.class.getSimpleName();

    private RefreshListView listView;
    private EditInputView inputView;
    private ViewItemLoading loadingView;
    private ReplayCommentAdapter adapter;

    private TextView countText;
    private LinearLayout errorLayout;
    private LinearLayout emptyLayout;

    /**
     * Holds every loaded page plus locally added replies; the adapter is always given its replies
     * list, and load-more uses its last rid as the next offset.
     */
    private ReplyInfo replyInfo = new ReplyInfo();
    /**
     * One send request object reused for every reply: pid comes from bind, qid and the reply
     * fields are set when answering a reply, and they are cleared after a successful send.
     */
    private ReplySendInfo sendInfo = new ReplySendInfo("");

    /** 一个会话的id */
    private String postId;
    /**
     * True while a send is in flight; later send messages are ignored until either callback clears
     * it.
     */
    private boolean isSending;
    private boolean sendFailed;

    public interface OnCommentChangeListener {
        void onCountChanged(int count);
        void onShowChanged(boolean show);
    }

    private OnCommentChangeListener changeListener;
    private WeakHandler handler;

    private LayoutInflater inflater;
    /**
     * Only list loads are tracked here, so starting a new load cancels the previous one while
     * sends are never cancelled.
     */
    private HttpTask requestTask;
    private Context context;

    private boolean isLoadingMore;

    public ReplayCommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The handler is kept and given to the input, which posts the typed reply to it.
        handler = new WeakHandler(this);
        initView(context);
    }

    public ReplayCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new WeakHandler(this);
        initView(context);
    }

    /** Sets the replay whose replies this panel lists and answers, and loads their first page. */
    public void bind(String postId) {
        this.postId = postId;
        // The same id is copied into sendInfo so new replies go to the replay being shown.
        sendInfo.pid = postId;
        reload();
    }

    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            if (inputView != null) {
                inputView.setActive(true);
            }
            if (changeListener != null) {
                changeListener.onShowChanged(true);
            }
            // The list is only re-shown when replies exist, so showing the panel does not hide an
            // empty or error state.
            if (adapter != null && replyInfo.replies != null && replyInfo.replies.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                adapter.setReplies(replyInfo.replies);
            }
        } else {
            // Hiding deactivates the input and closes the keyboard before the listener is told and
            // the view itself goes away.
            if (inputView != null) {
                inputView.setActive(false);
                inputView.hideKeyboard();
            }
            if (changeListener != null) {
                changeListener.onShowChanged(false);
            }
        }
        super.setVisibility(visibility);
    }

    public void jumpToLogin() {
        // The cast requires the view to sit in an Activity context; any other context throws
        // ClassCastException.
        ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                String content = (String) msg.obj;
                // Content is stored before the login and sending checks, and a failed send puts
                // this stored text back into the input.
                sendInfo.content = content;
                if (!UserUtilsLite.isLogin()) {
                    inputView.hideKeyboard();
                    jumpToLogin();
                } else if (!isSending) {
                    isSending = true;
                    // The send button text changes while the request is pending and is set back by
                    // both callbacks.
                    inputView.setSendButtonText(StringUtils.getString(R.string.ni));
                    sendReply(sendInfo);
                }
                break;
            case 10001: {
                ReplyBean reply = (ReplyBean) msg.obj;
                // Answering a reply: its rid becomes qid for the next send, and the hint shows the
                // target user's verified name.
                sendInfo.qid = reply.rid;
                sendInfo.replyName = reply.user.getVerifiedName();
                sendInfo.replyContent = reply.content;
                inputView.setHint(StringUtils.getString(R.string.bw5,
                        reply.user.getVerifiedName()));
                inputView.setPanelShown(false);
                break;
            }
            case 114:
            case 10002: {
                if (inputView != null) {
                    if (inputView.isShown()) {

                    }
                }
                break;
            }
        }
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.a9j, this);
        countText = (TextView) findViewById(R.id.replay_comment_count);
        listView = (RefreshListView) findViewById(R.id.replay_comment_list);
        emptyLayout = (LinearLayout) findViewById(R.id.replay_comment_empty);
        errorLayout = (LinearLayout) findViewById(R.id.replay_comment_error);
        loadingView = (ViewItemLoading) findViewById(R.id.replay_comment_loading);
        inputView = (EditInputView) findViewById(R.id.replay_comment_input);
        adapter = new ReplayCommentAdapter();
        listView.setAdapter(adapter);
        // Giving the handler to the input is what routes send and answer-reply messages into
        // handleMessage.
        inputView.setHandler(handler, null);
        // Two of these buttons hide the panel and the other two reload, as handled in onClick.
        findViewById(R.id.c09).setOnClickListener(this);
        findViewById(R.id.cg8).setOnClickListener(this);
        findViewById(R.id.cg5).setOnClickListener(this);
        findViewById(R.id.cfw).setOnClickListener(this);
        this.context = context;
    }

    private void reload() {
        // Clearing first means a reload never mixes old replies with the new first page.
        replyInfo.clear();
        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        // The footer is reset so a "no more" flag from an earlier load does not block paging on
        // the fresh list.
        listView.setFooterRefreshFinish();
        listView.setFooterRefreshNoMore(false);
        loadReplies(postId, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.c09:
                setVisibility(View.GONE);
                break;
            case R.id.cg8:
                setVisibility(View.GONE);
                break;
            case R.id.cg5:
                reload();
                break;
            case R.id.cfw:
                reload();
                break;
            default:
                break;
        }
    }

    /**
     * 获取一个回放会话中的评论列表
     *
     * @param pid 会话的id
     */
    private void loadReplies(final String pid, final boolean isRefresh) {
        ModelRequestListener<ReplyInfo> listener = new ModelRequestListener<ReplyInfo>() {

            @Override
            public void onFailure(HttpError error, int errno, String msg,
                                  ReplyInfo extra) {
                // A failed first page shows the error layout; a failed later page keeps the list
                // and marks the footer as having no more.
                loadingView.setVisibility(View.GONE);
                if (isRefresh) {
                    emptyLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    isLoadingMore = false;
                    listView.setFooterRefreshFinish();
                    listView.setFooterRefreshNoMore(true);
                }
            }

            @Override
            public void onAsyncResponse(ReplyInfo data) {

            }

            @Override
            public void onResponse(final ReplyInfo extra) {
                loadingView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                // A null response only hides the loading and error views, leaving list and empty
                // layout as they were.
                if (extra != null) {
                    if (isRefresh) {
                        LivingLog.d(logTag, "total = " + extra.total);
                        replyInfo.addAll(isRefresh, extra);
                        // A total of 0 shows the empty layout and returns before the footer and
                        // list are touched.
                        if (extra.total == 0) {
                            updateCount(0);
                            listView.setVisibility(View.GONE);
                            emptyLayout.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            updateCount(extra.total);
                        }
                    } else {
                        isLoadingMore = false;
                        replyInfo.addAll(isRefresh, extra);
                    }
                    listView.setFooterRefreshFinish();
                    // The server's more flag decides whether the footer still offers loading
                    // another page.
                    if (extra.more) {
                        listView.setFooterRefreshNoMore(false);
                    } else {
                        listView.setFooterRefreshNoMore(true);
                    }
                    listView.setVisibility(View.VISIBLE);
                    // The adapter receives the same accumulated list each time, so it always shows
                    // all pages loaded so far.
                    adapter.setReplies(replyInfo.replies);
                }
            }

        };
        ModelRequest request = new ModelRequest<ReplyInfo>(
                1,
                HttpConstant.REPLY.LIST,
                listener);
        request.addPostParameter("pid", pid);
        // The first page asks from offset 0 with direct 1; later pages pass the last loaded
        // reply's rid with direct 0, which needs at least one loaded reply or get throws
        // IndexOutOfBoundsException.
        if (isRefresh) {
            request.addPostParameter("offset", "0");
            request.addPostParameter("direct", "1");
        } else {
            request.addPostParameter("offset",
                    replyInfo.replies.get(replyInfo.replies.size() - 1).rid);
            request.addPostParameter("direct", "0");
        }
        // Cancelling the previous list task keeps a slow earlier response from landing after a
        // newer reload.
        if (requestTask != null) {
            requestTask.cancel();
        }
        requestTask = HttpClient.addRequest(request);
    }

    /**
     * 发送一个回复
     */
    private void sendReply(final ReplySendInfo sendInfo) {
        ModelRequestListener<ReplyBean> listener = new ModelRequestListener<ReplyBean>() {

            @Override
            public void onFailure(HttpError error, int errno, String msg,
                                  ReplyBean extra) {
                isSending = false;
                // On failure the send button text and typed text are restored, and errno 1550 gets
                // its own toast message apart from every other error.
                sendFailed = true;
                inputView.setSendButtonText(StringUtils.getString(R.string.c0q));
                inputView.setInputText(ReplayCommentView.this.sendInfo.content);
                if (errno == 1550) {
                    ToastUtils.showToastText(context, StringUtils.getString(R.string.nh));
                } else {
                    ToastUtils.showToastText(context, StringUtils.getString(R.string.ng));
                }
                LivingLog.d(logTag, "msg = " + msg);
                LivingLog.d(logTag, "errno = " + errno);
            }

            @Override
            public void onResponse(final ReplyBean extra) {
                isSending = false;
                sendFailed = false;
                loadingView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                inputView.setSendButtonText(StringUtils.getString(R.string.c0q));
                inputView.setHint(StringUtils
                        .getString(R.string.bx3));
                // Clearing qid and the reply fields makes the next send a plain reply to the
                // replay rather than to the reply answered before.
                ReplayCommentView.this.sendInfo.qid = null;
                ReplayCommentView.this.sendInfo.replyName = null;
                ReplayCommentView.this.sendInfo.replyContent = null;
                if (extra != null) {
                    // The new reply is appended locally and the total raised by one instead of
                    // reloading, so the count and list update without a new request.
                    replyInfo.add(extra);
                    replyInfo.total++;
                    updateCount(replyInfo.total);
                    adapter.setReplies(replyInfo.replies);
                }
            }

            @Override
            public void onAsyncResponse(final ReplyBean extra) {
            }

        };
        ModelRequest request = new ModelRequest<ReplyBean>(
                1,
                HttpConstant.REPLY.SEND,
                listener);
        request.addPostParameter("pid", sendInfo.pid);
        request.addPostParameter("qid", sendInfo.qid);
        request.addPostParameter("content", sendInfo.content);
        request.addPostParameter("type", "replay");
        // The send task is not kept in requestTask, so a reload does not cancel a send in
        // progress.
        HttpClient.addRequest(request);
    }

    private void updateCount(int count) {
        // For example, a count of 0 shows the separate zero-count string, while any other count is
        // passed through Utils.formatCount into the count template; the listener always gets the
        // raw number.
        String show = StringUtils.getString(R.string.bvv,
                Utils.formatCount(count));
        if (count == 0) {
            show = StringUtils.getString(R.string.bvu);
        }
        if (changeListener != null) {
            changeListener.onCountChanged(count);
        }
        countText.setText(show);
    }

}
