/*
 * Shows a feed's comments in a bottom dialog and posts new ones through two server calls. The
 * feed's id and type sit in the fragment's arguments, so one instance can be pointed at another
 * feed with updateArguments. The loaded first page is cached in replies and total, and showReplies
 * redraws the rows from that cache whenever the views exist. Each list request cancels the one
 * before it, and answers for a feed that is no longer the current one are dropped. A successful
 * post reloads the list.
 */
package com.bralefen.video.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bralefen.bean.comment.ReplyBean;
import com.bralefen.bean.comment.ReplyInfo;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The comment panel of a feed, shown from the bottom over a feed list: the feed's comments (first
 * page from the reply list) and a box to add one. It is made once per list and pointed at the
 * feed clicked last with updateArguments; the dismiss listener lets the list scroll back.
 */
public class FeedCommentDialogFragment extends DialogFragment {
    /**
     * Used as the fragment manager tag and by showDialog to tell whether a panel is already there.
     */
    static final String TAG = "FeedCommentDialogFragment";
    static final String KEY_RELATE_ID = "relateid";
    static final String KEY_TYPE = "type";
    static final String KEY_POSITION = "position";
    static final String KEY_AUTHOR = "author";
    static final String KEY_FROM = "from";

    private OnBottomSheetDialogFragmentListener dismissListener;
    private boolean openInput;
    /**
     * Cache of the last loaded first page; it lives on the instance, so a reopened panel can draw
     * it before the reload answers.
     */
    private final List<ReplyBean> replies = new ArrayList<>();
    /**
     * The count shown in the header, taken from the server's answer rather than from
     * replies.size().
     */
    private int total;
    /**
     * The list request in flight; it is cancelled when a new one starts or the panel closes.
     */
    private HttpTask loadTask;

    private TextView countView;
    private LinearLayout listView;
    private EditText inputView;

    public static String getFragmentTag() {
        return TAG;
    }

    /**
     * @param relateId the feed's id
     * @param type     the feed's type, sent with a new comment
     * @param position the comment to scroll to (0: the first)
     * @param authorUid the feed's author
     * @param from     the list the feed was opened from
     */
    public static FeedCommentDialogFragment newInstance(String relateId, String type, int position, String authorUid, String from) {
        FeedCommentDialogFragment fragment = new FeedCommentDialogFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        fragment.setArguments(args);
        fragment.updateArguments(relateId, type, authorUid, from);
        return fragment;
    }

    /** Points the panel at another feed; when showing, its comments are loaded again. */
    public void updateArguments(String relateId, String type, String authorUid, String from) {
        // Reuses the bundle made by newInstance, which holds the position, and attaches a new one
        // only when there is none.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // Compared before the puts; the same id again, null to null included, leaves the cache and
        // the rows as they are.
        boolean changed = !TextUtils.equals(relateId, args.getString(KEY_RELATE_ID));
        args.putString(KEY_RELATE_ID, relateId);
        args.putString(KEY_TYPE, type);
        args.putString(KEY_AUTHOR, authorUid);
        args.putString(KEY_FROM, from);
        if (getArguments() == null) {
            setArguments(args);
        }
        // A new feed drops the old feed's cache. With views present the list is fetched now,
        // otherwise onViewCreated fetches it; the rows on screen are redrawn when the answer
        // arrives.
        if (changed) {
            replies.clear();
            total = 0;
            if (listView != null) {
                loadComments();
            }
        }
    }

    public String getRelateId() {
        return getArguments() == null ? null : getArguments().getString(KEY_RELATE_ID);
    }

    /** Whether the input box takes the focus (and the keyboard opens) when the panel shows. */
    public void setOpenInput(boolean openInput) {
        this.openInput = openInput;
    }

