/*
 * A LinearLayout row that decides whether the user name keeps its natural width or yields space to
 * the labels beside it. The adapter's bind sets the label flags and widths through the setters,
 * and each setter requests a new layout. onMeasure then adds up the estimated width of the name,
 * the level view, every shown label and the spacing, and compares the total with the row's
 * measured width.
 */
package com.bralefen.live.audience.view;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.ixvavan.kuaiya.R;

public class AudienceView extends LinearLayout {

    private static final String TAG = "AudienceView";

    private TextView nameView;
    private View levelView;

    private boolean hasBoss;
    private boolean hasFansGroupLevel;
    private boolean hasKnight;
    private boolean hasRoleIcon;
    private boolean hasNoble;
    private boolean hasTitleCard;

    private int knightWidth;
    private int bossWidth;

    /**
     * Used only to estimate the name's width at a fixed 14dp text size, so the estimate does not
     * follow the name view's own font.
     */
    private TextPaint textPaint = new TextPaint();

    public AudienceView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudienceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setTextSize(DisplayUtils.dip2px(14.0F));
    }

    /**
     * Like the other setters, this only records state, which the next onMeasure reads.
     */
    public void setBossClub(boolean hasBoss, int bossWidth) {
        this.hasBoss = hasBoss;
        this.bossWidth = bossWidth;
        requestLayout();
    }

    public void setFansGroupLevel(boolean hasFansGroupLevel) {
        this.hasFansGroupLevel = hasFansGroupLevel;
        requestLayout();
    }

    public void setKnight(boolean isOpen, int width) {
        hasKnight = isOpen;
        knightWidth = width;
        requestLayout();
    }

    public void setRoleIcon(boolean isOpen) {
        hasRoleIcon = isOpen;
        requestLayout();
    }

    public void setNoble(boolean isOpen) {
        hasNoble = isOpen;
        requestLayout();
    }
    public void setTitleCard(boolean isOpen) {
        hasTitleCard = isOpen;
        requestLayout();
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nameView = (TextView) findViewById(R.id.ekf);
        levelView = findViewById(com.qihoo.qchatkit.R.id.user_level_view);
        ImageView nobleIcon = (ImageView) findViewById(R.id.a0f);
        findViewById(R.id.amj);
        findViewById(R.id.iu);
        findViewById(R.id.c89);
    }


    // Lets the name shrink only when the name and all shown labels don't fit in one line
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Read after the first super.onMeasure, so the row and the level view already have
        // measured sizes.
        int measureWidth = getMeasuredWidth();
        int nameWidth = (int) textPaint.measureText(nameView.getText().toString());
        int userLevelViewWidth = levelView.getMeasuredWidth();

        // Starts with three 3dp gaps, and each shown label below adds its width plus another 5dp;
        // for example, with only a knight label 60px wide, the total is the name, the level, 9dp,
        // 5dp and 60px.
        int margin = DisplayUtils.dip2px(3.0F) + DisplayUtils.dip2px(3.0F) + DisplayUtils.dip2px(3.0F) + 0;
        int knightWidth = 0, bossWidth = 0, userLevelViewWidthTemp = 0, noBleWidth = 0;
        int titleCardViewWidth=0,roleIconWidth=0;
        if (hasKnight) {
            knightWidth = this.knightWidth;
            margin += DisplayUtils.dip2px(5.0F);
        }
        if (hasBoss) {
            bossWidth = this.bossWidth;
            margin += DisplayUtils.dip2px(5.0F);
        }

        if (hasFansGroupLevel) {
            // The fans group label, role icon and noble icon use fixed dp widths instead of
            // measuring those views.
            userLevelViewWidthTemp = DisplayUtils.dip2px(65.88f);
            margin += DisplayUtils.dip2px(5.0F);
        }

        if(hasTitleCard){
            titleCardViewWidth = AppEnvLite.getContext().getResources().getDimensionPixelSize(com.qihoo.qchatkit.R.dimen.normal_chat_title_card_view_width);
            margin += DisplayUtils.dip2px(5.0F);
        }

        if (hasRoleIcon) {
            roleIconWidth = DisplayUtils.dip2px(32.0F);
            margin += DisplayUtils.dip2px(5.0F);
        }
        if (hasNoble) {
            noBleWidth = DisplayUtils.dip2px(40.64f);
            margin += DisplayUtils.dip2px(5.0F);
        }


        LivingLog.verbose(TAG, "==========start=========");
        LivingLog.verbose(TAG, "measureWidth: " + measureWidth);
        LivingLog.verbose(TAG, "nameWidth: " + nameWidth);
        LivingLog.verbose(TAG, "imageWidth: " + userLevelViewWidth);
        LivingLog.verbose(TAG, "userLevelViewWidth: " + userLevelViewWidthTemp);
        LivingLog.verbose(TAG, "titleCardViewWidth:"+titleCardViewWidth);
        LivingLog.verbose(TAG, "margin: " + margin);
        LivingLog.verbose(TAG, "hasFansGroupLevel="+hasFansGroupLevel+",hasTitleCard="+hasTitleCard);
        LivingLog.verbose(TAG, "==========end=========");

        // When the total reaches or passes the row's width, the name switches to weight 1 with
        // width 0 and takes only the space left over; otherwise it wraps its text.
        if ((nameWidth + userLevelViewWidth + margin + knightWidth + bossWidth + userLevelViewWidthTemp + noBleWidth+titleCardViewWidth+roleIconWidth) >= measureWidth) {

            LinearLayout.LayoutParams params = (LayoutParams) nameView.getLayoutParams();
            params.weight = 1f;
            params.width = 0;
            // The row is measured again below so the name's new params take effect in this
            // pass.
            nameView.setLayoutParams(params);
        } else {
            LinearLayout.LayoutParams params = (LayoutParams) nameView.getLayoutParams();
            params.weight = 0;
            params.width = LayoutParams.WRAP_CONTENT;
            nameView.setLayoutParams(params);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
