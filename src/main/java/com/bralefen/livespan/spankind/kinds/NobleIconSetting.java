/*
 * Builds the noble badge for a live text span from the AuchorBean in the span data. Visibility,
 * the bitmap and the drawable all require NobilityManager to accept the bean's noble id, and the
 * icon resource comes from that manager for the same id. The text part is an empty label with zero
 * sizes, so only the image shows. The 24 dp and 4 dp in the drawable params are the values
 * getSpanWidth adds, so they must change together.
 */
package com.bralefen.livespan.spankind.kinds;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.lib.base.SpanImp;
import com.bralefen.livespan.lib.manager.ImageSpanManager;
import com.bralefen.livespan.lib.span.LiveVerticalImageSpanTextParmas;
import com.bralefen.livespan.lib.spanbean.LiveImageSpanDrawableParmas;
import com.bralefen.utils.DisplayUtils;

/**
 * 贵族标
 */
public class NobleIconSetting extends SpanImp {
	
	/**
	 * Casts the object stored under key 66; the callers test t for null first, because a null
	 * SpanBean would throw here.
	 */
	private AuchorBean getAnchorBean(SpanBean bean){
		return (AuchorBean) bean.getData(66);
	}

	@Override
	public Bitmap getBitmap(SpanBean t) {
		// Short-circuit order matters: t is checked before getAnchorBean uses it, and the bean
		// before its noble id is read.
		if(t!=null&&getAnchorBean(t)!=null&&NobilityManager.getInstance().isNobleValid(getAnchorBean(t).getNobleId())){
			return BitmapFactory.decodeResource(AppEnvLite.getContext().getResources(), NobilityManager.getInstance().getNobleIconResId(getAnchorBean(t).getNobleId()));
		}
		return null;
	}

	@Override
	public LiveVerticalImageSpanTextParmas[] getTextParams(SpanBean t) {
		// Returns a one-element array whenever a bean exists, even if isVisible would say false.
		if(t!=null&&getAnchorBean(t)!=null){
			LiveVerticalImageSpanTextParmas pram=ImageSpanManager.createTextParams(AppEnvLite.getContext(), "", LiveVerticalImageSpanTextParmas.DEFAULT_COLOR,  0f, 0f, 0f);
			return new LiveVerticalImageSpanTextParmas[]{pram};
		}
		return null;
	}

	@Override
	public LiveImageSpanDrawableParmas getDrawableParams(SpanBean t) {
		return new LiveImageSpanDrawableParmas(DisplayUtils.dpToPx(0),
				DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(24), DisplayUtils.dpToPx(18));
	}

	@Override
	public boolean isVisible(SpanBean t) {
		if(t!=null&&getAnchorBean(t)!=null){
			return NobilityManager.getInstance().isNobleValid(getAnchorBean(t).getNobleId());
		}
		return false;
	}

	@Override
	public Drawable getDrawable(SpanBean t) {
		if(t!=null&&getAnchorBean(t)!=null&&NobilityManager.getInstance().isNobleValid(getAnchorBean(t).getNobleId())){
			int resId=NobilityManager.getInstance().getNobleIconResId(getAnchorBean(t).getNobleId());
			// A zero resource id means no icon, so null is returned.
			if(resId==0){
				return null;
			}
			Drawable draw = AppEnvLite.getContext().getResources().getDrawable(resId);
			int width = draw.getIntrinsicWidth();   
	        int height = draw.getIntrinsicHeight(); 
	        // Negative intrinsic sizes, reported by drawables without one, are clamped to zero so
	        // the bounds stay valid.
	        draw.setBounds(0, 0, width > 0 ? width : 0, height > 0 ? height : 0);
	        return draw;
		}
		return null;
	}

	@Override
	public boolean isDataEmpty(SpanBean t) {
		// An invalid noble id still counts as data; isVisible decides display.
		return  t== null||getAnchorBean(t) == null;
	}

	@Override
	public int getSpanWidth() {
		return DisplayUtils.dpToPx(24)+DisplayUtils.dpToPx(4);
	}


}
