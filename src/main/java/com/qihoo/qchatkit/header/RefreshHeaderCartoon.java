/*
 * Implements a pull-to-refresh header that plays a frame animation on one of two stacked images.
 * initView inflates the layout, keeps references to its parts and hides the tips row. Each
 * transition action picks the visible image, starts or stops the matching animation and sets the
 * status text. A drag feeds updateHeaderHeight, which clamps the new height and passes it to
 * setVisiableHeight to resize the container and bottom spacer. Crossing the normal height then
 * switches between NORMAL and READY through setState, which calls back into the actions here.
 */
package com.qihoo.qchatkit.header;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.qchatkit.R;

public class RefreshHeaderCartoon extends AbsRefreshHeader {

    private Context mContext = null;
    protected LinearLayout container = null;
    private ImageView mNormalImg = null;
    private ImageView mRefreshImg = null;
    /**
     * Spacer inside the container; setVisiableHeight gives it the part of the visible height that
     * lies above the normal height.
     */
    private View bottomView = null;
    /**
     * True when the latest setVisiableHeight call did not grow the header; it is used only to
     * decide whether to reset the spacer to 0.
     */
    private boolean isReduceHeaderHeight = false;
    /**
     * Fetched lazily on the first resize, then changed in place and reapplied on every later
     * resize.
     */
    private LayoutParams containerParams = null;
    private LayoutParams bottomParams = null;
    private LinearLayout tipsLayout = null;
    private TextView tipsStatusTv = null;
    private TextView tipsContentTv = null;
    private AnimationDrawable animationRefresh = null;
    private AnimationDrawable animationNormal = null;