    public void setDismissListener(OnBottomSheetDialogFragmentListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Shows the panel. Returns true when it was already showing (nothing more to do for the
     * caller), false when it has just been shown.
     */
    public boolean showDialog(FragmentManager manager) {
        // True when this instance is added, or when any fragment already holds TAG in this
        // manager, so a second panel is not shown on top.
        if (isAdded() || manager.findFragmentByTag(TAG) != null) {
            return true;
        }
        show(manager, TAG);
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.feed_comment_dialog_golive, container, false);
        countView = root.findViewById(R.id.feed_comment_count_golive);
        listView = root.findViewById(R.id.feed_comment_list_golive);
        inputView = root.findViewById(R.id.feed_comment_input_golive);
        root.findViewById(R.id.feed_comment_send_golive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment(inputView.getText().toString().trim());
            }
        });
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Spans the full width and 60% of the screen height, e.g. a 2400 px tall screen gives
            // 1440 px.
            params.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.6f);
            window.setAttributes(params);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Draws the cached page first, so a reopened panel is not empty while the fresh page
        // loads.
        showReplies();
        loadComments();
        // Focus comes before the keyboard request, since showSoftInput acts on the view given;
        // SHOW_IMPLICIT lets the system decline.
        if (openInput) {
            inputView.requestFocus();
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Cancels the pending list request so its callback no longer redraws the closed panel;
        // requests from sendComment are not kept here.
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /** The first page of the feed's comments. */
    void loadComments() {
        // The id is read once, so the callback can compare it with the current one.
        final String relateId = getRelateId();
        if (TextUtils.isEmpty(relateId)) {
            return;
        }
        // Only one list request runs at a time: a newer feed or a reload cancels the older
        // request.
        if (loadTask != null) {
            loadTask.cancel();
        }
        ModelRequest<ReplyInfo> request = new ModelRequest<>(1, HttpConstant.REPLY.LIST, new ModelRequestListener<ReplyInfo>() {
            @Override
            public void onResponse(ReplyInfo info) {
                // Drops a null body and a stale answer, e.g. feed A answering after
                // updateArguments moved the panel to feed B.
                if (info == null || !TextUtils.equals(relateId, getRelateId())) {
                    return;
                }
                // Replaces rather than appends: the panel holds only the first page.
                replies.clear();
                if (info.replies != null) {
                    replies.addAll(info.replies);
                }
                total = info.total;
                showReplies();
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, ReplyInfo info) {
                // On failure the header shows the load-failed text in place of the count, and the
                // rows are left as they were.
                if (countView != null) {
                    countView.setText(R.string.golive_load_failed);
                }
            }

            @Override
            public void onAsyncResponse(ReplyInfo info) {
            }
        });
        request.setTargetClass(ReplyInfo.class);
        request.addPostParameter("pid", relateId);
        // Offset 0 asks for the first page.
        request.addPostParameter("offset", "0");
        request.addPostParameter("direct", "1");
        loadTask = HttpClient.execute(request);
    }

    void sendComment(String content) {
        final String relateId = getRelateId();
        // The click handler trims the text, so blank input sends nothing.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(relateId)) {
            return;
        }
        ModelRequest<BaseBean> request = new ModelRequest<>(1, HttpConstant.REPLY.ADD, new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                // The input is cleared only on success, so a failed post keeps the text for
                // another try.
                if (inputView != null) {
                    inputView.setText("");
                }
                // Reloads only while the panel still shows the same feed and has its views; the
                // new comment then comes from the server's list.
                if (TextUtils.equals(relateId, getRelateId()) && listView != null) {
                    loadComments();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                if (getContext() != null) {
                    // Shows the server's message, or a generic one when it gave none; getContext
                    // is null once the fragment is detached.
                    ToastUtils.showToast(getContext(), TextUtils.isEmpty(msg) ? getString(R.string.golive_comment_send_failed) : msg);
                }
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
            }
        });
        request.setTargetClass(BaseBean.class);
        request.addPostParameter("pid", relateId);
        request.addPostParameter("content", content);
        // The feed type comes from updateArguments, or an empty string when there are no
        // arguments.
        request.addPostParameter("type", getArguments() == null ? "" : getArguments().getString(KEY_TYPE));
        HttpClient.addRequest(request);
    }

    private void showReplies() {
        // Nothing is drawn before onCreateView; onViewCreated draws the cache later.
        if (listView == null) {
            return;
        }
        countView.setText(getString(R.string.golive_comment_count, total));
        // Rows are rebuilt from scratch each time, so redrawing the same page does not duplicate
        // them.
        listView.removeAllViews();
        for (ReplyBean reply : replies) {
            TextView line = new TextView(listView.getContext());
            String name = reply.user == null ? "" : reply.user.nickname;
            // A reply with a nickname shows as "name: content"; with no user or an empty nickname
            // it shows the content alone.
            line.setText(TextUtils.isEmpty(name) ? reply.content : name + ": " + reply.content);
            line.setTextColor(0xFF222222);
            line.setPadding(0, 8, 0, 8);
            listView.addView(line);
        }
    }
}
