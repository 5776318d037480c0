/*
 * Draws an overlay on top of a Fresco drawee image so the view shows feedback when it is pressed
 * or focused. The constructor reads the first attribute of the styleable set as the overlay. If
 * that attribute is a color, or no attribute set was passed, the overlay becomes a state list that
 * paints the color only while pressed or focused. onSizeChanged keeps the overlay bounds equal to
 * the view size, drawableStateChanged passes the view's state to the overlay, and onDraw paints
 * the overlay after the image.
 */
package com.bralefen.main.feed.photobrowse.view;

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
import com.qihoo.qchatkit.R;

@SuppressLint({"AppCompatCustomView"})
public class ForceClickImageView extends SimpleDraweeView {
    // Overlay painted over the image. It stays null when attributes were passed but give no
    // drawable, and then nothing is drawn.
    private Drawable foregroundDrawable;
    // Color of the pressed/focused overlay; set only when loadAttributes builds the state list.
    private int foregroundColor;
    // Overlay bounds, reused so that onDraw allocates nothing.
    private Rect bounds = new Rect();

    public ForceClickImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    // With hasRounded the fill is a rounded rectangle with roundRadius on each corner; otherwise
    // it is a plain color fill. The other states are transparent.
    private Drawable createPressedDrawable(boolean hasRounded, int color, float roundRadius) {
        // A color of zero falls back to the theme color; any other color, including one whose top
        // alpha bit is set (a negative int, such as 0x882B2B2B), is kept as given.
        int finalColor = (color != 0) ? color : DisplayUtils.getColor(R.color.focus_image_foreground);
        Drawable drawable;
        if (hasRounded) {
            // Eight values: an x and a y radius for each of the four corners.
            float radii[] = new float[]{roundRadius, roundRadius, roundRadius, roundRadius,
                    roundRadius, roundRadius, roundRadius, roundRadius};
            RectF rectF = new RectF(0, 0, 0, 0);
            RoundRectShape roundRectShape = new RoundRectShape(radii, rectF, null);
            ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
            shapeDrawable.getPaint().setColor(finalColor);
            shapeDrawable.getPaint().setStyle(Paint.Style.FILL);
            drawable = shapeDrawable;
        }
        else {
            ColorDrawable colorDrawable = new ColorDrawable(finalColor);
            drawable = colorDrawable;
        }
        StateListDrawable stateListDrawable = new StateListDrawable();
        ColorDrawable transparentDrawable = new ColorDrawable(Color.TRANSPARENT);
        // StateListDrawable uses the first entry whose states match. Pressed and focused must
        // therefore come before the enabled and empty entries, which would also match a pressed,
        // enabled view and hide the overlay.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, drawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_focused}, drawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, transparentDrawable);
        stateListDrawable.addState(new int[]{}, transparentDrawable);

        return stateListDrawable;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only a stateful overlay needs the new state; invalidate redraws so the change shows at
        // once.
        if (foregroundDrawable != null && foregroundDrawable.isStateful()) {
            foregroundDrawable.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn after super so that the overlay covers the image.
        super.onDraw(canvas);
        if (foregroundDrawable != null) {
            foregroundDrawable.setBounds(bounds);
            foregroundDrawable.draw(canvas);
        }
    }

    private void loadAttributes(Context context, AttributeSet attrs, boolean useDefault) {
        TypedArray a = context.obtainStyledAttributes(attrs, uk.co.senab.photoview.R.styleable.a);
        foregroundDrawable = a.getDrawable(0);
        if ((foregroundDrawable instanceof ColorDrawable) ||
                (attrs == null && useDefault)) {
            // When the attribute is absent, the default color is used, and the drawable read above
            // is replaced by the state list.
            foregroundColor = a.getColor(0, 0x882B2B2B);
            foregroundDrawable = createPressedDrawable(false, foregroundColor, 0f);
        }
        // Returns the TypedArray to its pool; it must not be read after this.
        a.recycle();
    }

    public ForceClickImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(context, attrs, true);
        // Focusable so that the focused state, which shows the overlay, can be reached.
        setFocusable(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (foregroundDrawable != null) {
            bounds.set(0, 0, w, h);
        }
    }
}
