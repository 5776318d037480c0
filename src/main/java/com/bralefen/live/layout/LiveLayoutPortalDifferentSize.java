/*
 * Positions the main stream and link windows for a portrait layout. The main widget is rendered
 * over the full target-screen rect, while a narrower, centred rect is stored through
 * setMainVideoRect when the screen counts as wide. Each link view gets a fixed size and a bottom
 * margin chosen by its render position. onLayoutChanged calls refreshLayout only when its four
 * arguments differ from the previous call.
 */
package com.bralefen.live.layout;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.DisplayMode;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.widgets.LinkVideoView;

public class LiveLayoutPortalDifferentSize extends LiveLayoutBase {
    /**
     * Main-looper handler, so the translation reset runs on the UI thread after the new layout
     * params have been set.
     */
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
                // Only render positions 1 and 2 get a bottom margin; any other position keeps
                // whatever bottomMargin the params already had.
                params.bottomMargin = linkView.getResources().getDimensionPixelSize(R.dimen.t5);
                break;
            case 2:
                params.bottomMargin = linkView.getResources().getDimensionPixelSize(R.dimen.t6);
                break;
            default:
                break;
        }
        linkView.setLayoutParams(params);
        // getWidth and getHeight still report the previous layout here, since setLayoutParams only
        // requests a new layout pass.
        LivingLog.d("LiveLayoutPortalDiffSize", "--resetLinkVideoPos(), width:" + linkView.getWidth() + "--height:" + linkView.getHeight());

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
        // Skips an empty or not-yet-measured screen rect such as 0x0, so the aspect math below
        // never runs on a zero size.
        if (outRect.width() < 1 || outRect.height() < 1) {
            LivingLog.d("LiveLayoutPortalDiffSize", "resetMainVideoPos layout=" + outRect);
            return;
        }
        DisplayMode displayMode = DisplayMode.CLIP;
        Rect restoreRect = new Rect(outRect);
        try {
            float outW = outRect.width();
            float outH = outRect.height();
            if (DisplayUtils.isWideScreen(outW, outH)) {
                displayMode = DisplayMode.FIT;
                int inW = layoutDatas.mainLiveWidget.getVideoWidth();
                int inH = layoutDatas.mainLiveWidget.getVideoHeight();
                // Example: outRect (0,0,2000,1000) with a 1280x720 video gives wResult = 0 +
                // 1000*1280/720 = 1777, left = (2000-1777)/2 = 111 and right = 1888, a centred
                // band of full height.
                int wResult = (int) (restoreRect.left + outH * inW / inH);
                restoreRect.left = (int) ((outW - wResult) / 2.f);
                restoreRect.right = restoreRect.left + wResult;
            }
        } catch (Exception ex) {
            Log.e("matex", "resetMainVideoPos setVideoDisplayMode", ex);
        }
        if (layoutDatas.targetScreen != null) {
            // The renderer gets the full screen rect with the chosen mode, while the possibly
            // narrowed restoreRect is what setMainVideoRect stores.
            VideoRenderEngine.INSTANCE.setWidgetLayout(layoutDatas.mainLiveWidget, outRect, layoutDatas.targetScreen, displayMode);
        }
        setMainVideoRect(restoreRect);
        if (mainVideoContainer != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainVideoContainer.getLayoutParams();
            params.width = outRect.width();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.leftMargin = 0;
            params.topMargin = 0;
            mainVideoContainer.setLayoutParams(params);
        }
    }

    int cachedMode = 0;
    int cachedCount = 0;
    boolean cachedFlag = false;
    int cachedIndex = 0;

    @Override
    public boolean onLayoutChanged(int mode, int count, boolean flag, int index) {
        boolean isChanged = super.onLayoutChanged(mode, count, flag, index);

        // The fields start at 0/0/false/0, so a first call with exactly those values does not
        // refresh; the super result is returned either way.
        if (cachedMode != mode || cachedCount != count || cachedFlag != flag || cachedIndex != index) {
            cachedMode = mode;
            cachedCount = count;
            cachedFlag = flag;
            cachedIndex = index;

            refreshLayout();
        }
        return isChanged;
    }

    @Override
    public int getTopOffset() {
        return 0;
    }
}
