package com.bralefen.resources.popup;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds a tooltip bubble pointing at a view: create(anchor), set the text and looks, then
 * show(container) adds a TooltipView to the container and returns it, so it can be dismissed.
 * Every option can be set by its plain name (text, align...) or its setter form (setText,
 * setAlign...); both do the same.
 */
public class HJViewPopup {

    private final View anchor;
    private CharSequence text;
    private int backgroundColor = 0xCC000000;
    private long showDelay = 0;
    private ALIGN align = ALIGN.CENTER;
    private Position position = Position.TOP;
    private boolean autoDismiss = false;
    private long duration = 0;
    private boolean landscape = false;
    private int textSizeUnit = TypedValue.COMPLEX_UNIT_DIP;
    private float textSize = 12f;
    private int maxWidth = 0;

    private HJViewPopup(View anchor) {
        this.anchor = anchor;
    }

    public static HJViewPopup create(View anchor) {
        return new HJViewPopup(anchor);
    }

    public HJViewPopup text(CharSequence text) {
        this.text = text;
        return this;
    }

    public HJViewPopup setText(CharSequence text) {
        return text(text);
    }

    /** The bubble's colour. */
    public HJViewPopup backgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public HJViewPopup setBackgroundColor(int color) {
        return backgroundColor(color);
    }

    /** Milliseconds between show and the bubble appearing. */
    public HJViewPopup showDelay(long delay) {
        showDelay = delay;
        return this;
    }

    public HJViewPopup setShowDelay(long delay) {
        return showDelay(delay);
    }

    public HJViewPopup align(ALIGN align) {
        this.align = align;
        return this;
    }

    public HJViewPopup setAlign(ALIGN align) {
        return align(align);
    }

    /** With dismiss on, the bubble goes away by itself duration ms after it appears. */
    public HJViewPopup autoDismiss(boolean dismiss, long duration) {
        autoDismiss = dismiss;
        this.duration = duration;
        return this;
    }

    public HJViewPopup setAutoDismiss(boolean dismiss, long duration) {
        return autoDismiss(dismiss, duration);
    }

    /** The side of the anchor the bubble sits on. */
    public HJViewPopup position(Position position) {
        this.position = position;
        return this;
    }

    public HJViewPopup setPosition(Position position) {
        return position(position);
    }

    /**
     * On a landscape screen the bubble is kept within the shorter screen side, so a long text
     * does not stretch across the wide screen.
     */
    public HJViewPopup landscape(boolean landscape) {
        this.landscape = landscape;
        return this;
    }

    public HJViewPopup textSize(int unit, float size) {
        textSizeUnit = unit;
        textSize = size;
        return this;
    }

    public HJViewPopup setTextSize(int unit, float size) {
        return textSize(unit, size);
    }

    /** The widest the bubble may be, in pixels. */
    public HJViewPopup setMaxWidth(int width) {
        maxWidth = width;
        return this;
    }

    public TooltipView show(ViewGroup container, boolean landscape) {
        this.landscape = landscape;
        return show(container);
    }

    /** Adds the bubble to container (which should hold the anchor) and returns it. */
    public TooltipView show(ViewGroup container) {
        TooltipView view = new TooltipView(container.getContext());
        view.setText(text);
        view.setTextSize(textSizeUnit, textSize);
        view.setBubbleColor(backgroundColor);
        view.setPosition(position);
        view.setAlign(align);
        int width = maxWidth;
        if (width <= 0) {
            int screenW = container.getResources().getDisplayMetrics().widthPixels;
            int screenH = container.getResources().getDisplayMetrics().heightPixels;
            width = landscape ? Math.min(screenW, screenH) : screenW;
        }
        view.setMaxBubbleWidth(width);
        view.attach(container, anchor, showDelay, autoDismiss, duration);
        return view;
    }
}
