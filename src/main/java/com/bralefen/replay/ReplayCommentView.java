/*
 * Lists the replies posted on a replay and lets the user post new ones. bind stores the replay id
 * and calls refresh, which clears the cached replies, shows the loading view and calls
 * loadReplies; that request's listener fills replyInfo, switches between the list, empty and error
 * views and updates the count line. Text typed in the input comes back as handler message 101,
 * passes a login check and an in-flight check, and is posted by sendReply, whose success appends
 * the returned reply locally. Message 10001 picks the reply being answered, and
 * OnCommentChangeListener hears of count and visibility changes.
 */
package com.bralefen.replay;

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
import com.bralefen.network.HttpRequest;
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

public class ReplayCommentView extends RelativeLayout implements View.OnClickListener, WeakHandler.IHandler {
    private final String tag = ReplayCommentView.class.getSimpleName();

    private LayoutInflater inflater;
    private TextView commentCountView;
    private RefreshListView listView;
    private LinearLayout emptyView;
    private LinearLayout errorView;
    private ViewItemLoading loadingView;
    private EditInputView inputView;
    private boolean isLoadingMore;

    /**
     * The latest reply-list request, kept so that the next loadReplies can cancel it before
     * issuing its own.
     */
    private HttpTask requestTask;
    private Context mContext;
    private ReplayCommentAdapter adapter;
    /**
     * Cached replies and total for the bound replay: refresh clears it, list responses and
     * successful sends add to it, and setVisibility pushes it to the adapter again.
     */
    private ReplyInfo replyInfo = new ReplyInfo();
    private String pid;
    /**
     * isSending is true from the moment message 101 starts a send until that send succeeds or
     * fails, and blocks any other send in between; isSendFailed records the outcome of the last
     * send.
     */
    private boolean isSending, isSendFailed;
    /**
     * One reusable draft for outgoing replies: bind fills pid, message 101 fills content and
     * message 10001 fills the quoted reply. A successful send resets it, while a failure keeps it
     * so the text can be restored.
     */
    private ReplySendInfo sendInfo = new ReplySendInfo("");
    private OnCommentChangeListener changeListener;
    private WeakHandler handler;

    /**
     * The WeakHandler is kept and given to the input, which posts the typed reply to it (message 101).
     */
    public ReplayCommentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        handler = new WeakHandler(this);

