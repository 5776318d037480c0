package com.bralefen.main.feed.stagged.component;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.feed.BaseFocusFeed;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One feed (a live, mostly) as a cell of a grid: its cover, its title and, unless hidden, its
 * author and how many watch it. A tap (or a long press) goes to the listener, which also hears when
 * the cell comes on screen with a feed.
 */
public class FeedGridView extends LinearLayout {

    public interface Listener {
        void onFeedClick(View v, BaseFocusFeed feed);

        default void onFeedLongClick(View v, BaseFocusFeed feed) {
        }

        default void onFeedExposed(View v, BaseFocusFeed feed) {
        }
    }

    /** What a cell shows besides the cover and title. */
    public static class ShowConfig {
        public static final ShowConfig DEFAULE_SHOWCONFIG = new ShowConfig(true);

        public final boolean showAuthor;

        public ShowConfig(boolean showAuthor) {
            this.showAuthor = showAuthor;
        }
    }

    private final View cover;
    private final TextView titleView;
    private final TextView authorView;
    private Listener listener;
    private BaseFocusFeed feed;
    private boolean focusRoomMode;

    public FeedGridView(Context context) {
        this(context, null);
    }

    public FeedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        cover = Fresco.hasBeenInitialized() ? new SimpleDraweeView(context) : new View(context);
        cover.setBackgroundColor(0xFF555555);
        int side = (int) (110 * getResources().getDisplayMetrics().density);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, side));
        titleView = new TextView(context);
        titleView.setMaxLines(1);
        titleView.setTextColor(0xFF222222);
        addView(titleView);
        authorView = new TextView(context);
        authorView.setMaxLines(1);
        authorView.setTextColor(0xFF888888);
        addView(authorView);
        setOnClickListener(v -> {
            if (listener != null && feed != null) {
                listener.onFeedClick(v, feed);
            }
        });
        setOnLongClickListener(v -> {
            if (listener != null && feed != null) {
                listener.onFeedLongClick(v, feed);
            }
            return listener != null && feed != null;
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** setListener under the name the focus-room list uses. */
    public void setFeedListener(Listener listener) {
        setListener(listener);
    }

    /** In a followed room's list the cell shows the room, not who watches it. */
    public void setFocusRoomMode(boolean focusRoomMode) {
        this.focusRoomMode = focusRoomMode;
    }

    /** On a dynamic's detail page the cell is the dynamic itself: its whole title shows. */
    public void setInDetail(boolean inDetail) {
        titleView.setMaxLines(inDetail ? Integer.MAX_VALUE : 1);
    }

    public void bindFeed(BaseFocusFeed feed) {
        setFeed(feed, ShowConfig.DEFAULE_SHOWCONFIG.showAuthor);
    }

    /** showAuthor: the author and the watch count under the title. */
    public void setFeed(BaseFocusFeed feed, boolean showAuthor) {
        this.feed = feed;
        if (feed == null) {
            if (cover instanceof SimpleDraweeView) {
                ((SimpleDraweeView) cover).setImageURI((Uri) null);
            }
            titleView.setText("");
            authorView.setText("");
            return;
        }
        if (cover instanceof SimpleDraweeView) {
            ((SimpleDraweeView) cover).setImageURI(TextUtils.isEmpty(feed.image) ? null : Uri.parse(feed.image));
        }
        titleView.setText(feed.title);
        String author = feed.author == null ? "" : feed.author.getVerifiedName();
        if (!focusRoomMode) {
            author = author + " · " + feed.watches;
        }
        authorView.setText(author);
        authorView.setVisibility(showAuthor ? VISIBLE : GONE);
        if (listener != null && isAttachedToWindow()) {
            listener.onFeedExposed(this, feed);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null && feed != null) {
            listener.onFeedExposed(this, feed);
        }
    }
}
