package com.bralefen.live.layout;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.prinono.zego.widgets.LinkVideoView;

/**
 * One way of placing the videos of a live on the screen. A subclass places the main video
 * (resetMainVideoPos) and each link video (resetLinkVideoPos); this base keeps the datas, the rect
 * the main video ends up in, and redoes the placing when the datas, the layout mode or the
 * configuration change.
 */
public abstract class LiveLayoutBase {
    protected LiveLayoutDatas layoutDatas = new LiveLayoutDatas();
    /** The view holding the main video, moved with it; may be null. */
    protected View mainVideoContainer;
    private final Rect mainVideoRect = new Rect();
    private int mode = -1;
    private int count = -1;
    private boolean flag;
    private int index = -1;

    public abstract void resetLinkVideoPos(LinkVideoView view);

    public abstract void resetMainVideoPos();

    /** How far below the screen's top the videos start. */
    public abstract int getTopOffset();

    public LiveLayoutDatas getLayoutDatas() {
        return layoutDatas;
    }

    public void setLayoutDatas(LiveLayoutDatas datas) {
        this.layoutDatas = datas == null ? new LiveLayoutDatas() : datas;
        onDatasChanged(this.layoutDatas);
    }

    /** The datas changed: the videos are placed again. */
    public void onDatasChanged(LiveLayoutDatas datas) {
        refreshLayout();
    }

    /** Places the main video and every link video again. */
    public void refreshLayout() {
        resetMainVideoPos();
        if (layoutDatas.linkVideoViews != null) {
            for (LinkVideoView view : layoutDatas.linkVideoViews) {
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    resetLinkVideoPos(view);
                }
            }
        }
    }

    /** The layout became the current one. */
    public void onVisible() {
    }

    /** The screen's configuration (orientation, size) changed. */
    public void onConfigChanged() {
    }

    /**
     * The live's link layout changed (mode, number of videos, flag, highlighted index); returns
     * whether any of them differs from the last call.
     */
    public boolean onLayoutChanged(int mode, int count, boolean flag, int index) {
        boolean changed = this.mode != mode || this.count != count || this.flag != flag || this.index != index;
        this.mode = mode;
        this.count = count;
        this.flag = flag;
        this.index = index;
        return changed;
    }

    /** Whether a video of that size is shown as a landscape one. */
    public boolean isLandscape(int videoWidth, int videoHeight, boolean resetSize, int orientation) {
        return videoWidth > 0 && videoHeight > 0 && videoWidth >= videoHeight;
    }

    public void setMainVideoRect(Rect rect) {
        if (rect != null) {
            mainVideoRect.set(rect);
        }
    }

    /** Where the main video is now (a copy). */
    public Rect getMainVideoRect() {
        return new Rect(mainVideoRect);
    }

    /** The layout the happy-PK page sits in: the parent of the PK cover, when it is a RelativeLayout. */
    public RelativeLayout getHappyPkLayout() {
        View cover = layoutDatas.pkCoverView;
        ViewParent parent = cover == null ? null : cover.getParent();
        return parent instanceof RelativeLayout ? (RelativeLayout) parent : null;
    }
}
