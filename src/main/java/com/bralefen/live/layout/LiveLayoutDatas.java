package com.bralefen.live.layout;

import android.view.View;

import com.bralefen.live.layout.bean.LayoutBean;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.widget.BaseWidget;
import com.bralefen.video_render.widget.GiftWidget;
import com.bralefen.video_render.widget.LiveWidget;
import com.prinono.zego.widgets.LinkVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * What a live layout places: the screen it draws on, the main video widget (the watched stream,
 * or the anchor's camera), the link videos, the PK cover, the float view above the videos, and
 * for the dynamic layouts their widget, layout description and gift widget.
 */
public class LiveLayoutDatas {
    public TargetScreenSurface targetScreen;
    public LiveWidget mainLiveWidget;
    public List<LinkVideoView> linkVideoViews = new ArrayList<>();
    public BaseWidget dynamicWidget;
    public LayoutBean dynamicLayout;
    public GiftWidget giftWidget;
    public View floatView;
    public View pkCoverView;

    public void setTarget(TargetScreenSurface target) {
        this.targetScreen = target;
    }

    public void setMainWidget(LiveWidget widget) {
        this.mainLiveWidget = widget;
    }

    public void setLinkVideoViews(List<LinkVideoView> views) {
        this.linkVideoViews = views == null ? new ArrayList<LinkVideoView>() : views;
    }

    public void setFloatView(View floatView) {
        this.floatView = floatView;
    }

    public void setPkCoverView(View pkCoverView) {
        this.pkCoverView = pkCoverView;
    }

    /** The view kept next to the videos (the float icon); null when there is none. */
    public View getAnchorCenterView() {
        return floatView;
    }

    /** Videos now shown: the main one (when set) and each visible link video. */
    public int getLinkCount() {
        int count = mainLiveWidget != null ? 1 : 0;
        if (linkVideoViews != null) {
            for (LinkVideoView view : linkVideoViews) {
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    count++;
                }
            }
        }
        return count;
    }
}
