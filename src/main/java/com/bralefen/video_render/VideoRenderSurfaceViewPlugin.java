// Stand-in for the app's native GL render view (the video render engine is not in this build): it shows nothing.
package com.bralefen.video_render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

public class VideoRenderSurfaceViewPlugin extends FrameLayout {

    /** Renders at a lower frame rate (set from the debug settings and the saved preference). */
    public static boolean IS_LOW_FRAME = false;
    /** Player schedule address handed down by the server config. */
    public static String scheduleUrl = "";
    /** Test schedule address, used instead of scheduleUrl when set. */
    public static String scheduleUrlTest = "";

    private TextureView topRenderView;

    public VideoRenderSurfaceViewPlugin(Context context) {
        super(context);
    }

    public VideoRenderSurfaceViewPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Background colour of the render area, as alpha/red/green/blue parts in 0..1 (-1 for the view id slot). */
    public void setViewBackgroundColor(int viewId, float a, float r, float g, float b) {
        setBackgroundColor(android.graphics.Color.argb((int) (a * 255), (int) (r * 255), (int) (g * 255), (int) (b * 255)));
    }

    /** The given texture view is drawn over the render area. */
    public void enableTopRenderView(TextureView view) {
        topRenderView = view;
    }
}
