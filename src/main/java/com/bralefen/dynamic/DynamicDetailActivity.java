/*
 * Drives a dynamic's detail page. onCreate checks the relate id and wires the list wrapper to the
 * adapter and to a DynamicDataLoader for that id, handing this activity to both. It then registers
 * with the event bus and starts the first load through onRefresh. The loader's results come back
 * through the onFeed and onLoadFailed callbacks, which set the state label and the loadFailed flag
 * that onRetry reads. The dynamic the adapter binds is kept in feed; its type and author are used
 * when posting and when opening a comment's replies, and both fall back to empty strings until it
 * is bound.
 */
package com.bralefen.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bralefen.base.BaseActivity;
import com.bralefen.bean.comment.FeedCommentItem;
import com.bralefen.bean.comment.ReplyBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.feeds.LinearFeedStateManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video.view.CommentListener;
import com.bralefen.video.view.FeedCommentViewClickHandler;
import com.bralefen.video.widget.CommentTotalNumberUpdate;
import com.ixvavan.kuaiya.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A dynamic's detail page: the dynamic (by relate id) and its comments, loaded together by
 * DynamicDataLoader and shown by DynamicDetailAdapter; more comments page in at the list's end.
 * A comment typed below is posted and heads the list. A comment opens its replies on
 * DynamicCommentDetailActivity.
 */
