package com.bralefen.fansgroup.viewv2;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A user's fans club badge: the member level and the club's label name, on a gold ground for the
 * club's VIP members and a pink one for the others.
 */
public class FansGroupLevelLabelV2 extends AppCompatTextView {

    public FansGroupLevelLabelV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindLabel(int level, String labelName, boolean vip) {
        setText(level + " " + (labelName == null ? "" : labelName));
        setBackgroundColor(vip ? Color.parseColor("#FFE0A030") : Color.parseColor("#FFFF6F91"));
    }
}
