/*
 * Builds and runs a comment screen: a paged reply list with an input bar that switches between the
 * soft keyboard and an emoji panel, and sends, replies to or deletes comments over HTTP. initViews
 * inflates the layout once and wires every listener. setSource then sets the target, creates the
 * send draft and loads the first page, and list paging goes back through loadPage. Because the
 * keyboard's state is not read directly, it is inferred from the screen bottom captured on first
 * layout minus the input's bottom. A pre-draw listener uses that inference to hand off between
 * keyboard and emoji panel. Delayed handler messages and adapter messages come back through
 * handleMessage.
 */
package com.ixvavan.kuaiya.comments;

import com.bralefen.comments.CommentAdapter;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.base.WeakHandler;
import com.bralefen.bean.comment.ReplyBean;
import com.bralefen.bean.comment.ReplyInfo;
import com.bralefen.bean.comment.ReplySendInfo;
import com.bralefen.face.ImChatUitl;
import com.bralefen.face.facehelper.EmojiHelper;
import com.bralefen.face.facehelper.EmojiOnSendListener;
import com.bralefen.face.faceview.FaceView;
import com.bralefen.face.model.EmojiModel;
import com.bralefen.imchat.imchatview.ImChatListview;
import com.bralefen.imchat.imchatview.KeyBoardLayout;
import com.bralefen.imchat.ui.chatview.InterceptTouchEventListener;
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
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.lidroid.xutils.BaseBean;

/**
 * Acts as its own click listener and as the WeakHandler callback, so the adapter and delayed
 * messages both reach handleMessage.
 */
public class CommentView implements View.OnClickListener, WeakHandler.IHandler {

    private FragmentActivity activity;

    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    private KeyBoardLayout keyBoardLayout;
    private View emptyTipView;
    private TextView replyCountView;
    private BackEditText inputEdit;
    private RelativeLayout toolbar;
    private Button sendButton;
    private RelativeLayout inputBar;

    private ImageView emojiToggleIcon;

    private ImageView emojiButton;
    private TextView emptyText;

    private FaceView faceView;

    private int panelHeight = 0;

    private TopBarView topBar;

    private ViewFlipper panelFlipper;

    /**
     * Set when the emoji toggle is tapped while the keyboard is up; the pre-draw listener then
     * waits for the keyboard to close before opening the panel, and clears the flag.
     */
    private boolean keyboardPending;

    /**
     * Scratch rect shared by getInputTop, getInputBottom and updateBottom; each call overwrites
     * it, so read the result before the next call.
     */
    private Rect visibleRect = new Rect();

    private ImChatListview listView;

    private TextView retryText;
    private ImageView tipIcon;

    private VideoCommentMenu commentMenu;
    private String sourceId, replyType, ownerId;
    private boolean loadingMore = false;
    private CommentAdapter adapter;
    /**
     * One ReplyInfo lives for the whole view; refreshes clear and refill it rather than replace
     * it, so the adapter and getReplyInfo callers keep the same object.
     */
    private ReplyInfo replyInfo = new ReplyInfo();
    /**
     * Draft of the next reply (source id, quoted reply, content); created only in setSource, so
     * setSource must run before anything that sends or resets it.
     */
    private ReplySendInfo sendInfo;
    /**
     * Last list request, kept so a new loadPage can cancel it and stale pages never merge into the
     * list.
     */
    private HttpTask replyTask;

    private WeakHandler handler = new WeakHandler(this);
    protected ViewLoading loadingView;

