package com.bralefen.lashou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

/**
 * The red packet subscript of a live room: the world red packet (its amount and when it opens) and
 * the room's popularity red packet (its countdown, then "open"). A tap on either part reports that
 * packet to the listener.
 */
public class ActivitySubscriptView extends LinearLayout {

    /** Status of a popularity red packet that has been opened. */
    private static final int STATUS_OPENED = 20;

    private final TextView titleText;
    private final TextView tipText;
    private final TextView renqiText;
    private ActivitySubscriptViewPager.onRedPacketClickListener listener;

    public ActivitySubscriptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        titleText = addText(context, 12);
        tipText = addText(context, 10);
        renqiText = addText(context, 12);
        titleText.setVisibility(GONE);
        tipText.setVisibility(GONE);
        renqiText.setVisibility(GONE);
        OnClickListener world = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWorldRedPacketClick();
                }
            }
        };
        titleText.setOnClickListener(world);
        tipText.setOnClickListener(world);
        renqiText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRenqiRedPacketClick();
                }
            }
        });
    }

    private TextView addText(Context context, int sp) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        text.setTextColor(0xFFFFE14D);
        text.setGravity(Gravity.CENTER);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return text;
    }

    public void setOnRedPacketClickListener(ActivitySubscriptViewPager.onRedPacketClickListener listener) {
        this.listener = listener;
    }

    /** The world red packet's amount. */
    public void setTitleText(String text) {
        titleText.setText(text);
        titleText.setVisibility(VISIBLE);
    }

    /** When the world red packet opens. */
    public void setTipText(String text) {
        tipText.setText(text);
        tipText.setVisibility(VISIBLE);
    }

    /** Seconds left before the popularity red packet can be opened, as m:ss. */
    public void setCountdown(long leftTime) {
        long left = Math.max(0, leftTime);
        renqiText.setText(String.format(java.util.Locale.US, "%d:%02d", left / 60, left % 60));
        renqiText.setVisibility(VISIBLE);
    }

    public void setStatus(int status) {
        if (status == STATUS_OPENED) {
            renqiText.setText(R.string.lashou_red_packet_opened);
            renqiText.setVisibility(VISIBLE);
        }
    }

    /** The popularity red packet is gone. */
    public void reset() {
        renqiText.setText("");
        renqiText.setVisibility(GONE);
    }
}
