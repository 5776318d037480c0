/*
 * Shows a round image loaded from a URL with a 2dp border around it. The layout is inflated once
 * in the constructor chain, and `setIconWithBorder` then loads the image through Fresco and
 * restrokes the image view's background. The border uses the given color when it looks like a "#"
 * hex string and a fixed light gray otherwise.
 */
package com.bralefen.virtualimage.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;

public class VirtualSmallIconView extends RelativeLayout {
    public VirtualSmallIconView(Context context) {
        this(context,null);
    }

    public VirtualSmallIconView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public VirtualSmallIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }
    private SimpleDraweeView iconView;
    private void initView(Context context) {
        RelativeLayout.inflate(context, R.layout.aq_,this);
        iconView = findViewById(com.qihoo.qchatkit.R.id.image_icon);
    }

    public void setIconWithBorder(String url,String borderColor) {
        FrescoImageLoader.getInstance().loadImage(iconView,url,"xunixingxiang");
        // Several inputs throw here: a background that is not a `GradientDrawable`, a null
        // background, or a color such as "#zz". All are caught and printed, so the image still
        // loads but the border stays as it was.
        try {
            // Null, empty, or "#"-less colors fall back to #f2f2f2. For example, "ff0000" gets the
            // gray border and "#ff0000" gets a red one.
            if (TextUtils.isEmpty(borderColor) || !borderColor.startsWith("#")) {
                // `mutate()` gives this view its own drawable state, so the stroke change does not
                // reach other views that share the same background resource.
                GradientDrawable g = (GradientDrawable) iconView.getBackground().mutate();
                g.setStroke(DisplayUtils.dip2px(2f), Color.parseColor("#f2f2f2"));
                iconView.setBackgroundDrawable(g);
            } else {
                GradientDrawable g = (GradientDrawable) iconView.getBackground().mutate();
                g.setStroke(DisplayUtils.dip2px(2f), Color.parseColor("" + borderColor));
                iconView.setBackgroundDrawable(g);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
