/*
 * Supplies the title badge: a remote image from the title card's url with the card's text drawn on
 * it. Visibility, getBitmap and getImageUrl need a non-null title card with a non-empty url, while
 * the text may be empty. getBitmap serves the inherited cachedBitmap or what LiveSpanBitmapCache
 * holds for the url, and getDrawable falls back to a bundled default. The 60 dp and 4 dp in the
 * drawable params are the values getSpanWidth adds.
 */
package com.bralefen.livespan.spankind.kinds;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.engine.imageloader.LiveSpanBitmapCache;
import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.livespan.R;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.lib.base.SpanImp;
import com.bralefen.livespan.lib.manager.ImageSpanManager;
import com.bralefen.livespan.lib.span.LiveVerticalImageSpanTextParmas;
import com.bralefen.livespan.lib.spanbean.LiveImageSpanDrawableParmas;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtilsLite;

/**
 * 头衔标
 */
public class TitleTagIconSetting extends SpanImp {


	private AuchorBean getAnchorBean(SpanBean bean){
		return (AuchorBean) bean.getData(66);
	}

	/**
	 * Turns every missing case (no bean, no card, empty text) into an empty string, so
	 * getTextParams never passes null text.
	 */
	private String getTitleText(SpanBean bean){
		if(bean!=null&&getAnchorBean(bean)!=null&&getAnchorBean(bean).getTitleCardBean()!=null&&!TextUtils.isEmpty(getAnchorBean(bean).getTitleCardBean().text)){
			return getAnchorBean(bean).getTitleCardBean().text;
		}
		return "";
	}

	@Override
	public Bitmap getBitmap(SpanBean t) {
		// The inherited cachedBitmap takes precedence over the bean's current url.
		if(cachedBitmap!=null){
			return cachedBitmap;
		}
		if(t!=null&&getAnchorBean(t)!=null&&getAnchorBean(t).getTitleCardBean()!=null&&!StringUtilsLite.isEmpty(getAnchorBean(t).getTitleCardBean().url)) {
			// Cache lookup only; null while nothing is cached for this url.
			Bitmap b=LiveSpanBitmapCache.getBitmap(getAnchorBean(t).getTitleCardBean().url);
			if(b!=null){
				return b;
			}else {
				return null;
			}
		}
		return null;
	}

	@Override
	public LiveVerticalImageSpanTextParmas[] getTextParams(SpanBean t) {
		// Only a null t stops this; a missing bean or card still yields params with empty text.
		if(t == null){
			return null;
		}
		// The argument order matches VIPLevelIconSetting, where the fourth position takes
		// getLevelTextSize and the sixth getLevelTextScale, so 8.5 and 0.212 fill those slots.
		LiveVerticalImageSpanTextParmas pram=ImageSpanManager.createStyledTextParams(AppEnvLite.getContext(),getTitleText(t),
				Color.parseColor("#FFDEA5"), 8.5f, false, 0.212f, 0f, null);
		return new LiveVerticalImageSpanTextParmas[]{pram};
	}

	@Override
	public LiveImageSpanDrawableParmas getDrawableParams(SpanBean t) {
		return new LiveImageSpanDrawableParmas(DisplayUtils.dpToPx(0),
				DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(60), DisplayUtils.dpToPx(15));
	}

	@Override
	public boolean isVisible(SpanBean t) {
		return t!=null && getAnchorBean(t)!=null && getAnchorBean(t).getTitleCardBean()!=null &&!StringUtilsLite.isEmpty(getAnchorBean(t).getTitleCardBean().url);
	}



	@Override
	public Drawable getDrawable(SpanBean t) {
		// Always the bundled default icon, whatever t holds.
		Drawable draw = AppEnvLite.getContext().getResources().getDrawable(R.drawable.ic_title_tag_default);
		int width = draw.getIntrinsicWidth();
		int height = draw.getIntrinsicHeight();
		draw.setBounds(0, 0, width > 0 ? width : 0, height > 0 ? height : 0);
		return draw;
	}

	@Override
	public boolean isDataEmpty(SpanBean t) {
		return  t== null||getAnchorBean(t) == null;
	}

	@Override
	public int getSpanWidth() {
		// 60 dp badge plus a 4 dp gap.
		return DisplayUtils.dpToPx(60)+DisplayUtils.dpToPx(4);
	}

	@Override
	public String getImageUrl(SpanBean t) {
		// Same condition as isVisible, so a URL is returned only for a shown badge.
		if(t!=null&&getAnchorBean(t)!=null&&getAnchorBean(t).getTitleCardBean()!=null&&!StringUtilsLite.isEmpty(getAnchorBean(t).getTitleCardBean().url)){
			return getAnchorBean(t).getTitleCardBean().url;
		}
		return null;
	}

}
