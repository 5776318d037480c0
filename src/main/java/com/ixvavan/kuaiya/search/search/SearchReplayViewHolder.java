/*
 * Binds a replay search result into a list row: the constructor sizes the row to full width, looks
 * up its views and installs a click handler, and bindFeed fills the cover, counters, duration,
 * title, author and publish time from a ReplayFeed. Each bind stores the feed and position in
 * fields that the click handlers read later. A null feed hides the row and leaves the handlers
 * with nothing to open. A bind with a non-null feed swaps the row's listener to
 * playbackClickListener, which opens ReplayActivity only for feeds whose type is 2.
 */
package com.ixvavan.kuaiya.search.search;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.replay.ReplayActivity;

public class SearchReplayViewHolder {
    private View itemView;
    private SimpleDraweeView coverImage;
    private TextView liveStatusText;
    private TextView durationText;

    private TextView titleText; // 标题
    private TextView authorText;  // 作者名称
    private TextView publishTimeText; // 发布时间

    private RelativeLayout liveLayout;
    private RelativeLayout replayLayout;
    private TextView watchesText;
    private TextView praisesText;

    /**
     * Last bound feed, set on every bind including null; both click handlers read it and do
     * nothing while it is null.
     */
    private BaseFocusFeed feed;
    /**
     * Position from the last non-null bind; a null bind leaves the previous value in place.
     */
    private int position;

    public SearchReplayViewHolder(View view) {
        itemView = view;

        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) view.getLayoutParams();
        // A row inflated without a parent has no layout params, so fresh ones are made; otherwise
        // only the width is forced and the existing height is kept.
        if (layoutParams == null) {
            layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams.width = AbsListView.LayoutParams.MATCH_PARENT;
        }
        view.setLayoutParams(layoutParams);

        GoldBorderRoundedView goldBorderRoundedView = view.findViewById(R.id.cmr);
        TextView tagText = view.findViewById(R.id.cmq);
        TextView hereTogetherText = view.findViewById(R.id.cmt);

        coverImage = (SimpleDraweeView) view.findViewById(R.id.cnw);
        liveStatusText = (TextView) view.findViewById(R.id.cnq);
        durationText = (TextView) view.findViewById(R.id.cnt);

        titleText = (TextView) view.findViewById(R.id.cny); // 标题
        authorText = (TextView) view.findViewById(R.id.cno);  // 作者名称
        publishTimeText = (TextView) view.findViewById(R.id.cnx); // 发布时间

        liveLayout = (RelativeLayout) view.findViewById(R.id.cjm);
        replayLayout = (RelativeLayout) view.findViewById(R.id.cjn);
        TextView just = (TextView) view.findViewById(R.id.cnr);
        TextView amount = (TextView) view.findViewById(R.id.cnp);
        watchesText = (TextView) view.findViewById(R.id.cnu);
        praisesText = (TextView) view.findViewById(R.id.cns);

        // This handler is active only until the first bindFeed with a non-null feed, which
        // replaces it with playbackClickListener. It needs the view's context to be an Activity
        // because of the cast below, and it stops with a toast when there is no network.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventAgentWrapper.onEvent(view.getContext(), "publicroom_search_click");
                if (!HttpUtilsLite.isNetworkConnected(view.getContext())) {
                    ToastUtils.showToast(view.getContext(), StringUtils.getString(R.string.arp));
                    return;
                }
                if (feed != null) {
                    ActivityJumpUtils.gotoPublicLivingRoom((android.app.Activity) view.getContext(), ((BaseFeed) feed).relateid, position);
                }
            }
        });

    }

    void bindFeed(BaseFocusFeed feed, int position, String keyword) {

        if (feed == null) {
            itemView.setVisibility(View.GONE);
        } else {
            this.position = position;
            itemView.setVisibility(View.VISIBLE);

            // Replaces the constructor's listener; a later null bind only hides the row and does
            // not put the old listener back.
            itemView.setOnClickListener(playbackClickListener);

            // Any non-null feed must be a ReplayFeed, since the cast has no check and would throw
            // ClassCastException otherwise.
            ReplayFeed replayFeed = (ReplayFeed) feed;
            FrescoImageLoader.getInstance().loadImage(coverImage, replayFeed.image, "feed");
            // 这个就显示直播间的时候显示，回看的不显示
            liveStatusText.setVisibility(View.GONE);
            durationText.setVisibility(View.VISIBLE);
            liveLayout.setVisibility(View.GONE);
            replayLayout.setVisibility(View.VISIBLE);
            setCompoundIcon(watchesText, R.drawable.bwp);
            // Counts are joined to fixed suffixes, e.g. watches 120 shows "120观看" and praises 5
            // shows "5赞".
            watchesText.setText(replayFeed.watches + "观看");
            setCompoundIcon(praisesText, R.drawable.bwo);
            praisesText.setText(replayFeed.praises + "赞");

            // 时长
            try {
                durationText.setText(TimeUtils.formatDuration(replayFeed.duration));
            } catch (NumberFormatException e) {
                durationText.setText("-");
            }
            // A null or empty title falls back to the author's verified name plus "的直播", e.g.
            // author "X" gives "X的直播".
            titleText.setText(TextUtils.isEmpty(replayFeed.title) ? replayFeed.author.getVerifiedName() + "的直播" : replayFeed.title);
            authorText.setText(replayFeed.author.getVerifiedName());

            publishTimeText.setText(TimeUtils.formatPublishTime(replayFeed.publishtime));
        }
        this.feed = feed;
    }

    /**
     * Created by a field initializer, which runs before the constructor body, so it is already
     * non-null when bindFeed assigns it to the row.
     */
    private View.OnClickListener playbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 点击后跳转到回看
            EventAgentWrapper.onEvent(view.getContext(), "seach_playback_click");
            // Feeds of any other type are ignored; a type 2 feed is then cast to ReplayFeed
            // without a further check.
            if (feed != null && feed.type == 2) {
                BaseFocusFeed clsliveFeed = feed;
                ReplayFeed replayFeed = (ReplayFeed) clsliveFeed;
                ReplayActivity.start(view.getContext(), replayFeed, "");
            }


        }
    };

    private void setCompoundIcon(TextView textView, int id) {
        Drawable drawable = BaseApplication.getContext().getResources().getDrawable(id);
        // setCompoundDrawables draws with the drawable's own bounds, so a 12dp square is set
        // first; without bounds the icon would draw at zero size.
        drawable.setBounds(0, 0, DensityUtil.dip2px(12), DensityUtil.dip2px(12));
        textView.setCompoundDrawables(drawable, null, null, null);
        textView.setCompoundDrawablePadding(DensityUtil.dip2px(4));
    }

}
