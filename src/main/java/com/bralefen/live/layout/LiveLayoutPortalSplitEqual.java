/*
 * Lays the main stream and up to two link streams side by side in one row of fixed height below a
 * top offset. The main widget takes the first column, and each link takes the column after the
 * visible links with a lower render index. Both the renderer layout and the view positions are
 * set, and the row's bottom edge places the anchor-centre view through applyTopMargin. An Integer
 * tag on the main video container can add a vertical offset, and configuration changes trigger
 * refreshLayout.
 */
package com.bralefen.live.layout;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.env.AppEnvLite;
import com.bralefen.video_render.DisplayMode;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.widget.LiveWidget;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.widgets.LinkVideoView;

public class LiveLayoutPortalSplitEqual extends LiveLayoutBase {
    /**
     * Read once at class load from the application context, so later density or configuration
     * changes do not update these values.
     */
    public static final int TOP_OFFSET = AppEnvLite.getContext().getResources().getDimensionPixelOffset(R.dimen.a1s);
    public static final int ITEM_HEIGHT = AppEnvLite.getContext().getResources().getDimensionPixelOffset(R.dimen.a1r);

    private Handler handler = new Handler(Looper.getMainLooper());

    private int getItemHeight() {
        return ITEM_HEIGHT;
    }

    private int getColumnCount() {
        // Never below 1, so the width divisions below never divide by zero when there are no
        // links.
        return Math.max(layoutDatas.getLinkCount(),1);
    }

    @Override
    public void resetLinkVideoPos(final LinkVideoView linkView) {
        if (linkView == null){
            return;
        }
        // Only render positions 1 and 2 are placed; 0 and anything above 2 return without changes.
        if (linkView.getRenderPos() == 0) {
            return;
        }
        if (linkView.getRenderPos() > 2){
            return;
        }
        TargetScreenSurface targetScreen = layoutDatas.targetScreen;
        if (targetScreen == null) {
            return;
        }
        linkView.hideGuideImage();
        linkView.setAllowLink(false);
        linkView.setDragEnabled(false);

        int columnCount = getColumnCount();
        // Column width uses the shorter screen side. Example: a 1080x1920 screen with 3 links
        // gives width = 1080/3 = 360.
        final int width = Math.min(layoutDatas.targetScreen.getWidth(), layoutDatas.targetScreen.getHeight()) / columnCount;

        // Starts at 1 because column 0 holds the main video. Each visible view with a lower render
        // index shifts this one a column to the right, and the view itself is never counted.
        // Continuing the example, one such view gives index 2 and x = 720.
        int index = 1;
        for (LinkVideoView view : layoutDatas.linkVideoViews) {
            if (view.getVisibility() == View.VISIBLE && view.getRenderIndex() < linkView.getRenderIndex()) {
                index++;
            }
        }

        final int x = width * index;
        final int height = getItemHeight();
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linkView.getLayoutParams();
        params.width = width;
        params.height = height;
        linkView.setLayoutParams(params);
        int marginYOffset = 0;
        if (mainVideoContainer != null) {
            // An Integer tag on the main container adds a vertical offset; any other tag, or no
            // tag, counts as 0.
            Object marginTagValue = mainVideoContainer.getTag(R.id.ezd);
            if (marginTagValue instanceof Integer) {
                marginYOffset = (int) marginTagValue;
            }
        }
        final int top = TOP_OFFSET + marginYOffset;//top margin , sub widget y offset

        // Position, anchor margin and renderer layout are applied together on the main looper,
        // after the new size params have been set.
        handler.post(new Runnable() {
            @Override
            public void run() {
                linkView.setX(x);
                linkView.setY(top);


                // Places the anchor-centre view relative to the bottom edge of this row.
                applyTopMargin(top + params.height);


                final Rect dstLiveRect = new Rect(x, top, x + width, top + getItemHeight());//比较小的视频播出区域

                LiveWidget mWidget = linkView.getLiveWidget();
                if (mWidget != null) {
                    TargetScreenSurface screen = layoutDatas.targetScreen;
                    if (screen != null) {
                        // The render rect mirrors the view's own x, top and size, cropped with
                        // CLIP.
                        VideoRenderEngine.INSTANCE.setWidgetLayout(mWidget, dstLiveRect, screen, DisplayMode.CLIP);
                        return;
                    }
                }
                Log.i("LiveLayoutPortalSplitEq", "getLiveWidget==null view.info=" + linkView.getSlaveLink());
            }
        });
    }

    @Override
    public void resetMainVideoPos() {
        if(layoutDatas.mainLiveWidget == null) {
            return;
        }
        if(layoutDatas.targetScreen == null) {
            return;
        }
        int marginTop = 0;
        if (mainVideoContainer != null) {
            Object marginTagValue = mainVideoContainer.getTag(R.id.ezd);
            if (marginTagValue instanceof Integer) {
                marginTop = (int) marginTagValue;
            }
        }
        marginTop += TOP_OFFSET;
        Rect srcRect = layoutDatas.targetScreen.getScreenRect();
        if (srcRect.width() < 1 || srcRect.height() < 1) {
            return;
        }
        int columnCount = getColumnCount();
        // Example: screen width 1080, 2 links, tag 0, TOP_OFFSET 100 and ITEM_HEIGHT 300 give
        // dstRect = (0,100,540,400). Unlike the link columns, this width divides the screen width
        // rather than the shorter side.
        Rect dstRect = new Rect(0, marginTop, layoutDatas.targetScreen.getWidth() / columnCount, marginTop + getItemHeight());
        if(layoutDatas.targetScreen != null) {
            VideoRenderEngine.INSTANCE.setWidgetLayout(this.layoutDatas.mainLiveWidget, dstRect, layoutDatas.targetScreen, DisplayMode.CLIP);
        }
        Rect restoreRect = new Rect(dstRect);
        // The stored rect keeps the row's top and bottom but stretches right to the screen rect's
        // right edge.
        restoreRect.right = srcRect.right;
        setMainVideoRect(restoreRect);
        if(mainVideoContainer != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainVideoContainer.getLayoutParams();
            params.width = dstRect.width();
            params.height = getItemHeight();
            params.leftMargin = 0;
            params.topMargin = marginTop;
            mainVideoContainer.setLayoutParams(params);
        }
    }

    @Override
    public int getTopOffset() {
        return TOP_OFFSET;
    }

    @Override
    public void onConfigChanged() {
        super.onConfigChanged();
        // Re-runs layout so the columns and the anchor pick up the new screen dimensions.
        refreshLayout();
    }

    public void applyTopMargin(int topMargin) {
        View anchorCenterLayout = layoutDatas.getAnchorCenterView();
        // A zero margin or a missing anchor view leaves the anchor untouched.
        if (topMargin == 0 || anchorCenterLayout == null) {
            return;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) anchorCenterLayout.getLayoutParams();
        if (params == null) {
            return;
        }

        Resources resources = anchorCenterLayout.getResources();
        int dp10 = resources.getDimensionPixelOffset(R.dimen.a_w);
        int dp40 = resources.getDimensionPixelOffset(R.dimen.a1v);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Pins the anchor to the right with a dp10 right margin, lifted dp10 + dp40 above the
        // given edge. Example: top 200 and height 300 give an edge of 500, so the top margin is
        // 500 minus those two sizes.
        params.setMargins(0, topMargin - (dp10 + dp40), dp10, 0);
        anchorCenterLayout.setLayoutParams(params);
    }
}
