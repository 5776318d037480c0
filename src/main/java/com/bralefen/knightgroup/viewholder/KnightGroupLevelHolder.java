package com.bralefen.knightgroup.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.knightgroup.bean.KnightGroupClubInfoBean;
import com.bralefen.utils.DisplayUtils;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvavan.kuaiya.R;

/**
 * The knight group badge of the "me" page entry: the group's level icon and its name.
 */
public class KnightGroupLevelHolder {

    private final SimpleDraweeView levelIcon;
    private final TextView nameView;
    private final View labelView;

    public KnightGroupLevelHolder(View itemView) {
        labelView = itemView;
        levelIcon = (SimpleDraweeView) itemView.findViewById(R.id.knight_group_level_icon_me);
        nameView = (TextView) itemView.findViewById(R.id.knight_group_name_me);
    }

    /** The same badge from its parts: the level icon (its colour is the icon's own) and the group's name. */
    public void bind(String levelIcon, String levelIconColor, String name) {
        KnightGroupClubInfoBean clubInfo = new KnightGroupClubInfoBean();
        clubInfo.levelIcon = levelIcon;
        clubInfo.levelIconColor = levelIconColor;
        clubInfo.clubName = name;
        bind(clubInfo);
    }

    /** The badge's height, in dp (an audience row's smaller badge). */
    public void setLabelHeight(float height) {
        ViewGroup.LayoutParams params = labelView.getLayoutParams();
        if (params != null) {
            params.height = DisplayUtils.dip2px(height);
            labelView.setLayoutParams(params);
        }
    }

    /** The name's text size, in sp. */
    public void setTextSize(int size) {
        if (nameView != null) {
            nameView.setTextSize(size);
        }
    }

    /** Binds the badge as {@link #bind(String, String, String)} does and gives back its width in pixels. */
    public int bindLabel(String name, String levelIconColor, String levelIcon) {
        bind(levelIcon, levelIconColor, name);
        labelView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return labelView.getMeasuredWidth();
    }

    public void bind(KnightGroupClubInfoBean clubInfo) {
        if (clubInfo == null) {
            return;
        }
        if (nameView != null) {
            nameView.setText(TextUtils.isEmpty(clubInfo.clubName) ? "" : clubInfo.clubName);
        }
        if (levelIcon != null) {
            String icon = !TextUtils.isEmpty(clubInfo.tagLevelIconSmall) ? clubInfo.tagLevelIconSmall : clubInfo.levelIcon;
            levelIcon.setVisibility(TextUtils.isEmpty(icon) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(icon)) {
                FrescoImageLoader.getInstance().loadImage(levelIcon, icon, "knight_group");
            }
        }
    }
}