public class DynamicDetailActivity extends BaseActivity implements DynamicLoadListener, CommentListener,
        View.OnClickListener {

    private static final String EXTRA_RELATE_ID = "relateid";
    private static final String EXTRA_MORE = "more";
    private static final String FROM_DETAIL = "from_dynamic_detail";

    private String relateId;
    private BaseFocusFeed feed;
    private boolean loadFailed;

    private TextView stateView;
    private EditText inputView;
    private DynamicDetailListWrapper listWrapper;
    private DynamicDetailAdapter adapter;
    private FeedCommentViewClickHandler commentClickHandler;

    public static void start(Context context, String relateId, String more) {
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra(EXTRA_RELATE_ID, relateId);
        intent.putExtra(EXTRA_MORE, more);
        // A context that is not an Activity gets FLAG_ACTIVITY_NEW_TASK, which Android requires to
        // start an activity from outside an activity's task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dynamic_detail_activity);
        relateId = getIntent().getStringExtra(EXTRA_RELATE_ID);
        // Without a relate id there is nothing to load, so the page closes before the list,
        // adapter or event bus are set up.
        if (TextUtils.isEmpty(relateId)) {
            finish();
            return;
        }
        stateView = findViewById(R.id.dynamic_detail_state);
        inputView = findViewById(R.id.dynamic_detail_input);
        listWrapper = findViewById(R.id.dynamic_detail_list);
        stateView.setOnClickListener(this);
        findViewById(R.id.dynamic_detail_send).setOnClickListener(this);
        commentClickHandler = new FeedCommentViewClickHandler(this);
        adapter = new DynamicDetailAdapter(listWrapper, this, new LinearFeedStateManager(), this,
                new DynamicLinearFeedListener() {
                    @Override
                    public void onFocusFeedBound(BaseFocusFeed focusFeed) {
                        // Stores the dynamic once the adapter binds it; until then sendComment and
                        // onCommentClick send empty type and author values.
                        feed = focusFeed;
                    }
                });
        adapter.setFromTag(FROM_DETAIL);
        listWrapper.setupList(new LinearLayoutManager(this), adapter, new DynamicDataLoader(relateId, this), null);
        EventBusManager.getInstance().getEventBus().register(this);
        // onRefresh starts the first load, so the list is filled without any user action.
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the register in onCreate and stops count events from
        // reaching the adapter after the page is gone.
        EventBusManager.getInstance().getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dynamic_detail_state) {
            onRetry();
        } else if (id == R.id.dynamic_detail_send) {
            // The text is trimmed, so input of only spaces counts as empty and is rejected with a
            // toast.
            sendComment(inputView.getText().toString().trim());
        }
    }

    /** The adapter counts each comment added (or removed with its replies) in the title row. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentTotalNumberUpdate(CommentTotalNumberUpdate update) {
        // ThreadMode.MAIN delivers the event on the main thread, so the adapter can be changed
        // directly.
        adapter.increaseCommentCount(update.getCount());
    }

    private void sendComment(String content) {
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(this, getString(R.string.ps));
            return;
        }
        ModelRequest<ReplyBean> request = new ModelRequest<>(1, HttpConstant.REPLY.ADD, new ModelRequestListener<ReplyBean>() {
            @Override
            public void onResponse(ReplyBean reply) {
                // The input is cleared only after a successful post, so after a failure the typed
                // text stays for another try.
                if (isFinishing() || reply == null) {
                    return;
                }
                inputView.setText("");
                // Builds a list item from the server's reply (its rid becomes the comment id) and
                // hands it to the adapter, which places it at the head of the list.
                FeedCommentItem item = new FeedCommentItem();
                item.setComment_id(reply.rid);
                item.setContent(reply.content);
                item.setAddtime(reply.addtime);
                item.setUser_first(reply.user);
                adapter.insertComment(item);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, ReplyBean reply) {
                // The server's message is shown when it has one, otherwise a generic failure
                // string.
                ToastUtils.showToast(DynamicDetailActivity.this, TextUtils.isEmpty(errmsg) ? getString(R.string.q4) : errmsg);
            }

            @Override
            public void onAsyncResponse(ReplyBean reply) {
            }
        });
        request.setTargetClass(ReplyBean.class);
        request.addPostParameter("pid", relateId);
        request.addPostParameter("content", content);
        // Before the dynamic is bound the type is sent as an empty string.
        request.addPostParameter("type", feed == null ? "" : String.valueOf(feed.type));
        HttpClient.addRequest(request);
    }

    private void showState(int textRes) {
        stateView.setText(textRes);
        stateView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRetry() {
        // Only a failed load is retried; a deleted or missing dynamic stays as it is.
        if (loadFailed) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // The flag and the label are cleared before the reload, so an old failure message is not
        // shown during the new load.
        loadFailed = false;
        stateView.setVisibility(View.GONE);
        listWrapper.refresh();
    }

    @Override
    public void onLoadMore() {
        // The wrapper decides whether another page is needed.
        listWrapper.loadMoreIfNeeded();
    }

    @Override
    public void onFeedLoaded() {
        stateView.setVisibility(View.GONE);
    }

    @Override
    public void onFeedUnavailable() {
        showState(R.string.dynamic_detail_unavailable);
    }

    @Override
    public void onFeedEmpty() {
        showState(R.string.dynamic_detail_empty);
    }

    @Override
    public void onLoadFailed() {
        // The flag is set before the label is shown, so a tap on the failure text reaches
        // onRefresh. The unavailable and empty states leave it unset, so taps on them do nothing.
        loadFailed = true;
        showState(R.string.dynamic_detail_failed);
    }

    @Override
    public void onCommentClick(FeedCommentItem comment) {
        // Opens the replies page with position 0, this comment's id as the first id, FROM_DETAIL
        // as the source and an empty rid, so no reply is marked.
        String authorUid = feed == null || feed.author == null ? "" : feed.author.uid;
        String type = feed == null ? "" : String.valueOf(feed.type);
        DynamicCommentDetailActivity.start(this, 0, relateId, type, comment.getComment_id(), authorUid,
                FROM_DETAIL, "");
    }

    @Override
    public void onFavoriteClick(FeedCommentItem comment, boolean isFavorite) {
        commentClickHandler.onFavoriteClick(comment, isFavorite);
    }

    @Override
    public boolean onCommentLongClick(FeedCommentItem comment, String source) {
        return commentClickHandler.onCommentLongClick(comment, source);
    }

    @Override
    public void onReplyClick(FeedCommentItem comment, String rootCommentId, String replyCommentId, String replyUserId,
                             String replyUserName, String replyUserIcon, String replyContent, long replyFavorite,
                             boolean replyIsFavorite, String replyAddTime, String replyType, String replyExtend) {
        // A reply click opens the same page as a click on its comment; none of the reply's details
        // are passed on.
        onCommentClick(comment);
    }
}
