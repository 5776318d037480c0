/*
 * Shows one first-level comment of a dynamic and its replies, fetched by a single reply-list
 * request for the relate id with the first id as a parameter. start packs the extras, and onCreate
 * reads relateid, first_id and rid. It closes at once when there is no relate id; otherwise it
 * wires the views and calls load, whose response goes to show. show fills the top text and adds
 * one TextView per reply. The state view is shared: it is the loading, failed and empty label, and
 * while it shows the failure text it is also the retry button.
 */
package com.bralefen.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.base.BaseActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.comment.FeedCommentItem;
import com.bralefen.bean.comment.FeedCommentItemList;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.ixvavan.kuaiya.R;

import java.util.List;

/**
 * One first-level comment of a dynamic with its replies, opened from a comment notification or
 * from the dynamic's detail page. The reply the notification is about (rid) is marked; the
 * dynamic itself opens from the top row.
 */
public class DynamicCommentDetailActivity extends BaseActivity implements View.OnClickListener {

    private String relateId;
    private String firstId;
    private String rid;

    private TextView stateView;
    private TextView firstView;
    private LinearLayout repliesView;

    public static void start(Context context, int position, String relateId, String type, String firstId,
                             String authorUid, String from, String rid) {
        Intent intent = new Intent(context, DynamicCommentDetailActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("relateid", relateId);
        intent.putExtra("type", type);
        intent.putExtra("first_id", firstId);
        intent.putExtra("author_uid", authorUid);
        intent.putExtra("from", from);
        intent.putExtra("rid", rid);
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
        setContentView(R.layout.dynamic_comment_detail_activity);
        Intent intent = getIntent();
        relateId = intent.getStringExtra("relateid");
        firstId = intent.getStringExtra("first_id");
        rid = intent.getStringExtra("rid");
        // Without a relate id there is nothing to request, so the page closes before any view is
        // looked up, and the return keeps the rest of onCreate from running.
        if (TextUtils.isEmpty(relateId)) {
            finish();
            return;
        }
        stateView = findViewById(R.id.dynamic_comment_state);
        firstView = findViewById(R.id.dynamic_comment_first);
        repliesView = findViewById(R.id.dynamic_comment_replies);
        findViewById(R.id.dynamic_comment_open_dynamic).setOnClickListener(this);
        stateView.setOnClickListener(this);
        load();
    }

    @Override
    public void onClick(View v) {
        // A tap on the state view reloads only while it shows the failure text, so taps during
        // loading or on the empty message do nothing.
        int id = v.getId();
        if (id == R.id.dynamic_comment_open_dynamic) {
            DynamicDetailActivity.start(this, relateId, "");
        } else if (id == R.id.dynamic_comment_state
                && TextUtils.equals(stateView.getText(), getString(R.string.dynamic_detail_failed))) {
            load();
        }
    }

    private void load() {
        // Each load, a retry included, resets the label to the loading text and makes it visible
        // again.
        stateView.setText(R.string.dynamic_detail_loading);
        stateView.setVisibility(View.VISIBLE);
        ModelAdapterRequest<FeedCommentItemList> request =
                new ModelAdapterRequest<FeedCommentItemList>(0, HttpConstant.REPLY.GET_LIST);
        request.setParser(new FeedCommentItemList.FeedCommentParser());
        request.addGetParameter("relate_id", relateId);
        // A missing first id is sent as an empty string, and the list is always asked for from
        // offset 0.
        request.addGetParameter("first_id", firstId == null ? "" : firstId);
        request.addGetParameter("offset", "0");
        request.addGetParameter("direct", "1");
        request.setListener(new ModelRequestListener<FeedCommentItemList>() {
            @Override
            public void onAsyncResponse(FeedCommentItemList response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, FeedCommentItemList response) {
                // Both callbacks check isFinishing, so a response that arrives after the page
                // closes touches no views.
                if (!isFinishing()) {
                    stateView.setText(R.string.dynamic_detail_failed);
                }
            }

            @Override
            public void onResponse(FeedCommentItemList response) {
                if (!isFinishing()) {
                    // A null response reaches show as a null list, which ends at the empty
                    // message.
                    show(response == null ? null : response.comments_first);
                }
            }
        });
        HttpClient.addRequest(request);
    }

    /** Shows the comment with the first id, or the first one returned when none has that id. */
    private void show(List<FeedCommentItem> comments) {
        // The first element is taken, then any later one whose id equals firstId replaces it, with
        // the last match winning. Example: ids [a, b, c] with firstId b gives b; with firstId x it
        // stays a.
        FeedCommentItem first = null;
        if (comments != null) {
            for (FeedCommentItem comment : comments) {
                if (first == null || TextUtils.equals(comment.getComment_id(), firstId)) {
                    first = comment;
                }
            }
        }
        if (first == null) {
            stateView.setText(R.string.dynamic_detail_empty);
            return;
        }
        // The old replies are removed before new ones are added, so a reload does not show them
        // twice.
        stateView.setVisibility(View.GONE);
        firstView.setText(line(first.getUser_first(), first.getContent()));
        repliesView.removeAllViews();
        List<FeedCommentItem> replies = first.getComments_second();
        if (replies == null) {
            return;
        }
        for (FeedCommentItem reply : replies) {
            TextView view = new TextView(this);
            view.setPadding(0, 12, 0, 12);
            AuchorBean to = reply.getUser_second();
            // A reply without an addressee reads "name: content"; otherwise the reply string gets
            // the sender, the addressee and the content.
            if (to == null) {
                view.setText(line(reply.getUser_first(), reply.getContent()));
            } else {
                view.setText(getString(R.string.dynamic_detail_reply, name(reply.getUser_first()), name(to),
                        reply.getContent()));
            }
            // The reply the notification points at is set apart.
            boolean marked = !TextUtils.isEmpty(rid)
                    && (TextUtils.equals(rid, reply.getComment_id()) || TextUtils.equals(rid, reply.getSecond_id()));
            // An empty rid marks nothing. Otherwise a reply matches on its comment id or its
            // second id, and every other row gets a transparent background.
            view.setBackgroundColor(marked ? Color.parseColor("#FFF3E0") : Color.TRANSPARENT);
            repliesView.addView(view);
        }
    }

    /**
     * A null user or a null nickname gives an empty string, so no name is printed as "null".
     */
    private static String name(AuchorBean user) {
        return user == null || user.nickname == null ? "" : user.nickname;
    }

    /**
     * Without a user only the content is shown, through String.valueOf. With one, nickname "Ann"
     * and content "hi" give "Ann: hi".
     */
    private static String line(AuchorBean user, String content) {
        return user == null ? String.valueOf(content) : name(user) + ": " + content;
    }
}
