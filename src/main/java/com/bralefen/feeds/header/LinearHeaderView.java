/*
 * Shows the top of a linear feed row and reports its taps to the listener. bind fills the author's
 * avatar and name, the publish time, the follow button, the feed text and its first topic, and
 * restores the row's fold state from the caller. Text longer than sixty characters is cut to three
 * lines until the fold button opens it, and the opened state can be read back through isFold so
 * the row keeps it after recycling. Clicks on the author, follow, text and topic reach the
 * listener only once a feed is bound.
 */
package com.bralefen.feeds.header;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.feeds.LinearShowConfig;
import com.bralefen.feeds.R;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.TimeUtils;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The top of a linear feed row: the author (avatar, name, publish time), a follow button for an
 * author the user doesn't follow yet, the feed's text (long text folds to three lines until
 * "全文" opens it) and its first topic. A forward shows its own text above the forwarded feed.
 */
public class LinearHeaderView extends LinearLayout {

    /**
     * Number of lines a long text shows while closed.
     */
    private static final int FOLDED_LINES = 3;

    private final SimpleDraweeView avatarView;
    private final TextView nameView;
    private final TextView timeView;
    private final TextView followView;
    private final TextView contentView;
    private final TextView foldView;
    private final TextView topicView;

    private BaseFocusFeed feed;
    private Listener listener;
    /**
     * True means the long text is shown in full; the fold button flips it.
     */
    private boolean fold;
    private boolean selectedMoment;

    public LinearHeaderView(Context context) {
        this(context, null);
    }

    public LinearHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.linear_header_view, this);
        avatarView = findViewById(R.id.linear_header_avatar);
        nameView = findViewById(R.id.linear_header_name);
        timeView = findViewById(R.id.linear_header_time);
        followView = findViewById(R.id.linear_header_follow);
        contentView = findViewById(R.id.linear_header_content);
        foldView = findViewById(R.id.linear_header_fold);
        topicView = findViewById(R.id.linear_header_topic);

        // The avatar and the name share one handler, reporting the feed's author.
        OnClickListener authorClick = v -> {
            if (listener != null && feed != null) {
                listener.onAuthorClick(feed, feed.author, v);
            }
        };
        avatarView.setOnClickListener(authorClick);
        nameView.setOnClickListener(authorClick);
        followView.setOnClickListener(v -> {
            if (listener != null && feed != null) {
                listener.onFollowClick(feed, v);
            }
        });
        contentView.setOnClickListener(v -> {
            if (listener != null && feed != null) {
                listener.onHeaderClick(feed, v);
            }
        });
        // Works even with no feed bound, since it only changes how the current text is shown.
        foldView.setOnClickListener(v -> {
            fold = !fold;
            showFold();
        });
        topicView.setOnClickListener(v -> {
            if (listener != null && feed != null) {
                // The topic is read back from the tag set in bind, so the listener gets the raw
                // label without the "#" signs.
                listener.onTopicClick(feed, topicView.getTag() == null ? null : topicView.getTag().toString(), v);
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * @param fold           whether the user opened the feed's long text
     * @param selectedMoment the row's second kept flag, handed back by isSelectedMoment
     */
    public void bind(BaseFocusFeed feed, boolean fold, boolean selectedMoment, LinearShowConfig config) {
        this.feed = feed;
        this.fold = fold;
        this.selectedMoment = selectedMoment;
        // The fold flags are kept even for a null feed, while the views keep the previous row's
        // content.
        if (feed == null) {
            return;
        }
        AuchorBean author = feed.author;
        if (author != null) {
            FrescoImageLoader.getInstance().loadImage(avatarView, author.getAvatarM(), "user_avatar");
            nameView.setText(author.getVerifiedName());
        } else {
            // A null author clears the avatar, so no earlier row's picture stays on screen.
            avatarView.setImageURI((String) null);
            nameView.setText("");
        }
        timeView.setText(TextUtils.isEmpty(feed.publishtime) ? "" : TimeUtils.formatPublishTime(feed.publishtime));
        boolean mine = author == null || TextUtils.equals(author.uid, UserUtilsLite.getUid());
        // A missing author counts as the user's own, which also keeps author.followed from being
        // read on null.
        followView.setVisibility(mine || author.followed ? GONE : VISIBLE);

        String content = feed.title;
        contentView.setText(content == null ? "" : content);
        contentView.setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
        showFold();

        // Only the first label is shown; a null or empty label list hides the topic.
        String topic = feed.labels == null || feed.labels.isEmpty() ? null : feed.labels.get(0);
        topicView.setTag(topic);
        topicView.setText(topic == null ? "" : "#" + topic + "#");
        topicView.setVisibility(topic == null ? GONE : VISIBLE);
    }

    private void showFold() {
        CharSequence content = contentView.getText();
        // Long means more than 60 characters, whatever the line count turns out to be.
        boolean longText = content != null && content.length() > 60;
        // Example: an 80-character text with fold false is cut to three lines; with fold true, or
        // at 40 characters, all lines show.
        contentView.setMaxLines(fold || !longText ? Integer.MAX_VALUE : FOLDED_LINES);
        // The button shows only for long text that is itself visible.
        foldView.setVisibility(longText && contentView.getVisibility() == VISIBLE ? VISIBLE : GONE);
        // The label follows the state: unfold text while open, fold text while closed.
        foldView.setText(fold ? R.string.linear_header_unfold : R.string.linear_header_fold);
    }

    public boolean isFold() {
        return fold;
    }

    public boolean isSelectedMoment() {
        return selectedMoment;
    }

    /** What a row's header reports: taps on the author, follow, text and topic. */
    public interface Listener {
        void onFollowClick(BaseFocusFeed feed, View view);

        void onAuthorClick(BaseFocusFeed feed, AuchorBean auchor, View view);

        void onHeaderClick(BaseFocusFeed feed, View view);

        void onTopicClick(BaseFocusFeed feed, String topic, View view);
    }
}
