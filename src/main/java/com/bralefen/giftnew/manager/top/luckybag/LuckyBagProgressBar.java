/*
 * Custom view that draws a lucky bag progress bar as a gradient image whose width follows a
 * percentage, with a text label over it. setConfig stores a LuckyBagConfigBean and paints the bar
 * from its left and right colors. setProgress then sizes the bar and picks the label, taking
 * colors, text and the switch threshold from the stored config, or from built-in defaults when no
 * config is set.
 */
package com.bralefen.giftnew.manager.top.luckybag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.logfile.LogManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

import java.text.DecimalFormat;

public class LuckyBagProgressBar extends RelativeLayout {
    private ImageView progressImage;
    public TextView ratioText;
    private LuckyBagConfigBean config;
    /**
     * Fallback label shown once progress reaches the switch ratio and the config has no drawText.
     */
    private final String defaultDrawText = StringUtils.getString(R.string.b7h);

    public LuckyBagProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuckyBagProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.a8h, this);
        ratioText = findViewById(R.id.c6s);
        progressImage = findViewById(R.id.c6r);
    }

    /**
     * A null config is ignored and the previous one is kept. An invalid color string is logged and
     * leaves the bar's background unchanged.
     */
    public void setConfig(LuckyBagConfigBean config) {
        if (config == null) {
            return;
        }
        this.config = config;
        String left, right;
        if (progressImage != null) {
            left = config.progressLeftColor;
            right = config.progressRightColor;
        } else {
            return;
        }
        try {

            int[] colors = {Color.parseColor(left), Color.parseColor(right)};
            GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            shape.setCornerRadius(DisplayUtils.dip2px(100f));
            progressImage.setBackground(shape);
        } catch (Exception e) {
            LogManager.getInstance().error("luckybag", e);
        }
    }

    public void setProgress(float percent) {
        // Any nonzero progress below 3 is raised to 3 so a tiny value stays visible, while 0 stays
        // 0. For example, 0.8 becomes 3, and the label then reads 3.00% as well.
        if (percent > 0 && percent < 3) {
            percent = 3;
        }
        // The bar width comes from the view's current width, so a call made before layout, when
        // the width is 0, gives the bar a width of 0. For example, width 400 and percent 25 give p
        // = 0.25, and lp.width = 400 - (int)(0.75 * 400) = 100.
        float p = percent / 100f;
        int width = getWidth();
        RelativeLayout.LayoutParams lp = (LayoutParams) progressImage.getLayoutParams();
        lp.width = width - ((int) ((1 - p) * width));
        progressImage.setLayoutParams(lp);
        progressImage.postInvalidate();

        // These defaults apply only when config is null. With a config, its values replace them
        // even when they are null, and a bad color then falls into the catch blocks below.
        float ratio = 95f;
        String ratioColor = "#FFFFFF";
        String drawColor = "#FFF3A5";
        String drawName = defaultDrawText;
        if (config != null) {
            ratio = config.getSwitchRatio();
            ratioColor = config.ratioColor;
            drawColor = config.drawColor;
            if (!TextUtils.isEmpty(config.drawText)) {
                drawName = config.drawText;
            }
        }

        // Below the threshold the label shows the percent with two decimals (12.5 becomes
        // "12.50%"), and exactly 0 shows a loading text. At or above the threshold, the draw text
        // replaces the number.
        if (percent < ratio) {
            DecimalFormat df = new DecimalFormat("##0.00");
            String format = df.format(percent);
            format = format + "%";
            if (percent == 0) {
                ratioText.setText("加载中...");
            } else {
                ratioText.setText(format);
            }
            try {
                ratioText.setTextColor(Color.parseColor(ratioColor));
            } catch (Exception e) {
                LogManager.getInstance().error("luckybag", e);
                ratioText.setTextColor(Color.parseColor("#FFFFFF"));
            }
        } else {
            ratioText.setText(drawName);
            try {
                ratioText.setTextColor(Color.parseColor(drawColor));
            } catch (Exception e) {
                LogManager.getInstance().error("luckybag", e);
                ratioText.setTextColor(Color.parseColor("#FFF3A5"));
            }
        }
    }
}
