/*
 * Turns a FrameLayout into a selection box over a video timeline: the user drags its left and
 * right margins to choose a clip, and the box reports the chosen length and start in milliseconds.
 * Margins map linearly to time, and the space left after both default margins and both edge strips
 * stands for ToffeeLocalVideoEditingActivity.maxDurationMs. setDuration must run once the view has
 * MarginLayoutParams, since it raises the right limit for short videos. onTouchEvent then takes a
 * snapshot of the margins on each press and picks an edge once the finger moves far enough
 * sideways. While dragging it rewrites the margins and drives DragListener through start, dragging
 * and end.
 */
package com.dalvalor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bralefen.utils.DisplayUtils;
import com.dalvalor.R;
import com.dalvalor.activity.ToffeeLocalVideoEditingActivity;

/**
 * 视频编辑的选框，可拖动左右边框调整截取范围
 */
public class ToffeeVideoEditingFrame extends FrameLayout {
    /**
     * Values passed to DragListener; NONE is only held between gestures and is never passed to the
     * listener, because a drag only starts as LEFT or RIGHT.
     */
    private static final int DRAG_MODE_NONE = 0;
    private static final int DRAG_MODE_LEFT = 1;
    private static final int DRAG_MODE_RIGHT = 2;

    // 左右边框的宽度
    private final int edgeWidth;
    // 触动滑动的阈值
    private final int touchSlop;
    // 边框默认边距
    private final int minMargin;
    // 屏幕宽度
    private final int maxWidth;
    // 左右边距之和的上限
    private final int maxRightMargin;

