/*
 * Bridges a virtual view node to a real Fresco drawee: FrescoImage holds the parsed attributes and
 * lifecycle calls, and delegates measuring, layout and bitmaps to its FrescoImageImpl. The engine
 * calls setAttribute during parsing, then onParseValueFinished, which applies the scale type and
 * binds mSrc through the context's image loader; reset binds null. Builder creates instances and
 * gives each the same optional ResourceHandler, which turns the placeholder attribute into a
 * drawable resource id.
 */
package com.bralefen.val.virtualview.view.image;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.libra.Utils;
import com.tmall.wireless.vaf.framework.VafContext;
import com.tmall.wireless.vaf.virtualview.core.ViewBase;
import com.tmall.wireless.vaf.virtualview.core.ViewCache;
import com.tmall.wireless.vaf.virtualview.view.image.ImageBase;

/**
 * 使用Fresco的实现
 */
public class FrescoImage extends ImageBase {
    /**
     * Created in the constructor; every measure, layout and bitmap call is forwarded to this
     * native view.
     */
    protected FrescoImageImpl imageView;
    private ResourceHandler resourceHandler;

    public FrescoImage(VafContext context, ViewCache viewCache) {
        super(context, viewCache);
        imageView = new FrescoImageImpl(context.forViewConstruction());
    }

    @Override
    protected boolean setAttribute(int key, int value) {
        // The base class gets the key first; only keys it rejects fall through to the switch, and
        // an unknown key still returns false.
        boolean result = super.setAttribute(key, value);
        Log.d("FrescoImage_TMTEST", "key " + key + "," + "value " + value);
        if (!result) {
            result = true;
            switch (key) {
                case 129130648://圆角
                    // The value is taken in dp and converted to pixels, and the same radius goes
                    // on all four corners.
                    RoundingParams roundingParams = RoundingParams.fromCornersRadius(
                            Utils.dp2px(value));
                    imageView.getHierarchy().setRoundingParams(roundingParams);
                    break;
                default:
                    result = false;
                    break;
            }
        }
        return result;
    }

    @Override
    protected boolean setAttribute(int key, String value) {
        boolean result = super.setAttribute(key, value);
        if (!result) {
            result = true;
            switch (key) {
                case 1677660493://占位图片
                    // Without a handler, or when it resolves to 0, the placeholder is left
                    // unchanged, yet the key is still reported as handled.
                    if (resourceHandler != null) {
                        int resId = resourceHandler.resolveResourceId(value);
                        if (resId != 0) {
                            imageView.getHierarchy().setPlaceholderImage(resId, ScalingUtils.ScaleType.CENTER_CROP);
                        }
                    }
                    break;
                default:
                    result = false;
                    break;
            }
        }

        return result;
    }

    @Override
    public View getNativeView() {
        return imageView;
    }

    @Override
    public void comLayout(int l, int t, int r, int b) {
        super.comLayout(l, t, r, b);
        this.imageView.comLayout(l, t, r, b);
    }

