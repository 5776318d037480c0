/*
 * Header for the user's own profile. It inflates a vertical layout with a 20 dp left padding and
 * routes taps on its edit and share buttons to a Listener. onClick picks the callback by view id
 * and passes the stored user and the tapped view. When no listener is set, taps are ignored.
 */
package com.bralefen.profile.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.DisplayUtils;
import com.ixvavan.kuaiya.R;

public class MeHeaderView extends LinearLayout implements View.OnClickListener {
    private Listener listener;
    private AuchorBean user;

    private ImageView editButton;
    private ImageView shareButton;

    public MeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MeHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);

        setPadding(DisplayUtils.dp2px(20.0F), 0, 0, 0);

        LayoutInflater.from(context).inflate(R.layout.a9g, this);

        PersonalInfoView infoView = (PersonalInfoView) findViewById(R.id.co_);

        editButton = (ImageView) findViewById(R.id.cak);
        editButton.setOnClickListener(this);
        shareButton = (ImageView) findViewById(R.id.djn);
        shareButton.setOnClickListener(this);

        TextView hbtxision =(TextView) findViewById(R.id.ekw);
    }

    @Override
    public void onClick(View v) {
        // These ids match the ones assigned in initViews: cak is the edit button and djn is the
        // share button.
        switch (v.getId()) {
            case R.id.cak:
                if (listener != null) {
                    listener.onEditClick(user, v);
                }
                break;
            case R.id.djn:
                if (listener != null) {
                    listener.onShareClick(user, v);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Extends PersonalInfoView.Listener, so an implementation also receives the focus and fans
     * taps of the info view.
     */
    public interface Listener extends PersonalInfoView.Listener {
        void onEditClick(AuchorBean user, View view);
        void onShareClick(AuchorBean user, View view);
    }
}
