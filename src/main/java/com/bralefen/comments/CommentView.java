/*
 * Runs a comment screen for one video: a paged reply list, an input box that switches between the
 * soft keyboard and an emoji panel, and an empty or error state view, all inflated into one
 * KeyBoardLayout. bind stores the video, reply type and owner, creates a fresh ReplySendInfo and
 * loads the first page. Footer refreshes then page onward, using the last loaded reply's rid as
 * the cursor. Replies live in the shared ReplyInfo, whose list feeds CommentAdapter. The handler
 * passed to the adapter delivers message 10001 with a ReplyBean in msg.obj, and message 501 to
 * focus the input and raise the keyboard. bind must run before the input is used, because the hide
 * and send paths read or reset sendInfo.
 */
package com.bralefen.comments;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.comment.ReplyBean;
import com.bralefen.bean.comment.ReplyInfo;
import com.bralefen.bean.comment.ReplySendInfo;
import com.bralefen.face.ImChatUitl;
import com.bralefen.face.facehelper.EmojiHelper;
import com.bralefen.face.facehelper.EmojiOnSendListener;
import com.bralefen.face.faceview.FaceView;
import com.bralefen.face.model.EmojiModel;
import com.qihoo.qchatkit.view.ImChatListview;
import com.qihoo.qchatkit.view.KeyBoardLayout;
import com.qihoo.qchatkit.view.KeyBoardLayout.InterceptTouchEventListener;
import com.bralefen.keybroad.view.BackEditText;
import com.bralefen.keybroad.view.OnBackPressedListener;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video.menu.VideoCommentMenu;
import com.bralefen.video.utils.VideoUtil;
import com.bralefen.views.TopBarView;
import com.bralefen.views.common.ViewLoading;
import com.qihoo.qchatkit.view.RefreshAbsListView;
import com.qihoo.qchatkit.view.FooterVisibleType;
import com.lidroid.xutils.BaseBean;
import com.qihoo.qchat.R;

import java.util.List;

/**
 * 评论视图
 */
public class CommentView implements View.OnClickListener, WeakHandler.IHandler {

    /**
     * Called after every tap on the send button, even when submitComment rejects the input; the
     * IME send action does not call it.
     */
    ICommentViewListener listener;

    //刷新布局
    private ImChatListview listView;

    //评论头部
    private TopBarView topBar;
    /**
     * Shows replyInfo.total; updateCount also uses that total to switch the empty state on or off.
     */
    private TextView totalCountView;

    /**
     * Doubles as a click target (id d74) that closes the keyboard and panel in onClick.
     */
    private View emptyView;
    private ImageView errorImage;
    private TextView errorText;
    private TextView retryView;
    protected ViewLoading loadingView;

    //键盘布局
    private KeyBoardLayout keyboardLayout;

    private RelativeLayout inputContainer;//输入框布局
    private BackEditText inputEdit;//评论输入框
    private ImageView emojiIcon;//表情图标
    private ImageView keyboardIcon;//键盘图标

    private ViewFlipper panelFlipper;//表情、键盘面板
    private Button sendButton;//发送按钮

    private FaceView emojiView;//表情view
    private VideoCommentMenu commentMenu;

    private FragmentActivity activity;

    private String videoId;
    private String replyType;
    private String ownerId;

    private CommentAdapter adapter;
    /**
     * The most recent list request; loadComments cancels it before issuing a new one.
     */
    private HttpTask loadTask;
    /**
     * Created in bind; holds the quoted reply (qid, quoteName, quoteContent) and the content to
     * send, and reset() drops the quote whenever the hint is cleared.
     */
    private ReplySendInfo sendInfo;//发送评论信息

    /**
     * Stops footerRefresh from starting a second page load; cleared when a page arrives, fails or
     * is cancelled by a new load.
     */
    private boolean loadingMore = false;

    /**
     * Set when the emoji icon is tapped while the keyboard is up; the pre-draw listener keeps
     * cancelling frames until the keyboard is gone, then shows the panel and clears it.
     */
    private boolean pendingShowPanel;

    /**
     * Screen-space bottom of keyboardLayout, written only while it is still zero or less, so the
     * first laid-out value is kept as the fixed reference for keyboard detection.
     */
    private int rootBottom;//布局底部位置
    /**
     * Fixed at 220dp in initViews; also restored by the pre-draw listener if the flipper's height
     * drifts.
     */
    private int panelHeight = 0;
    /**
     * Scratch rect reused by getInputTop, getInputBottom and updateKeyboardBottom, so each call
     * overwrites the last result.
     */
    private Rect visibleRect = new Rect();
    private RelativeLayout toolbarLayout;

