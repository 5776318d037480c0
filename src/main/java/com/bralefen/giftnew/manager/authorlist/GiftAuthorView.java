/*
 * A RelativeLayout that holds one mode-specific view manager, rebuilds it when the integer mode
 * changes, and forwards selection, data, refresh and dismiss calls to it. setMode destroys the old
 * manager and creates a new one for modes 2 and 3, attaching it to this view; mode 0 empties and
 * hides the view. Updates are dropped until a nonzero mode has shown the view, and also after
 * release or once the hosting activity is finishing. Listeners are handed to a manager when it is
 * built, so they must be set before setMode.
 */
package com.bralefen.giftnew.manager.authorlist;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorListener;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager;
import com.bralefen.giftnew.manager.authorlist.pk.PKGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.pk.PKGiftAuthorListener;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorListener;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorViewManager;

import java.util.HashMap;

public class GiftAuthorView extends RelativeLayout {

    private Context context;
    private IGiftAuthorViewManager viewManager;
    private int mode;
    private boolean shown, destroyed;

    private PKGiftAuthorListener pkListener;
    private ProomGiftAuthorListener proomListener;
    private MultipkGiftAuthorListener multipkListener;

    public GiftAuthorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The context must be an Activity, since it is cast to one to ask whether it is finishing.
     */
    private boolean isUnavailable() {
        if (destroyed)
            return true;
        if (context == null)
            return true;
        return ((Activity) context).isFinishing();
    }

    public void setMode(int mode) {
        if (isUnavailable())
            return;
        // Repeating the current mode returns here, so the manager is not rebuilt; mode starts at
        // 0, so an initial setMode(0) leaves visibility unchanged.
        if (this.mode == mode)
            return;
        this.mode = mode;
        // 0 hides the view
        if (mode == 0) {
            shown = false;
            removeAllViews();
            setVisibility(GONE);
            return;
        }
        if (!shown) {
            shown = true;
            setVisibility(VISIBLE);
        }
        // The old manager's views are cleared before it is destroyed, and the new manager attaches
        // into an empty container.
        removeAllViews();
        if (viewManager != null) {
            viewManager.destroy();
            viewManager = null;
        }
        this.mode = mode;
        // 2: proom, 3: multi-PK; other modes have no view manager
        switch (mode) {
            // Any other nonzero mode, such as 1, leaves the view shown with no manager;
            // updatePkData still works then because it does not use one.
            case 2:
                // The listener is captured here, so setting proomListener later does not reach
                // this manager.
                viewManager = new ProomGiftAuthorViewManager(proomListener);
                break;
            case 3:
                viewManager = new MultipkGiftAuthorViewManager(multipkListener);
                break;
        }
        if (viewManager != null)
            viewManager.attach(context, this);
    }

    public void dismiss() {
        if (viewManager != null)
            viewManager.dismiss();
    }

    public void release() {
        // Once destroyed is set, isUnavailable always returns true, so later setMode and update
        // calls do nothing.
        destroyed = true;
        context = null;
        shown = false;
        pkListener = null;
        proomListener = null;
        multipkListener = null;
        if (viewManager != null)
            viewManager.destroy();
    }

    public void setMultipkListener(MultipkGiftAuthorListener multipkListener) {
        this.multipkListener = multipkListener;
    }

    public void setPkListener(PKGiftAuthorListener pkListener) {
        this.pkListener = pkListener;
    }

    public void setProomListener(ProomGiftAuthorListener proomListener) {
        this.proomListener = proomListener;
    }

    public void setSuspended(boolean suspended) {
    }

    public void refreshView() {
        if (viewManager != null)
            viewManager.refresh();
    }


    public void updateSelection(HashMap<String, Boolean> selection) {
        if (!shown || isUnavailable())
            return;
        if (viewManager != null)
            viewManager.updateSelection(selection);
    }

    public void updateMultipkData(MultipkGiftAuthorData data) {
        if (!shown || isUnavailable())
            return;
        // The instanceof check only passes multi-PK data to a multi-PK manager; in any other mode
        // the data is dropped.
        if (viewManager != null && viewManager instanceof MultipkGiftAuthorViewManager)
            viewManager.updateData(data);
    }

    public void updatePkData(PKGiftAuthorData data) {
        if (!shown || isUnavailable())
            return;
        // This goes straight to the listener, not the manager, and passes only the first PK info
        // entry; pkListener must be set and pkInfoList must not be empty.
        pkListener.onAuthorSelected(data.author, data.pkInfoList.get(0));
    }

    public void updateProomData(ProomGiftAuthorData data) {
        if (!shown || isUnavailable())
            return;
        if (viewManager != null && viewManager instanceof ProomGiftAuthorViewManager)
            viewManager.updateData(data);
    }


}
