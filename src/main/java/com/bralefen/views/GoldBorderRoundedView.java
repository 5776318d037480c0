package com.bralefen.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bralefen.bean.AuchorBean;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvavan.kuaiya.R;

/**
 * A user's round avatar with a gold ring for rich and noble users (a "tuhao" medal, a noble
 * title or a border style from the server) and a small badge for verified users.
 */
public class GoldBorderRoundedView extends FrameLayout {
    private final SimpleDraweeView avatar;
    private final ImageView border;
    private final ImageView verifiedBadge;
    /** 0: the gold ring follows the user's rank (see setAuthor); any other mode keeps it off. */
    private int borderMode = 0;

    public GoldBorderRoundedView(Context context) {
        this(context, null);
    }

    public GoldBorderRoundedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GoldBorderRoundedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int ring = Math.round(3 * getResources().getDisplayMetrics().density);
        avatar = new SimpleDraweeView(context);
        RoundingParams rounding = RoundingParams.asCircle();
        avatar.getHierarchy().setRoundingParams(rounding);
        LayoutParams avatarParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        avatarParams.setMargins(ring, ring, ring, ring);
        addView(avatar, avatarParams);
        border = new ImageView(context);
        border.setImageResource(R.drawable.gold_border_ring_core);
        border.setScaleType(ImageView.ScaleType.FIT_XY);
        border.setVisibility(View.GONE);
        addView(border, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        verifiedBadge = new ImageView(context);
        verifiedBadge.setImageResource(R.drawable.verified_badge_core);
        verifiedBadge.setVisibility(View.GONE);
        addView(verifiedBadge, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.END | Gravity.BOTTOM));
    }

    /**
     * Shows the user's avatar (avatarUrl when given, else the user's own), the verified badge when
     * showVerified and the user is verified, and the gold ring when showBorder and the user has a
     * tuhao medal, a noble title or a border style. A null user with no url clears the avatar.
     */
    public void setAuthor(AuchorBean author, String avatarUrl, int verifiedType, int tuhaoMedal,
                          boolean showVerified, boolean showBorder) {
        String url = avatarUrl;
        if (TextUtils.isEmpty(url) && author != null) {
            url = author.avatar;
        }
        if (TextUtils.isEmpty(url)) {
            avatar.setImageURI((String) null);
        } else {
            FrescoImageLoader.getInstance().loadImage(avatar, url, "gold_border_avatar");
        }
        int verified = verifiedType;
        int medal = tuhaoMedal;
        if (author != null) {
            if (verified <= 0) {
                verified = author.getVerifiedType();
            }
            if (medal <= 0) {
                medal = author.getTuHaoMedal();
            }
        }
        verifiedBadge.setVisibility(showVerified && verified > 0 ? View.VISIBLE : View.GONE);
        boolean rich = medal > 0 || (author != null && (author.noble != null && !TextUtils.isEmpty(author.noble.id)
                || !TextUtils.isEmpty(author.border_style)));
        border.setVisibility(borderMode == 0 && showBorder && rich ? View.VISIBLE : View.GONE);
    }

    public void setBorderMode(int mode) {
        borderMode = mode;
        if (mode != 0) {
            border.setVisibility(View.GONE);
        }
    }

    public void setAuthor(AuchorBean author, String avatarUrl, int verifiedType, int tuhaoMedal) {
        setAuthor(author, avatarUrl, verifiedType, tuhaoMedal, true, true);
    }

    public void setAuthor(AuchorBean author, boolean showVerified, boolean showBorder) {
        setAuthor(author, null, 0, 0, showVerified, showBorder);
    }

    public void setAuthor(AuchorBean author, boolean showBorder) {
        setAuthor(author, null, 0, 0, true, showBorder);
    }

    public void setAuthor(AuchorBean author) {
        setAuthor(author, null, 0, 0, true, true);
    }

    public void showGoldBorder() {
        border.setVisibility(View.VISIBLE);
    }

    public void hideGoldBorder() {
        border.setVisibility(View.GONE);
    }

    /** Clears the avatar, the ring and the badge (for a recycled row). */
    public void reset() {
        avatar.setImageURI((String) null);
        border.setVisibility(View.GONE);
        verifiedBadge.setVisibility(View.GONE);
    }

    /** Sets the avatar's width and height in pixels; the ring follows it. */
    public void setAvatarSize(int px) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(px, px);
        } else {
            lp.width = px;
            lp.height = px;
        }
        setLayoutParams(lp);
    }

    public SimpleDraweeView getImageView() {
        return avatar;
    }

    public GenericDraweeHierarchy getHierarchy() {
        return avatar.getHierarchy();
    }

    public void setHierarchy(GenericDraweeHierarchy hierarchy) {
        avatar.setHierarchy(hierarchy);
    }
}
