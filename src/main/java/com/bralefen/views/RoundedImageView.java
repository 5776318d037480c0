/*
 * Shows an image clipped to a circle and, in onDraw, paints two optional marks on top: a gold ring
 * when tuhaoMedal is positive and a blue dot with a white rim at the bottom-right corner when
 * verifiedType is positive. setAuthor picks the image URL and the mark values, falling back to the
 * author's own data. setVerifiedAndMedal stores the marks and asks for a redraw.
 */
package com.bralefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.bralefen.bean.AuchorBean;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A round image (an avatar, a gift icon, a cover) that can mark its user: a blue dot for a
 * verified user and a gold ring for a user with a "tuhao" medal.
 */
public class RoundedImageView extends SimpleDraweeView {
    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int verifiedType;
    private int tuhaoMedal;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getHierarchy().setRoundingParams(RoundingParams.asCircle());
    }

    /** Loads avatarUrl, or the user's own avatar without one, and marks the user. */
    public void setAuthor(AuchorBean author, String avatarUrl, int verifiedType, int tuhaoMedal) {
        String url = avatarUrl;
        // The explicit URL wins; the author's avatar is used only when none was given.
        if (TextUtils.isEmpty(url) && author != null) {
            url = author.avatar;
        }
        if (TextUtils.isEmpty(url)) {
            setImageURI((String) null);
        } else {
            FrescoImageLoader.getInstance().loadImage(this, url, "rounded_avatar");
        }
        // A positive argument overrides the author's own value; 0 or less falls back to it.
        if (author != null) {
            setVerifiedAndMedal(verifiedType > 0 ? verifiedType : author.getVerifiedType(),
                    tuhaoMedal > 0 ? tuhaoMedal : author.getTuHaoMedal());
        } else {
            setVerifiedAndMedal(verifiedType, tuhaoMedal);
        }
    }

    public void setAuthor(AuchorBean author) {
        setAuthor(author, null, 0, 0);
    }

    /** 0 for either clears its mark. */
    public void setVerifiedAndMedal(int verifiedType, int tuhaoMedal) {
        this.verifiedType = verifiedType;
        this.tuhaoMedal = tuhaoMedal;
        invalidate();
    }

    public void setImageSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        // Setting the params back makes the view lay out again at the new size.
        setLayoutParams(lp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float density = getResources().getDisplayMetrics().density;
        if (tuhaoMedal > 0) {
            badgePaint.setStyle(Paint.Style.STROKE);
            badgePaint.setStrokeWidth(2 * density);
            badgePaint.setColor(0xFFD29B2A);
            // Inset by one dp so the 2 dp stroke, centred on the circle, stays inside the bounds:
            // a 48 dp view at density 2 is 96 px, so the radius is 48 - 2 = 46 px and the 4 px
            // stroke spans 44 to 48.
            float r = Math.min(w, h) / 2f - density;
            canvas.drawCircle(w / 2f, h / 2f, r, badgePaint);
        }
        if (verifiedType > 0) {
            // The dot's radius is an eighth of the shorter side, and its centre sits that far from
            // the right and bottom edges so it touches both; the blue fill, drawn one dp smaller,
            // leaves a white rim.
            float r = Math.min(w, h) / 8f;
            badgePaint.setStyle(Paint.Style.FILL);
            badgePaint.setColor(0xFFFFFFFF);
            canvas.drawCircle(w - r, h - r, r, badgePaint);
            badgePaint.setColor(0xFF2F80ED);
            canvas.drawCircle(w - r, h - r, r - density, badgePaint);
        }
    }
}
