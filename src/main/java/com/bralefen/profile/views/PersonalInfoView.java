/*
 * Shows a user's name and counters and turns taps on them into actions. Construction inflates the
 * layout and wires the handlers once. setUser and setListener only store references that the
 * handlers read at tap time, so they change what a later tap does but not what is displayed.
 * Follow and fans taps go through onClick to the Listener, a praise tap shows a toast, and a long
 * press on the name copies the user's id.
 */
package com.bralefen.profile.views;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.bean.AuchorBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.HostLevelView;
import com.bralefen.views.SexAgeView;
import com.bralefen.knightgroup.view.UserLevelView;
import com.ixvavan.kuaiya.R;

public class PersonalInfoView extends LinearLayout implements View.OnClickListener {
    private SexAgeView sexAgeView;
    private Typeface typeface;
    private TextView nameView;
    private TextView followView;
    private TextView fansView;
    private TextView praiseView;
    /**
     * Read at tap time by every handler and null until setUser is called. While it is null, the
     * praise and long-press handlers skip, and onClick passes null on to the listener.
     */
    private AuchorBean user;
    private Listener listener;

    public PersonalInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        new RelativeSizeSpan(2.0f);
        initViews(context);
    }

    public PersonalInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new RelativeSizeSpan(2.0f);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.abi, this);
        TextView livingView = (TextView) findViewById(R.id.cg1);

        nameView = (TextView) findViewById(R.id.b4c);
        ImageView gobackView = (ImageView) findViewById(R.id.e8b);

        // Copies display_uid when it is non-empty, otherwise the uid from getUid(), with the bv5
        // string as the label. Returning true consumes the long press, so no click follows it.
        nameView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (user != null) {
                    String strUid = user.getUid();
                    UserUtils.copyToClipboard(!TextUtils.isEmpty(user.display_uid) ? user.display_uid : strUid, StringUtils.getString(R.string.bv5));
                }
                return true;
            }
        });
        sexAgeView = (SexAgeView) findViewById(com.qihoo.qchatkit.R.id.sex_age_view);
        sexAgeView.setSize(9);
        TextView xingzuoView = (TextView) findViewById(com.qihoo.qchatkit.R.id.xingzuo_text);
        UserLevelView userLevelView = (UserLevelView) findViewById(com.qihoo.qchatkit.R.id.user_level_view);
        HostLevelView hostLevelView = (HostLevelView) findViewById(com.qihoo.qchatkit.R.id.host_level_view);
        ImageView vView = (ImageView) findViewById(com.qihoo.qchatkit.R.id.img_verify);

        // The same shared typeface is applied to all three counter views.
        typeface = GlobalFunctionsLite.getTypeface();
        followView = (TextView) findViewById(R.id.aro);
        followView.setTypeface(typeface);
        followView.setOnClickListener(this);
        fansView = (TextView) findViewById(R.id.am5);
        fansView.setTypeface(typeface);
        fansView.setOnClickListener(this);
        praiseView = (TextView) findViewById(R.id.ctn);
        praiseView.setTypeface(typeface);
        // Shows the praise count in a toast only when a user is set and has more than zero
        // praises. Zero praises or no user does nothing.
        praiseView.setOnClickListener(new OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              if (user != null && user.praises > 0) {
                                                  ToastUtils.showToast(getContext(), StringUtils.getString(R.string.bve, user.praises));
                                              }
                                          }
                                      }
        );
    }

    public void setUser(AuchorBean user) {
        this.user = user;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Dispatches by id to the listener, passing the tapped view's context. The user is null if
     * setUser was never called.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aro:
                if (listener != null) {
                    listener.onFocusClick(user, v.getContext());
                }
                break;
            case R.id.am5:
                if (listener != null) {
                    listener.onFansClick(user, v.getContext());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives follow and fans taps. PersonalInfoViewListenerImpl is one implementation, and both
     * header listeners extend this interface.
     */
    public interface Listener {
        void onFocusClick(AuchorBean user, Context context);

        void onFansClick(AuchorBean user, Context context);
    }
}
