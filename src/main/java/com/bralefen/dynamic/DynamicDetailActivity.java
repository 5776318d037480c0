package com.bralefen.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.base.BaseActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.comment.FeedCommentItem;
import com.bralefen.bean.comment.FeedCommentItemList;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.ixvavan.kuaiya.R;

import java.util.List;

/**
 * A dynamic's detail page: the dynamic (by relate id) and its comments, loaded together by
 * DynamicDataLoader; more comments page in on demand. A comment opens its replies on
 * DynamicCommentDetailActivity.
 */
public class DynamicDetailActivity extends BaseActivity implements DynamicLoadListener,
        RecyclerListViewWrapper.RefreshCallback<DynamicDetailBean, FeedCommentItemList>, View.OnClickListener {

    private static final String EXTRA_RELATE_ID = "relateid";
    private static final String EXTRA_MORE = "more";
    private static final String FROM_DETAIL = "from_dynamic_detail";

    private String relateId;
    private DynamicDataLoader loader;
    private BaseFocusFeed feed;
    private int commentCount;
    private boolean loadFailed;

    private TextView stateView;
    private TextView authorView;
    private TextView titleView;
    private TextView commentTitleView;
    private LinearLayout commentsView;
    private TextView moreView;

    public static void start(Context context, String relateId, String more) {
        Intent intent = new Intent(context, DynamicDetailActivity.class);
        intent.putExtra(EXTRA_RELATE_ID, relateId);
        intent.putExtra(EXTRA_MORE, more);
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
        if (TextUtils.isEmpty(relateId)) {
            finish();
            return;
        }
        stateView = findViewById(R.id.dynamic_detail_state);
        authorView = findViewById(R.id.dynamic_detail_author);
        titleView = findViewById(R.id.dynamic_detail_title);
        commentTitleView = findViewById(R.id.dynamic_detail_comment_title);
        commentsView = findViewById(R.id.dynamic_detail_comments);
        moreView = findViewById(R.id.dynamic_detail_more);
        stateView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        loader = new DynamicDataLoader(relateId, this);
        onRefresh();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dynamic_detail_state) {
            onRetry();
        } else if (id == R.id.dynamic_detail_more) {
            onLoadMore();
        }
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
        loadFailed = false;
        showState(R.string.dynamic_detail_loading);
        loader.loadPage(this, true);
    }

    @Override
    public void onLoadMore() {
        moreView.setEnabled(false);
        loader.loadMore(this);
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
        loadFailed = true;
        showState(R.string.dynamic_detail_failed);
    }

    @Override
    public void onRefreshed(DynamicDetailBean head, boolean succeeded, boolean hasMore) {
        if (!succeeded || head == null || isFinishing()) {
            return;
        }
        feed = head.getFocusBean();
        if (feed != null) {
            authorView.setText(feed.author == null ? "" : feed.author.nickname);
            titleView.setText(feed.title);
        }
        commentCount = head.getTotal();
        commentsView.removeAllViews();
        addComments(head.getCommentItems());
        moreView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMoreLoaded(FeedCommentItemList data, boolean succeeded, boolean hasMore) {
        if (isFinishing()) {
            return;
        }
        moreView.setEnabled(true);
        if (succeeded && data != null) {
            addComments(data.comments_first);
            moreView.setVisibility(hasMore ? View.VISIBLE : View.GONE);
        }
    }

    private void addComments(List<FeedCommentItem> comments) {
        if (comments != null) {
            for (final FeedCommentItem comment : comments) {
                TextView view = new TextView(this);
                view.setPadding(0, 16, 0, 16);
                AuchorBean user = comment.getUser_first();
                String line = (user == null ? "" : user.nickname + ": ") + comment.getContent();
                if (comment.getTotal() > 0) {
                    line += " (" + comment.getTotal() + ")";
                }
                view.setText(line);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openComment(comment);
                    }
                });
                commentsView.addView(view);
            }
        }
        commentTitleView.setText(getString(R.string.dynamic_detail_comments, commentCount));
    }

    private void openComment(FeedCommentItem comment) {
        String authorUid = feed == null || feed.author == null ? "" : feed.author.uid;
        String type = feed == null ? "" : String.valueOf(feed.type);
        DynamicCommentDetailActivity.start(this, 0, relateId, type, comment.getComment_id(), authorUid,
                FROM_DETAIL, "");
    }
}
