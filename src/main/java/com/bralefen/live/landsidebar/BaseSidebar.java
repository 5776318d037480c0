package com.bralefen.live.landsidebar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bralefen.utils.DisplayUtils;

/**
 * A panel that slides over the live screen: from the right edge in landscape (full height, the
 * content's width), from the bottom in portrait (full width). Subclasses give the content, either a
 * layout (getLayoutId, then findViews) or a view (createContentView).
 */
public class BaseSidebar extends PopupWindow {

    private final Activity activity;
    /** The activity, under the name the panels read it by. */
    protected final Context mContext;
    private View content;

    public BaseSidebar(Activity activity) {
        super(activity);
        this.activity = activity;
        this.mContext = activity;
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public Activity getActivity() {
        return activity;
    }

    /** Layout of the content; 0 when the subclass builds it in createContentView. */
    protected int getLayoutId() {
        return 0;
    }

    protected View createContentView(Activity context) {
        int layoutId = getLayoutId();
        return layoutId == 0 ? null : LayoutInflater.from(context).inflate(layoutId, null);
    }

    /** Looks the content's views up, once it exists. */
    protected void findViews() {
    }

    /** Colour resource behind the content. */
    protected int getBackgroundColor() {
        return android.R.color.transparent;
    }

    /** Hook to set the dismiss listener once the content exists. */
    protected void setDismissListener() {
    }

    /** Width of the panel in landscape. */
    protected int getContentWidth() {
        return DisplayUtils.dip2px(activity, 320);
    }

    protected void setPortraitSize() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected void setLandscapeSize() {
        setWidth(getContentWidth());
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Puts a size set while the panel shows into effect. */
    protected void updateSidebar() {
        if (isShowing()) {
            update(getWidth(), getHeight());
        }
    }

    public View findViewById(int id) {
        ensureContent();
        return content == null ? null : content.findViewById(id);
    }

    private void ensureContent() {
        if (content != null || activity == null) {
            return;
        }
        content = createContentView(activity);
        if (content == null) {
            return;
        }
        setContentView(content);
        setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(getBackgroundColor())));
        findViews();
        setDismissListener();
    }

    /** Shows the panel at the right edge (landscape) or the bottom (portrait) of the activity. */
    public void showSidebar() {
        if (activity == null || activity.isFinishing() || isShowing()) {
            return;
        }
        ensureContent();
        if (content == null) {
            return;
        }
        View anchor = activity.getWindow().getDecorView();
        if (DisplayUtils.isLandscape()) {
            setLandscapeSize();
            showAtLocation(anchor, Gravity.END | Gravity.TOP, 0, 0);
        } else {
            setPortraitSize();
            showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
    }
}
