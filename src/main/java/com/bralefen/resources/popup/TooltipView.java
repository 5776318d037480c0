/*
 * attach adds the view invisible and places it in a one-shot pre-draw pass with placeBeside. After
 * the delay it makes the view visible, fades it in, tells the show listener and, if asked,
 * schedules dismiss. placeBeside stores arrowAt, the anchor's centre in the bubble's own
 * coordinates, and onDraw paints the rounded body and the arrow from it and from position. The
 * padding from applyPadding and the body rectangle in onDraw both give up arrowSize on the side
 * facing the anchor, so the text stays clear of the arrow. dismiss is one-way: the dismissed flag
 * stops a pending show and repeated calls, and removeFromParent ends with the hide listener.
 */
package com.bralefen.resources.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The bubble HJViewPopup puts next to its anchor: a rounded box with the text and a small arrow
 * pointing at the anchor. It lives in a container the caller gives, placed by translation so any
 * kind of ViewGroup can hold it, fades in and out, and can go away by itself after a while.
 */
public class TooltipView extends FrameLayout {

    private final TextView textView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF body = new RectF();
    /**
     * Sizes in pixels from dp: at density 3 the arrow is 18px deep and 36px wide at its base,
     * corners are 12px and padding is 24px.
     */
    private final int arrowSize;
    private final int corner;
    private final int padding;
    private final TooltipAnimation animation = new FadeTooltipAnimation();

    private Position position = Position.TOP;
    private ALIGN align = ALIGN.CENTER;
    /** Where the arrow points, along the side that faces the anchor, in this view's pixels. */
    private float arrowAt = -1;
    /**
     * Once set it stays set; the delayed show and later dismiss calls check it and return.
     */
    private boolean dismissed;
    private ListenerShow showListener;
    private ListenerHide hideListener;
    /**
     * A single runnable instance, so removeCallbacks in dismiss can take back the one posted in
     * attach.
     */
    private final Runnable autoDismiss = this::dismiss;

    public TooltipView(Context context) {
        super(context);
        // FrameLayout skips onDraw by default when it has no background, and the bubble is painted
        // there, so drawing is turned on.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        arrowSize = Math.round(6 * density);
        corner = Math.round(4 * density);
        padding = Math.round(8 * density);
        paint.setColor(0xCC000000);
        textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Run once here so a bubble whose position is never set still has the TOP padding.
        applyPadding();
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }

    public void setTextSize(int unit, float size) {
        textView.setTextSize(unit, size);
    }

    public void setBubbleColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** The widest the whole bubble may be, in pixels. */
    public void setMaxBubbleWidth(int width) {
        // Subtracts the padding in place now, so it must follow setPosition, as HJViewPopup.show
        // does; e.g. width 1080 at density 3 with LEFT leaves 1080 - 24 - 42 = 1014 for the text.
        // A result below zero becomes 0.
        textView.setMaxWidth(Math.max(0, width - getPaddingLeft() - getPaddingRight()));
    }

    public void setPosition(Position position) {
        // null falls back to TOP, and the padding moves the arrow's room to the new side.
        this.position = position == null ? Position.TOP : position;
        applyPadding();
    }

    public void setAlign(ALIGN align) {
        // null falls back to CENTER.
        this.align = align == null ? ALIGN.CENTER : align;
    }

    public void setListenerShow(ListenerShow listener) {
        showListener = listener;
    }

    public void setListenerHide(ListenerHide listener) {
        hideListener = listener;
    }

    /** The side facing the anchor gets room for the arrow. */
    private void applyPadding() {
        int left = padding, top = padding, right = padding, bottom = padding;
        switch (position) {
            case TOP:
                bottom += arrowSize;
                break;
            case BOTTOM:
                top += arrowSize;
                break;
            case LEFT:
                right += arrowSize;
                break;
            case RIGHT:
                left += arrowSize;
                break;
        }
        setPadding(left, top, right, bottom);
    }

