/*
 * Draws a translucent overlay on top of a Fresco image when the view is pressed or focused, so a
 * plain image gives touch feedback. The constructor reads attributes and builds a state list
 * drawable. drawableStateChanged pushes the view's state into it, onSizeChanged records the view
 * size, and onDraw paints the overlay over the image at those bounds. setCornerRadius swaps in a
 * rounded variant at any time.
 */
package com.bralefen.feeds.image.photobrowse.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.utils.DisplayUtils;

import uk.co.senab.photoview.R;

@SuppressLint("AppCompatCustomView")
public class ForceClickImageView extends SimpleDraweeView {

    /**
     * Overlay state list. It stays null when attributes are given but name no drawable; in that
     * case nothing extra is drawn.
     */
    private Drawable stateDrawable;
    /**
     * Size of the view, filled in onSizeChanged and applied to the overlay in every onDraw.
     */
    private Rect drawableBounds = new Rect();
    /**
     * Color last read from attributes to build the square overlay.
     */
    private int defaultColor;

    public ForceClickImageView(Context context) {
        this(context, null);
    }

    public ForceClickImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForceClickImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.loadAttributes(context, attrs, true);
        // Focusable so the focused state, which the overlay also shows, can be reached.
        this.setFocusable(true);
    }

    private Drawable createStateDrawable(boolean isCorner, int color, float cornerRadius) {
        // A color of zero or below falls back to the resource color.
        if (color <= 0) {
            color = DisplayUtils.getColor(R.color.a);
        }
        Drawable de;
        if (isCorner) {
            float[] outerRadius = new float[]{cornerRadius, cornerRadius, cornerRadius,
                    cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
            RectF inset = new RectF(0, 0, 0, 0);
            RoundRectShape roundRectShape = new RoundRectShape(outerRadius, inset, null);

            ShapeDrawable tempShapeDrawable = new ShapeDrawable(roundRectShape);
            tempShapeDrawable.getPaint().setColor(color);
            tempShapeDrawable.getPaint().setStyle(Paint.Style.FILL);
            de = tempShapeDrawable;
        } else {
            ColorDrawable tempShapeDrawable = new ColorDrawable(color);
            de = tempShapeDrawable;
        }
        // StateListDrawable uses the first entry whose states match, so pressed and focused must
        // come before enabled. The empty set comes last and catches every other state; both
        // enabled and default show transparent.
        StateListDrawable stateListDrawable = new StateListDrawable();
        ColorDrawable tempShapeDrawable1 = new ColorDrawable(Color.TRANSPARENT);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, de);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, de);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, tempShapeDrawable1);
        stateListDrawable.addState(new int[]{}, tempShapeDrawable1);
        return stateListDrawable;
    }

    /**
     * A plain color from the attributes is rebuilt into a square state list of that color. With no
     * attributes at all and initStateDrawable true, a state list in the default color is built.
     * Any other drawable is kept as given.
     */
    private void loadAttributes(Context context, AttributeSet attributeSet, boolean initStateDrawable) {
        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.a);
        this.stateDrawable = array.getDrawable(R.styleable.b);
        if (this.stateDrawable instanceof ColorDrawable || attributeSet == null && initStateDrawable) {
            defaultColor = array.getColor(R.styleable.b, 0x882B2B2B);
            this.stateDrawable = this.createStateDrawable(false, defaultColor, 0);
        }
        // The TypedArray is recycled after reading, as the framework requires.
        array.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable state = this.stateDrawable;
        // Only a stateful drawable changes with the view state. invalidate is needed because the
        // overlay is painted in onDraw rather than set as a background.
        if (state != null && state.isStateful()) {
            state.setState(this.getDrawableState());
            this.invalidate();
        }
    }

    /**
     * Builds a rounded-corner state list using the given corner radius and color.
     */
    public void setCornerRadius(float cornerRadius, int color) {
        stateDrawable = this.createStateDrawable(true, color, cornerRadius);
        // The callback lets the drawable ask this view to redraw. The bounds recorded in
        // onSizeChanged are reused by onDraw.
        stateDrawable.setCallback(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The overlay is painted after the image so it covers it.
        super.onDraw(canvas);
        if (this.stateDrawable != null) {
            this.stateDrawable.setBounds(drawableBounds);
            this.stateDrawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds are only recorded here; onDraw sets them on the drawable.
        if (this.stateDrawable != null) {
            drawableBounds.set(0, 0, w, h);
        }
    }

}
