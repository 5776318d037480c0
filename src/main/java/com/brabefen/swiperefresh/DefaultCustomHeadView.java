/*
 * Supplies the header shown by a pull-to-refresh layout: it inflates a layout holding an arrow, a
 * progress bar, a title and a time line, and reacts to state changes sent through
 * CustomSwipeRefreshLayout.CustomSwipeRefreshHeadLayout. The constructor builds the child views
 * and then the two arrow rotations. onStateChange compares the numeric refresh codes of the
 * previous and current states. It uses the previous code to choose whether the arrow or the
 * spinner shows, and the pair of codes to choose the title and the arrow animation. Leaving code 2
 * or 3 also writes the current time into the time line.
 */
package com.brabefen.swiperefresh;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralefen.baseui.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DefaultCustomHeadView extends LinearLayout implements CustomSwipeRefreshLayout.CustomSwipeRefreshHeadLayout {

    private ImageView arrowImage;
    private ProgressBar progressBar;
    private TextView titleText;
    private TextView timeText;

    private Animation.AnimationListener animationListener;
    private Animation rotateUp;
    private Animation rotateDown;
    private LinearLayout headerView;

    public DefaultCustomHeadView(Context context) {
        super(context);
        // ViewGroups skip their own onDraw by default, and clearing that flag lets this view draw
        // itself.
        setWillNotDraw(false);
        // Every field used by onStateChange is assigned here, so this must run before any state
        // change arrives.
        initViews();

    }

    /**
     * 格式化刷新时间
     */
    public String formatUpdateTime() {
        Resources r = getResources();
        // The result is a string resource, a space and the local time in 24-hour yyyy-MM-dd
        // HH:mm:ss form.
        return r.getString(R.string.n) + " "
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    @Override
    public void onStateChange(CustomSwipeRefreshLayout.State lastState, CustomSwipeRefreshLayout.State curState) {
        // Only the numeric codes are compared, so two different State objects with the same code
        // cause no change at all.
        final int currPos = curState.getRefreshState();
        final int lastPos = lastState.getRefreshState();
        if (currPos != lastPos) {
            // 恢复箭头图标
            if (lastPos == 3) {
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            } else if (lastPos == 2) {
                arrowImage.clearAnimation();
                arrowImage.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                arrowImage.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }
            // Example: going from 0 to 1 shows the arrow, turns it from -180 back to 0 degrees and
            // sets title p.
            switch (lastPos) {
                case 0:
                    if (currPos == 1) {
                        arrowImage.startAnimation(rotateDown);
                    }
                    if (currPos == 2) {
                        arrowImage.clearAnimation();
                    }
                    titleText.setText(R.string.p);
                    break;
                case 1:
                    // Leaving 1 for any other code turns the arrow from 0 to -180 degrees, and the
                    // clear first drops any rotation still attached.
                    if (currPos != 1) {
                        arrowImage.clearAnimation();
                        arrowImage.startAnimation(rotateUp);
                        titleText.setText(R.string.q);
                    }
                    break;
                case 2:
                    titleText.setText(R.string.r);
                    updateTime();
                    break;
                case 3:
                    titleText.setText(R.string.o);
                    updateTime();
                    break;
            }
        }
    }

    /**
     * 初始化箭头旋转动画
     */
    public void initAnimations() {
        // Both rotations pivot on the arrow's centre (0.5 of its own size) and last 180 ms.
        // fillAfter keeps the final angle instead of snapping back.
        rotateUp = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUp.setAnimationListener(animationListener);
        rotateUp.setDuration(180);
        rotateUp.setFillAfter(true);
        // This is the exact reverse of rotateUp and has no listener attached.
        rotateDown = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDown.setDuration(180);
        rotateDown.setFillAfter(true);
    }

    public void initViews() {


        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with a null parent means the size comes from lp given to addView, which makes
        // the header fill this view.
        headerView = (LinearLayout) inflater.inflate(R.layout.w, null);
        addView(headerView, lp);
        setGravity(Gravity.BOTTOM);

        // findViewById searches this view's descendants, so these lookups only succeed after
        // headerView has been added above.
        arrowImage = (ImageView) findViewById(R.id.X);
        titleText = (TextView) findViewById(R.id.Z);
        timeText = (TextView) findViewById(R.id.a0);
        progressBar = (ProgressBar) findViewById(R.id.Y);
        initAnimations();
    }

    public void updateTime() {
        // A non-null string makes the time line visible, while null hides it and frees its space
        // (GONE).
        String timeUpdateStr = formatUpdateTime();
        if (timeUpdateStr != null){
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(timeUpdateStr);
        } else {
            timeText.setVisibility(View.GONE);
        }
    }

}
