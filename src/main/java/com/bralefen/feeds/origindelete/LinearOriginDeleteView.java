/*
 * Shows a feed card whose body is a single tip line, framed by the shared header and footer views.
 * The host calls bind with a feed and any saved fold/selected state, and reads that state back
 * through getFeedState to keep it. One Listener passed to setListener serves both the header and
 * the footer.
 */
package com.bralefen.feeds.origindelete;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.feeds.FocusFeedUpdateInterface;
import com.bralefen.feeds.LinearFeedState;
import com.bralefen.feeds.LinearShowConfig;
import com.bralefen.feeds.R;
import com.bralefen.feeds.footer.LinearFooterView;
import com.bralefen.feeds.header.LinearHeaderView;
import com.bralefen.utils.StringUtilsLite;

/**
 * "源feed已删除"提示
 */
public class LinearOriginDeleteView extends LinearLayout implements FocusFeedUpdateInterface {
    private TextView tipView;
    private LinearHeaderView headerView;
    private LinearFooterView footerView;
    private BaseFocusFeed feed;
    private Listener listener;

    public LinearOriginDeleteView(Context context) {
        super(context);
        initView(context);
    }

    public LinearOriginDeleteView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LinearOriginDeleteView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Sets vertical stacking and inflates the layout into this view itself, so the three child
     * lookups below only succeed after the inflate. Every constructor calls this.
     */
    private void initView(Context context) {
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.p);
        LayoutInflater.from(context).inflate(R.layout.q, this);
        tipView = findViewById(R.id.U0);
        headerView = findViewById(R.id.F);
        footerView = findViewById(R.id.A);
    }

    @Override
    public void bind(BaseFocusFeed feed, LinearFeedState state, LinearShowConfig config, int position) {
        this.feed = feed;
        // A null state means nothing was saved for this position, so the header starts unfolded
        // and unselected.
        boolean isFold = false;
        boolean isSelectedMoment = false;
        
        if (state != null) {
            isFold = state.fold;
            isSelectedMoment = state.selectedMoment;
        }

        headerView.bind(feed, isFold, isSelectedMoment, config);
        footerView.bind(feed, position, config);

        // A forwarded feed whose origin is gone is checked before the real-type test. If neither
        // case matches, the tip view keeps whatever text it already had.
        if (feed.isForwardAndOriginDeleted()) {
            tipView.setText(StringUtilsLite.getString(R.string.h));
        } else if (feed.getRealType() == 2) {
            tipView.setText(StringUtilsLite.getString(R.string.c));
        }
    }

    @Override
    public LinearFeedState getFeedState() {
        // Reads the live values from the header rather than what bind received, so folding done
        // after binding is captured.
        return new LinearFeedState(headerView.isFold(), headerView.isSelectedMoment());
    }

    @Override
    public BaseFocusFeed getFeed() {
        return feed;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        headerView.setListener(listener);
        footerView.setListener(listener);
    }

    /**
     * Combines both child listener types so a single implementation can be handed to the header
     * and the footer.
     */
    public interface Listener extends LinearHeaderView.Listener, LinearFooterView.Listener {
    }
}