    /**
     * Adds the bubble to container, hidden, and once it is measured moves it beside anchor and
     * fades it in after delay ms. With autoDismiss it goes away duration ms after showing.
     */
    void attach(final ViewGroup container, final View anchor, long delay, final boolean autoDismiss,
                final long duration) {
        // INVISIBLE, unlike GONE, still measures and lays the view out, so its size and place are
        // known before it is seen.
        setVisibility(INVISIBLE);
        container.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Placed once it has been measured and laid out, before it is first drawn.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so placement runs once, at the first frame; returning true lets
                // that frame draw with the new translation.
                getViewTreeObserver().removeOnPreDrawListener(this);
                // A bubble dismissed and removed before its first frame has no parent and is not
                // placed.
                if (getParent() != null) {
                    placeBeside(container, anchor);
                }
                return true;
            }
        });
        // A negative delay is treated as 0.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the bubble was dismissed or removed during the delay, it is never shown and
                // no auto dismiss is scheduled.
                if (dismissed || getParent() == null) {
                    return;
                }
                setVisibility(VISIBLE);
                animation.fadeIn(TooltipView.this, null);
                if (showListener != null) {
                    showListener.onShow(TooltipView.this);
                }
                if (autoDismiss) {
                    // Posted only now, so duration counts from when the bubble appears, not from
                    // attach.
                    postDelayed(TooltipView.this.autoDismiss, duration);
                }
            }
        }, Math.max(0, delay));
    }

    /** Moves the bubble next to the anchor, kept inside the container's width and height. */
    private void placeBeside(ViewGroup container, View anchor) {
        int[] anchorLoc = new int[2];
        int[] containerLoc = new int[2];
        int[] selfLoc = new int[2];
        anchor.getLocationOnScreen(anchorLoc);
        container.getLocationOnScreen(containerLoc);
        // Translation is cleared before reading the view's own screen position, so selfLoc is the
        // laid-out place; the final translation is the target minus that place.
        setTranslationX(0);
        setTranslationY(0);
        getLocationOnScreen(selfLoc);
        int w = getWidth();
        int h = getHeight();
        // Anchor position relative to the container, since all placement uses the container's
        // coordinates.
        int anchorLeft = anchorLoc[0] - containerLoc[0];
        int anchorTop = anchorLoc[1] - containerLoc[1];
        int anchorW = anchor.getWidth();
        int anchorH = anchor.getHeight();
        float x;
        float y;
        if (position == Position.TOP || position == Position.BOTTOM) {
            // CENTER centres the bubble on the anchor, and any other align lines up their left
            // edges. E.g. anchor left 100, width 200, bubble 120 wide: x = 100 + 40 = 140.
            x = align == ALIGN.CENTER ? anchorLeft + (anchorW - w) / 2f : anchorLeft;
            y = position == Position.TOP ? anchorTop - h : anchorTop + anchorH;
        } else {
            x = position == Position.LEFT ? anchorLeft - w : anchorLeft + anchorW;
            y = align == ALIGN.CENTER ? anchorTop + (anchorH - h) / 2f : anchorTop;
        }
        // Kept inside the container; a bubble larger than the container is put at 0 by clamp.
        x = clamp(x, 0, container.getWidth() - w);
        y = clamp(y, 0, container.getHeight() - h);
        if (position == Position.TOP || position == Position.BOTTOM) {
            // Taken after clamping, so the arrow still points at the anchor's centre when the
            // bubble was pushed aside. E.g. anchor at 0 with width 40 and a bubble 120 wide: x =
            // -40 clamps to 0, and arrowAt = 20.
            arrowAt = anchorLeft + anchorW / 2f - x;
        } else {
            arrowAt = anchorTop + anchorH / 2f - y;
        }
        // Where layout put the bubble in the container; translation moves it from there to (x, y).
        int ownLeft = selfLoc[0] - containerLoc[0];
        int ownTop = selfLoc[1] - containerLoc[1];
        setTranslationX(x - ownLeft);
        setTranslationY(y - ownTop);
        invalidate();
    }

    private static float clamp(float value, float min, float max) {
        // An empty range, when the bubble is wider or taller than the container, yields min rather
        // than max.
        if (max < min) {
            return min;
        }
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The body is the whole view less arrowSize on the side facing the anchor, which is the
        // same strip applyPadding reserves.
        body.set(0, 0, w, h);
        switch (position) {
            case TOP:
                body.bottom -= arrowSize;
                break;
            case BOTTOM:
                body.top += arrowSize;
                break;
            case LEFT:
                body.right -= arrowSize;
                break;
            case RIGHT:
                body.left += arrowSize;
                break;
        }
        canvas.drawRoundRect(body, corner, corner, paint);
        boolean horizontalSide = position == Position.TOP || position == Position.BOTTOM;
        float span = horizontalSide ? body.width() : body.height();
        float at = arrowAt < 0 ? span / 2f : arrowAt;
        // Keeps the arrow's base off the rounded corners. With span 120, corner 12 and arrowSize
        // 18, the point stays in 30..90, so the arrowAt of 20 from the placeBeside example is
        // drawn at 30.
        at = clamp(at, corner + arrowSize, (horizontalSide ? body.left : body.top) + span - corner - arrowSize);
        path.reset();
        switch (position) {
            case TOP:
                // Each case draws a triangle with its base on the body edge and its tip on the
                // view's outer edge, inside the reserved strip.
                path.moveTo(at - arrowSize, body.bottom);
                path.lineTo(at, h);
                path.lineTo(at + arrowSize, body.bottom);
                break;
            case BOTTOM:
                path.moveTo(at - arrowSize, body.top);
                path.lineTo(at, 0);
                path.lineTo(at + arrowSize, body.top);
                break;
            case LEFT:
                path.moveTo(body.right, at - arrowSize);
                path.lineTo(w, at);
                path.lineTo(body.right, at + arrowSize);
                break;
            case RIGHT:
                path.moveTo(body.left, at - arrowSize);
                path.lineTo(0, at);
                path.lineTo(body.left, at + arrowSize);
                break;
        }
        path.close();
        canvas.drawPath(path, paint);
        // The children, here the text, are drawn after onDraw, so they sit on top of the bubble
        // painted above.
        super.onDraw(canvas);
    }

    /** Fades the bubble out and takes it off its container; later calls do nothing. */
    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        // Takes back a pending auto dismiss so it does not run after a manual one.
        removeCallbacks(autoDismiss);
        animation.fadeOut(this, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                removeFromParent();
            }
        });
        // A bubble still waiting for its delay was never shown, so it is removed now rather than
        // after a fade.
        if (getVisibility() != VISIBLE) {
            removeFromParent();
        }
    }

    private void removeFromParent() {
        // The parent check makes a second call, such as one after the fade ends on a bubble
        // already removed, do nothing, so the hide listener runs at most once.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
            if (hideListener != null) {
                hideListener.onHide(this);
            }
        }
    }
}
