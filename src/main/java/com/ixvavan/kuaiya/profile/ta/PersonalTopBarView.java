/*
 * Draws a profile title bar whose overlay and icons follow a scroll ratio, and whose edit button
 * depends on whether the profile is editable. initView inflates the layout, finds the child views
 * and wires their clicks. setEditable, setScrollRatio and setIconsHidden then change shared state
 * that updateIcons turns into an overlay alpha and a choice of icons. A non-zero custom back or
 * right resource takes precedence over the icons updateIcons computes. Back finishes the host
 * Activity, and edit opens the profile editor only when editable.
 */
package com.ixvavan.kuaiya.profile.ta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.views.GoldBorderRoundedView;
import com.ixvavan.kuaiya.R;
import com.bralefen.me.ModifyUserActivity;

/**
 * 个人主页自定义标题栏
 */
public class PersonalTopBarView extends RelativeLayout implements View.OnClickListener {

    public ImageView backButton;
    private LayoutInflater inflater;
    private GoldBorderRoundedView goldBorderView;
    private TextView nameView;
    private ImageView editButton;
    public ImageView rightIcon;
    private View overlay;
    private boolean editable;
    private int backIconRes;
    private int defaultIconRes;
    /**
     * Scroll progress that drives the overlay: updateIcons treats anything below 0.3 as fully
     * hidden and anything at or above 1 as fully shown.
     */
    private float scrollRatio = 0f;
    /**
     * Zero means updateIcons shows its computed back icon; any other value is a drawable that
     * overrides it.
     */
    private int customBackRes = 0;
    /**
     * Zero means updateIcons shows its computed right icon; any other value is a drawable that
     * overrides it.
     */
    private int customRightRes = 0;

    public PersonalTopBarView(Context context) {
        super(context);
        initView(context);
    }

    public PersonalTopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PersonalTopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // In the layout editor nothing is inflated, so every view field stays null.
        if (isInEditMode()) {
            return;
        }
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.personal_top_bar, this);
        backButton = (ImageView) findViewById(R.id.top_bar_back);
        backButton.setOnClickListener(this);
        goldBorderView = (GoldBorderRoundedView) findViewById(R.id.top_bar_avatar);
        nameView = (TextView) findViewById(R.id.top_bar_name);
        editButton = (ImageView) findViewById(R.id.top_bar_edit);

        rightIcon = (ImageView) findViewById(R.id.top_bar_right_icon);
        overlay = findViewById(R.id.top_bar_overlay);

        editButton.setOnClickListener(this);

        backIconRes = R.drawable.top_bar_back_icon;
        defaultIconRes = R.drawable.top_bar_right_owner;
        backButton.setImageResource(backIconRes);

        setBackgroundColor(Color.WHITE);
        // scrollRatio is still 0 here, so the white background starts fully transparent.
        this.getBackground().setAlpha((int) (scrollRatio * 255f));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back:
                // Only an Activity context can be finished; with any other context, back does
                // nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
                break;
            case R.id.top_bar_edit:
                // The click is ignored on a non-editable profile, even while the button is
                // showing.
                if (editable) {
                    openEditProfile();
                }
                break;
        }
    }

    public void setEditable(boolean enable) {
        editable = enable;
        // editButton is null only when initView returned early in edit mode.
        if (editButton != null){
            if (editable) {
                // Drops the placement to the left of a sibling and pins the button to the parent's
                // right edge with a 2 px margin.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editButton.getLayoutParams();
                params.removeRule(RelativeLayout.LEFT_OF);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.rightMargin = 2;
                editButton.setLayoutParams(params);

                editButton.setVisibility(View.VISIBLE);
                rightIcon.setImageResource(R.drawable.top_bar_right_owner_edit);
                // Clearing the override lets updateIcons show its computed owner icon.
                customRightRes = 0;
            } else {
                editButton.setVisibility(GONE);
                rightIcon.setImageResource(R.drawable.top_bar_right_visitor);
                // The visitor icon is stored as an override, so later updateIcons calls keep
                // showing it whatever the scroll ratio.
                customRightRes = R.drawable.top_bar_right_visitor;
            }
        }

        updateIcons();

    }

    private void updateIcons() {
        float ratio = scrollRatio;
        // Both branches pick the same icons, so only the overlay alpha changes. For example, 0.2
        // gives alpha 0, 0.5 gives 0.5, and 1.4 is clamped to 1.
        if (ratio < 0.3) {
            overlay.setAlpha(0);
            backIconRes = R.drawable.top_bar_back_icon;
            if (editable) {
                defaultIconRes = R.drawable.top_bar_right_owner;
            } else {
                defaultIconRes = R.drawable.top_bar_right_default;
            }
        } else {
            if (ratio < 1) {
                overlay.setAlpha(ratio);
            } else {
                overlay.setAlpha(1);
            }
            backIconRes = R.drawable.top_bar_back_icon;
            if (editable) {
                defaultIconRes = R.drawable.top_bar_right_owner;
            } else {
                defaultIconRes = R.drawable.top_bar_right_default;
            }
        }
        if (backButton != null) {
            if (customBackRes == 0) {
                backButton.setImageResource(backIconRes);
            } else {
                backButton.setImageResource(customBackRes);
            }
        }

        if (rightIcon != null) {
            if (customRightRes == 0) {
                rightIcon.setImageResource(defaultIconRes);
            } else {
                rightIcon.setImageResource(customRightRes);
            }
        }
    }

    public void bindAuthor(AuchorBean authorBean) {
        // A null author leaves the previously bound name and avatar in place.
        if (authorBean != null) {
            nameView.setText(authorBean.getVerifiedName());
            goldBorderView.setAuthor(authorBean, null, 0, 0);
        }
    }

    public void setScrollRatio(float ratio) {
        scrollRatio = ratio;
        updateIcons();
    }


    public void setBackIconResource(int resourceId) {
        backButton.setImageResource(resourceId);
        // Storing the id makes this icon outlast later updateIcons calls.
        customBackRes = resourceId;
    }

    public void setIconsHidden(boolean hidden) {
        if (hidden) {
            overlay.setAlpha(0);
            if (rightIcon != null) {
                // INVISIBLE keeps the icon's space in the layout, so nearby views do not shift.
                rightIcon.setVisibility(INVISIBLE);
            }
        } else {
            if (rightIcon != null) {
                rightIcon.setVisibility(VISIBLE);
            }
            // On an editable profile the right icon is removed from the layout, undoing the
            // VISIBLE set just above.
            if (editable && rightIcon != null) {
                rightIcon.setVisibility(GONE);
            }
        }
    }

    private void openEditProfile() {
        Context context = getContext();
        if (context != null) {
            Intent intent = new Intent(context, ModifyUserActivity.class);
            context.startActivity(intent);
            // The event is logged only after the editor activity has been started.
            EventAgentWrapper.onEvent(context, "edit_my_profile");
        }
    }
}
