/*
 * Supplies the room-role badge, whose image is looked up by the URL in the bean's role_icon.
 * isVisible, getBitmap and getImageUrl share one condition: the bean reports a valid room-role
 * icon and role_icon is non-empty. While LiveSpanBitmapCache has no bitmap for that URL, getBitmap
 * returns null, and getDrawable gives a bundled default icon. There is no text part, and the 30 dp
 * and 4 dp in the drawable params match getSpanWidth.
 */
package com.bralefen.livespan.spankind.kinds;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.engine.imageloader.LiveSpanBitmapCache;
import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.livespan.R;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.lib.base.SpanImp;
import com.bralefen.livespan.lib.span.LiveVerticalImageSpanTextParmas;
import com.bralefen.livespan.lib.spanbean.LiveImageSpanDrawableParmas;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtilsLite;

/**
 * 房间角色标
 */
public class ProomMaJiaIconSetting extends SpanImp {


	private AuchorBean getAnchorBean(SpanBean bean){
		return (AuchorBean) bean.getData(66);
	}

	@Override
	public Bitmap getBitmap(SpanBean t) {
		// A bitmap already held in the inherited cachedBitmap field wins, even when t is null.
		if(cachedBitmap!=null){
			return cachedBitmap;
		}
		if(t!=null&&getAnchorBean(t)!=null&&getAnchorBean(t).isProomRoleIncoValid()&&!StringUtilsLite.isEmpty(getAnchorBean(t).role_icon)) {
			// Only reads the cache, so null means no bitmap is cached for this URL yet.
			Bitmap b=LiveSpanBitmapCache.getBitmap(getAnchorBean(t).role_icon);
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
		return null;
	}

	@Override
	public LiveImageSpanDrawableParmas getDrawableParams(SpanBean t) {
		return new LiveImageSpanDrawableParmas(DisplayUtils.dpToPx(0),
				DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(30), DisplayUtils.dpToPx(15));
	}

	@Override
	public boolean isVisible(SpanBean t) {
		return t!=null && getAnchorBean(t)!=null && getAnchorBean(t).isProomRoleIncoValid()&&!StringUtilsLite.isEmpty(getAnchorBean(t).role_icon);
	}



	@Override
	public Drawable getDrawable(SpanBean t) {
		// Ignores t and always returns the default icon, bounded to its intrinsic size.
		Drawable draw = AppEnvLite.getContext().getResources().getDrawable(R.drawable.ic_proom_role_default);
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
		// 30 dp badge plus a 4 dp gap.
		return DisplayUtils.dpToPx(30)+DisplayUtils.dpToPx(4);
	}

	@Override
	public String getImageUrl(SpanBean t) {
		// Same condition as isVisible, so a URL is offered only for a badge that will show.
		if(t!=null&&getAnchorBean(t)!=null&&getAnchorBean(t).isProomRoleIncoValid()&&!StringUtilsLite.isEmpty(getAnchorBean(t).role_icon)){
			return getAnchorBean(t).role_icon;
		}
		return null;
	}

}
