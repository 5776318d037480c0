package com.bralefen.giftnew.manager.top.luckybag;

import android.text.TextUtils;

/**
 * Look of the lucky-bag progress bar (downloaded config): the bar's two end colours, the ratio
 * (in percent, as text) at which the bar turns to its "draw" state, and that state's text and
 * colours.
 */
public class LuckyBagConfigBean {

    public static final float DEFAULT_SWITCH_RATIO = 95f;

    public String progressLeftColor;
    public String progressRightColor;
    public String switchRatio;
    public String ratioColor;
    public String drawColor;
    public String drawText;

    /** The switch ratio; the default when it is missing or not a number. */
    public float getSwitchRatio() {
        if (TextUtils.isEmpty(switchRatio)) {
            return DEFAULT_SWITCH_RATIO;
        }
        try {
            return Float.parseFloat(switchRatio.trim());
        } catch (NumberFormatException e) {
            return DEFAULT_SWITCH_RATIO;
        }
    }
}
