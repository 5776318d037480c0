/*
 * Describes how a knight badge is shown inside a text span: whether it shows, its icon (a cached
 * bitmap for the level icon URL, or a bundled drawable), its size, and the club name drawn over it
 * in the level color. Sizing and padding read optional query parameters from the icon URL and fall
 * back to fixed defaults when these are absent or cannot be parsed. getLeftPadding and
 * getIconWidth read the inherited currentSpanBean instead of a parameter. Their results, and the
 * values getSpanWidth and getDrawableParams build from them, therefore depend on that field
 * holding the bean being drawn.
 */
package com.bralefen.livespan.spankind.kinds;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.engine.imageloader.LiveSpanBitmapCache;
import com.bralefen.bean.KnightBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.livespan.R;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.lib.base.SpanImp;
import com.bralefen.livespan.lib.manager.ImageSpanManager;
import com.bralefen.livespan.lib.span.LiveVerticalImageSpanTextParmas;
import com.bralefen.livespan.lib.spanbean.LiveImageSpanDrawableParmas;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtilsLite;

public class KnightIconSetting extends SpanImp {

    /**
     * Fixed height in pixels; getIconWidth scales the URL's width/height ratio to this height, and
     * the drawable and draw params use the same 18.5 dp.
     */
    public final static int iconHeight = DisplayUtils.dip2px(AppEnvLite.getContext(), 18.5f);

    private KnightBean getKnightBean(SpanBean spanBean) {
        // The cast has no type check, so any other object type stored under this key throws
        // ClassCastException.
        KnightBean bean = (KnightBean) spanBean.getData(67);
        return bean;
    }