    /**
     * Live model shared with the adapter through its replies list; total drives the count view and
     * the empty state.
     */
    private ReplyInfo replyInfo = new ReplyInfo();
    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    /**
     * Receives messages 501 and 10001 in handleMessage.
     */
    private WeakHandler handler = new WeakHandler(this);

    public interface ICommentViewListener {
        void onSend();
    }

    public CommentView(FragmentActivity activity) {
        this.activity = activity;
        initViews();
    }

    /**
     * Closes both input surfaces and clears any reply target, so the next send is a plain comment.
     */
    private void dismissInput() {

        hidePanel(true);
        hideKeyboard(inputEdit, true);
    }

    /**
     * Checks the network first, then asks VideoUtil to delete by rid; on success the reply is
     * removed locally instead of reloading the list.
     */
    private void deleteReply(final ReplyBean reply) {

        if (!HttpUtilsLite.isNetworkConnected(activity)) {
            ToastUtils.showToastRes(activity, R.string.network_disabled);
            return;
        }

        ModelRequestListener requestListener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onResponse(BaseBean model) {

                ToastUtils.showToast(activity, StringUtils.getString(com.ixvavan.kuaiya.R.string.po));
                replyInfo.remove(reply);
                // Decremented by hand so the count view matches the list without another request.
                replyInfo.total--;
                refreshAdapter();
                // When section 0 is left empty, the footer switches to the q3 text, the same one a
                // first page with total 0 shows.
                if (adapter.getCountForSection(0) == 0) {
                    listView.setFootTextViewText(StringUtils.getString(com.ixvavan.kuaiya.R.string.q3));
                }
                updateCount(replyInfo);
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, BaseBean baseBean) {
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showToast(activity, message);
                }
            }
        };

        VideoUtil.deleteReply(videoId, reply.rid, requestListener);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before the int cast; for example 220dp at density
     * 2.625 gives 577.5, then 578.0, so 578 px.
     */
    private int dp2px(Context context, float val) {

        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, val, context.getResources().getDisplayMetrics()) + 0.5);
    }

    /**
     * refresh true reloads page one and replaces the list; false fetches the next page and appends
     * it.
     */
    private void loadComments(String videoId, boolean refresh) {

        if (!HttpUtilsLite.isNetworkConnected(activity)) {
            ToastUtils.showToastRes(activity, com.qihoo.qchatkit.R.string.text_loading_error);
            showState(0, StringUtils.getString(com.qihoo.qchatkit.R.string.text_loading_error), 2);
            return;
        }

        ModelRequestListener<ReplyInfo> requestListener = new ModelRequestListener<ReplyInfo>() {

            @Override
            public void onResponse(ReplyInfo info) {

                // The footer spinner is stopped before the null check, so an empty response still
                // ends the refresh.
                listView.setFooterRefreshFinish();
                listView.setFooterVisibleType(FooterVisibleType.FORCE_SHOW);

                if (info == null) {
                    return;
                }

                // First page: the old replies are cleared before merging, and a total of 0 shows
                // the empty text and footer, updates the count (which raises the empty state),
                // raises the keyboard 200 ms later and returns early.
                if (refresh) {
                    replyInfo.clear();
                    replyInfo.addAll(refresh, info);
                    if (info.total == 0) {
                        listView.setFootTextViewText(StringUtils.getString(com.ixvavan.kuaiya.R.string.q3));
                        listView.setFooterRefreshNoMore(true);
                        updateCount(info);
                        handler.sendEmptyMessageDelayed(501, 200);
                        return;
                    }

                    updateCount(info);

                } else {
                    // Cleared here so the next footer pull can load again.
                    loadingMore = false;
                    replyInfo.addAll(refresh, info);
                }

                // info.more decides whether the footer allows another pull or shows the pw end
                // text.
                if (info.more) {
                    listView.setFooterRefreshNoMore(false);
                } else {
                    listView.setFootTextViewText(StringUtils.getString(com.ixvavan.kuaiya.R.string.pw));
                    listView.setFooterRefreshNoMore(true);
                }

                listView.setVisibility(View.VISIBLE);
                // The adapter always gets the whole merged list, not just the new page.
                adapter.setReplies(replyInfo.replies);

                if (loadingView.getVisibility() == View.VISIBLE) {

                    loadingView.setVisibility(View.GONE);
                }
                // After a reload the list scrolls to the top, and the keyboard is raised 200 ms
                // later through message 501.
                if (refresh) {
                    listView.setSelection(0);
                    handler.sendEmptyMessageDelayed(501, 200);
                }
            }

            @Override
            public void onAsyncResponse(ReplyInfo info) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, ReplyInfo info) {

                listView.setFooterRefreshFinish();
                listView.setFooterVisibleType(FooterVisibleType.FORCE_SHOW);
                if (loadingView.getVisibility() == View.VISIBLE) {

                    loadingView.setVisibility(View.GONE);
                }
                // A failed first page shows the error state with a retry link (type 2); a failed
                // later page only stops further footer loads.
                if (refresh) {
                    showState(0, StringUtils.getString(com.qihoo.qchatkit.R.string.text_loading_error), 2);
                } else {
                    loadingMore = false;
                    listView.setFooterRefreshNoMore(true);
                }
            }
        };

        // Cancelling also clears loadingMore, which is why footerRefresh sets the flag only after
        // this method returns.
        if (loadTask != null) {

            loadTask.cancel();
            loadingMore = false;
        }

        // The cursor is the rid of the last loaded reply, or "" when none are loaded; it is
        // computed on refresh too, and requestReplyList receives both the flag and the cursor.
        String rid = "";

        if (replyInfo != null && !Utils.isEmpty(replyInfo.replies)) {
            List<ReplyBean> beans = replyInfo.replies;
            rid = beans.get(beans.size() - 1).rid;
        }

        // Only a first-page load shows the full loading view; paging relies on the footer spinner.
        if (refresh) {

            loadingView.setVisibility(View.VISIBLE);
        }

        loadTask = VideoUtil.requestReplyList(videoId, refresh, rid, requestListener);
    }

    /**
     * Space between the input box's bottom and rootBottom, minus 8dp; for example rootBottom 1920,
     * input bottom 1100 and 8dp as 24 px at density 3 give 796.
     */
    private int getPanelAvailableHeight() {

        int available = rootBottom - getInputBottom();
        int padding = dp2px(BaseApplication.getContext(), 8);
        return available - padding;
    }

    private int getInputBottom() {

        inputEdit.getGlobalVisibleRect(visibleRect);
        return visibleRect.bottom;
    }

    /**
     * Touches above this line (the input's top minus 8dp) count as outside the input area in
     * handleListTouch.
     */
    private int getTopThreshold() {
        return getInputTop() - dp2px(BaseApplication.getContext(), 8);
    }

    private int getInputTop() {

        inputEdit.getGlobalVisibleRect(visibleRect);
        return visibleRect.top;
    }

    /**
     * With resetHint true the reply target is dropped too; the pre-draw listener passes false so
     * an active reply survives the swap to the keyboard.
     */
    private void hidePanel(boolean resetHint) {

        if(inputEdit != null && resetHint) {
            inputEdit.setHint("");
            sendInfo.reset();
        }

        if (panelFlipper.getVisibility() != View.GONE)
            panelFlipper.setVisibility(View.GONE);
    }

    /**
     * The hint and target are reset before the null check, so they are cleared even when no view
     * is given.
     */
    private void hideKeyboard(View view, boolean resetHint) {

        if(inputEdit != null && resetHint) {
            inputEdit.setHint("");
            sendInfo.reset();
        }

        if (view == null)
            return;

        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private boolean isPanelShown() {
        return panelFlipper.getVisibility() == View.VISIBLE;
    }

    /**
     * Inferred from geometry: with the panel hidden, a gap over 180 px means the keyboard pushed
     * the input up; with it shown, the gap must also exceed the panel's height. For example, a 578
     * px panel and a 700 px gap give 700 > 758, false.
     */
    private boolean isKeyboardShown() {
        return getPanelAvailableHeight() > 180 && (!isPanelShown()) ||
                getPanelAvailableHeight() > panelFlipper.getHeight() + 180 && (isPanelShown());
    }

    /**
     * Child 0 is the emoji page, the one showEmojiPanel selects.
     */
    private boolean isEmojiPageShown() {
        return panelFlipper.getDisplayedChild() == 0;
    }

    public RelativeLayout getKeyboardLayout() {
        return keyboardLayout;
    }

    /**
     * size <= 0 shows the empty view and hides the list and loader; type 1 shows the aoy image
     * with no retry, type 2 the error image with retry; any other type only changes the text.
     */
    private void showState(int size, String text, int type) {

        if (emptyView != null && listView != null) {
            if (size <= 0) {
                emptyView.setVisibility(View.VISIBLE);
                if (loadingView.getVisibility() == View.VISIBLE) {

                    loadingView.setVisibility(View.GONE);
                }
                if (type == 1) {
                    retryView.setVisibility(View.GONE);
                    errorImage.setImageResource(com.ixvavan.kuaiya.R.drawable.aoy);

                } else if (type == 2) {
                    retryView.setVisibility(View.VISIBLE);
                    errorImage.setImageResource(com.qihoo.qchatkit.R.drawable.state_error_bingbing);
                }
                listView.setVisibility(View.GONE);
                errorText.setText(text);

            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Does nothing unless force is true and rootBottom has not been captured yet.
     */
    private void updateKeyboardBottom(boolean force) {

        if (force && rootBottom <= 0) {

            keyboardLayout.getGlobalVisibleRect(visibleRect);
            rootBottom = visibleRect.bottom;
        }
    }

    /**
     * Sets sendInfo so that the next send quotes this reply. A reply without a user is ignored.
     */
    private void replyTo(ReplyBean reply) {

        if (reply == null || reply.user == null)
            return;

        sendInfo.qid = reply.rid;
        sendInfo.quoteName = reply.user.getVerifiedName();
        sendInfo.quoteContent = reply.content;

        // A non-empty hint marks an active reply; back press and emoji delete at the start of the
        // text both clear it together with sendInfo.
        inputEdit.setHint(StringUtils.getString(com.ixvavan.kuaiya.R.string.pz) + reply.user.getVerifiedName());
        inputEdit.setHintTextColor(Color.parseColor("#999999"));
        inputEdit.requestFocus();

        showKeyboard(inputEdit);
    }

    /**
     * Posts the reply; on success the new bean is added to the shared ReplyInfo, the total goes
     * up, the input and reply target are cleared and the list scrolls to the top.
     */
    private void sendReply(ReplySendInfo info) {

        ModelRequestListener requestListener = new ModelRequestListener<ReplyBean>() {
            @Override
            public void onResponse(ReplyBean bean) {

                // Restores the send label that submitComment switched to q6; the failure path does
                // the same.
                sendButton.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.q2));

                if (bean == null) {
                    return;
                }

                replyInfo().add(bean);
                replyInfo().total++;

                refreshAdapter();

                sendInfo.reset();
                inputEdit.setHint("");
                listView.setSelection(0);
                inputEdit.setText("");

                updateCount(replyInfo());

                setFooterText(StringUtils.getString(com.ixvavan.kuaiya.R.string.pw));
            }

            @Override
            public void onAsyncResponse(ReplyBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String message, ReplyBean bean) {

                sendButton.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.q2));
                // Errors 1550 and 1200 each get their own handling; every other failure shows the
                // generic q4 toast.
                if (errno == 1550) {
                    ToastUtils.showToast(activity, StringUtils.getString(com.ixvavan.kuaiya.R.string.q5));
                    return;
                }

                if (errno == 1200) {
                    VideoUtil.handleReplyError(activity);
                    return;
                }

                ToastUtils.showToast(activity, StringUtils.getString(com.ixvavan.kuaiya.R.string.q4));
            }
        };

        HttpRequest request = new ModelRequest(1, HttpConstant.REPLY.ADD, requestListener);
        request.addPostParameter("pid", info.pid);
        request.addPostParameter("qid", info.qid);
        request.addPostParameter("content", info.content);
        request.addPostParameter("type", replyType);
        // isbind is Y or N depending on whether a mobile number is bound.
        request.addPostParameter("isbind", UserUtils.isMobileBound() ? "Y" : "N");
        HttpClient.addRequest(request);
    }

    /**
     * Checks run in order: network, empty text, blank text, then login; the content is stored in
     * sendInfo before the login check, so a jump to login leaves the text and target in place.
     */
    private void submitComment() {

        if (!HttpUtilsLite.isNetworkConnected(activity)) {
            ToastUtils.showToastRes(activity, R.string.network_disabled);
            return;
        }

        String content = inputEdit.getText().toString();

        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(activity.getApplicationContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.ps));
            return;
        }

        if (TextUtils.isEmpty(content.trim())) {
            ToastUtils.showToast(activity.getApplicationContext(), StringUtils.getString(com.ixvavan.kuaiya.R.string.ps));
            return;
        }

        sendInfo.content = content;

        if (!UserUtilsLite.hasToken()) {
            //弹出登录界面
            ActivityJumpUtils.jumpLoginActivity(activity);
            return;
        }

        sendButton.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.q6));
        sendReply(sendInfo);
        // The post parameters were already added inside sendReply, so the reset done by
        // dismissInput does not change the request being sent.
        dismissInput();
        if (keyboardIcon != null && keyboardIcon.getVisibility() == View.VISIBLE) {
            keyboardIcon.setVisibility(View.GONE);

        }
        if (emojiIcon != null && emojiIcon.getVisibility() == View.GONE) {
            emojiIcon.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Besides the number, a total of 0 shows the empty state with the cs9 text and no retry; a
     * positive total hides it.
     */
    private void updateCount(ReplyInfo info) {

        int total = info.total;
        if (totalCountView != null) {
            totalCountView.setText(String.valueOf(total));
            showState(total, StringUtils.getString(com.ixvavan.kuaiya.R.string.cs9), 1);
        }
    }

    /**
     * The menu is created once and reused; the action listener is set again on each show so it
     * acts on this reply.
     */
    private void showReplyMenu(final ReplyBean reply) {

        if (reply == null) {
            return;
        }

        if (commentMenu == null) {
            commentMenu = new VideoCommentMenu();
        }

        commentMenu.show(activity);

        commentMenu.setActionListener(new VideoCommentMenu.CommentActionListener() {

            @Override
            public void onCancel(Dialog dialog) {

                dialog.dismiss();
            }

            @Override
            public void onReply(Dialog dialog) {

                dialog.dismiss();
                replyTo(reply);
                // Replying from the menu raises the keyboard 200 ms later, after the dialog has
                // gone.
                handler.sendEmptyMessageDelayed(501, 200);
            }

            @Override
            public void onDelete(Dialog dialog) {

                dialog.dismiss();
                deleteReply(reply);
            }
        });
    }

    /**
     * Shows the flipper on the emoji page and swaps the icons so the keyboard icon is offered
     * instead of the emoji icon.
     */
    private void showEmojiPanel() {

        if (panelFlipper.getVisibility() != View.VISIBLE) {
            panelFlipper.setVisibility(View.VISIBLE);
            listView.onWindowFocusChanged(false);
        }

        panelFlipper.setDisplayedChild(0);

        if (keyboardIcon != null && keyboardIcon.getVisibility() == View.GONE) {
            keyboardIcon.setVisibility(View.VISIBLE);

        }
        if (emojiIcon != null && emojiIcon.getVisibility() == View.VISIBLE) {
            emojiIcon.setVisibility(View.GONE);

        }
    }

    /**
     * Swaps the icons back so the emoji icon is offered while the keyboard is up.
     */
    private void showKeyboard(View view) {

        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
        if (keyboardIcon != null && keyboardIcon.getVisibility() == View.VISIBLE) {
            keyboardIcon.setVisibility(View.GONE);

        }
        if (emojiIcon != null && emojiIcon.getVisibility() == View.GONE) {
            emojiIcon.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Dispatches on the view id; the ids are checked one after another, so each tap runs only its
     * matching branch.
     */
    @Override
    public void onClick(View v) {

        int vid = v.getId();

        if (vid == com.ixvavan.kuaiya.R.id.a37) {

            // Lets the emoji view refresh if the user changed before it is shown.
            resetFaceView();

            // Three cases: panel open on the emoji page goes to the keyboard; panel open on
            // another page goes to the emoji page; keyboard up sets pendingShowPanel and hides it
            // so the pre-draw listener opens the panel once it is gone.
            if (isPanelShown()) {

                if (isEmojiPageShown()) {

                    showKeyboard(inputEdit);

                } else {

                    showEmojiPanel();
                }
            } else if (isKeyboardShown()) {

                pendingShowPanel = true;
                hideKeyboard(inputEdit, false);

            } else {

                showEmojiPanel();
            }

        }
        // Keyboard icon: resets the icons and raises the keyboard over the panel.
        if (vid == com.ixvavan.kuaiya.R.id.a36) {
            if (keyboardIcon != null && keyboardIcon.getVisibility() == View.VISIBLE) {
                keyboardIcon.setVisibility(View.GONE);

            }
            if (emojiIcon != null && emojiIcon.getVisibility() == View.GONE) {
                emojiIcon.setVisibility(View.VISIBLE);

            }
            showKeyboard(inputEdit);
        }

        if (vid == com.ixvavan.kuaiya.R.id.a2t) {
            submitComment();
            if (listener != null) {
                listener.onSend();
            }
        }

        // Retry: bind recreates sendInfo and reloads page one with the stored ids.
        if (vid == com.ixvavan.kuaiya.R.id.d2i) {

            loadingView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            bind(videoId, replyType, ownerId);
        }

        // A tap on the empty view closes whichever input surface is open and drops the reply
        // target.
        if (vid == com.ixvavan.kuaiya.R.id.d74) {

            if (isPanelShown() || isKeyboardShown()) {
                hidePanel(true);
                hideKeyboard(inputEdit, true);
                if (keyboardIcon != null) {
                    keyboardIcon.setVisibility(View.GONE);

                }
                if (emojiIcon != null) {
                    emojiIcon.setVisibility(View.VISIBLE);

                }
            }
        }
    }

    private void resetFaceView(){
        if(emojiView != null) {

            emojiView.refreshIfUserChanged();
        }

    }

    /**
     * Returns the live shared object, not a copy; changes show up in the adapter after
     * refreshAdapter.
     */
    public ReplyInfo replyInfo() {
        return replyInfo;
    }

    /**
     * Closes the input only when the panel or keyboard is detected as open.
     */
    public void dismissIfShown() {

        if (isPanelShown() || isKeyboardShown()) {
            dismissInput();
        }
    }

    //处理触摸事件
    public boolean handleListTouch(int touchY) {

        // Touches below the threshold pass through; a touch above it while input is open closes it
        // and returns true.
        if (touchY < getTopThreshold()) {
            if (isPanelShown() || isKeyboardShown()) {

                hidePanel(true);
                hideKeyboard(inputEdit, true);
                return true;
            }
        }

        return false;
    }

    /**
     * Called from the constructor; it inflates the layout, finds every view and wires all
     * listeners and the adapter before any data arrives.
     */
    public void initViews() {

        Context context = BaseApplication.getContext();
        // Inflated with the application context from BaseApplication rather than the activity.
        keyboardLayout = (KeyBoardLayout) LinearLayout.inflate(context, com.ixvavan.kuaiya.R.layout.km, null);

        // Runs on each layout pass, but rootBottom is only captured the first time a positive
        // value is seen.
        keyboardLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                updateKeyboardBottom(true);
            }
        });

        ViewGroup inputGroup = (ViewGroup) keyboardLayout.findViewById(com.ixvavan.kuaiya.R.id.a7t);
        inputEdit = (BackEditText) keyboardLayout.findViewById(com.ixvavan.kuaiya.R.id.a2z);
        emojiIcon = (ImageView) keyboardLayout.findViewById(com.ixvavan.kuaiya.R.id.a37);

        emojiIcon.setOnClickListener(this);
        keyboardIcon = (ImageView) keyboardLayout.findViewById(com.ixvavan.kuaiya.R.id.a36);
        keyboardIcon.setOnClickListener(this);

        panelFlipper = (ViewFlipper) keyboardLayout.findViewById(com.ixvavan.kuaiya.R.id.a2y);
        sendButton = (Button) keyboardLayout.findViewById(com.ixvavan.kuaiya.R.id.a2t);
        sendButton.setOnClickListener(this);
        inputContainer = (RelativeLayout) keyboardLayout.findViewById(com.ixvavan.kuaiya.R.id.a3d);
        toolbarLayout = (RelativeLayout) keyboardLayout.findViewById(com.ixvavan.kuaiya.R.id.a3e);

        // The panel height is fixed at 220dp and also passed to the keyboard layout as its show
        // height.
        panelHeight = dp2px(context, 220);
        ViewGroup.LayoutParams params = panelFlipper.getLayoutParams();

        if (params != null) {
            params.height = panelHeight;
            panelFlipper.setLayoutParams(params);
        }

        keyboardLayout.setShowheight(panelHeight, false);

        loadingView = (ViewLoading) keyboardLayout.findViewById(com.qihoo.qchatkit.R.id.loading_view);
        loadingView.setVisibility(View.GONE);

        emojiView = (FaceView) keyboardLayout.findViewById(com.ixvavan.kuaiya.R.id.a30);
        emojiView.setOnSendListener(new EmojiOnSendListener() {
            
            @Override
            public void addEmoji(EmojiModel emoji) {
                // Inserts the emoji span at the cursor, or appends when there is no editable text.
                SpannableString span = EmojiHelper.getInstance().createIconSpannable(emoji.emojiName, emoji.emojiWidth);
                int selectIndex = inputEdit.getSelectionStart();
                Editable editable = inputEdit.getEditableText();
                if (editable != null) {
                    editable.insert(selectIndex, span);
                }else{
                    inputEdit.append(span);
                }
            }
            
            @Override
            public void sendGif(EmojiModel emoji) {
                
            }
            
            // Backspace for the panel: if the character before the cursor is ']' and a '['
            // precedes it, the whole bracket token goes. For example "hi[smile]" with cursor 9
            // deletes 2 to 9, leaving "hi". At position 0 it clears an active reply target
            // instead.
            @Override
            public void deleteEmoji(EmojiModel emoji) {
                int index = inputEdit.getSelectionStart();
                String curStr = inputEdit.getText().toString();
                String lastStr = "";
                if(index > 0) {
                	lastStr = curStr.substring(index-1, index);
                    int openIndex = curStr.lastIndexOf("[", index - 1);
                    if ("]".equals(lastStr) && openIndex >= 0) {
                        inputEdit.getText().delete(openIndex, index);
                    }else{
                        inputEdit.getText().delete(index-1, index);
                    }
                }
                else if (!TextUtils.isEmpty(inputEdit.getHint())){
                    inputEdit.setHint("");
                    sendInfo.reset();
                }
            }
        });

        // Caps input at 140 characters; LengthFilter returns null when the input fits as is, so a
        // non-null result means text was cut or rejected and the pu toast is shown.
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(140) {
            @Override
            public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {

                CharSequence chars = super.filter(src, start, end, dst, dstart, dend);

                if (chars != null) {

                    ToastUtils.showToast(activity, StringUtils.getString(com.ixvavan.kuaiya.R.string.pu));
                }

                return chars;
            }
        }});
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The IME send action submits directly and returns false, leaving the editor's
                // default handling in place.
                if (EditorInfo.IME_ACTION_SEND == actionId) {

                    submitComment();
                }

                return false;
            }
        });

        keyboardLayout.setOnkeyboarddStateListener(new KeyBoardLayout.onKeyboardsChangeListener() {

            @Override
            public void onKeyBoardStateChange(int state) {

                // Keyboard state 1 resets the icons to offer the emoji icon.
                if (state == 1) {
                    listView.onWindowFocusChanged(false);
                    if (keyboardIcon != null && keyboardIcon.getVisibility() == View.VISIBLE) {
                        keyboardIcon.setVisibility(View.GONE);

                    }
                    if (emojiIcon != null && emojiIcon.getVisibility() == View.GONE) {
                        emojiIcon.setVisibility(View.VISIBLE);

                    }

                }
            }
        });

        inputEdit.setOnBackPressedListener(new OnBackPressedListener() {

            @Override
            public boolean onBackPressed() {
                LivingLog.debug("testuser", "fanhuijian");
                // Each back press closes one layer: the panel first (clearing the reply target),
                // then the keyboard, otherwise it is not consumed.
                if (isPanelShown()) {
                    if (keyboardIcon != null && keyboardIcon.getVisibility() == View.VISIBLE) {
                        keyboardIcon.setVisibility(View.GONE);

                    }
                    if (emojiIcon != null && emojiIcon.getVisibility() == View.GONE) {
                        emojiIcon.setVisibility(View.VISIBLE);

                    }
                    hidePanel(true);
                    return true;

                } else if (isKeyboardShown()) {
                    LivingLog.debug("testuser", "fanhuijian11111");
                    hideKeyboard(inputEdit, true);
                    return true;
                }

                return false;
            }

            @Override
            public boolean interceptBackPressed() {

                // When a reply hint is showing, back first clears the target and consumes the
                // press.
                if(!TextUtils.isEmpty(inputEdit.getHint())){

                    inputEdit.setHint("");
                    sendInfo.reset();
                    return true;
                }

                return false;
            }
        });

        // While a panel swap is pending, every frame is cancelled. If the keyboard is still
        // detected, the panel height is restored and the keyboard layout's show height is raised
        // to the larger gap; once it is gone, the emoji panel opens. Outside a swap, a frame with
        // both panel and keyboard hides the panel but keeps the reply target.
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                if (pendingShowPanel) {

                    if (isKeyboardShown()) {

                        int availableHeight = getPanelAvailableHeight();

                        ViewGroup.LayoutParams params = panelFlipper.getLayoutParams();
                        if (params != null && params.height != panelHeight) {
                            params.height = panelHeight;
                            panelFlipper.setLayoutParams(params);
                        }

                        if (availableHeight > panelHeight) {
                            keyboardLayout.setShowheight(availableHeight, false);
                        }

                    } else {

                        showEmojiPanel();
                        pendingShowPanel = false;
                    }

                    //取消本次绘制
                    return false;
                }

                if (isPanelShown() && isKeyboardShown()) {

                    hidePanel(false);
                    return false;
                }

                return true;
            }
        };

        // Registered on the input's tree observer, so it runs before each frame of the input's
        // window.
        inputEdit.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

        topBar = (TopBarView) keyboardLayout.findViewById(com.ixvavan.kuaiya.R.id.la);
        topBar.titleView.setText(StringUtils.getString(com.qihoo.qchat.R.string.pm));
        topBar.backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The top bar's back button finishes the hosting activity.
                activity.finish();
            }
        });
        totalCountView = (TextView) keyboardLayout.findViewById(com.ixvavan.kuaiya.R.id.ej3);
        totalCountView.setText("0");

        listView = (ImChatListview) keyboardLayout.findViewById(com.ixvavan.kuaiya.R.id.buy);
        listView.setHeaderRefreshEnable(false);
        listView.setFooterRefreshEnable(true);
        listView.setFootTextViewText("");
        listView.setFooterVisibleType(FooterVisibleType.FORCE_SHOW);
        listView.setFooterRefreshNoMore(true);
        listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {
            @Override
            public void footerRefresh() {
                // Loads only when no page is in flight, more pages exist and the network is up;
                // loadingMore is set after loadComments, which would otherwise reset it when
                // cancelling an old task.
                if (!loadingMore && replyInfo.more && HttpUtilsLite.isNetworkConnected(activity)) {
                    loadComments(videoId, false);
                    loadingMore = true;
                    listView.setFooterVisibleType(FooterVisibleType.FORCE_SHOW);
                } else {
                    listView.setFooterRefreshFinish();
                    listView.setFooterVisibleType(FooterVisibleType.FORCE_SHOW);
                }
            }

            @Override
            public void headerRefresh() {


            }
        });

        // The adapter gets the handler for message 10001 and the same list object that replyInfo
        // holds.
        adapter = new CommentAdapter(handler, replyInfo.replies);
        listView.setAdapter(adapter);

        listView.setInterceptTouchEventListener(new InterceptTouchEventListener() {
            @Override
            public boolean interceptTouchEvent(int touchY) {
                LivingLog.debug("hideView", "hideView-----listview  键盘收起");
                // The icons reset to the emoji icon on every intercepted touch; handleListTouch
                // then decides whether the touch closes the input.
                if (keyboardIcon != null) {
                    keyboardIcon.setVisibility(View.GONE);

                }
                if (emojiIcon != null) {
                    emojiIcon.setVisibility(View.VISIBLE);

                }
                return handleListTouch(touchY);
            }
        });

        emptyView = keyboardLayout.findViewById(com.ixvavan.kuaiya.R.id.d74);
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(this);
        errorImage = (ImageView) keyboardLayout.findViewById(com.ixvavan.kuaiya.R.id.a7q);
        errorText = (TextView) keyboardLayout.findViewById(com.ixvavan.kuaiya.R.id.ejb);
        retryView = (TextView) keyboardLayout.findViewById(com.ixvavan.kuaiya.R.id.d2i);
        retryView.setOnClickListener(this);
        View rootLayout = keyboardLayout.findViewById(com.ixvavan.kuaiya.R.id.ajc);
        rootLayout.setOnClickListener(this);

        inputContainer
                .setBackgroundResource(com.ixvavan.kuaiya.R.drawable.o7);
        emojiIcon
                .setImageResource(com.ixvavan.kuaiya.R.drawable.o9);
        inputEdit
                .setBackgroundResource(com.ixvavan.kuaiya.R.drawable.o8);
        int padding_v = ImChatUitl.dpToPx(
                BaseApplication.getContext(), 5);
        int padding_h = ImChatUitl.dpToPx(
                BaseApplication.getContext(), 12);
        inputEdit.setPadding(padding_h, padding_v,
                padding_h, padding_v);

        // The toolbar's parent must use RelativeLayout params for this cast; the right margin is
        // set to 108dp.
        RelativeLayout.LayoutParams toolbar_layout = (RelativeLayout.LayoutParams) toolbarLayout
                .getLayoutParams();
        toolbar_layout.rightMargin = DisplayUtils
                .dpToPx(108.0f);
        toolbarLayout.setLayoutParams(toolbar_layout);
    }

    /**
     * Pushes the current replies to the adapter; call it after any change to replyInfo.
     */
    public void refreshAdapter() {

        adapter.setReplies(replyInfo.replies);
    }

    public void setListener(ICommentViewListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the list's footer text directly.
     */
    public void setFooterText(String text) {
        listView.setFootTextViewText(text);
    }

    /**
     * A new ReplySendInfo replaces the old one, so any pending reply target or content is dropped
     * on each bind.
     */
    public void bind(String videoId, String replyType, String ownerId) {

        this.videoId = videoId;
        this.replyType = replyType;
        this.ownerId = ownerId;

        sendInfo = new ReplySendInfo(videoId);

        loadComments(videoId, true);
    }

    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            // Posted with a 200 ms delay after loads and menu replies; it focuses the input and
            // shows the keyboard.
            case 501: {

                inputEdit.requestFocus();

                showKeyboard(inputEdit);
            }
            break;

            // Tap on a reply: first it only closes open input; if there is no token it opens
            // login; otherwise the author or the video owner gets the reply/delete menu and anyone
            // else replies directly.
            case 10001: {

                //如果是点击消失面板的事件
                if (isPanelShown() || isKeyboardShown()) {

                    dismissInput();
                    return;
                }

                //未登录不弹出菜单，弹出登录界面
                if (!UserUtilsLite.hasToken()) {

                    ActivityJumpUtils.jumpLoginActivity(activity);
                    return;
                }

                final ReplyBean reply = (ReplyBean) msg.obj;
                if (reply != null) {

                    if ((reply.user != null && TextUtils.equals(reply.user.getUid(), UserUtilsLite.getUid())) || TextUtils.equals(ownerId, UserUtilsLite.getUid())) {
                        showReplyMenu(reply);
                    } else {
                        replyTo(reply);
                    }
                }
            }
            break;
        }
    }
}
