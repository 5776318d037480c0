/*
 * Draws the cover block of a replay card: an image sized from the feed's own width and height, a
 * play icon, an optional moment strip, a duration badge and a subtitle. bind works out the aspect
 * ratio and layout mode first and then binds each part. onMeasure later reads that ratio and mode
 * to size the image and to place the icon and badge, so a bind must come before a useful measure.
 * Taps on the image report onItemClick, while taps elsewhere report onCoverClick only when bind
 * enabled them.
 */
package com.bralefen.feeds.replay;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.feeds.R;
import com.bralefen.main.feed.stagged.StaggeredColors;
import com.bralefen.main.feed.stagged.component.MomentView;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.TimeUtils;

/**
 * 回放feed 封面
 */
public class ReplayCoverView extends FrameLayout implements View.OnClickListener {
    private SimpleDraweeView coverImage;
    private ImageView playIcon;
    private MomentView momentView;
    private TextView subtitleView;
    private RelativeLayout contentLayout;
    private TextView durationView;

    private BaseFocusFeed feed;
    private int feedWidth;
    private int feedHeight;
    /**
     * Height divided by width. It stays 0 until the first bind, so a measure before then gives the
     * image zero height.
     */
    private double aspectRatio;
    /**
     * Mode 0 places the moment strip below the image. Mode 1 overlays it on the image's bottom
     * edge and shifts the icon and badge up.
     */
    private int layoutMode = 0;

    private Listener listener;

    public ReplayCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReplayCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.s, this);
        coverImage = findViewById(R.id.u0);
        coverImage.setOnClickListener(this);

        playIcon = findViewById(R.id.p0);
        momentView = findViewById(R.id.w0);
        contentLayout = findViewById(R.id.k);

        durationView = findViewById(R.id.Y0);

        subtitleView = findViewById(R.id.G);
    }

    private void dispatchClick(BaseFocusFeed feed, View view) {
        if (listener != null) {
            listener.onCoverClick(feed, view);
        }
    }

    /**
     * Example: a feed 720 wide and 1280 high gives a ratio of about 1.78, above 4:3, so mode 1. A
     * feed 1280 wide and 720 high gives 0.56, so mode 0. A missing or non-positive size falls back
     * to a square ratio and mode 0.
     */
    private void updateSize(ReplayFeed feed) {
        feedWidth = NumberUtils.parseInt(feed.ss_width, 0);
        feedHeight = NumberUtils.parseInt(feed.ss_height, 0);
        if (feedWidth > 0 && feedHeight > 0) {
            aspectRatio = feedHeight / (0.0d + feedWidth);
            if (aspectRatio > 1.3333333f) {
                layoutMode = 1;
            } else {
                layoutMode = 0;
            }
        } else {
            aspectRatio = 1;
            layoutMode = 0;
        }
    }

    private void bindCover(ReplayFeed feed) {
        coverImage.setBackgroundColor(StaggeredColors.nextColor());
        FrescoImageLoader.getInstance().loadImage(coverImage, feed.image, "feed");
    }

    private void bindMoment(ReplayFeed feed) {
        if (!feed.hasMoment()) {
            momentView.setVisibility(GONE);
        } else {
            momentView.setVisibility(VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) momentView.getLayoutParams();
            // Each branch clears the opposite rule with anchor 0, because a reused view would
            // otherwise keep both rules from an earlier bind. It relies on updateSize having
            // already set layoutMode.
            if (layoutMode == 0) {
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, 0);
                lp.addRule(RelativeLayout.BELOW, R.id.u0);
            } else if (layoutMode == 1) {
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.u0);
                lp.addRule(RelativeLayout.BELOW, 0);
            }
            momentView.bind(feed);
        }
    }

    private void bindDuration(ReplayFeed feed) {
        if (feed.duration > 0) {
            durationView.setVisibility(VISIBLE);
            String cs = TimeUtils.formatDuration(feed.duration);
            durationView.setText(cs);
        } else {
            // INVISIBLE keeps the badge's space in the layout, unlike GONE.
            durationView.setVisibility(INVISIBLE);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        momentView.setListener(listener);
    }

    public void bind(BaseFocusFeed feed, boolean dispatchClick) {
        if (feed == null) {
            return;
        }
        this.feed = feed;
        // The real feed must be a ReplayFeed or this cast throws. bindMoment reads the mode that
        // updateSize sets, so updateSize must run first.
        ReplayFeed replayFeed = (ReplayFeed) feed.getRealFeed();
        updateSize(replayFeed);
        bindCover(replayFeed);
        bindMoment(replayFeed);
        bindDuration(replayFeed);

        final String subtitle = replayFeed.rtop;

        if (subtitleView != null) {
            if (TextUtils.isEmpty(subtitle)) {
                subtitleView.setVisibility(GONE);
            } else {
                subtitleView.setVisibility(VISIBLE);
                subtitleView.setText(subtitle);
            }
        }

        // Passing null removes any listener left by an earlier bind, so a reused view stops
        // dispatching cover clicks when the flag is false.
        setOnClickListener(dispatchClick ? v -> dispatchClick(feed, v) : null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.u0) {
            if (listener != null) {
                listener.onItemClick(feed, v);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example on a 1080-pixel screen with ratio 1.78: the image is 576 wide and 1024 high.
        // Mode 1 centers the icon in the part above the bottom third of the width, so its top
        // margin is (1024 - 192) / 2 minus half the icon height. Mode 0 centers it on the full
        // height.
        final int imageWidth = (int) (DisplayUtils.getScreenWidth() * 0.53333336f);
        final int imageHeight = (int) (imageWidth * aspectRatio);
        // 设置图片宽高
        ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
            coverImage.setLayoutParams(lp);
        } else {
            lp.width = imageWidth;
            lp.height = imageHeight;
        }

        // 中间播放按钮
        RelativeLayout.LayoutParams playIconLP = (RelativeLayout.LayoutParams) playIcon.getLayoutParams();
        if (playIconLP != null) {
            if (layoutMode == 0) {
                playIconLP.topMargin = imageHeight / 2 - playIconLP.height / 2;
            } else {
                playIconLP.topMargin = (imageHeight - imageWidth / 3) / 2 - playIconLP.height / 2;
            }
        }

        // 右下角播放时长
        int topMargin = DisplayUtils.dpToPx(10.0f);
        // When the moment strip overlays the image, the badge is raised by the same third of the
        // width, here 192 plus 10 dp.
        if (layoutMode == 1 && momentView.getVisibility() == VISIBLE) {
            topMargin += imageWidth / 3;
        }
        RelativeLayout.LayoutParams durationLP = (RelativeLayout.LayoutParams) durationView.getLayoutParams();
        if (durationLP != null) {
            durationLP.bottomMargin = topMargin;
        }

        // 内容区域宽度与封面宽度一致
        contentLayout.getLayoutParams().width = imageWidth;
        // The child layout params are changed before the parent measure so the new sizes take
        // effect in this pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public interface Listener extends MomentView.Listener {
        void onItemClick(BaseFocusFeed feed, View view);

        void onCoverClick(BaseFocusFeed feed, View view);
    }
}