    public RefreshHeaderCartoon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public RefreshHeaderCartoon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RefreshHeaderCartoon(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // The layout is inflated without a parent, so its root layout params are dropped; the
        // explicit LinearLayout params set next are the ones setVisiableHeight later casts and
        // changes.
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.listview_header_cartoon, null);
        container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        mNormalImg = (ImageView)container.findViewById(R.id.img_normal);
        mRefreshImg = (ImageView)container.findViewById(R.id.img_refresh);
        bottomView = container.findViewById(R.id.view_bottom);
        tipsLayout = (LinearLayout)container.findViewById(R.id.layout_tips);
        tipsStatusTv = (TextView) container.findViewById(R.id.tv_status);
        tipsContentTv = (TextView) container.findViewById(R.id.tv_tips);
        // Tips默认隐藏
        tipsLayout.setVisibility(GONE);
        // Both images get the same animation-list background; the AnimationDrawable read back from
        // each background is what the actions start and stop.
        mNormalImg.setBackgroundResource(R.drawable.refresh_loading_anim_im);
        animationNormal = (AnimationDrawable) mNormalImg.getBackground();
        mRefreshImg.setBackgroundResource(R.drawable.refresh_loading_anim_im);
        animationRefresh = (AnimationDrawable) mRefreshImg.getBackground();
        addView(container);
        setGravity(Gravity.BOTTOM);
    }

    public void action_failed_to_normal() {
        mRefreshImg.setVisibility(INVISIBLE);
        mNormalImg.setVisibility(VISIBLE);
        animationRefresh.stop();
        animationNormal.start();
        tipsStatusTv.setText("下拉刷新");
    }

    /**
     * Entering READY keeps the idle image and its animation running and changes only the status
     * prompt.
     */
    public void action_normal_to_ready() {
        mRefreshImg.setVisibility(INVISIBLE);
        mNormalImg.setVisibility(VISIBLE);
        animationRefresh.stop();
        animationNormal.start();
        tipsStatusTv.setText("松开刷新");
    }

    /**
     * Shows the refresh image instead of the idle one and swaps which animation runs.
     */
    public void action_normal_to_refresh() {
        beginMillis = System.currentTimeMillis();
        mNormalImg.setVisibility(INVISIBLE);
        mRefreshImg.setVisibility(VISIBLE);
        animationRefresh.start();
        animationNormal.stop();
        tipsStatusTv.setText("刷新中");
    }

    public void action_ready_to_normal() {
        mRefreshImg.setVisibility(INVISIBLE);
        mNormalImg.setVisibility(VISIBLE);
        animationRefresh.stop();
        animationNormal.start();
        tipsStatusTv.setText("下拉刷新");
    }

    public void action_ready_to_refresh() {
        beginMillis = System.currentTimeMillis();
        mNormalImg.setVisibility(INVISIBLE);
        mRefreshImg.setVisibility(VISIBLE);
        animationRefresh.start();
        animationNormal.stop();
        tipsStatusTv.setText("刷新中");
    }

    /**
     * Returns to the idle image and animation; the status text is set to the same value used when
     * entering REFRESH.
     */
    public void action_refresh_to_failed() {
        mRefreshImg.setVisibility(INVISIBLE);
        mNormalImg.setVisibility(VISIBLE);
        animationRefresh.stop();
        animationNormal.start();
        tipsStatusTv.setText("刷新中");
    }

    /**
     * Unlike the other exits to NORMAL, this one leaves the status text unchanged.
     */
    public void action_refresh_to_normal() {
        mRefreshImg.setVisibility(INVISIBLE);
        mNormalImg.setVisibility(VISIBLE);
        animationRefresh.stop();
        animationNormal.start();
        animationRefresh.stop();
    }

    public void action_refresh_to_success() {
        mRefreshImg.setVisibility(INVISIBLE);
        mNormalImg.setVisibility(VISIBLE);
        animationRefresh.stop();
        animationNormal.start();
        tipsStatusTv.setText("刷新中");
    }

    public void action_success_to_normal() {
        mRefreshImg.setVisibility(INVISIBLE);
        mNormalImg.setVisibility(VISIBLE);
        animationRefresh.stop();
        animationNormal.start();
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
        // A negative height, a missing container or an unchanged height is ignored. Example with
        // normal height 100: going from 120 to 150 sets the container to 150 and the spacer to 50.
        if (height < 0 || container == null || this.height == height) {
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
        // At or above the normal height the spacer takes the excess, so the container's other
        // content keeps its normal room; below it, this branch is skipped.
        if (this.height >= getHeaderNormalHeight()) {
            if (bottomParams == null) {
                bottomParams = (LayoutParams) bottomView.getLayoutParams();
            }
            bottomParams.height = this.height - getHeaderNormalHeight();
            bottomView.setLayoutParams(bottomParams);
        }
        // This resets the spacer when shrinking to or below the normal height. For example, a drop
        // from 150 straight to 80 would otherwise leave the spacer at 50, because the branch above
        // is skipped for 80.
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
        // A zero delta does nothing, and so does any delta while SUCCESS or FAILED is shown.
        if (dy == 0) {
            return;
        }
        if (!isStateFinish()) {
            // While refreshing, pulling down is capped at twice the normal height and pushing up
            // stops at the normal height, so the header stays visible. With normal height 100 and
            // visible height 180, a delta of +50 gives 200 and a delta of -120 gives 100.
            if (isStateRefresh()) {
                if (dy > 0) {
                    setVisiableHeight(Math.min(2 * getHeaderNormalHeight(),
                            getVisiableHeight() + dy));
                } else {
                    setVisiableHeight(Math.max(getHeaderNormalHeight(),
                            getVisiableHeight() + dy));
                }
            } else {
                // Outside REFRESH the height is clamped to the range 0 to twice the normal height.
                // With normal height 100 and visible height 150, a delta of +80 becomes +50,
                // giving 200. If setHeaderNormalHeight was never called, the upper bound is 0 and
                // the header stays hidden.
                if (getVisiableHeight() + dy >= 2 * getHeaderNormalHeight()) {
                    dy = 2 * getHeaderNormalHeight() - getVisiableHeight();
                } else if (getVisiableHeight() + dy <= 0) {
                    dy = -getVisiableHeight();
                }
                setVisiableHeight(getVisiableHeight() + dy);
                // Reaching the normal height moves NORMAL to READY, and dropping back below it
                // returns READY to NORMAL; other states are left alone here.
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
