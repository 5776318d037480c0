/*
 * Builds the fan-group medal for a span: a badge image merged onto a label frame that is stretched
 * to fit the label text, plus two text runs for the member level and the label. Resource ids come
 * through FansGroupResHelper, so its static delegate must be set first. buildBitmaps runs lazily
 * from getIconBitmap, getTextParams or getDrawableParams, and stores iconWidth, levelRatio and the
 * scaled bitmaps as instance state that getSpanWidth and the text ratios read. Once combinedBitmap
 * exists it is reused for later beans; only getIconBitmap rebuilds it, and only after it has been
 * recycled.
 */
package com.bralefen.livespan.spankind.kinds;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.livespan.R;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.lib.base.SpanImp;
import com.bralefen.livespan.lib.manager.ImageSpanManager;
import com.bralefen.livespan.lib.span.LiveVerticalImageSpanTextParmas;
import com.bralefen.livespan.lib.spanbean.LiveImageSpanDrawableParmas;
import com.bralefen.livespan.spankind.communication.FansGroupResHelper;
import com.bralefen.livespan.spankind.communication.FansGroupResInterface;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtilsLite;

public class NewFansGroupIconSetting extends SpanImp {

    /**
     * Each instance creates its own helper, but every FansGroupResHelper forwards to the same
     * static delegate.
     */
    private FansGroupResInterface resHelper;

    static {
        DisplayUtils.dip2px(AppEnvLite.getContext(), 6.0f);
    }


    public NewFansGroupIconSetting() {
        resHelper = new FansGroupResHelper();
    }

    private AuchorBean getAnchorBean(SpanBean spanBean) {
        return (AuchorBean) spanBean.getData(66);
    }

    private static float getTextSizeDp() {
        return 9.0f;
    }

    private static float getTextPaddingDp() {
        return 7.0f;
    }

    /**
     * The scaled frame and badge are kept after merging; combinedBitmap is what getIconBitmap
     * returns.
     */
    private Bitmap frameBitmap = null;
    private Bitmap badgeBitmap = null;
    private Bitmap combinedBitmap = null;
    /**
     * Medal height in dp; every use converts it with dip2px.
     */
    private float iconHeightDp = 15.0f;

    /**
     * Width in pixels; buildBitmaps replaces it with the badge width plus the measured text plus 8
     * dp.
     */
    private float iconWidth = DisplayUtils.dip2px(60.0f);
    /**
     * Share of iconWidth taken by the badge; it stays 0 until buildBitmaps runs.
     */
    private float levelRatio = 0.0f;

    private void buildBitmaps(final SpanBean spanBean) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setDither(true);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        paint.setTextSize(DisplayUtils.dip2px(AppEnvLite.getContext(), getTextSizeDp()));

        // The label is measured in bold at the 9 dp text size so that the frame fits it.
        float textWidth = paint.measureText(getLabelText(spanBean));

        // For example, at a density where 21.3 dp converts to 43 px and 8 dp to 16 px, a 50 px
        // label gives 43 + 50 + 16 = 109 px.
        iconWidth = DisplayUtils.dip2px(21.3f) +
                (textWidth + DisplayUtils.dip2px(AppEnvLite.getContext(), 8.0f));
        // With those numbers, levelRatio is 43 / 109 ≈ 0.39. Both fields are updated before the
        // resource checks, so they change even when no bitmap is built.
        levelRatio = DisplayUtils.dip2px(21.3f) / iconWidth;

        int badgeResId = getBadgeResId(spanBean);
        int frameResId = getFrameResId(spanBean);
        // getFrameDrawable looks the frame up through currentSpanBean, while the two ids above
        // come from the spanBean argument.
        Drawable labelBackgroundDrawable = getFrameDrawable();

        // Without a badge or frame resource the method returns with combinedBitmap still null, so
        // each later getter tries the build again.
        if (badgeResId == -1 || frameResId == -1 || labelBackgroundDrawable == null) {
            return;
        }

        // The frame drawable is rasterized at iconWidth by 15 dp, which stretches it to the label
        // width.
        Bitmap labelBackground = drawableToBitmap(labelBackgroundDrawable);
        Bitmap badge = BitmapFactory.decodeResource(AppEnvLite.getContext().getResources(), badgeResId);