    public ToffeeVideoEditingFrame(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // 根据左右边边距，计算视频时长ms
    private int calculateDuration(int lm, int rm) {
        // 边框在初始位置时，取视频时长与最大时长中较小者
        if (lm == minLeftMargin && rm == minRightMargin) {
            // At the rest position this returns the exact length rather than the pixel formula,
            // which loses precision through integer division; a video longer than the maximum
            // reports the maximum. Otherwise, with a 1080 px screen, 40 px margins, 20 px edges
            // and a 60000 ms maximum, the usable width is 960 px, so margins 40 and 520 give (1080
            // - 40 - 520 - 40) * 60000 / 960 = 30000 ms.
            return (int) Math.min(duration, ToffeeLocalVideoEditingActivity.maxDurationMs);
        }
        // 否则根据左右边距计算视频时长
        return (maxWidth - lm - rm - edgeWidth * 2)
                * ToffeeLocalVideoEditingActivity.maxDurationMs / (maxWidth - minMargin * 2 - edgeWidth * 2);
    }

    // 根据左边距计算起始时间点(ms)
    private int leftMarginToPosition(int lm) {
        // The left margin beyond the default margin, scaled by the same ratio as
        // calculateDuration; with the numbers above a left margin of 280 gives 60000 * 240 / 960 =
        // 15000 ms.
        return ToffeeLocalVideoEditingActivity.maxDurationMs * (lm - minMargin)
                / (maxWidth - minMargin * 2 - edgeWidth * 2);
    }

    /**
     * Pixel width a frame needs to cover width milliseconds, both edge strips included; the
     * parameters shadow the fields of the same names. With the numbers above, 5000 ms gives 960 *
     * 5000 / 60000 + 40 = 120 px.
     */
    private int marginForDuration(long width, int maxWidth, int minMargin, int edgeWidth) {
        return (int) ((maxWidth - minMargin * 2 - edgeWidth * 2) * width
                / ToffeeLocalVideoEditingActivity.maxDurationMs)   + edgeWidth * 2;
    }

    // 边框拖拽回调
    public interface DragListener {
        /**
         * Called once per gesture, on the first move from a press on an edge that goes past the
         * slop and is more horizontal than vertical.
         */
        public void onDragStart(int dragMode);
        /**
         * Called on every move while dragging; start changes only through left-edge drags.
         */
        public void onDragging(int dragMode, int duration, int start);
        /**
         * Called on up or cancel only if a drag had started, with the last values sent to
         * onDragging.
         */
        public void onDragEnd(int dragMode, int duration, int start);
    }

    // 开始拖拽，左或右（方向）
    private int dragMode;
    // 当前选中的时长
    private int currentDuration;
    // 左边框对应的起始时间点
    private int leftOffset;
    private DragListener dragListener;
    // 是否处于拖动编辑状态
    private boolean dragging;
    // 按下坐标
    private float touchDownX, touchDownY;
    // 左右边框最小边距
    private int minLeftMargin, minRightMargin;
    // 控件宽度，起始边距
    private int viewWidth, startLeftMargin, startRightMargin;
    // 视频时长ms
    private long duration;

    public int getCurrentDuration() {
        return currentDuration;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * 传入视频的总时长
     * @param duration 毫秒
     */
    public void setDuration(long duration) {
        // Does not move the left margin; it sets minRightMargin, which both limits right drags and
        // marks the rest position that calculateDuration checks.
        this.duration = duration;
        int maxDuration = ToffeeLocalVideoEditingActivity.maxDurationMs;
        // 视频时长不足最大时长时，按时长计算右边框的最小边距
        if (this.duration < maxDuration) {
            // For a 30000 ms video with the numbers above, m = 480 + 40 = 520 and minRightMargin =
            // 1080 - 40 - 520 = 520, so the right edge stops at the video's end.
            int m = marginForDuration(this.duration, maxWidth, minMargin, edgeWidth);
            minRightMargin = maxWidth - minMargin - m;
            currentDuration = (int) this.duration;
        } else {
            // 够时长，右边距取默认边距
            minRightMargin = minMargin;
            currentDuration = maxDuration;
        }
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        lp.rightMargin = minRightMargin;
        setLayoutParams(lp);
    }

    /**
     *  拖拽期间，监听ToffeeVideoEditingFrame有关
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // True means the method returns true without calling super. Only a press in the middle
        // area sets it false, and a sideways move from the middle returns super's result directly;
        // everything else is consumed.
        boolean useSuperToDispatch = true;
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = motionEvent.getRawX();
                touchDownY = motionEvent.getRawY();
                // 重置拖拽状态
                dragging = false;
                dragMode = DRAG_MODE_NONE;
                // Width and margins are saved at press time so each move is computed from the
                // press. The hit test treats raw screen X minus the left margin as the press
                // position inside the frame, with edgeWidth pixels at each side counting as an
                // edge.
                viewWidth = getMeasuredWidth();
                MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
                startLeftMargin = lp.leftMargin;
                startRightMargin = lp.rightMargin;

                // 按下点不在左右边框上时交给父类处理
                if ( (touchDownX - startLeftMargin > edgeWidth) && (touchDownX - startLeftMargin < (viewWidth - edgeWidth)) ) {
                      useSuperToDispatch = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // 水平移动超过阈值时才判断是否拖动边框
                    float x = Math.abs(motionEvent.getRawX() - touchDownX);
                    float y = Math.abs(motionEvent.getRawY() - touchDownY);
                    double distance = Math.sqrt(x * x + y * y);
                    // Such a move is consumed but ignored for that event; with a slop of 8, dx 6
                    // and dy 2 (distance about 6.3) are ignored, while dx 20 and dy 5 go on to
                    // edge detection.
                    if (x <= y || distance <= touchSlop) {
                        useSuperToDispatch = true;
                        break;
                    }
                    // 为了决定这次MOVE是属于视频滚动还是在拖动边框
                    if (touchDownX - startLeftMargin <= edgeWidth) {
                        // 用户拖拽的是左边框
                        dragging = true;
                        dragMode = DRAG_MODE_LEFT;
                        if (dragListener != null) {
                            dragListener.onDragStart(dragMode);
                        }
                    } else if (touchDownX - startLeftMargin >= (viewWidth - edgeWidth)) {
                        // 用户拖拽的是右边框
                        dragging = true;
                        dragMode = DRAG_MODE_RIGHT;
                        if (dragListener != null) {
                            dragListener.onDragStart(dragMode);
                        }
                    } else {
                        // 用户在拖动视频
                        return super.onTouchEvent(motionEvent);
                    }
                }

                // 的确在拖拽
                if (dragging) {
                    // 手指水平移动距离
                    int offset = (int) (motionEvent.getRawX() - touchDownX);
                    // The offset is total travel since the press, so each new margin is the start
                    // margin plus that travel, not an accumulation of per-move deltas.
                    MarginLayoutParams lp0 = (MarginLayoutParams) getLayoutParams();

                    if (dragMode == DRAG_MODE_LEFT) {
                        // Keeps the sum of both margins within maxRightMargin, so the selection
                        // never shrinks below the 5000 ms width. Math.max runs last, so
                        // minLeftMargin wins if the limits clash; with right margin 40 the left
                        // margin stays within 40..920.
                        int lm = Math.min(maxRightMargin - lp0.rightMargin, startLeftMargin + offset);//左边框可以移动的有效范围
                        lp0.leftMargin = Math.max(lm, minLeftMargin);
                        // 更新在整个视频上的位置
                        leftOffset = leftMarginToPosition(lp0.leftMargin);
                    } else if (dragMode == DRAG_MODE_RIGHT) {
                        // Mirrors the left clamp, but the offset is subtracted because moving
                        // right shrinks the right margin. leftOffset is left untouched, so the
                        // start stays where the last left drag put it.
                        int rm = Math.min(maxRightMargin - lp0.leftMargin, startRightMargin - offset);//右边框可以移动的有效范围
                        lp0.rightMargin = Math.max(rm, minRightMargin);
                    }

                    setLayoutParams(lp0);

                    // 计算当前选中的视频时长
                    currentDuration = calculateDuration(lp0.leftMargin, lp0.rightMargin);
                    if (dragListener != null) {
                        dragListener.onDragging(dragMode, currentDuration, leftOffset);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Taps and vertical swipes never became drags, so they report no end.
                if (dragging) {
                    if (dragListener != null) {
                        dragListener.onDragEnd(dragMode, currentDuration, leftOffset);
                    }
                    dragging = false;
                    dragMode = DRAG_MODE_NONE;
                }
                break;
        }

        // 自己处理的事件直接返回true，否则交给父类处理
        if (useSuperToDispatch || super.onTouchEvent(motionEvent)){
            return true;
        }
        return false;
    }

    /**
     * All sizes are fixed here, so a later change of screen width is not picked up. Both minimum
     * margins start at the default margin until setDuration raises the right one.
     */
    public ToffeeVideoEditingFrame(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeWidth = context.getResources().getDimensionPixelSize(R.dimen.video_edit_frame_edge);
        minMargin = context.getResources().getDimensionPixelSize(R.dimen.video_edit_frame_margin);
        maxWidth = DisplayUtils.getScreenWidth();
        // With the numbers above this is 1080 - 120 = 960.
        maxRightMargin = maxWidth - marginForDuration(5000,maxWidth,minMargin,edgeWidth);
        minLeftMargin = minMargin;
        minRightMargin = minLeftMargin;
    }
}
