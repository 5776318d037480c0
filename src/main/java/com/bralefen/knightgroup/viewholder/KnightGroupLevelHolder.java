package com.bralefen.knightgroup.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralefen.knightgroup.bean.KnightGroupClubInfoBean;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvavan.kuaiya.R;

/**
 * The knight group badge of the "me" page entry: the group's level icon and its name.
 */
public class KnightGroupLevelHolder {

    private final SimpleDraweeView levelIcon;
    private final TextView nameView;

    public KnightGroupLevelHolder(View itemView) {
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
