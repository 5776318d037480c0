package com.bralefen.detail.gift.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bralefen.bean.AuchorBean;
import com.bralefen.utils.DisplayUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * One host's round avatar in the multi-PK gift panel. A pink ring marks it as chosen to receive
 * the gift; the avatar at the top of the panel (the receiver) always shows the ring.
 */
public class PkGiftViewAuchorSingleView extends FrameLayout {

    private final SimpleDraweeView avatarView;
    private final GradientDrawable ring = new GradientDrawable();

    public PkGiftViewAuchorSingleView(Context context) {
        this(context, null);
    }

    public PkGiftViewAuchorSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setShape(GradientDrawable.OVAL);
        ring.setColor(Color.TRANSPARENT);
        setBackground(ring);
        int pad = DisplayUtils.dip2px(2);
        setPadding(pad, pad, pad, pad);
        avatarView = new SimpleDraweeView(context);
        avatarView.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        addView(avatarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setAllSelected(false);
    }

    /** Shows the host's avatar; selected draws the ring. */
    public void bindAuthor(AuchorBean author, boolean selected) {
        if (author != null && !TextUtils.isEmpty(author.avatar)) {
            avatarView.setImageURI(author.avatar);
        }
        setAllSelected(selected);
    }

    public void setAllSelected(boolean selected) {
        setSelected(selected);
        ring.setStroke(DisplayUtils.dip2px(2), selected ? Color.parseColor("#FFFF2398") : Color.TRANSPARENT);
        invalidate();
    }
}
