package com.bralefen.knightgroup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.knightgroup.R;
import com.bralefen.knightgroup.bean.KnightGroupMyInfo;

/**
 * Bottom bar of the knight group page: the user's own member level and score toward the next
 * level.
 */
public class KnightGroupBottomView extends LinearLayout {

    private final TextView infoView;

    public KnightGroupBottomView(Context context) {
        this(context, null);
    }

    public KnightGroupBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        infoView = new TextView(context);
        addView(infoView);
    }

    public void setMyInfo(KnightGroupMyInfo my) {
        if (my == null) {
            return;
        }
        infoView.setText(getContext().getString(R.string.knight_belong_my, my.memberLevel, my.memberScore, my.targetLevelScore));
    }
}
