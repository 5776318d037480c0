/*
 * The native SimpleDraweeView behind FrescoImage, adapting the virtual view engine's IView and
 * IContainer calls to Android's own measure and layout methods. setVirtualView links the two both
 * ways and attaches click handling; the com measure and layout calls map onto measure, onMeasure,
 * layout and onLayout, and measured sizes are read back from the view itself. attachViews and
 * destroy do nothing.
 */
package com.bralefen.val.virtualview.view.image;

import android.content.Context;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tmall.wireless.vaf.virtualview.container.ClickHelper;
import com.tmall.wireless.vaf.virtualview.core.IContainer;
import com.tmall.wireless.vaf.virtualview.core.IView;
import com.tmall.wireless.vaf.virtualview.core.ViewBase;

/**
 * Fresco的自定义View的实现
 */
public class FrescoImageImpl extends SimpleDraweeView implements IView, IContainer {
    protected ViewBase viewBase;

    public FrescoImageImpl(Context context) {
        super(context);
    }

    @Override
    public void comLayout(int l, int t, int r, int b) {
        this.layout(l, t, r, b);
    }

    @Override
    public void attachViews() {
    }

    @Override
    public ViewBase getVirtualView() {
        return this.viewBase;
    }

    @Override
    public void setVirtualView(ViewBase vb) {
        this.viewBase = vb;
        // The back link lets the virtual node reach this native view.
        this.viewBase.setHoldView(this);
        // The helper is created with this view and not kept in a field.
        new ClickHelper(this);
    }

    @Override
    public void destroy() {

    }

    @Override
    public void onComMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Calls onMeasure directly, skipping measure()'s cache and layout flags; it still sets the
        // measured size.
        this.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public int getComMeasuredWidth() {
        return this.getMeasuredWidth();
    }

    @Override
    public int getComMeasuredHeight() {
        return this.getMeasuredHeight();
    }

    @Override
    public int getType() {
        return -1;
    }

    @Override
    public View getHolderView() {
        return this;
    }

    @Override
    public void onComLayout(boolean changed, int l, int t, int r, int b) {
        // Calls onLayout directly. It does not change this view's bounds; comLayout() does that through
        // layout().
        this.onLayout(changed, l, t, r, b);
    }

    @Override
    public void measureComponent(int widthMeasureSpec, int heightMeasureSpec) {
        // The full measure() pass, which sets the measured size that getComMeasuredWidth/Height read.
        this.measure(widthMeasureSpec, heightMeasureSpec);
    }
}
