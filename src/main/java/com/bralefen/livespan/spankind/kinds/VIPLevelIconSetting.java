/*
 * Supplies the VIP club level badge: an icon chosen by level, official status and mystery-online
 * status, with the level number drawn on it. getVipLevelResId packs these into a
 * UserLevelConfigType with vipClub forced true and asks a UserLevelResHelper for the icon; text
 * color and whether the number shows come from the same helper. Visibility depends only on
 * vip_club being set and isVIPClub. Official accounts get an empty label, and the text scale
 * depends on how many digits the level has.
 */
package com.bralefen.livespan.spankind.kinds;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.UserLevelConfigType;
import com.bralefen.env.AppEnvLite;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.lib.base.SpanImp;
import com.bralefen.livespan.lib.manager.ImageSpanManager;
import com.bralefen.livespan.lib.span.LiveVerticalImageSpanTextParmas;
import com.bralefen.livespan.lib.spanbean.LiveImageSpanDrawableParmas;
import com.bralefen.livespan.spankind.communication.UserLevelResHelper;
import com.bralefen.livespan.spankind.communication.UserLevelResInterface;
import com.bralefen.utils.DisplayUtils;

/**
 * VIP等级标
 */
public class VIPLevelIconSetting extends SpanImp {

	private AuchorBean getAnchorBean(SpanBean bean){
		return (AuchorBean) bean.getData(66);
	}

	/**
	 * One helper per instance, shared by the icon, color and number-visibility lookups.
	 */
	private UserLevelResInterface levelRes=new UserLevelResHelper();

	@Override
	public Bitmap getBitmap(SpanBean t) {
		if(t != null && getAnchorBean(t) != null){
			// isOfficial is passed as isHost and isMysteryOnline as isHide.
			int res=getVipLevelResId(getAnchorBean(t).getVipClubLevel(),getAnchorBean(t).isOfficial(),getAnchorBean(t).isMysteryOnline());
			return BitmapFactory.decodeResource(AppEnvLite.getContext().getResources(), res);
		}
		return null;
	}

	@Override
	public LiveVerticalImageSpanTextParmas[] getTextParams(SpanBean t) {
		if(t!=null&&getAnchorBean(t)!=null){
			// Official accounts get an empty label, others the level as decimal text, e.g. level
			// 12 gives "12"; the color lookup always uses type -1.
			LiveVerticalImageSpanTextParmas pram=ImageSpanManager.createStyledTextParams(AppEnvLite.getContext(), getAnchorBean(t).isOfficial() ? "" :
					String.valueOf(getAnchorBean(t).getVipClubLevel()),
					getLevelIconRes(-1), getLevelTextSize(),
					isLevelVisible(getAnchorBean(t).getVipClubLevel()), getLevelTextScale(t),  0f, null);
			return new LiveVerticalImageSpanTextParmas[]{pram};
		}
		return null;
	}

	@Override
	public LiveImageSpanDrawableParmas getDrawableParams(SpanBean t) {
		return new LiveImageSpanDrawableParmas(DisplayUtils.dpToPx(0),
				DisplayUtils.dpToPx(4), DisplayUtils.dpToPx(38.1f), DisplayUtils.dpToPx(15));
	}

	@Override
	public boolean isVisible(SpanBean t) {
		// A null vip_club hides the badge, whatever the level is.
		if(t!=null&&getAnchorBean(t)!=null&&getAnchorBean(t).vip_club!=null){
			return getAnchorBean(t).isVIPClub();
		}
		return false;
	}


	@Override
	public Drawable getDrawable(SpanBean t) {
		if(t!=null&&getAnchorBean(t)!=null){
			int resId=getVipLevelResId(getAnchorBean(t).getVipClubLevel(),getAnchorBean(t).isOfficial(),getAnchorBean(t).isMysteryOnline());
			// -1 is the value taken as no icon here, and null is returned.
			if(resId==-1){
				return null;
			}
			Drawable draw = AppEnvLite.getContext().getResources().getDrawable(resId);
			int width = draw.getIntrinsicWidth();
			int height = draw.getIntrinsicHeight();
			draw.setBounds(0, 0, width > 0 ? width : 0, height > 0 ? height : 0);
			return draw;
		}
		return null;
	}



	public int getVipLevelResId(int level,boolean isHost, boolean  isHide){
		// A new config is built on every call, so earlier calls leave no state behind.
		UserLevelConfigType userLevelConfigType=new UserLevelConfigType();
		userLevelConfigType.level=level;
		userLevelConfigType.official=isHost;
		userLevelConfigType.vipClub=true;
		userLevelConfigType.mysteryOnline=isHide;
		return  levelRes.getLevelIcon(userLevelConfigType);
	}

	public int getLevelIconRes(int type) {
		return levelRes.getLevelColor(type);
	}

	public boolean isLevelVisible(int lv) {
		// The level number is drawn only when the helper rates lv as high.
		return levelRes.isHighLevel(lv);
	}


	public float getLevelTextSize(){
		return 10f;
	}


	/**
	 * 设置多少等级时的缩放率
	 */
	public float getLevelTextScale(SpanBean bean){
		// Scale follows label length: level 5 gives 0.31, level 42 gives 0.33, level 100 gives
		// 0.38; an official account's empty label, four or more digits, or a missing bean gives
		// 0.393.
		if(bean!=null&&getAnchorBean(bean)!=null){
			String str=getAnchorBean(bean).isOfficial() ? "" : String.valueOf(getAnchorBean(bean).getVipClubLevel());
			if (str.length() == 3) {
				return 0.38f;
			} else if (str.length() == 2) {
				return 0.33f;
			} else if (str.length() == 1) {
				return 0.31f;
			}
		}
		return 0.393f;
	}
}
