package com.bralefen.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavan.kuaiya.R;

/**
 * The title bar of most screens: a back/left button, a centred title, a right text button and
 * a right icon. The callers reach the views through the public fields; several names stand for
 * the same view (left: mLeft/leftButton/backButton/backView, title: mCenter/titleView/titleText,
 * right: rightButton/rightTextView/rightView/rightBtn, icon: rightImageView/rightImage).
 * The buttons' ids are top_bar_left_btn and top_bar_right_btn, or those the placing layout gives
 * (leftButtonId, rightButtonId) for screens that read them under other names.
 */
public class TopBarView extends RelativeLayout implements View.OnClickListener {

    public TextView mLeft;
    public TextView leftButton;
    public TextView backButton;
    public TextView backView;
    public TextView leftView;
    public TextView leftBtn;

    public TextView mCenter;
    public TextView titleView;
    public TextView titleText;
    public TextView titleTextView;
    public TextView centerTitle;
    public TextView centerView;

    public TextView rightButton;
    public TextView rightTextView;
    public TextView rightView;
    public TextView rightBtn;
    public TextView rightButtonView;
    public TextView actionButton;

    public ImageView rightImageView;
    public ImageView rightImage;
    public ImageView rightIconView;
    public ImageView moreView;
    public ImageView contactsView;

    public View bottomLine;

    public TopBarView(Context context) {
        this(context, null);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.top_bar_view, this, true);
        mLeft = leftButton = backButton = backView = leftView = leftBtn = findViewById(R.id.top_bar_left_btn);
        mCenter = titleView = titleText = titleTextView = centerTitle = centerView = findViewById(R.id.top_bar_title);
        rightButton = rightTextView = rightView = rightBtn = rightButtonView = actionButton = findViewById(R.id.top_bar_right_btn);
        rightImageView = rightImage = rightIconView = findViewById(R.id.top_bar_right_image);
        moreView = findViewById(R.id.top_bar_more);
        contactsView = findViewById(R.id.top_bar_contacts);
        bottomLine = findViewById(R.id.top_bar_bottom_line);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopBarView);
        mLeft.setId(a.getResourceId(R.styleable.TopBarView_leftButtonId, mLeft.getId()));
        rightButton.setId(a.getResourceId(R.styleable.TopBarView_rightButtonId, rightButton.getId()));
        a.recycle();
        if (getBackground() == null) {
            setBackgroundResource(R.color.top_bar_background);
        }
        // A bar placed on a screen closes that screen from its back button until the screen sets its own listener.
        mLeft.setOnClickListener(this);
    }

    /** The bar as a click listener: its back button goes back on the screen it sits on. */
    @Override
    public void onClick(View v) {
        if (v == mLeft && getContext() instanceof android.app.Activity) {
            ((android.app.Activity) getContext()).onBackPressed();
        }
    }

    public void setRightButtonVisible(boolean visible) {
        rightButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showRightButton(boolean show) {
        setRightButtonVisible(show);
    }

    public void setRightVisible(boolean visible) {
        setRightButtonVisible(visible);
    }

    public void setBackVisible(boolean visible) {
        mLeft.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setBackEnabled(boolean enabled) {
        mLeft.setEnabled(enabled);
    }

    public void showBottomLine(boolean show) {
        bottomLine.setVisibility(show ? VISIBLE : GONE);
    }
}
