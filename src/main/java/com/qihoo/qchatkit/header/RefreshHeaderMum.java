/*
 * A pull-to-refresh header that inflates a layout with three stacked images (idle, release-ready,
 * animated refreshing) and a tips area, and resizes itself as the user drags. Each action_*
 * callback swaps which image is visible, starts or stops the frame animation and updates the
 * status text. updateHeaderHeight clamps a drag delta, applies it through setVisiableHeight, and,
 * in the normal and ready states, switches between them when the height crosses the normal header
 * height. The height field, beginMillis and the state queries and setters are inherited from
 * AbsRefreshHeader.
 */
package com.qihoo.qchatkit.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.push.ALog;

public class RefreshHeaderMum extends AbsRefreshHeader {
    private Context mContext = null;
    protected LinearLayout container = null;

    private ImageView mNormalImg = null;
    private ImageView mReadyImg = null;
    private ImageView mRefreshImg = null;

    private View bottomView = null;
    private boolean isReduceHeaderHeight = false;
    private LinearLayout.LayoutParams containerParams = null;
    private LinearLayout.LayoutParams bottomParams = null;

    private LinearLayout tipsLayout = null;
    private TextView tipsStatusTv = null;
    private TextView tipsContentTv = null;

    private AnimationDrawable animationDrawable = null;

    public RefreshHeaderMum(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RefreshHeaderMum(Context context) {
        super(context);
        initView(context);
    }

    public RefreshHeaderMum(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // Inflating with a null parent drops the root's XML layout params, so explicit
        // LinearLayout params are set next; setVisiableHeight later casts the container's params
        // to LinearLayout.LayoutParams and relies on this.
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.listview_header_im, null);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(layoutParams);
        mNormalImg = (ImageView) container.findViewById(R.id.img_normal);
        mRefreshImg = (ImageView) container.findViewById(R.id.img_refresh);
        mReadyImg = (ImageView) container.findViewById(R.id.img_ready);
        bottomView = container.findViewById(R.id.view_bottom);

        tipsLayout = (LinearLayout) container.findViewById(R.id.layout_tips);
        tipsStatusTv = (TextView) container.findViewById(R.id.tv_status);
        tipsContentTv = (TextView) container.findViewById(R.id.tv_tips);
        // Tips start hidden; only setShowTips makes them visible.
        tipsLayout.setVisibility(GONE);

        mNormalImg.setBackgroundResource(R.drawable.refresh_loading_11);
        mReadyImg.setBackgroundResource(R.drawable.refresh_loading_12);
        mRefreshImg.setImageResource(R.drawable.refresh_loading_anim_im);
        mRefreshImg.setBackgroundResource(R.drawable.refresh_loading_anim_im);
        // The cast requires refresh_loading_anim_im to be a frame-animation drawable, otherwise
        // construction throws ClassCastException; every transition callback later starts or stops
        // this same instance.
        animationDrawable = (AnimationDrawable) mRefreshImg.getBackground();
        addView(container);

        // Gravity is set on the header itself, so its child container is aligned to the bottom
        // edge of the header.
        setGravity(Gravity.BOTTOM);
    }

    @Override
    public void action_failed_to_normal() {
        mNormalImg.setVisibility(View.VISIBLE);
        mReadyImg.setVisibility(View.INVISIBLE);
        mRefreshImg.setVisibility(View.INVISIBLE);
        animationDrawable.stop();

        tipsStatusTv.setText("下拉刷新");
    }

    @Override
    public void action_normal_to_ready() {
        mNormalImg.setVisibility(View.INVISIBLE);
        mReadyImg.setVisibility(View.VISIBLE);
        mRefreshImg.setVisibility(View.INVISIBLE);
        animationDrawable.stop();

        tipsStatusTv.setText("松开刷新");
    }

    @Override
    public void action_normal_to_refresh() {
        // Records in the inherited field when refreshing began; action_ready_to_refresh does the
        // same.
        beginMillis = System.currentTimeMillis();
        mNormalImg.setVisibility(View.INVISIBLE);
        mReadyImg.setVisibility(View.INVISIBLE);
        mRefreshImg.setVisibility(View.VISIBLE);
        animationDrawable.start();

        tipsStatusTv.setText("刷新中");
    }

    @Override
    public void action_ready_to_normal() {
        mNormalImg.setVisibility(View.VISIBLE);
        mReadyImg.setVisibility(View.INVISIBLE);
        mRefreshImg.setVisibility(View.INVISIBLE);

        tipsStatusTv.setText("下拉刷新");
    }

    @Override
    public void action_ready_to_refresh() {
        beginMillis = System.currentTimeMillis();
        mNormalImg.setVisibility(View.INVISIBLE);
        mReadyImg.setVisibility(View.INVISIBLE);
        mRefreshImg.setVisibility(View.VISIBLE);
        animationDrawable.start();

        tipsStatusTv.setText("刷新中");
    }

    @Override
    public void action_refresh_to_failed() {
        mNormalImg.setVisibility(View.INVISIBLE);
        mReadyImg.setVisibility(View.INVISIBLE);
        // The refreshing image stays visible with its animation stopped, so the frame it stopped
        // on remains on screen; action_refresh_to_success behaves the same way.
        mRefreshImg.setVisibility(View.VISIBLE);
        animationDrawable.stop();

        tipsStatusTv.setText("刷新中");
    }

