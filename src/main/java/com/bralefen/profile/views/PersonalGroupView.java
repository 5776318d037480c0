/*
 * A horizontal row with a title whose text, alignment, colour and background are set by setMode.
 * The title view is found during construction, so setMode can run any time after the constructor.
 * Construction does not apply the default mode 2 itself, so the layout's own title stays until
 * setMode is first called.
 */
package com.bralefen.profile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

public class PersonalGroupView extends LinearLayout {
    protected TextView titleView;

    public PersonalGroupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PersonalGroupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.inflate(context, R.layout.abb, this);
        titleView = (TextView) findViewById(R.id.ckn);
    }

    protected int mode = 2;

    public int getMode() {
        return mode;
    }

    /**
     * Modes 1 and 3 show right-aligned grey text with no background and differ only in the string.
     * Mode 2 shows centred white text on the a2g drawable. Any other value is stored but leaves
     * the title unchanged.
     */
    public void setMode(int mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                titleView.setText(StringUtils.getString(R.string.a3l));
                titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                titleView.setTextColor(0xff979793);
                titleView.setBackgroundResource(0);
                break;
            case 2:
                titleView.setText(StringUtils.getString(R.string.eu));
                titleView.setTextColor(0xffffffff);
                titleView.setGravity(Gravity.CENTER);
                titleView.setBackgroundResource(R.drawable.a2g);
                break;
            case 3:
                titleView.setText(StringUtils.getString(R.string.ew));
                titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                titleView.setTextColor(0xff979793);
                titleView.setBackgroundResource(0);
                break;
            default:
                break;
        }
    }
}
