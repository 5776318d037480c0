/*
 * Portrait layout that leaves the main and link views untouched and instead hands the dynamic
 * widget its dynamicLayout, with visibility false on refresh and true once the layout becomes
 * visible.
 */
package com.bralefen.live.layout;

import com.bralefen.video_render.widget.BaseWidget;
import com.prinono.zego.widgets.LinkVideoView;

public class LiveLayoutPortalDynamic extends LiveLayoutBase {

    @Override
    public void resetLinkVideoPos(LinkVideoView view) {
    }

    @Override
    public void resetMainVideoPos() {
    }

    @Override
    public void refreshLayout() {
        applyWidgetLayout(false);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        applyWidgetLayout(true);
    }

    void applyWidgetLayout(boolean isVisible) {
        // Nothing happens when no dynamic widget is set.
        BaseWidget mWidget = layoutDatas.dynamicWidget;
        if (mWidget != null) {
            mWidget.updateLayout(layoutDatas.dynamicLayout, isVisible, true);
        }
    }

    @Override
    public int getTopOffset() {
        return 0;
    }
}