    @Override
    public void action_refresh_to_normal() {
        mNormalImg.setVisibility(View.VISIBLE);
        mReadyImg.setVisibility(View.INVISIBLE);
        mRefreshImg.setVisibility(View.INVISIBLE);
        animationDrawable.stop();
    }

    @Override
    public void action_refresh_to_success() {
        mNormalImg.setVisibility(View.INVISIBLE);
        mReadyImg.setVisibility(View.INVISIBLE);
        mRefreshImg.setVisibility(View.VISIBLE);
        animationDrawable.stop();

        tipsStatusTv.setText("刷新中");
    }

    @Override
    public void action_success_to_normal() {
        mNormalImg.setVisibility(View.VISIBLE);
        mReadyImg.setVisibility(View.INVISIBLE);
        mRefreshImg.setVisibility(View.INVISIBLE);
        animationDrawable.stop();

        tipsStatusTv.setText("下拉刷新");
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public TextView getTipsContentTv() {
        return tipsContentTv;
    }

    @Override
    public TextView getTipsStatusTv() {
        return tipsStatusTv;
    }

    @Override
    public void setShowTips(boolean isShow) {
        if (isShow) {
            tipsLayout.setVisibility(VISIBLE);
        } else {
            tipsLayout.setVisibility(GONE);
        }
    }

    @Override
    public void setVisiableHeight(int tempHeight) {
        ALog.i("wjw01", "--RefreshHeaderMum--setVisiableHeight--tempHeight-->>" + tempHeight);
        // Negative targets are ignored rather than clamped, so the header keeps its previous
        // height.
        if (tempHeight < 0 || container == null) {
            return;
        }
        // Skipping an unchanged height avoids a redundant layout pass and leaves
        // isReduceHeaderHeight as it was.
        if (this.height == tempHeight) {
            return;
        }
        // Direction is decided before this.height is overwritten: a target above the current
        // visible height means growing, and an equal or smaller one means shrinking.
        if (getVisiableHeight() < tempHeight) {
            this.isReduceHeaderHeight = false;
        } else {
            this.isReduceHeaderHeight = true;
        }
        this.height = tempHeight;

        // The params are fetched once and reused; later calls mutate the same object and reassign
        // it so the change is laid out.
        if (this.containerParams == null) {
            this.containerParams = (LinearLayout.LayoutParams) this.container.getLayoutParams();
        }

        this.containerParams.height = this.height;
        this.container.setLayoutParams(this.containerParams);
        // Height beyond the normal header height goes to the bottom spacer, keeping the images at
        // their normal position; e.g. normal 100 and height 150 give a 50-pixel spacer.
        if (this.height >= getHeaderNormalHeight()) {
            if (this.bottomParams == null) {
                this.bottomParams = (LinearLayout.LayoutParams) this.bottomView.getLayoutParams();
            }

            this.bottomParams.height = (this.height - getHeaderNormalHeight());
            this.bottomView.setLayoutParams(this.bottomParams);
        }

        // Below the normal height the previous branch is skipped, so without this reset a spacer
        // set while the header was taller would stay at its old height after shrinking.
        if (this.isReduceHeaderHeight && this.height <= getHeaderNormalHeight()) {
            if (this.bottomParams == null) {
                this.bottomParams = (LinearLayout.LayoutParams) bottomView.getLayoutParams();
            }
            if (this.bottomParams.height > 0) {
                this.bottomParams.height = 0;
                this.bottomView.setLayoutParams(this.bottomParams);
            }
        }
    }

    @Override
    public void updateHeaderHeight(int deta) {
        ALog.i("wjw01", "--RefreshHeaderMum--updateHeaderHeight--deta-->>" + deta);
        // A zero delta changes nothing and returns before any state check.
        if (deta == 0) {
            return;
        }
        // In the finished state drags are ignored and the height is left untouched.
        if (isStateFinish()) {
        } else if (isStateRefresh()) {
            if (deta > 0) {
                // 刷新状态下最多增高到两倍高度
                setVisiableHeight(Math.min(getHeaderNormalHeight() * 2, getVisiableHeight() + deta));
            } else {
                // 当前是刷新状态 不能再缩回原来高度
                setVisiableHeight(Math.max(getHeaderNormalHeight(), getVisiableHeight() + deta));
            }
        } else {
            // 其余情况 正常工作
            if (getVisiableHeight() + deta >= (getHeaderNormalHeight() * 2)) {
                // Outside refreshing and finished states the result is capped at twice the normal
                // height; e.g. normal 100, visible 180, delta 40 is reduced to 20, giving 200.
                deta = (getHeaderNormalHeight() * 2) - getVisiableHeight();
            } else {
                if (getVisiableHeight() + deta <= 0) {
                    // The lower bound is zero; e.g. visible 30 with delta -50 becomes -30,
                    // collapsing the header to 0.
                    deta = 0 - getVisiableHeight();
                }
            }
            setVisiableHeight(getVisiableHeight() + deta);
            // The state is checked only after resizing, so the switch uses the new height: normal
            // becomes ready once the header reaches the normal height, and ready returns to normal
            // when it drops below it.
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