        // initView runs after the handler is created because it passes the handler to the input.
        initView(context);
    }

    public ReplayCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);

        handler = new WeakHandler(this);

        initView(context);
    }

    /** Sets the replay whose replies this panel lists and answers, and loads their first page. */
    public void bind(String pid) {
        this.pid = pid;
        sendInfo.pid = pid;
        refresh();
    }

    /**
     * Requests one page of replies for commentId. The first page starts at offset 0 with direct 1,
     * and a later page starts after the last cached reply's rid with direct 0.
     */
    private void loadReplies(String commentId, final boolean isFirstPage) {
        ModelRequestListener<ReplyInfo> requestListener = new ModelRequestListener<ReplyInfo>() {
            @Override
            public void onFailure(HttpError httpError, int errno, String message, ReplyInfo response) {
                loadingView.setVisibility(View.GONE);

                // A failed first page replaces the panel content with the error view. A failed
                // later page keeps the loaded rows and only stops the footer, marking it as having
                // no more.
                if (isFirstPage) {
                    emptyView.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                } else {
                    isLoadingMore = false;
                    listView.setFooterRefreshFinish();
                    listView.setFooterRefreshNoMore(true);
                }
            }

            @Override
            public void onResponse(ReplyInfo response) {
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);

                if (response != null) {
                    if (isFirstPage) {
                        LivingLog.logInfo(tag, "total = " + response.total);
                        replyInfo.addAll(isFirstPage, response);

                        // With a total of 0, the count shows its zero text, the empty view
                        // replaces the list, and the method returns before the footer or the
                        // adapter are touched.
                        if (response.total == 0) {
                            updateCommentCount(0);
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            return;
                        } else {
                            updateCommentCount(response.total);
                        }
                    } else {
                        isLoadingMore = false;
                        replyInfo.addAll(isFirstPage, response);
                    }

                    listView.setFooterRefreshFinish();
                    // The footer's no-more state follows response.more, so a page with more set to
                    // false ends paging.
                    if (response.more) {
                        listView.setFooterRefreshNoMore(false);
                    } else {
                        listView.setFooterRefreshNoMore(true);
                    }
                    listView.setVisibility(View.VISIBLE);

                    // The adapter always gets the full cached list rather than just this page, and
                    // the selection moves to the last row.
                    adapter.setReplies(replyInfo.replies);
                    listView.setSelection(adapter.getCount() - 1);
                }
            }

            @Override
            public void onAsyncResponse(ReplyInfo response) {

            }
        };

        HttpRequest request = new ModelRequest<>(1, HttpConstant.REPLY.LIST, requestListener);
        request.addPostParameter("pid", commentId);
        if (isFirstPage) {
            request.addPostParameter("offset", 0 + "");
            request.addPostParameter("direct", "1");
        } else {
            // Expects at least one cached reply, because the last one's rid is the cursor for the
            // next page.
            request.addPostParameter("offset", replyInfo.replies.get(replyInfo.replies.size() - 1).rid);
            request.addPostParameter("direct", "0");
        }

        // Any earlier list request is cancelled first, so a refresh issued while a page is still
        // loading takes its place.
        if (requestTask != null) {
            requestTask.cancel();
        }
        requestTask = HttpClient.addRequest(request);
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.afr, this);
        commentCountView = findViewById(R.id.replay_comment_count);
        listView = findViewById(R.id.replay_comment_list);
        emptyView = findViewById(R.id.replay_comment_empty);
        errorView = findViewById(R.id.replay_comment_error);
        loadingView = findViewById(R.id.replay_comment_loading);
        inputView = findViewById(R.id.replay_comment_input);
        adapter = new ReplayCommentAdapter();
        listView.setAdapter(adapter);
        inputView.setHandler(handler, null);
        // The first two ids hide the panel and the last two reload it, as onClick dispatches them.
        for (int id : new int[]{R.id.d56, R.id.clz, R.id.d4u, R.id.d53}) {
            findViewById(id).setOnClickListener(this);
        }

        mContext = context;
    }

    private void refresh() {
        replyInfo.clear();

        loadingView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        // The footer is reset so that a no-more state left by an earlier replay or page does not
        // carry over into the new first page.
        listView.setFooterRefreshFinish();
        listView.setFooterRefreshNoMore(false);

        loadReplies(pid, true);
    }

    /**
     * Posts info as a reply of type replay with info.qid as its qid. The listener works on the
     * sendInfo field directly, which is the same object that handleMessage passes in.
     */
    private void sendReply(final ReplySendInfo info) {
        ModelRequestListener<ReplyBean> requestListener = new ModelRequestListener<ReplyBean>() {
            @Override
            public void onFailure(HttpError httpError, int errno, String message, ReplyBean response) {
                isSending = false;
                isSendFailed = true;
                inputView.setSendButtonText(StringUtils.getString(com.qihoo.qchatkit.R.string.send));
                // The draft kept in sendInfo is put back into the input so that it can be sent
                // again.
                inputView.setInputText(sendInfo.content);

                // errno 1550 gets its own message, and every other error gets the generic one.
                switch (errno) {
                    case 1550:
                        ToastUtils.showToast(mContext, StringUtils.getString(R.string.q5));
                        break;
                    default:
                        ToastUtils.showToast(mContext, StringUtils.getString(R.string.q4));
                }
                LivingLog.logInfo(tag, "msg = " + message);
                LivingLog.logInfo(tag, "errno = " + errno);
            }

            @Override
            public void onResponse(ReplyBean response) {
                isSending = false;
                isSendFailed = false;
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                inputView.setSendButtonText(StringUtils.getString(com.qihoo.qchatkit.R.string.send));
                inputView.setInputHint(StringUtils.getString(R.string.c67));
                // Only a successful send clears the draft and the quote, and the default hint is
                // restored just before.
                sendInfo.reset();

                if (response != null) {
                    replyInfo.add(response);
                    // The local total is bumped by one without refetching, and the shown count
                    // is updated from it.
                    replyInfo.total = replyInfo.total + 1;
                    updateCommentCount(replyInfo.total);
                    adapter.setReplies(replyInfo.replies);

                    listView.setSelection(adapter.getCount() - 1);
                }
            }

            @Override
            public void onAsyncResponse(ReplyBean response) {
            }
        };

        HttpRequest request = new ModelRequest<>(1, HttpConstant.REPLY.SEND, requestListener);
        request.addPostParameter("pid", info.pid);
        request.addPostParameter("qid", info.qid);
        request.addPostParameter("content", info.content);
        request.addPostParameter("type", "replay");
        // This request is not stored in requestTask, so a refresh or a page load never cancels a
        // send that is in progress.
        HttpClient.addRequest(request);
    }

    /**
     * Shows num in the count line, using a separate text when it is 0, and reports the raw number
     * to the change listener; for example, after a send raises the total from 5 to 6, the listener
     * gets 6.
     */
    private void updateCommentCount(int num) {
        String commentNumString = StringUtils.getString(R.string.c4y, Utils.formatNumber(num));
        if (num == 0) {
            commentNumString = StringUtils.getString(R.string.c4x);
        }
        if (changeListener != null) {
            changeListener.onCommentCountChanged(num);
        }

        commentCountView.setText(commentNumString);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // send the typed reply
            case 101:
                String content = (String) msg.obj;

                sendInfo.content = content;

                // When the user is logged out, the input is hidden and the login screen opened;
                // the text stays in sendInfo but is not sent.
                if (!UserUtilsLite.isLoggedIn()) {
                    inputView.hideInput();
                    jumpToLogin();
                } else if (!isSending) {
                    isSending = true;
                    inputView.setSendButtonText(StringUtils.getString(R.string.q6));

                    sendReply(sendInfo);
                }
                break;
            case 114:
            case 10002:
                if (inputView != null && inputView.isShown()) {

                }
                break;
            // choose the reply being answered
            case 10001:
                ReplyBean replyBean = (ReplyBean) msg.obj;
                // The chosen reply's rid is stored as qid for the next send, and its author's name
                // fills the hint. The quote stays until a successful send resets sendInfo.
                sendInfo.qid = replyBean.rid;
                sendInfo.quoteName = replyBean.user.getVerifiedName();
                sendInfo.quoteContent = replyBean.content;

                inputView.setInputHint(StringUtils.getString(R.string.c58, replyBean.user.getVerifiedName()));
                inputView.updateInputState(false);

                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.d56:
            case R.id.clz:
                setVisibility(GONE);
                break;
            case R.id.d4u:
            case R.id.d53:
                refresh();
                break;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Each visibility change also toggles the input and notifies the listener, and any value
        // other than VISIBLE also closes the input.
        if (visibility == VISIBLE) {
            if (inputView != null) {
                inputView.setInputVisible(true);
            }

            if (changeListener != null) {
                changeListener.onVisibilityChanged(true);
            }

            // On showing, the cached replies are pushed to the adapter again and the list moves to
            // the end, so reopening the panel shows what was already loaded without fetching
            // again.
            if (adapter != null && replyInfo.replies != null && replyInfo.replies.size() > 0) {
                listView.setVisibility(VISIBLE);
                adapter.setReplies(replyInfo.replies);
                listView.setSelection(adapter.getCount() - 1);
            }
        } else {
            if (inputView != null) {
                inputView.setInputVisible(false);
                inputView.hideInput();
            }

            if (changeListener != null) {
                changeListener.onVisibilityChanged(false);
            }
        }

        super.setVisibility(visibility);
    }

    public void jumpToLogin() {
        // Expects the view's context to be an Activity; any other context makes the cast fail.
        ActivityJumpUtils.jumpLoginActivity((Activity) getContext());
    }

    /**
     * Implemented by the host to follow the panel: it gets the number from each
     * updateCommentCount, and true or false each time setVisibility shows or hides the panel.
     */
    public interface OnCommentChangeListener {
        void onCommentCountChanged(int num);
        void onVisibilityChanged(boolean isShow);
    }
}