    public CommentView(FragmentActivity activity) {
        this.activity = activity;
        initViews();
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 10001 carries a ReplyBean in obj; 501 focuses the input and opens the keyboard,
        // and is posted with a 200 ms delay after a refresh or a menu reply.
        switch (msg.what) {
            case 10001:
                // A tap while the keyboard or panel is open only closes it; it takes a second tap
                // to act on the reply.
                if (isPanelVisible() || isKeyboardShown()) {
                    hidePanelAndKeyboard();
                } else {
                    if (!UserUtilsLite.isLogin()) {
                        ActivityJumpUtils.jumpLoginActivity(activity);
                        return;
                    }
                    ReplyBean data = (ReplyBean) msg.obj;
                    if (data != null) {
                        // && binds tighter than ||, so the menu opens when the reply's author is
                        // the current user, or when the current user is ownerId; anyone else goes
                        // straight to replying.
                        if (data.user != null && TextUtils.equals(data.user.getUid(), UserUtilsLite.getUserId()) || TextUtils.equals(ownerId, UserUtilsLite.getUserId())) {
                            showCommentMenu(data);
                        } else {
                            replyTo(data);
                        }
                    }
                }
                break;
            case 501:
                inputEdit.requestFocus();
                showKeyboard(inputEdit);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.xc) {
            pauseFaceView();
            // Panel open: flips between emoji panel and keyboard. Opening the keyboard here leaves
            // the panel up, and the pre-draw listener hides it once the keyboard is detected.
            if (isPanelVisible()) {
                if (isEmojiPanelShown()) {
                    showKeyboard(inputEdit);
                } else {
                    showEmojiPanel();
                }
            } else {
                if (isKeyboardShown()) {
                    // Closes the keyboard without clearing the reply target; the pre-draw listener
                    // shows the panel only after the keyboard has gone, so the two never stack.
                    keyboardPending = true;
                    hideKeyboard(inputEdit, false);
                } else {
                    showEmojiPanel();
                }
            }
        }

        // emojiButton is only visible while the emoji panel is up; tapping it swaps the icons back
        // and asks for the keyboard.
        if (i == R.id.xb) {
            if (emojiButton != null) {
                if (emojiButton.getVisibility() == View.VISIBLE) {
                    emojiButton.setVisibility(View.GONE);
                }
            }
            if (emojiToggleIcon != null) {
                if (emojiToggleIcon.getVisibility() == View.GONE) {
                    emojiToggleIcon.setVisibility(View.VISIBLE);
                }
            }
            showKeyboard(inputEdit);
        }

        if (i == R.id.wz) {
            sendComment();

        }

        if (i == R.id.cdv) {
            loadingView.setVisibility(View.VISIBLE);
            emptyTipView.setVisibility(View.GONE);
            // Retry reloads the first page with the same ids; setSource also builds a new
            // sendInfo, so any pending reply target is dropped.
            setSource(sourceId, replyType, ownerId);
        }

        if (i == R.id.ci4) {
            if (isPanelVisible() || isKeyboardShown()) {
                // Tapping the empty-state view closes input and also clears the reply target and
                // hint, as both calls pass true.
                hidePanel(true);
                hideKeyboard(inputEdit, true);
                if (emojiButton != null) {
                    emojiButton.setVisibility(View.GONE);
                }
                if (emojiToggleIcon != null) {
                    emojiToggleIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private int getInputTop() {
        inputEdit.getGlobalVisibleRect(visibleRect);
        return visibleRect.top;
    }

    private int getInputBottom() {
        inputEdit.getGlobalVisibleRect(visibleRect);
        return visibleRect.bottom;
    }

    private int getHideThreshold() {
        // Touches above this y, in screen pixels, count as outside the input; at density 3 it is
        // the input's top minus 24 px.
        return getInputTop() - dpToPx(BaseApplication.getContext(), 8);
    }

    private boolean isPanelVisible() {
        return panelFlipper.getVisibility() == View.VISIBLE;
    }

    // The keyboard counts as open when the space below the input is clearly larger than the panel would take.
    private boolean isKeyboardShown() {
        return getAvailablePanelHeight() > 180 && !isPanelVisible() || getAvailablePanelHeight() > panelFlipper.getHeight() + 180 && isPanelVisible();
    }

    private void hidePanelAndKeyboard() {
        hidePanel(true);
        hideKeyboard(inputEdit, true);
    }

    private void pauseFaceView() {
        if (faceView != null) {
            faceView.pause();
        }
    }

    private boolean isEmojiPanelShown() {
        // Child 0 of the flipper is the emoji face panel, the child showEmojiPanel selects.
        return panelFlipper.getDisplayedChild() == 0;
    }

    private int getAvailablePanelHeight() {
        // Space between the input's bottom and the screen bottom seen on first layout, less 8 dp.
        // Example: screenBottom 2000, input bottom 1100, density 3 gives 2000 - 1100 - 24 = 876,
        // above 180, so isKeyboardShown reports the keyboard as open. Before the first layout,
        // screenBottom is 0 and this is negative.
        return screenBottom - getInputBottom() - dpToPx(BaseApplication.getContext(), 8);
    }

    private void showEmojiPanel() {
        // Only the first showing calls onWindowFocusChanged(false) on the list; switching back to
        // child 0 while already visible skips it.
        if (panelFlipper.getVisibility() != View.VISIBLE) {
            panelFlipper.setVisibility(View.VISIBLE);
            listView.onWindowFocusChanged(false);
        }
        panelFlipper.setDisplayedChild(0);
        if (emojiButton != null) {
            if (emojiButton.getVisibility() == View.GONE) {
                emojiButton.setVisibility(View.VISIBLE);
            }
        }
        if (emojiToggleIcon != null) {
            if (emojiToggleIcon.getVisibility() == View.VISIBLE) {
                emojiToggleIcon.setVisibility(View.GONE);
            }
        }
    }

    private void sendComment() {
        if (!HttpUtilsLite.isNetworkConnected(activity)) {
            ToastUtils.showToast(activity, R.string.bce);
            return;
        }
        String content = inputEdit.getText().toString();
        // Empty and whitespace-only input get the same toast; the trim check alone would cover
        // both.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort(activity.getApplicationContext(), StringUtils.getString(R.string.n5));
            return;
        }
        if (TextUtils.isEmpty(content.trim())) {
            ToastUtils.showShort(activity.getApplicationContext(), StringUtils.getString(R.string.n5));
            return;
        }
        // Content is stored before the login check, so text typed before a login redirect stays in
        // the draft.
        sendInfo.content = content;
        if (!UserUtilsLite.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity(activity);
            return;
        }

        sendButton.setText(StringUtils.getString(R.string.ni));
        // sendReply copies pid, qid and content into the request here, before hidePanelAndKeyboard
        // calls sendInfo.reset(); putting the close first would send a draft with no reply target.
        sendReply(sendInfo);
        if (null != listener) {
            // The listener hears about the send as soon as it is queued, before the server
            // answers; the input text is cleared only on success, so a failed send keeps it.
            listener.onCommentSent();
        }
        hidePanelAndKeyboard();
        if (emojiButton != null) {
            if (emojiButton.getVisibility() == View.VISIBLE) {
                emojiButton.setVisibility(View.GONE);
            }
        }
        if (emojiToggleIcon != null) {
            if (emojiToggleIcon.getVisibility() == View.GONE) {
                emojiToggleIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    public void refreshReplies() {
        // Passes the shared replies list to the adapter after local edits such as a delete or a
        // newly sent reply.
        adapter.setData(replyInfo.replies);

    }

    private void showCommentMenu(final ReplyBean reply) {
        if (reply == null) {
            return;
        }

        // One menu is reused; its action listener is replaced on every call so it always acts on
        // the latest reply.
        if (commentMenu == null) {
            commentMenu = new VideoCommentMenu();
        }
        commentMenu.show(activity);
        commentMenu.setCommentActionListener(new VideoCommentMenu.CommentActionListener() {
            @Override
            public void onDelete(Dialog dialog) {
                dialog.dismiss();
                deleteReply(reply);
            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onReply(Dialog dialog) {
                dialog.dismiss();
                replyTo(reply);
                // The keyboard is requested again after 200 ms, once the dismissed dialog has
                // stopped holding focus, through handler message 501.
                handler.sendEmptyMessageDelayed(501, 200);
            }
        });
    }

    public void initViews() {
        // Inflated with the application context and no parent; getRootView hands this root to the
        // caller to attach.
        keyBoardLayout = (KeyBoardLayout) LinearLayout.inflate(BaseApplication.getContext(), R.layout.i0, null);
        keyBoardLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout, but updateBottom(true) records the screen bottom only
                // once, on the first pass.
                updateBottom(true);
            }
        });
        ViewGroup inputContainer = keyBoardLayout.findViewById(R.id.a1g);
        inputEdit = keyBoardLayout.findViewById(R.id.x5);
        emojiToggleIcon = keyBoardLayout.findViewById(R.id.xc);
        emojiToggleIcon.setOnClickListener(this);

        emojiButton = keyBoardLayout.findViewById(R.id.xb);
        emojiButton.setOnClickListener(this);

        panelFlipper = keyBoardLayout.findViewById(R.id.x4);
        sendButton = keyBoardLayout.findViewById(R.id.wz);
        sendButton.setOnClickListener(this);

        inputBar = keyBoardLayout.findViewById(R.id.xj);
        toolbar = keyBoardLayout.findViewById(R.id.xk);
        // 220 dp sets both the flipper height and the first keyboard height given to
        // KeyBoardLayout, so the panel and keyboard take the same space until a real keyboard
        // height is measured.
        panelHeight = dpToPx(BaseApplication.getContext(), 220);

        ViewGroup.LayoutParams layoutParams = panelFlipper.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = panelHeight;
            panelFlipper.setLayoutParams(layoutParams);
        }

        keyBoardLayout.setKeyboardHeight(panelHeight, false);

        loadingView = keyBoardLayout.findViewById(R.id.bjl);
        loadingView.setVisibility(View.GONE);
        faceView = keyBoardLayout.findViewById(R.id.x6);

        faceView.setEmojiOnSendListener(new EmojiOnSendListener() {
            @Override
            public void addEmoji(EmojiModel emojiModel) {
                // Inserts the emoji span at the caret; with no Editable it falls back to appending
                // at the end.
                SpannableString content = EmojiHelper.getInstance()
                        .getEmojiSpannable(emojiModel.key, emojiModel.value);
                int startPosition = inputEdit.getSelectionStart();
                Editable editable = inputEdit.getEditableText();
                if (editable != null) {
                    editable.insert(startPosition, content);
                } else {
                    inputEdit.append(content);
                }
            }

            @Override
            public void deleteEmoji(EmojiModel emojiModel) {
                int index = inputEdit.getSelectionStart();
                String text = inputEdit.getText().toString();
                if (index > 0) {
                    String delete = text.substring(index - 1, index);
                    // A closing bracket before the caret removes the whole bracket token. Example:
                    // text "hi[smile]", caret 9: char at 8 is "]", lastIndexOf("[", 8) is 2, and
                    // delete(2, 9) leaves "hi". With no "[" before it, only the one char is
                    // removed.
                    if ("]".equals(delete)) {
                        int selectedEnd = text.lastIndexOf("[", index - 1);
                        if (selectedEnd >= 0) {
                            inputEdit.getText().delete(selectedEnd, index);
                            return;
                        }
                    }
                    inputEdit.getText().delete(index - 1, index);
                } else {
                    // Delete at the start of the text clears the reply hint, though unlike
                    // onClearHint it leaves sendInfo as it was.
                    if (!TextUtils.isEmpty(inputEdit.getHint())) {
                        inputEdit.setHint("");
                    }
                }
            }

            @Override
            public void sendGif(EmojiModel emojiModel) {

            }
        });

        InputFilter[] filters = new InputFilter[1];
        // Caps input at 140 chars; LengthFilter returns null when it accepts the edit unchanged
        // and a cut or empty sequence when it trims, so the toast fires only when input was
        // shortened or refused.
        filters[0] = new InputFilter.LengthFilter(140) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                       int dend) {
                CharSequence ret = super.filter(source, start, end, dest, dstart, dend);
                if (ret != null) {
                    ToastUtils.showShort(activity, StringUtils.getString(R.string.n7));
                }
                return ret;
            }
        };

        inputEdit.setFilters(filters);
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Editor action code 4 sends the comment; returning false lets the editor run its
                // default handling too.
                if (4 == i) {
                    sendComment();
                }
                return false;
            }
        });

        keyBoardLayout.setOnKeyboardsChangeListener(new KeyBoardLayout.onKeyboardsChangeListener() {
            @Override
            public void onKeyBoardStateChange(int state) {
                // In state 1 the icons are reset to show the emoji toggle, and the list gets
                // onWindowFocusChanged(false), as in showEmojiPanel.
                if (state == 1) {
                    listView.onWindowFocusChanged(false);
                    if (emojiButton != null) {
                        if (emojiButton.getVisibility() == View.VISIBLE) {
                            emojiButton.setVisibility(View.GONE);
                        }
                    }
                    if (emojiToggleIcon != null) {
                        if (emojiToggleIcon.getVisibility() == View.GONE) {
                            emojiToggleIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        inputEdit.setOnBackPressedListener(new OnBackPressedListener() {
            @Override
            public boolean onBackPressed() {
                LivingLog.d("demo_user", "fanhuijian");
                // Back closes the panel first, then on the next press the keyboard; both clear the
                // reply target. If neither is open, false lets the activity handle back.
                if (isPanelVisible()) {
                    if (emojiButton != null) {
                        if (emojiButton.getVisibility() == View.VISIBLE) {
                            emojiButton.setVisibility(View.GONE);
                        }
                    }
                    if (emojiToggleIcon != null) {
                        if (emojiToggleIcon.getVisibility() == View.GONE) {
                            emojiToggleIcon.setVisibility(View.VISIBLE);
                        }
                    }
                    hidePanel(true);
                    return true;
                } else {
                    if (isKeyboardShown()) {
                        LivingLog.d("demo_user", "fanhuijian11111");
                        hideKeyboard(inputEdit, true);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public boolean onClearHint() {
                // Returns true only if a reply hint was present, and in that case drops the reply
                // target too.
                if (!TextUtils.isEmpty(inputEdit.getHint())) {
                    inputEdit.setHint("");
                    sendInfo.reset();
                    return true;
                }
                return false;
            }
        });


        // Holds the emoji panel back until the keyboard has actually closed.
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // While the keyboard is still up, keeps the flipper at panelHeight and passes any
                // larger measured space to KeyBoardLayout as the keyboard height; returning false
                // skips this frame so nothing is drawn mid-handoff. Once the keyboard is gone the
                // panel opens and the flag clears.
                if (keyboardPending) {
                    if (isKeyboardShown()) {
                        int availableHeight = getAvailablePanelHeight();
                        ViewGroup.LayoutParams layoutParams = panelFlipper.getLayoutParams();
                        if (layoutParams != null) {
                            if (layoutParams.height != panelHeight) {
                                layoutParams.height = panelHeight;
                                panelFlipper.setLayoutParams(layoutParams);
                            }
                        }
                        if (availableHeight > panelHeight) {
                            keyBoardLayout.setKeyboardHeight(availableHeight, false);
                        }
                    } else {
                        showEmojiPanel();
                        keyboardPending = false;
                    }
                    return false;
                } else {
                    // The user opened the keyboard over the panel: the panel is hidden without
                    // resetting the draft, so a reply target survives, and the frame is skipped.
                    if (isPanelVisible() && isKeyboardShown()) {
                        hidePanel(false);
                        return false;
                    }
                }

                return true;
            }
        };

        inputEdit.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

        topBar = keyBoardLayout.findViewById(R.id.ic);
        topBar.titleText.setText(StringUtils.getString(R.string.mz));
        topBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        replyCountView = keyBoardLayout.findViewById(R.id.dib);
        replyCountView.setText("0");
        listView = keyBoardLayout.findViewById(R.id.be4);

        listView.setShowHeader(false);
        listView.setScrollLoadEnabled(true);
        listView.setFooterText("");
        listView.setFooterVisible(true);
        listView.setNoMore(true);
        listView.setOnRefreshListener(new RefreshAbsListView.OnRefreshListener() {

            @Override
            public void headerRefresh() {

            }

            @Override
            public void footerRefresh() {
                // Pages only when no page is in flight and the last response said more exist.
                // loadingMore is set after loadPage because loadPage clears it when it cancels an
                // earlier task.
                if (!loadingMore && replyInfo.more) {
                    loadPage(sourceId, false);
                    loadingMore = true;
                    listView.setFooterVisible(true);
                } else {
                    listView.onRefreshComplete();
                    listView.setFooterVisible(true);
                }
            }
        });

        // The adapter gets the handler, which is how message 10001 can reach handleMessage, and
        // the same replies list the view edits.
        adapter = new CommentAdapter(handler, replyInfo.replies);
        listView.setAdapter(adapter);
        listView.setInterceptTouchEventListener(new InterceptTouchEventListener() {
            @Override
            public boolean interceptTouchEvent(int y) {
                // Icons are reset on every intercepted touch; handleListTouch alone decides
                // whether the touch is consumed.
                LivingLog.d("hideView", "hideView-----listview  键盘收起");
                if (emojiButton != null) {
                    emojiButton.setVisibility(View.GONE);
                }
                if (emojiToggleIcon != null) {
                    emojiToggleIcon.setVisibility(View.VISIBLE);
                }
                return handleListTouch(y);
            }
        });

        emptyTipView = keyBoardLayout.findViewById(R.id.ci4);
        emptyTipView.setVisibility(View.GONE);
        emptyTipView.setOnClickListener(this);
        tipIcon = keyBoardLayout.findViewById(R.id.a1d);
        emptyText = keyBoardLayout.findViewById(R.id.dil);

        retryText = keyBoardLayout.findViewById(R.id.cdv);
        retryText.setOnClickListener(this);
        // This view is given the click listener, but onClick has no branch for its id.
        View listBottom = keyBoardLayout.findViewById(R.id.ab4);
        listBottom.setOnClickListener(this);

        inputBar.setBackgroundResource(R.drawable.ko);
        emojiToggleIcon.setImageResource(R.drawable.kq);

        inputEdit.setBackgroundResource(R.drawable.kp);
        int paddingTopBottom = ImChatUitl.dip2px(BaseApplication.getContext(), 5);
        int paddingLeftRight = ImChatUitl.dip2px(BaseApplication.getContext(), 12);
        inputEdit.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);

        RelativeLayout.LayoutParams rightBarParam = (RelativeLayout.LayoutParams) toolbar
                .getLayoutParams();
        // Leaves 108 dp at the right of the input toolbar for the controls beside it.
        rightBarParam.rightMargin = DisplayUtils.dip2px(108);
        toolbar.setLayoutParams(rightBarParam);
    }

    public RelativeLayout getRootView() {
        return keyBoardLayout;
    }

    private void replyTo(ReplyBean reply) {
        if (reply == null) {
            return;
        }
        // qid is the quoted reply's id; sendReply posts it with the content.
        sendInfo.qid = reply.rid;
        String replyName = reply.user != null ? reply.user.getVerifiedName() : "";
        sendInfo.replyName = replyName;
        sendInfo.replyContent = reply.content;

        // The hint shows the reply target's name; clearing it through back, delete or
        // hidePanel(true) also resets sendInfo.
        inputEdit.setHint(StringUtils.getString(R.string.nb) + replyName);
        inputEdit.setHintTextColor(Color.parseColor("#999999"));
        inputEdit.requestFocus();
        showKeyboard(inputEdit);
    }

    public void dismissInput() {
        if (isPanelVisible() || isKeyboardShown()) {
            hidePanelAndKeyboard();
        }
    }

    /**
     * Must be called before any send or reply, since it creates sendInfo; every call also starts a
     * fresh first-page load.
     */
    public void setSource(String sourceId, String replyType, String ownerId) {
        this.sourceId = sourceId;
        this.replyType = replyType;
        this.ownerId = ownerId;
        sendInfo = new ReplySendInfo(this.sourceId);
        loadPage(sourceId, true);
    }

    private int screenBottom;

    private void updateBottom(boolean force) {
        // Measured once, while screenBottom is still 0 or less; later layouts never change it, so
        // keyboard checks always compare against the bottom seen on first layout.
        if (force && screenBottom <= 0) {
            keyBoardLayout.getGlobalVisibleRect(visibleRect);
            screenBottom = visibleRect.bottom;
        }
    }

    public void setEmptyText(String t) {
        // Despite its name, this sets the list footer text, not the empty-state view.
        listView.setFooterText(t);
    }

    public ReplyInfo getReplyInfo() {
        return replyInfo;
    }

    private void deleteReply(final ReplyBean reply) {
        if (!HttpUtilsLite.isNetworkConnected(activity)) {
            ToastUtils.showToast(activity, R.string.bce);
            return;
        }
        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean baseBean) {
                ToastUtils.showShort(activity, StringUtils.getString(R.string.n1));
                // Server success only: the reply leaves the shared list and total drops by one;
                // failures leave the list unchanged.
                replyInfo.remove(reply);
                replyInfo.total--;
                refreshReplies();
                // With no replies left, the list shows its empty tip, and updateCount also swaps
                // in the empty-state view when total reaches 0.
                if (adapter.getDataCount(0) == 0) {
                    listView.setEmptyTip(StringUtils.getString(R.string.nf));
                }
                updateCount(replyInfo);
            }

            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean bean) {
            }
        };
        VideoUtil.deleteReply(sourceId, reply.rid, listener);
    }

    private void loadPage(String sourceId, final boolean isRefresh) {
        if (!HttpUtilsLite.isNetworkConnected(activity)) {
            // With no network, even a paging call shows the full empty state with retry (flag 2).
            ToastUtils.showToast(activity, R.string.c7g);
            String errmsg = StringUtils.getString(R.string.c7g);
            showEmptyState(0, errmsg, 2);
            return;
        }

        ModelRequestListener<ReplyInfo> listener = new ModelRequestListener<ReplyInfo>() {
            @Override
            public void onResponse(ReplyInfo replyInfo) {
                listView.onRefreshComplete();
                listView.setFooterVisible(true);
                if (replyInfo == null) {
                    return;
                }
                if (isRefresh) {
                    CommentView.this.replyInfo.clear();
                    CommentView.this.replyInfo.addAll(isRefresh, replyInfo);
                    // An empty first page sets the footer, lets updateCount show the empty view
                    // without retry (which also hides loading), then focuses the input after 200
                    // ms.
                    if (replyInfo.total == 0) {
                        listView.setFooterText(StringUtils.getString(R.string.nf));
                        listView.setNoMore(true);
                        updateCount(replyInfo);
                        handler.sendEmptyMessageDelayed(501, 200);
                        return;
                    } else {
                        updateCount(replyInfo);
                    }
                } else {
                    // A page arrived, so the footer may page again; the new replies are appended
                    // after the existing ones.
                    loadingMore = false;
                    CommentView.this.replyInfo.addAll(isRefresh, replyInfo);
                }

                if (replyInfo.more) {
                    listView.setNoMore(false);
                } else {
                    listView.setFooterText(StringUtils.getString(R.string.n9));
                    listView.setNoMore(true);
                }
                listView.setVisibility(View.VISIBLE);
                adapter.setData(CommentView.this.replyInfo.replies);
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                }
                if (isRefresh) {
                    // After a refresh the list scrolls to the top and the input is focused after
                    // 200 ms through message 501.
                    listView.setSelection(0);
                    handler.sendEmptyMessageDelayed(501, 200);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, ReplyInfo data) {
                listView.onRefreshComplete();
                listView.setFooterVisible(true);
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                }
                // A failed first page shows the empty state with retry; a failed next page just
                // stops paging by setting noMore.
                if (isRefresh) {
                    showEmptyState(0, StringUtils.getString(R.string.c7g), 2);
                } else {
                    loadingMore = false;
                    listView.setNoMore(true);
                }
            }

            @Override
            public void onAsyncResponse(ReplyInfo replyInfo) {

            }
        };

        // Cancelling the old task also clears loadingMore, so footerRefresh must set it after this
        // call.
        if (replyTask != null) {
            replyTask.cancel();
            loadingMore = false;
        }
        String lastId = "";
        // The last loaded reply's rid is the paging cursor; it is empty when the list is empty,
        // and is computed even on refresh, before the list is cleared.
        if (replyInfo != null && !Utils.isEmptyList(replyInfo.replies)) {
            lastId = replyInfo.replies.get(replyInfo.replies.size() - 1).rid;
        }
        if (isRefresh) {
            loadingView.setVisibility(View.VISIBLE);
        }
        replyTask = VideoUtil.getReplyList(sourceId, isRefresh, lastId, listener);
    }

    private void updateCount(ReplyInfo info) {
        // total drives both the count label and the empty state: 0 shows the no-retry empty view
        // and hides the list, 3 shows the list.
        int count = info.total;
        if (replyCountView != null) {
            replyCountView.setText(String.valueOf(count));
            showEmptyState(count, StringUtils.getString(R.string.cfn), 1);
        }
    }

    private void sendReply(ReplySendInfo info) {
        ModelRequestListener<ReplyBean> listener = new ModelRequestListener<ReplyBean>() {
            @Override
            public void onResponse(ReplyBean replyBean) {
                sendButton.setText(StringUtils.getString(R.string.ne));
                if (replyBean == null) {
                    return;
                }
                // On success the new reply is added to the shared list, the count goes up, and the
                // draft, hint and text are cleared.
                getReplyInfo().add(replyBean);
                getReplyInfo().total++;
                refreshReplies();
                sendInfo.reset();
                inputEdit.setHint("");
                listView.setSelection(0);
                inputEdit.setText("");

                updateCount(getReplyInfo());
                setEmptyText(StringUtils.getString(R.string.n9));
            }

            @Override
            public void onAsyncResponse(ReplyBean replyBean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, ReplyBean data) {
                sendButton.setText(StringUtils.getString(R.string.ne));
                // Some server error codes get their own handling: 1550 a specific toast, 1200 the
                // bind dialog, anything else a generic toast.
                if (errno == 1550) {
                    ToastUtils.showShort(activity, StringUtils.getString(R.string.nh));
                } else if (errno == 1200) {
                    VideoUtil.showBindDialog(activity);
                } else {
                    ToastUtils.showShort(activity, StringUtils.getString(R.string.ng));
                }
            }
        };
        HttpRequest request = new ModelRequest<>(1, HttpConstant.REPLY.ADD,
                listener);
        request.addPostParameter("pid", info.pid);
        request.addPostParameter("qid", info.qid);
        request.addPostParameter("content", info.content);
        request.addPostParameter("type", replyType);
        // Sends the user's bind state as "Y" or "N".
        request.addPostParameter("isbind", UserUtils.isBind() ? "Y" : "N");
        HttpClient.addRequest(request);
    }

    private void showEmptyState(int count, String text, int emptyflag) {
        if (emptyTipView != null && listView != null) {
            // Flag 1 hides retry and sets one icon, flag 2 shows retry with another; other flag
            // values leave retry and icon unchanged.
            if (count <= 0) {
                emptyTipView.setVisibility(View.VISIBLE);
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                }
                if (emptyflag == 1) {
                    retryText.setVisibility(View.GONE);
                    tipIcon.setImageResource(R.drawable.af_);
                } else if (emptyflag == 2) {
                    retryText.setVisibility(View.VISIBLE);
                    tipIcon.setImageResource(R.drawable.bzs);
                }
                listView.setVisibility(View.GONE);
                emptyText.setText(text);
            } else {
                emptyTipView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hidePanel(boolean refresh) {
        // refresh true also drops the reply hint and target; the pre-draw handoff passes false to
        // keep them.
        if (inputEdit != null && refresh) {
            inputEdit.setHint("");
            sendInfo.reset();
        }

        if (panelFlipper.getVisibility() != View.GONE) {
            panelFlipper.setVisibility(View.GONE);
        }
    }

    private int dpToPx(final Context context, final float dp) {
        // Rounds to the nearest pixel by adding 0.5 before truncating; 220 dp at density 2.625
        // gives 577.5 + 0.5 = 578.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
                .getDisplayMetrics()) + 0.5);
    }

    private void showKeyboard(View childToFocus) {
        InputMethodManager inputManager = (InputMethodManager) childToFocus.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The panel is not hidden here; the pre-draw listener hides it once the keyboard is
        // detected, which avoids a gap while the keyboard animates in.
        inputManager.showSoftInput(childToFocus, 0);

        if (emojiButton != null) {
            if (emojiButton.getVisibility() == View.VISIBLE) {
                emojiButton.setVisibility(View.GONE);
            }
        }
        if (emojiToggleIcon != null) {
            if (emojiToggleIcon.getVisibility() == View.GONE) {
                emojiToggleIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideKeyboard(final View childToFocus, boolean refresh) {
        // The draft is reset before the null check, so it is cleared even if no view is passed.
        if (inputEdit != null && refresh) {
            inputEdit.setHint("");
            sendInfo.reset();
        }

        if (childToFocus == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) childToFocus.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(childToFocus.getWindowToken(), 0);

    }

    public boolean handleListTouch(int y) {
        // y is compared with the input's top in screen coordinates; returns true only when a touch
        // above the input closed the keyboard or panel, and also clears the reply target.
        if (y < getHideThreshold()) {
            if (isPanelVisible() || isKeyboardShown()) {
                hidePanel(true);
                hideKeyboard(inputEdit, true);
                return true;
            }
        }
        return false;
    }

    public void setListener(ICommentViewListener listener) {
        this.listener = listener;
    }

    ICommentViewListener listener;

    /**
     * Callback fired from sendComment as soon as a reply request is queued.
     */
    public interface ICommentViewListener{
        void onCommentSent();
    }
}
