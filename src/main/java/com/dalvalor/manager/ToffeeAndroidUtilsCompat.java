package com.dalvalor.manager;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/** Small view helpers of the short-video editor. */
public class ToffeeAndroidUtilsCompat {

    /** Puts the drawable, at width x height, above the text. */
    public static void setTextDrawable(TextView textView, int drawableId, int width, int height) {
        Drawable drawable = ContextCompat.getDrawable(textView.getContext(), drawableId);
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
        }
        textView.setCompoundDrawables(null, drawable, null, null);
    }
}