        if (labelBackground != null && !labelBackground.isRecycled()) {
            frameBitmap = ImageSpanManager.scaleBitmap(
                    labelBackground, (int) iconWidth, DisplayUtils.dip2px(iconHeightDp));
        }

        // The badge is decoded and scaled to 21.3 dp by 15 dp, the same badge width used for
        // levelRatio.
        if (badge != null) {
            badgeBitmap = ImageSpanManager.scaleBitmap(
                    badge, DisplayUtils.dip2px(21.3f), DisplayUtils.dip2px(iconHeightDp));
        }

        // Merging needs both scaled bitmaps to be present and not recycled; otherwise
        // combinedBitmap keeps its previous value.
        if (badgeBitmap != null && !badgeBitmap.isRecycled() &&
                frameBitmap != null && !frameBitmap.isRecycled()) {
            combinedBitmap = ImageSpanManager.mergeBitmap(frameBitmap, badgeBitmap);
        }
    }

    /**
     * Uses the id from getFrameResId and returns null whenever that id is -1.
     */
    public Drawable getFrameDrawable() {
        int frameResId = getFrameResId(currentSpanBean);

        if (frameResId != -1) {
            Drawable labelBackgroundDrawable = AppEnvLite.getContext().getResources().getDrawable(frameResId);
            // drawableToBitmap sets the bounds again before drawing, so these bounds do not size
            // the rasterized frame.
            labelBackgroundDrawable.setBounds(0, 0,
                    DisplayUtils.dip2px(iconWidth), DisplayUtils.dip2px(iconHeightDp));

            return labelBackgroundDrawable;
        } else {
            return null;
        }
    }


    @Override
    public boolean isHidden(SpanBean spanBean) {
        if (spanBean == null) {
            return true;
        }

        AuchorBean auchorBean = getAnchorBean(spanBean);
        return auchorBean == null;
    }


    @Override
    public Bitmap getIconBitmap(SpanBean spanBean) {
        // Rebuilds when nothing is cached or the cached bitmap was recycled; otherwise the same
        // bitmap is returned for any bean.
        if (combinedBitmap == null || combinedBitmap.isRecycled()) {
            buildBitmaps(spanBean);
        }
        return combinedBitmap;
    }


    @Override
    public Drawable getIconDrawable(SpanBean spanBean) {
        // There is no drawable form; the medal exists only as the bitmap.
        return null;
    }


    @Override
    public boolean hasIcon(SpanBean spanBean) {
        boolean hasIcon = false;
        // Requires an anchor bean with a club; a noble entry hides the medal only when its
        // mystery_online flag is true.
        if (spanBean != null && getAnchorBean(spanBean) != null
                && getAnchorBean(spanBean).club != null) {
            if (getAnchorBean(spanBean).noble == null) {
                hasIcon = true;
            } else {
                if (!getAnchorBean(spanBean).noble.mystery_online) {
                    hasIcon = true;
                }
            }
        }
        return hasIcon;
    }


    public int getFrameResId(SpanBean spanBean) {
        int frameResId = -1;
        if (spanBean != null && getAnchorBean(spanBean) != null &&
                getAnchorBean(spanBean).club != null) {

            int level = getAnchorBean(spanBean).club.member_level;
            boolean isAnchor = getAnchorBean(spanBean).club.vip_user;
            // The frame id comes from getAvatarIconRes, not getFrameIconRes; -1 means there is no
            // bean, anchor or club.
            frameResId = resHelper.getAvatarIconRes(level, isAnchor);
        }

        return frameResId;
    }


    public int getBadgeResId(SpanBean spanBean) {
        int badgeResId = -1;
        if (spanBean != null && getAnchorBean(spanBean) != null &&
                getAnchorBean(spanBean).club != null) {

            int level = getAnchorBean(spanBean).club.member_level;
            boolean isAnchor = getAnchorBean(spanBean).club.vip_user;
            badgeResId = resHelper.getBadgeIconRes(level, isAnchor);
        }

        return badgeResId;
    }


    public int getTextColorRes(SpanBean spanBean) {
        int res = -1;
        if (spanBean != null && getAnchorBean(spanBean) != null &&
                getAnchorBean(spanBean).club != null) {

            int level = getAnchorBean(spanBean).club.member_level;
            boolean isAnchor = getAnchorBean(spanBean).club.vip_user;
            // The label color id comes from getFrameIconRes, while getLevelResId below uses
            // getBadgeColorRes for the level number.
            res = resHelper.getFrameIconRes(level, isAnchor);
        }

        return res;
    }

    public int getLevelResId(SpanBean spanBean) {
        int res = -1;
        if (spanBean != null && getAnchorBean(spanBean) != null &&
                getAnchorBean(spanBean).club != null) {
            int level = getAnchorBean(spanBean).club.member_level;
            boolean isAnchor = getAnchorBean(spanBean).club.vip_user;
            res = resHelper.getBadgeColorRes(level, isAnchor);
        }

        return res;
    }

    @Override
    public LiveVerticalImageSpanTextParmas[] getTextParams(SpanBean spanBean) {
        if (spanBean == null) {
            return null;
        }

        // Builds first so that levelRatio reflects the current label width before it is used in
        // the ratios below.
        if (combinedBitmap == null) {
            buildBitmaps(spanBean);
        }

        // The level number uses the level typeface and passes 7 from getTextPaddingDp where the
        // label passes its 9 dp size. Its ratio arguments are 0 and 1 − levelRatio, so at a
        // levelRatio of 0.39 they are 0 and 0.61.
        LiveVerticalImageSpanTextParmas fansMedalNameParams = ImageSpanManager.createTextParams(AppEnvLite.getContext(),
                getMemberLevelText(spanBean),
                getLevelResId(spanBean),
                getTextPaddingDp(),
                0, 1f - levelRatio,
                GlobalFunctionsLite.getLevelTypeface());


        // The label passes 0.88 × levelRatio and 0 as its ratio arguments, so at a levelRatio of
        // 0.39 the first is about 0.34.
        LiveVerticalImageSpanTextParmas fansMedalParams = ImageSpanManager.createTextParams(AppEnvLite.getContext(),
                getLabelText(spanBean),
                getTextColorRes(spanBean),
                getTextSizeDp(),
                (1 - 0.12f) * levelRatio, 0);

        return new LiveVerticalImageSpanTextParmas[]{fansMedalNameParams, fansMedalParams};
    }

    public String getLabelText(SpanBean spanBean) {
        if (spanBean == null || getAnchorBean(spanBean) == null || getAnchorBean(spanBean).club == null) {
            return StringUtilsLite.getString(R.string.fans_group_default_label);
        }

        String title = getAnchorBean(spanBean).club.getLabelName();
        if (TextUtils.isEmpty(title)) {
            title = StringUtilsLite.getString(R.string.fans_group_default_label);
        }

        return title;
    }

    public String getMemberLevelText(SpanBean spanBean) {
        if (spanBean == null || getAnchorBean(spanBean) == null
                || getAnchorBean(spanBean).club == null) {
            // Shows level "1" when there is no bean, anchor or club.
            return "1";
        }
        return String.valueOf(getAnchorBean(spanBean).club.member_level);
    }

    @Override
    public LiveImageSpanDrawableParmas getDrawableParams(SpanBean spanBean) {
        if (spanBean == null) {
            return null;
        }

        if (combinedBitmap == null) {
            buildBitmaps(spanBean);
        }

        return new LiveImageSpanDrawableParmas(DisplayUtils.dip2px(0.0f), DisplayUtils.dip2px(4.0f),
                (int) iconWidth, DisplayUtils.dip2px(iconHeightDp));
    }


    public Bitmap drawableToBitmap(Drawable drawable) {
        // Uses ARGB_8888 unless the drawable reports itself opaque, which keeps the frame's
        // transparency; the fractional part of iconWidth is dropped.
        Bitmap bitmap = Bitmap.createBitmap(
                (int) iconWidth,
                DisplayUtils.dip2px(iconHeightDp),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0,
                (int) iconWidth,
                DisplayUtils.dip2px(iconHeightDp));
        drawable.draw(canvas);
        return bitmap;
    }


    @Override
    public int getSpanWidth() {
        // Uses the width from the last buildBitmaps run, or the 60 dp default if none has run,
        // plus 4 dp.
        return (int) (iconWidth + DisplayUtils.dip2px(4.0f));
    }
}
