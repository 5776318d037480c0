package com.bralefen.views.gradual;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bralefen.detail.view.ScrollController;
import com.ixvavan.kuaiya.R;

/**
 * The room's chat list: a GradualRecycleView whose top edge fades out. Fade mode 1 (a join or a notice
 * came in) turns the fading top and its mask on, mode 0 turns them off; each change is reported
 * to the callback. While the list scrolls under a drag the room pager is kept from taking the touch.
 */
public class GradualLayout extends FrameLayout {

    public interface GradualCallback {
        void onGradualChanged();
    }

    private GradualRecycleView recyclerView;
    private View maskView;
    private ScrollController scrollController;
    private GradualCallback callback;
    private int fadeMode = -1;
    /** A tip bar over the top of the list (the party room's seat tip); the room closes it on a tap. */
    public final TextView tipView;

    public GradualLayout(Context context) {
        this(context, null);
    }

    public GradualLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tipView = new TextView(context);
        tipView.setId(R.id.qp);
        tipView.setTextColor(0xFFFFFFFF);
        tipView.setBackgroundColor(0x99000000);
        tipView.setVisibility(GONE);
        addView(tipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public GradualRecycleView getRecyclerView() {
        if (recyclerView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof GradualRecycleView) {
                    recyclerView = (GradualRecycleView) getChildAt(i);
                    break;
                }
            }
            if (recyclerView == null) {
                recyclerView = new GradualRecycleView(getContext());
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            recyclerView.setFadingEdgeLength(Math.round(24 * getResources().getDisplayMetrics().density));
        }
        return recyclerView;
    }

    public void setMaskView(View maskView) {
        this.maskView = maskView;
        if (maskView != null) {
            maskView.setVisibility(fadeMode == 1 ? VISIBLE : GONE);
        }
    }

    public void setScrollController(ScrollController scrollController) {
        this.scrollController = scrollController;
    }

    public void setGradualCallback(GradualCallback callback) {
        this.callback = callback;
    }

    public int getFadeMode() {
        return fadeMode;
    }

    public void setFadeMode(int mode) {
        if (mode == fadeMode) {
            return;
        }
        fadeMode = mode;
        getRecyclerView().setVerticalFadingEdgeEnabled(mode == 1);
        if (maskView != null) {
            maskView.setVisibility(mode == 1 ? VISIBLE : GONE);
        }
        if (callback != null) {
            callback.onGradualChanged();
        }
    }

    public void showTip() {
        tipView.setVisibility(VISIBLE);
        tipView.bringToFront();
    }

    public void hideTip() {
        tipView.setVisibility(GONE);
    }

    /** The list as a new room starts: no tip, no fading top. */
    public void reset() {
        hideTip();
        setFadeMode(0);
        applyNormalLayout();
    }

    /** In a PK the chat list gives its top quarter to the PK's bar. */
    public void applyPkLayout() {
        setPadding(getPaddingLeft(), getHeight() / 4, getPaddingRight(), getPaddingBottom());
    }

    /** The chat list takes its whole height again. */
    public void applyNormalLayout() {
        setPadding(getPaddingLeft(), 0, getPaddingRight(), getPaddingBottom());
    }

    /** The list asks this once it scrolls under the finger: the pager is kept off for the rest of the drag. */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallow) {
        super.requestDisallowInterceptTouchEvent(disallow);
        if (scrollController != null) {
            scrollController.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (scrollController != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                scrollController.requestDisallowInterceptTouchEvent(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
