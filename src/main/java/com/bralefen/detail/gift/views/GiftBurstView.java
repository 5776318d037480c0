/*
 * Builds a vertical, centred pair of white 14sp text lines over a drawable background. The top
 * line is bold with text from a string resource, and the bottom line is empty until setSubtitle
 * fills it.
 */
package com.bralefen.detail.gift.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.bralefen.utils.StringUtils;
import com.bralefen.views.TextViewWithFont;
import com.ixvavan.kuaiya.R;

public class GiftBurstView extends LinearLayout {

    private TextViewWithFont mTitleView = null;
    private TextViewWithFont mSubtitleView = null;

    public GiftBurstView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GiftBurstView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Both constructors call this, and it first removes any existing children so only the two
     * lines built here remain.
     */
    private void initViews(Context context) {
        removeAllViews();
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.drawable.a_m);

        mTitleView = new TextViewWithFont(context);
        mTitleView.setTextColor(getResources().getColor(android.R.color.white));
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTitleView.setText(StringUtils.getString(R.string.ab0));
        mTitleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTitleView.setGravity(Gravity.CENTER);

        mSubtitleView = new TextViewWithFont(context);
        mSubtitleView.setTextColor(getResources().getColor(android.R.color.white));
        mSubtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mSubtitleView.setGravity(Gravity.CENTER);
        // One wrap-content params object is shared by both lines, so each is only as wide as its
        // text and is centred by the parent's gravity.
        LayoutParams lp = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        this.addView(mTitleView, lp);
        this.addView(mSubtitleView, lp);
    }

    /**
     * Sets only the second line; the first line keeps its resource text.
     */
    public void setSubtitle(String subtitle) {
        mSubtitleView.setText(subtitle);
    }
}