    @Override
    public void onComMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int specWidth = widthMeasureSpec;
        int specHeight = heightMeasureSpec;
        // Direction 1 derives height from width and 2 derives width from height, only when the
        // known side is EXACTLY; otherwise, or for other directions, the specs pass through
        // unchanged.
        if (mAutoDimDirection > 0) {
            switch (mAutoDimDirection) {
                case 2://按高度计算宽度
                    if (View.MeasureSpec.EXACTLY == View.MeasureSpec.getMode(heightMeasureSpec)) {
                        int height = View.MeasureSpec.getSize(heightMeasureSpec);
                        // mAutoDimX:mAutoDimY is width to height. For example, height 300, 16:9
                        // gives width 533. A mAutoDimY of 0 gives an unbounded width.
                        int realWidth = (int) ((height * mAutoDimX) / mAutoDimY);
                        specWidth = View.MeasureSpec.makeMeasureSpec(realWidth, View.MeasureSpec.EXACTLY);
                    }
                    break;
                case 1://按宽度计算高度
                    if (View.MeasureSpec.EXACTLY == View.MeasureSpec.getMode(specWidth)) {
                        int width = View.MeasureSpec.getSize(specWidth);
                        // For example, width 320, 16:9 gives height 180. This divides by mAutoDimX.
                        int realHeight = (int) ((width * mAutoDimY) / mAutoDimX);
                        specHeight = View.MeasureSpec.makeMeasureSpec(realHeight, View.MeasureSpec.EXACTLY);
                    }
                    break;
            }
        }
        // This only runs onMeasure on the drawee; measureComponent below does a full measure().
        this.imageView.onComMeasure(specWidth, specHeight);
    }

    @Override
    public int getComMeasuredWidth() {
        return this.imageView.getComMeasuredWidth();
    }

    @Override
    public int getComMeasuredHeight() {
        return this.imageView.getComMeasuredHeight();
    }

    @Override
    public void setBitmap(Bitmap bitmap, boolean result) {
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onComLayout(boolean changed, int l, int t, int r, int b) {
        imageView.onComLayout(changed, l, t, r, b);
    }

    @Override
    public void measureComponent(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = widthMeasureSpec;
        int specHeight = heightMeasureSpec;
        // Same aspect rule as onComMeasure, e.g. an exact height of 300 with 4:3 gives an exact
        // width of 400.
        if (mAutoDimDirection > 0) {
            switch (mAutoDimDirection) {
                case 2://按高度计算宽度
                    if (View.MeasureSpec.EXACTLY == View.MeasureSpec.getMode(heightMeasureSpec)) {
                        int height = View.MeasureSpec.getSize(heightMeasureSpec);
                        int realWidth = (int) ((height * mAutoDimX) / mAutoDimY);
                        specWidth = View.MeasureSpec.makeMeasureSpec(realWidth, View.MeasureSpec.EXACTLY);
                    }
                    break;
                case 1://按宽度计算高度
                    if (View.MeasureSpec.EXACTLY == View.MeasureSpec.getMode(specWidth)) {
                        int width = View.MeasureSpec.getSize(specWidth);
                        int realHeight = (int) ((width * mAutoDimY) / mAutoDimX);
                        specHeight = View.MeasureSpec.makeMeasureSpec(realHeight, View.MeasureSpec.EXACTLY);
                    }
                    break;
            }
        }
        imageView.measureComponent(specWidth, specHeight);
    }

    @Override
    public boolean isContainer() {
        // Paired with FrescoImageImpl implementing IContainer, as this node is shown through its
        // own native view.
        return true;
    }

    public void setImageUrl(String url) {
        mSrc = url;
        // The size passed is the current measured size, which is 0 by 0 if no measure pass has run
        // yet.
        mContext.getImageLoader().bindBitmap(mSrc, this, getComMeasuredWidth(), getComMeasuredHeight());
    }

    @Override
    public void onParseValueFinished() {
        super.onParseValueFinished();
        // IMAGE_SCALE_TYPE maps the scale mode mScaleType to a ScaleType. It is applied before the image is reloaded.
        imageView.setScaleType(IMAGE_SCALE_TYPE.get(mScaleType));
        // The URL bound is whatever the parsed src attribute left in mSrc.
        setImageUrl(mSrc);
    }

    @Override
    public void reset() {
        super.reset();
        mContext.getImageLoader().bindBitmap(null, this, getComMeasuredWidth(), getComMeasuredHeight());
    }

    public static class Builder implements IBuilder {

        private ResourceHandler resourceHandler;

        public Builder() {
            // No handler: the placeholder attribute is then accepted but never applied.
            this(null);
        }

        public Builder(ResourceHandler resourceHandler) {
            this.resourceHandler = resourceHandler;
        }

        @Override
        public ViewBase build(VafContext context, ViewCache viewCache) {
            FrescoImage image = new FrescoImage(context, viewCache);
            // Every image built here shares this builder's handler.
            image.setResourceHandler(resourceHandler);
            return image;
        }

    }

    public void setResourceHandler(ResourceHandler resourceHandler) {
        this.resourceHandler = resourceHandler;
    }

    public interface ResourceHandler {
        /**
         * Returns a resource id for a placeholder src string, with 0 meaning none.
         */
        int resolveResourceId(String src);
    }
}
