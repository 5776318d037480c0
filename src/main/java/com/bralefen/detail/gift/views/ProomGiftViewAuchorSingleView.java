package com.bralefen.detail.gift.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.proom.bean.ProomUser;
import com.bralefen.utils.DisplayUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One seat's round avatar in the party-room gift panel. A pink ring marks it as chosen to receive
 * the gift (select-all rings every seat); a small label under the avatar names the seat and is
 * shown only while the list is spread out.
 */
public class ProomGiftViewAuchorSingleView extends FrameLayout {

    private final SimpleDraweeView avatarView;
    private final TextView stateView;
    private final GradientDrawable ring = new GradientDrawable();

    public ProomGiftViewAuchorSingleView(Context context) {
        this(context, null);
    }

    public ProomGiftViewAuchorSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setShape(GradientDrawable.OVAL);
        ring.setColor(Color.TRANSPARENT);
        setBackground(ring);
        int pad = DisplayUtils.dip2px(2);
        setPadding(pad, pad, pad, pad);
        avatarView = new SimpleDraweeView(context);
        avatarView.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        addView(avatarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        stateView = new TextView(context);
        stateView.setTextSize(8);
        stateView.setTextColor(Color.WHITE);
        stateView.setBackgroundColor(Color.parseColor("#99000000"));
        stateView.setGravity(Gravity.CENTER);
        addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        stateView.setVisibility(View.GONE);
        setAllSelected(false);
    }

    /** Shows the seat's user avatar and seat label; selected draws the ring. */
    public void bindUser(ProomUser proomUser, boolean selected) {
        AuchorBean author = proomUser == null ? null : proomUser.getUser();
        if (author != null && !TextUtils.isEmpty(author.avatar)) {
            avatarView.setImageURI(author.avatar);
        }
        String seat = proomUser == null ? null : proomUser.getSeat();
        stateView.setText(TextUtils.isEmpty(seat) ? "" : seat);
        setAllSelected(selected);
    }

    public void setAllSelected(boolean selected) {
        setSelected(selected);
        ring.setStroke(DisplayUtils.dip2px(2), selected ? Color.parseColor("#FFFF2398") : Color.TRANSPARENT);
        invalidate();
    }

    /** The seat label follows the list: hidden while the avatars are stacked, shown when spread. */
    public void setStateVisibility(int visibility) {
        stateView.setVisibility(TextUtils.isEmpty(stateView.getText()) ? View.GONE : visibility);
    }
}
