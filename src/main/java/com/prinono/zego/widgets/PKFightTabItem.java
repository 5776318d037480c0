package com.prinono.zego.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** A tab of the PK invitation dialog (friends, recommended, live): its title, bold while selected. */
public class PKFightTabItem extends TextView {

    public PKFightTabItem(Context context) {
        this(context, null);
    }

    public PKFightTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
    }
}
