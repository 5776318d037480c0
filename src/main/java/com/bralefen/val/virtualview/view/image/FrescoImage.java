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
    protected FrescoImageImpl imageView;
    private ResourceHandler resourceHandler;

    public FrescoImage(VafContext context, ViewCache viewCache) {
        super(context, viewCache);
        imageView = new FrescoImageImpl(context.a());
    }

    @Override
    protected boolean C0(int key, int value) {
        // The base class gets the key first. Only keys it does not handle are tried here, and
        // result tells the caller whether the key was used.
        boolean result = super.C0(key, value);
        Log.d("FrescoImage_TMTEST", "key " + key + "," + "value " + value);
        if (!result) {
            result = true;
            switch (key) {
                case 129130648://圆角
                    RoundingParams roundingParams = RoundingParams.fromCornersRadius(
                            Utils.a(value));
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
    protected boolean F0(int key, String value) {
        boolean result = super.F0(key, value);
        if (!result) {
            result = true;
            switch (key) {
                case 1677660493://占位图片
                    if (resourceHandler != null) {
                        int resId = resourceHandler.resolveResourceId(value);
                        // A resId of 0 means no resource was found, so the placeholder is left
                        // unchanged. With no handler, this attribute is ignored.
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
    public View V() {
        return imageView;
    }

    @Override
    public void b(int l, int t, int r, int b) {
        super.b(l, t, r, b);
        this.imageView.b(l, t, r, b);
    }

    @Override
    public void e(int widthMeasureSpec, int heightMeasureSpec) {

        int specWidth = widthMeasureSpec;
        int specHeight = heightMeasureSpec;
        // x picks the ratio mode: 2 derives width from height, 1 derives height from width. Any
        // other value keeps the given specs.
        if (x > 0) {
            switch (x) {
                case 2://按高度计算宽度
                    if (View.MeasureSpec.EXACTLY == View.MeasureSpec.getMode(heightMeasureSpec)) {
                        int height = View.MeasureSpec.getSize(heightMeasureSpec);
                        // y:z is width to height. For example, height 300, y=16, z=9 gives width
                        // 533. A z of 0 in int arithmetic would throw.
                        int realWidth = (int) ((height * y) / z);
                        // Only an EXACTLY height is used. AT_MOST or UNSPECIFIED specs are passed
                        // through unchanged.
                        specWidth = View.MeasureSpec.makeMeasureSpec(realWidth, View.MeasureSpec.EXACTLY);
                    }
                    break;
                case 1://按宽度计算高度
                    if (View.MeasureSpec.EXACTLY == View.MeasureSpec.getMode(specWidth)) {
                        int width = View.MeasureSpec.getSize(specWidth);
                        // For example, width 320, y=16, z=9 gives height 180. This divides by y.
                        int realHeight = (int) ((width * z) / y);
                        specHeight = View.MeasureSpec.makeMeasureSpec(realHeight, View.MeasureSpec.EXACTLY);
                    }
                    break;
            }
        }
        this.imageView.e(specWidth, specHeight);
    }

    @Override
    public int f() {
        return this.imageView.f();
    }

    @Override
    public int g() {
        return this.imageView.g();
    }

    @Override
    public void i1(Bitmap bitmap, boolean result) {
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void j(boolean changed, int l, int t, int r, int b) {
        imageView.j(changed, l, t, r, b);
    }

    @Override
    public void l(int widthMeasureSpec, int heightMeasureSpec) {
        int specWidth = widthMeasureSpec;
        int specHeight = heightMeasureSpec;
        if (x > 0) {
            switch (x) {
                case 2://按高度计算宽度
                    if (View.MeasureSpec.EXACTLY == View.MeasureSpec.getMode(heightMeasureSpec)) {
                        int height = View.MeasureSpec.getSize(heightMeasureSpec);
                        int realWidth = (int) ((height * y) / z);
                        specWidth = View.MeasureSpec.makeMeasureSpec(realWidth, View.MeasureSpec.EXACTLY);
                    }
                    break;
                case 1://按宽度计算高度
                    if (View.MeasureSpec.EXACTLY == View.MeasureSpec.getMode(specWidth)) {
                        int width = View.MeasureSpec.getSize(specWidth);
                        int realHeight = (int) ((width * z) / y);
                        specHeight = View.MeasureSpec.makeMeasureSpec(realHeight, View.MeasureSpec.EXACTLY);
                    }
                    break;
            }
        }
        imageView.l(specWidth, specHeight);
    }

    @Override
    public boolean g0() {
        return true;
    }

    public void setImageUrl(String url) {
        h0 = url;
        // The load is requested at the current measured size, which is 0 before the first measure.
        X.i().a(h0, this, f(), g());
    }

    @Override
    public void t0() {
        super.t0();
        // j0 maps the scale mode i0 to a ScaleType. It is applied before the image is reloaded.
        imageView.setScaleType(j0.get(i0));
        setImageUrl(h0);
    }

    @Override
    public void z0() {
        super.z0();
        // Passing a null url clears the image on reset.
        X.i().a(null, this, f(), g());
    }

    public static class Builder implements IBuilder {

        private ResourceHandler resourceHandler;

        public Builder() {
            this(null);
        }

        public Builder(ResourceHandler resourceHandler) {
            this.resourceHandler = resourceHandler;
        }

        @Override
        public ViewBase a(VafContext context, ViewCache viewCache) {
            FrescoImage image = new FrescoImage(context, viewCache);
            // The handler may be null, and in that case placeholder attributes are ignored.
            image.setResourceHandler(resourceHandler);
            return image;
        }

    }

    public void setResourceHandler(ResourceHandler resourceHandler) {
        this.resourceHandler = resourceHandler;
    }

    public interface ResourceHandler {
        int resolveResourceId(String src);
    }
}
