/*
 * A WebView subclass that can paint its corners transparent, with a separate radius for each
 * corner, and can limit touch handling to a list of rectangles. Radii come from layout attributes
 * in initAttributes or from the four setters. Each one writes both slots of its corner in the
 * eight-value radii array that onDraw passes to addRoundRect. When clipping is enabled and no
 * error has been reported, onDraw erases everything outside the rounded visible area after the
 * page is drawn. With touch interception on, dispatchTouchEvent lets a gesture through only if it
 * began inside one of the touch rectangles.
 */
package com.bralefen.webview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;

public class RoundCornerWebView extends CommonWebView {
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();
    private final Paint clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float leftTopRadius;
    private float rightTopRadius;
    private float leftBottomRadius;
    private float rightBottomRadius;
    private boolean useTouchIntercept = false;
    /**
     * Set by a DOWN inside a touch rectangle and cleared by the UP or CANCEL that ends that
     * gesture.
     */
    private boolean touchInClip = false;
    private boolean clipEnabled = false;
    /**
     * Subtracted from the raw screen y before hit-testing, so touch rectangles are given relative
     * to a point this many pixels below the screen top.
     */
    private int topOffset;
    private ArrayList<Rect> touchRects = new ArrayList<>();
    /**
     * Once set by onReceivedError it stops the corner clearing; no shown code resets it.
     */
    private boolean hasError;

    /**
     * Pairs of x and y radii in the order addRoundRect expects: top-left, top-right, bottom-right,
     * bottom-left.
     */
    private final float[] radii;

    public RoundCornerWebView(Context context) {
        super(context);
        clipPaint.setColor(Color.TRANSPARENT);
        clipPaint.setStyle(Paint.Style.FILL);
        // CLEAR makes every pixel the paint covers transparent, so the paint's colour has no
        // effect on the result.
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        hasError = false;
        radii = new float[8];
        initAttributes(context, null);
    }

    public RoundCornerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clipPaint.setColor(Color.TRANSPARENT);
        clipPaint.setStyle(Paint.Style.FILL);
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        hasError = false;
        radii = new float[8];
        initAttributes(context, attrs);
    }

    public RoundCornerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clipPaint.setColor(Color.TRANSPARENT);
        clipPaint.setStyle(Paint.Style.FILL);
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        hasError = false;
        radii = new float[8];
        initAttributes(context, attrs);
    }

    /**
     * With null attrs or a missing attribute, getDimension falls back to 0, giving a square
     * corner.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.RoundCornerWebView);

        leftTopRadius = a.getDimension(R.styleable.RoundCornerWebView_leftTopRadius, 0);
        rightTopRadius = a.getDimension(R.styleable.RoundCornerWebView_rightTopRadius, 0);
        leftBottomRadius = a.getDimension(R.styleable.RoundCornerWebView_leftBottomRadius, 0);
        rightBottomRadius = a.getDimension(R.styleable.RoundCornerWebView_rightBottomRadius, 0);

        radii[0] = radii[1] = leftTopRadius;
        radii[2] = radii[3] = rightTopRadius;
        radii[4] = radii[5] = rightBottomRadius;
        // Slots 4 and 5 receive rightBottomRadius and slots 6 and 7 receive leftBottomRadius, as
        // addRoundRect reads 4 and 5 as the bottom-right corner and 6 and 7 as the bottom-left.
        radii[6] = radii[7] = leftBottomRadius;

        a.recycle();
    }

    private boolean isInTouchRects(float x, float y) {
        if (touchRects != null && touchRects.size() > 0) {
            for (Rect r : touchRects) {
                if (r != null) {
                    // All four edges count as inside, so for a rect (0,0,100,50) the point
                    // (100,50) is a hit.
                    if (x <= r.right && x >= r.left && y <= r.bottom && y >= r.top) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!useTouchIntercept) {
            return super.dispatchTouchEvent(event);
        }
        final int action = event.getAction();
        float x = event.getRawX();
        // Raw screen coordinates are used, not view-local ones; for example a raw y of 300 with
        // topOffset 100 is tested as 200.
        float y = event.getRawY() - topOffset;
        // Only a DOWN inside a rectangle starts a gesture, and the whole gesture is then passed on
        // until UP or CANCEL.
        if (action == MotionEvent.ACTION_DOWN && isInTouchRects(x, y)) {
            touchInClip = true;
        }
        if (touchInClip) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                touchInClip = false;
            }
            return super.dispatchTouchEvent(event);
        } else {
            // The event is not passed to the WebView, and false tells the parent it was not
            // consumed.
            return false;
        }
    }

    /**
     * The entries are copied into the own list, so later changes to the caller's list have no
     * effect; null or empty input clears all rectangles.
     */
    void setTouchRects(ArrayList<Rect> touchRects) {
        if (touchRects != null && touchRects.size() != 0) {
            this.touchRects.clear();
            this.touchRects.addAll(touchRects);
        } else {
            this.touchRects.clear();
        }
    }

    void setClipEnabled(boolean b) {
        clipEnabled = b;
    }

    void setTopOffset(int offset) {
        topOffset = offset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (hasError) {
            return;
        }
        if (clipEnabled) {
            // Clears everything outside the rounded rectangle of the visible area.
            clipPath.reset();
            // The inverse fill type makes the path cover everything outside the rounded rectangle,
            // so only the corners and the area beyond are cleared.
            clipPath.setFillType(Path.FillType.INVERSE_WINDING);
            clipRect.setEmpty();
            // The rectangle is shifted by the scroll position because the canvas scrolls with the
            // content; width 400, height 800 and scrollY 120 give (0,120,400,920).
            clipRect.set(0, getScrollY(), getMeasuredWidth(), getMeasuredHeight() + getScrollY());
            clipPath.addRoundRect(clipRect, radii, Path.Direction.CW);
            canvas.drawPath(clipPath, clipPaint);
        }
    }

    @Override
    public void onReceivedError() {
        // Redraws at once so that the next onDraw skips the corner clearing.
        hasError = true;
        invalidate();
    }

    /**
     * The corner setters do not call invalidate, so a new radius shows only on the next redraw.
     */
    public void setLeftBottomRadius(float leftBottomRadius) {
        this.leftBottomRadius = leftBottomRadius;
        radii[6] = leftBottomRadius;
        radii[7] = leftBottomRadius;
    }

    public void setLeftTopRadius(float leftTopRadius) {
        this.leftTopRadius = leftTopRadius;
        radii[0] = leftTopRadius;
        radii[1] = leftTopRadius;
    }

    public void setRightBottomRadius(float rightBottomRadius) {
        this.rightBottomRadius = rightBottomRadius;
        radii[4] = rightBottomRadius;
        radii[5] = rightBottomRadius;
    }

    public void setRightTopRadius(float rightTopRadius) {
        this.rightTopRadius = rightTopRadius;
        radii[2] = rightTopRadius;
        radii[3] = rightTopRadius;
    }

    /**
     * While false, every event goes straight to the WebView and the touch rectangles are ignored.
     */
    public void setUseTouchIntercept(boolean useTouchIntercept) {
        this.useTouchIntercept = useTouchIntercept;
    }
}
