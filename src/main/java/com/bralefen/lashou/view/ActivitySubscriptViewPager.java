package com.bralefen.lashou.view;

import android.content.Context;
import android.util.AttributeSet;

import com.bralefen.lashou.bean.LashouSubscriptDefaultBean;
import com.bralefen.lashou.bean.LashouSubscriptTangramBean;
import com.prinono.zego.bean.Icon_list;

import java.util.List;

/**
 * The vertical pager of activity subscripts in a live room, and what it tells its host: the red
 * packet taps and the icon list and subscripts it got.
 */
public class ActivitySubscriptViewPager extends VerticalViewPager {

    public interface onRedPacketClickListener {
        void onRenqiRedPacketClick();

        void onWorldRedPacketClick();
    }

    public interface OnGetNewShowIconListListener {
        void onNewIconList(List<Icon_list> iconList);

        void onDefaultSubscript(LashouSubscriptDefaultBean bean);

        void onTangramSubscript(LashouSubscriptTangramBean bean);

        void onLiveIdChanged(String liveId);

        void onIconListRefreshed(List<Icon_list> iconList);

        void onUrlChanged(String url);
    }

    public ActivitySubscriptViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
