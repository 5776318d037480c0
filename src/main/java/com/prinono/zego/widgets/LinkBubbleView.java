package com.prinono.zego.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.link.SlaveLink;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A small round bubble with a linked guest's avatar, shown for a link whose video is not on the
 * screen (audio link or minimised view), with a dot that marks the guest as connected.
 * A bubble with no link is free for the next guest.
 */
public class LinkBubbleView extends RelativeLayout {

    private final SimpleDraweeView avatarView;
    private final View indicatorView;
    private SlaveLink slaveLink;

    public LinkBubbleView(Context context) {
        this(context, null);
    }

    public LinkBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        avatarView = new SimpleDraweeView(context);
        avatarView.getHierarchy().setRoundingParams(RoundingParams.asCircle());
        int size = (int) (40 * density);
        addView(avatarView, new LayoutParams(size, size));
        indicatorView = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFF2BD46B);
        indicatorView.setBackground(dot);
        int dotSize = (int) (8 * density);
        LayoutParams dotParams = new LayoutParams(dotSize, dotSize);
        dotParams.addRule(ALIGN_PARENT_BOTTOM);
        dotParams.addRule(ALIGN_PARENT_END);
        addView(indicatorView, dotParams);
        indicatorView.setVisibility(INVISIBLE);
    }

    /** Binds the bubble to this link and shows the guest's avatar. */
    public void bindLink(SlaveLink link) {
        slaveLink = link;
        AuchorBean guest = link == null ? null : link.getGuest();
        String avatar = guest == null ? null : guest.getAvatarM();
        avatarView.setImageURI(TextUtils.isEmpty(avatar) ? null : Uri.parse(avatar));
    }

    public SlaveLink getSlaveLink() {
        return slaveLink;
    }

    public void setIndicatorVisibility(int visibility) {
        indicatorView.setVisibility(visibility);
    }

    public void setOnBubbleClickListener(OnClickListener listener) {
        avatarView.setOnClickListener(listener);
    }
}
