/*
 * Implements a pull-to-refresh header with three stacked images: idle, ready and refreshing. The
 * refreshing image spins with a view animation loaded from resources. initView inflates the
 * layout, keeps references to its parts and hides the tips row. Each transition action shows
 * exactly one of the three images, starts or cancels the rotation and sets the status text. Drags
 * reach updateHeaderHeight, which clamps the height and calls setVisiableHeight to resize the
 * container and bottom spacer. Crossing the normal height flips NORMAL and READY through setState,
 * which calls back into these actions.
 */
package com.qihoo.qchatkit.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.qchatkit.R;

public class RefreshHeaderChili extends AbsRefreshHeader {

    private Context mContext = null;
    protected LinearLayout container = null;
    private ImageView mNormalImg = null;
    private ImageView mReadyImg = null;
    private ImageView mRefreshImg = null;
    /**
     * Spacer inside the container that receives any visible height above the normal height.
     */
    private View bottomView = null;
    /**
     * Records whether the latest resize did not grow the header; it only gates resetting the
     * spacer to 0.
     */
    private boolean isReduceHeaderHeight = false;
    private LayoutParams containerParams = null;
    private LayoutParams bottomParams = null;
    private LinearLayout tipsLayout = null;
    private TextView tipsStatusTv = null;
    private TextView tipsContentTv = null;
    /**
     * Single rotation animation shared by every action; only the refresh image ever starts it, and
     * cancel stops it.
     */
    private Animation m_animation_rotation = null;

