/*
 * Public-room variant of the dynamic portrait layout. It keeps the gift widget above other widgets
 * whenever layout data arrives and refreshes the dynamic widget on every layout change.
 */
package com.bralefen.live.layout;

import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.widget.GiftWidget;

@SuppressWarnings("ALL")
public class LiveLayoutPortalPublicRoomNew extends LiveLayoutPortalDynamic {

    @Override
    public void onDatasChanged(LiveLayoutDatas datas) {
        super.onDatasChanged(datas);

        if (datas == null){
            return;
        }

        GiftWidget giftWidget = datas.giftWidget;
        if (giftWidget == null){
            return;
        }
        VideoRenderEngine.INSTANCE.setWidgetOnTop(giftWidget,true);
    }

    @Override
    public boolean onLayoutChanged(int mode, int count, boolean flag, int index) {
        // Skips the base handling entirely and always reports no change.
        refreshLayout();
        return false;
    }
}
