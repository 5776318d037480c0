/*
 * Portrait game layout: the main widget is always rendered with FIT over the full target-screen
 * rect. The letterboxed rect the video actually fills is computed from its aspect ratio and stored
 * with setMainVideoRect. Link views get the same fixed size and position-based bottom margin as
 * the other portrait layouts, and every onLayoutChanged call triggers refreshLayout.
 */
package com.bralefen.live.layout;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.DisplayMode;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.widgets.LinkVideoView;

class LiveLayoutPortalGame extends LiveLayoutBase {
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void resetLinkVideoPos(final LinkVideoView linkView) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linkView.getLayoutParams();
        params.alignWithParent = true;
        params.width = linkView.getResources().getDimensionPixelSize(R.dimen.t_);
        params.height = linkView.getResources().getDimensionPixelSize(R.dimen.t8);
        int pos = linkView.getRenderPos();
        switch (pos) {
            case 1:
                // Positions other than 1 and 2 keep their existing bottomMargin.
                params.bottomMargin = linkView.getResources().getDimensionPixelSize(R.dimen.t5);
                break;
            case 2:
                params.bottomMargin = linkView.getResources().getDimensionPixelSize(R.dimen.t6);
                break;
            default:
                break;
        }
        linkView.setLayoutParams(params);
        LivingLog.d("LiveLayoutPortalGame", "--resetLinkVideoPos(), width:" + linkView.getWidth() + "--height:" + linkView.getHeight());

        // Translation is cleared on the main looper after the new params are applied, removing any
        // translation left on the view.
        handler.post(new Runnable() {
            @Override
            public void run() {
                linkView.setTranslationX(0);
                linkView.setTranslationY(0);
            }
        });
    }

    @Override
    public void resetMainVideoPos() {
        if (layoutDatas.mainLiveWidget == null) {
            return;
        }
        if (layoutDatas.targetScreen == null) {
            return;
        }
        Rect outRect = layoutDatas.targetScreen.getScreenRect();
        // A zero-size screen rect returns before anything is rendered or stored.
        if (outRect.width() < 1 || outRect.height() < 1) {
            return;
        }
        DisplayMode displayMode = DisplayMode.FIT;
        if (layoutDatas.targetScreen != null) {
            VideoRenderEngine.INSTANCE.setWidgetLayout(layoutDatas.mainLiveWidget, outRect, layoutDatas.targetScreen, displayMode);
        }

        Rect restoreRect = new Rect(outRect);
        int inW = layoutDatas.mainLiveWidget.getVideoWidth();
        int inH = layoutDatas.mainLiveWidget.getVideoHeight();
        float outH = outRect.height();
        // Unlike the clip-by-default layout, nothing catches errors here; the rect is fitted inside
        // the screen, by width for a video wider than the screen, else by height.
        float outW = outRect.width();
        // Cross-multiplied aspect test. Example: screen (0,0,1080,1920) with a 1280x720 video:
        // 1080*720 < 1920*1280, so hResult = 1080*720/1280 = 607, top = (1920-607)/2 = 656 and
        // bottom = 1263.
        if (outW * inH < outH * inW) {
            int hResult = (int) (outW * inH / inW);
            restoreRect.top = outRect.top + (outRect.height() - hResult) / 2;
            restoreRect.bottom = restoreRect.top + hResult;
        } else {
            int wResult = (int) (outH * inW / inH);
            restoreRect.left = outRect.left + (outRect.width() - wResult) / 2;
            restoreRect.right = restoreRect.left + wResult;
        }
        setMainVideoRect(restoreRect);
        if (mainVideoContainer != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainVideoContainer.getLayoutParams();
            // The container keeps the full screen width and parent height with zero margins,
            // independent of the fitted rect.
            params.width = outRect.width();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.leftMargin = 0;
            params.topMargin = 0;
            mainVideoContainer.setLayoutParams(params);
        }
    }

    @Override
    public boolean onLayoutChanged(int mode, int count, boolean flag, int index) {
        boolean isChanged = super.onLayoutChanged(mode, count, flag, index);
        // No caching here: every call refreshes, even when the arguments repeat.
        refreshLayout();
        return isChanged;
    }

    @Override
    public int getTopOffset() {
        return 0;
    }
}