    //png图标透明背景部分，占整个png图的比例
    public float getLeftPadding() {
        KnightBean knightBean = getKnightBean(currentSpanBean);
        // This default is used when there is no bean, no icon URL or no leftpadding parameter. It
        // is also returned from the catch when parsing fails, for example when a leftpadding of
        // "abc" throws NumberFormatException.
        float padding = 0.230f;
        if (knightBean != null && !TextUtils.isEmpty(knightBean.levelIcon)) {
            Uri uri = null;
            try {
                uri = Uri.parse(knightBean.levelIcon);
                String leftpadding = uri.getQueryParameter("leftpadding");
                if (!TextUtils.isEmpty(leftpadding)) {
                    return Float.parseFloat(leftpadding);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return padding;
            }
        }
        return padding;
    }

    @Override
    public boolean isHidden(SpanBean spanBean) {
        if (spanBean == null) {
            return true;
        }
        KnightBean knightBean = getKnightBean(spanBean);
        return knightBean == null;
    }


    @Override
    public Bitmap getIconBitmap(SpanBean spanBean) {
        // A bitmap already held by the base class is returned before spanBean is checked, so even
        // a null bean gets it.
        if (cachedBitmap != null) {
            return cachedBitmap;
        }
        if (spanBean == null || getKnightBean(spanBean) == null) {
            return null;
        }
        // An invalid knight yields no bitmap even when a level icon URL is present; getIconUrl and
        // hasIcon apply the same checks in the same order.
        if (!KnightBean.isNtightValid(getKnightBean(spanBean))) {
            return null;
        }
        if (StringUtilsLite.isEmpty(getKnightBean(spanBean).levelIcon)) {
            return null;
        }
        // Only LiveSpanBitmapCache is consulted, so a cache miss returns null rather than loading
        // the image here.
        Bitmap bitmap = LiveSpanBitmapCache.getBitmap(getKnightBean(spanBean).levelIcon);
        return bitmap;
    }

    //url中可带width,height参数编码宽高,据此计算出自适应的图标宽度
    public int getIconWidth() {
        KnightBean knightBean = getKnightBean(currentSpanBean);
        // The default width is 61.75 dp, used when the URL does not carry both width and height.
        float iconWidth = DisplayUtils.dip2px(AppEnvLite.getContext(), 61.75f);
        if (knightBean != null && !TextUtils.isEmpty(knightBean.levelIcon)) {
            Uri uri = null;
            try {
                uri = Uri.parse(knightBean.levelIcon);
                String width = uri.getQueryParameter("width");//content的宽度
                String height = uri.getQueryParameter("height");//content的高度
                if (!TextUtils.isEmpty(height) && !TextUtils.isEmpty(width)) {
                    // This keeps the image's aspect ratio at the fixed height: with width=120,
                    // height=36 and an iconHeight of 37 px, 120 / 36 * 37 ≈ 123.3, which truncates
                    // to 123. A height of 0 gives Infinity, which the int cast turns into
                    // Integer.MAX_VALUE.
                    return (int) (Float.parseFloat(width) / Float.parseFloat(height) * iconHeight);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return (int) iconWidth;
            }

        }
        return (int) iconWidth;
    }

    @Override
    public Drawable getIconDrawable(SpanBean spanBean) {
        Drawable levelIconDrawable = AppEnvLite.getContext().getResources().getDrawable(R.drawable.knight_level_icon);
        int width = getIconWidth();
        int height = DisplayUtils.dip2px(AppEnvLite.getContext(), 18.5f);
        // A negative width, possible when the URL encodes a negative width or height, is clamped
        // to 0 before setBounds.
        width = (width <= 0) ? 0 : width;
        height = (height <= 0) ? 0 : height;
        levelIconDrawable.setBounds(0, 0, width, height);
        return levelIconDrawable;
    }

    public String getClubName(SpanBean spanBean) {
        if (spanBean == null || getKnightBean(spanBean) == null) {
            return StringUtilsLite.getString(R.string.knight_default_club_name);
        }
        if (!KnightBean.isNtightValid(getKnightBean(spanBean))) {
            return StringUtilsLite.getString(R.string.knight_default_club_name);
        }
        String clubname = getKnightBean(spanBean).clubName;

        if (TextUtils.isEmpty(clubname)) {
            clubname = StringUtilsLite.getString(R.string.knight_default_club_name);
        }
        return clubname;
    }

    public int getLevelColor(SpanBean spanBean) {
        int color = Color.WHITE;

        if (spanBean == null || getKnightBean(spanBean) == null) {
            return color;
        }
        if (!KnightBean.isNtightValid(getKnightBean(spanBean))) {
            return color;
        }
        String color_string = getKnightBean(spanBean).levelIconColor;
        try {
            // An empty color falls back to white, and a bare hex such as "FF8800" gets a leading #
            // so Color.parseColor accepts it. An unparseable value throws before color is
            // reassigned, so white is kept.
            if (TextUtils.isEmpty(color_string)) color_string = "#FFFFFF";
            if (!color_string.startsWith("#")) color_string = "#" + color_string;
            color = Color.parseColor(color_string);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return color;
    }

    @Override
    public LiveVerticalImageSpanTextParmas[] getTextParams(SpanBean spanBean) {
        if (spanBean == null) {
            return null;
        }
        // Produces a single text run, the club name in the parsed level color at size 9, passing
        // the ratio from getLeftPadding, which reads currentSpanBean rather than spanBean.
        LiveVerticalImageSpanTextParmas clubnameParams = ImageSpanManager.createTextParams(AppEnvLite.getContext(), getClubName(spanBean), getLevelColor(spanBean), 9, getLeftPadding(), 0);
        return new LiveVerticalImageSpanTextParmas[]{clubnameParams};
    }


    @Override
    public String getIconUrl(SpanBean spanBean) {
        if (spanBean == null || getKnightBean(spanBean) == null) {
            return null;
        }
        if (!KnightBean.isNtightValid(getKnightBean(spanBean))) {
            return null;
        }
        if (StringUtilsLite.isEmpty(getKnightBean(spanBean).levelIcon)) {
            return null;
        }
        return getKnightBean(spanBean).levelIcon;
    }

    @Override
    public int getSpanWidth() {
        // Adds 4 dp to the icon width, the same 4 dp that getDrawableParams passes as its second
        // argument.
        return getIconWidth() + DisplayUtils.dip2px(4.0f);
    }

    @Override
    public LiveImageSpanDrawableParmas getDrawableParams(SpanBean spanBean) {
        // spanBean is ignored here; the width comes from getIconWidth and so from currentSpanBean.
        return new LiveImageSpanDrawableParmas(DisplayUtils.dip2px(0.0f), DisplayUtils.dip2px(4.0f), getIconWidth(), DisplayUtils.dip2px(18.5f));
    }

    @Override
    public boolean hasIcon(SpanBean spanBean) {
        // True exactly when getIconUrl would return a non-null URL.
        return spanBean != null
                && getKnightBean(spanBean) != null
                && KnightBean.isNtightValid(getKnightBean(spanBean))
                && !StringUtilsLite.isEmpty(getKnightBean(spanBean).levelIcon);
    }
}
