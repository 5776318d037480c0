/*
 * Header for another user's profile. It inflates a vertical layout with a 20 dp left padding,
 * wires two buttons to this view and forwards their taps to a Listener with the stored user and
 * the tapped view. Without a listener, taps do nothing.
 */
package com.bralefen.profile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;

public class PersonalHeaderView extends LinearLayout implements View.OnClickListener {
    private Listener listener;
    private AuchorBean user;

    private ImageView editButton;
    private ImageView shareButton;

    public PersonalHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PersonalHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);

        setPadding(DisplayUtils.dp2px(20.0F), 0, 0, 0);

        LayoutInflater.from(context).inflate(R.layout.abf, this);

        PersonalInfoView infoView = (PersonalInfoView) findViewById(R.id.co_);

        // In this layout the edit button has id djn and the second button has id arm. onClick
        // switches on the same ids.
        editButton = (ImageView) findViewById(R.id.djn);
        editButton.setOnClickListener(this);
        shareButton = (ImageView) findViewById(R.id.arm);
        shareButton.setOnClickListener(this);

        final ViewGroup infoViewGroup = (ViewGroup) findViewById(R.id.ckm);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.djn:
                if (listener != null) {
                    listener.onEditClick(user, v);
                }
                break;
            // A tap on the arm button is reported through onBadgeLongClick, and its boolean result
            // is not used here.
            case R.id.arm:
                if (listener != null) {
                    listener.onBadgeLongClick(user, v);
                }
            default:
                break;
        }
    }

    /**
     * Extends PersonalInfoView.Listener, so one implementation can serve both the header and its
     * info view.
     */
    public interface Listener extends PersonalInfoView.Listener {
        void onEditClick(AuchorBean user, View view);

        boolean onBadgeLongClick(AuchorBean user, View view);
    }
}