    public RefreshHeaderChili(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public RefreshHeaderChili(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RefreshHeaderChili(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // The layout is inflated with no parent, so the explicit LinearLayout params below are the
        // ones setVisiableHeight casts and changes.
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.listview_header_im, null);
        container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        mNormalImg = (ImageView)container.findViewById(R.id.img_normal);
        mRefreshImg = (ImageView)container.findViewById(R.id.img_refresh);
        mReadyImg = (ImageView)container.findViewById(R.id.img_ready);
        bottomView = container.findViewById(R.id.view_bottom);
        tipsLayout = (LinearLayout)container.findViewById(R.id.layout_tips);
        tipsStatusTv = (TextView) container.findViewById(R.id.tv_status);
        tipsContentTv = (TextView) container.findViewById(R.id.tv_tips);
        // Tips默认隐藏
        tipsLayout.setVisibility(GONE);
        mNormalImg.setBackgroundResource(R.drawable.refresh);
        mReadyImg.setBackgroundResource(R.drawable.refresh);
        mRefreshImg.setBackgroundResource(R.drawable.refresh);
        m_animation_rotation = AnimationUtils.loadAnimation(context,
                R.anim.header_anim_purple);
        // A linear interpolator keeps the spin speed constant instead of easing in and out.
        LinearInterpolator lin = new LinearInterpolator();
        m_animation_rotation.setInterpolator(lin);
        addView(container);
        setGravity(Gravity.BOTTOM);
    }

    public void action_failed_to_normal() {
        mNormalImg.setVisibility(VISIBLE);
        mReadyImg.setVisibility(INVISIBLE);
        mRefreshImg.setVisibility(INVISIBLE);
        m_animation_rotation.cancel();
        tipsStatusTv.setText("下拉刷新");
    }

    /**
     * Shows the ready image in place of the idle one and changes the prompt; no animation runs in
     * READY.
     */
    public void action_normal_to_ready() {
        m_animation_rotation.cancel();
        mNormalImg.setVisibility(INVISIBLE);
        mReadyImg.setVisibility(VISIBLE);
        mRefreshImg.setVisibility(INVISIBLE);
        tipsStatusTv.setText("松开刷新");
    }

    /**
     * Starts the rotation on the refresh image and makes that image the only one visible.
     */
    public void action_normal_to_refresh() {
        beginMillis = System.currentTimeMillis();
        mRefreshImg.startAnimation(m_animation_rotation);
        mNormalImg.setVisibility(INVISIBLE);
        mReadyImg.setVisibility(INVISIBLE);
        mRefreshImg.setVisibility(VISIBLE);
        tipsStatusTv.setText("刷新中");
    }

    public void action_ready_to_normal() {
        m_animation_rotation.cancel();
        mNormalImg.setVisibility(VISIBLE);
        mReadyImg.setVisibility(INVISIBLE);
        mRefreshImg.setVisibility(INVISIBLE);
        tipsStatusTv.setText("下拉刷新");
    }

    public void action_ready_to_refresh() {
        mRefreshImg.startAnimation(m_animation_rotation);
        beginMillis = System.currentTimeMillis();
        mNormalImg.setVisibility(INVISIBLE);
        mReadyImg.setVisibility(INVISIBLE);
        mRefreshImg.setVisibility(VISIBLE);
        tipsStatusTv.setText("刷新中");
    }

    /**
     * Stops the spin but keeps the refresh image visible, and sets the same status text used when
     * entering REFRESH.
     */
    public void action_refresh_to_failed() {
        m_animation_rotation.cancel();
        mNormalImg.setVisibility(INVISIBLE);
        mReadyImg.setVisibility(INVISIBLE);
        mRefreshImg.setVisibility(VISIBLE);
        tipsStatusTv.setText("刷新中");
    }

    /**
     * The status text is left as it was, unlike the other exits to NORMAL.
     */
    public void action_refresh_to_normal() {
        mNormalImg.setVisibility(VISIBLE);
        mReadyImg.setVisibility(INVISIBLE);
        mRefreshImg.setVisibility(INVISIBLE);
        m_animation_rotation.cancel();
    }

    /**
     * Same visual result as the failed exit: a still refresh image and the same status text.
     */
    public void action_refresh_to_success() {
        m_animation_rotation.cancel();
        mNormalImg.setVisibility(INVISIBLE);
        mReadyImg.setVisibility(INVISIBLE);
        mRefreshImg.setVisibility(VISIBLE);
        tipsStatusTv.setText("刷新中");
    }

    public void action_success_to_normal() {
        mNormalImg.setVisibility(VISIBLE);
        mReadyImg.setVisibility(INVISIBLE);
        mRefreshImg.setVisibility(INVISIBLE);
        m_animation_rotation.cancel();
        tipsStatusTv.setText("下拉刷新");
    }

    public TextView getTipsContentTv() {
        return tipsContentTv;
    }

    public TextView getTipsStatusTv() {
        return tipsStatusTv;
    }

    public void setShowTips(boolean isShow) {
        if (isShow) {
            tipsLayout.setVisibility(VISIBLE);
        } else {
            tipsLayout.setVisibility(GONE);
        }
    }

    public void setVisiableHeight(int height) {
        // A negative height or a missing container is ignored, and an unchanged height returns
        // early below. On the first call the stored height is -1, so any value of 0 or more is
        // applied.
        if (height < 0 || container == null) {
            return;
        }
        if (this.height == height) {
            return;
        }
        if (getVisiableHeight() < height) {
            isReduceHeaderHeight = false;
        } else {
            isReduceHeaderHeight = true;
        }
        this.height = height;
        if (containerParams == null) {
            containerParams = (LayoutParams) container.getLayoutParams();
        }
        containerParams.height = this.height;
        container.setLayoutParams(containerParams);
        // Example with normal height 80: a height of 130 sets the container to 130 and the spacer
        // to 50, and a height of 80 sets the spacer to 0.
        if (this.height >= getHeaderNormalHeight()) {
            if (bottomParams == null) {
                bottomParams = (LayoutParams) bottomView.getLayoutParams();
            }
            bottomParams.height = this.height - getHeaderNormalHeight();
            bottomView.setLayoutParams(bottomParams);
        }
        // When shrinking to or below the normal height the spacer is reset; for example, a jump
        // from 130 to 40 skips the branch above and would otherwise leave 50.
        if (isReduceHeaderHeight && this.height <= getHeaderNormalHeight()) {
            if (bottomParams == null) {
                bottomParams = (LayoutParams) bottomView.getLayoutParams();
            }
            if (bottomParams.height > 0) {
                bottomParams.height = 0;
                bottomView.setLayoutParams(bottomParams);
            }
        }
    }

    // 需要注意RefreshState的处理。若是不准确，可能导致下拉不能到达最大高度问题
    public void updateHeaderHeight(int dy) {
        // Zero deltas, and any delta while SUCCESS or FAILED is shown, leave the height as it is.
        if (dy == 0) {
            return;
        }
        if (!isStateFinish()) {
            // While refreshing, a positive delta yields at most the normal height and a negative
            // one at least the normal height. With normal height 80, a visible height of 80 and a
            // delta of +30 stays at 80. A visible height of 130 with +10 drops to 80, and with -20
            // it goes to 110.
            if (isStateRefresh()) {
                if (dy > 0) {
                    setVisiableHeight(Math.min(getHeaderNormalHeight(),
                            getVisiableHeight() + dy));
                } else {
                    setVisiableHeight(Math.max(getHeaderNormalHeight(),
                            getVisiableHeight() + dy));
                }
            } else {
                // Outside REFRESH the new height is kept between 0 and twice the normal height.
                // With normal height 80 and visible height 150, a delta of +40 becomes +10, giving
                // 160. A delta of -200 becomes -150, giving 0.
                if (getVisiableHeight() + dy >= 2 * getHeaderNormalHeight()) {
                    dy = 2 * getHeaderNormalHeight() - getVisiableHeight();
                } else if (getVisiableHeight() + dy <= 0) {
                    dy = -getVisiableHeight();
                }
                setVisiableHeight(getVisiableHeight() + dy);
                // NORMAL becomes READY once the height reaches the normal height, and READY
                // becomes NORMAL once it falls below; setState then runs the matching action to
                // swap images.
                if (isStateNormal()) {
                    if (getVisiableHeight() >= getHeaderNormalHeight()) {
                        setStateReady();
                    }
                } else if (isStateReady()) {
                    if (getVisiableHeight() < getHeaderNormalHeight()) {
                        setStateNormal();
                    }
                }
            }
        }
    }
}
