package com.bralefen.feeds.image.photobrowse;

import android.app.Activity;
import android.app.Dialog;

import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.feed.photobrowse.model.PhotoBrowseInfo;
import com.bralefen.main.feed.photobrowse.view.PhotoBrowseView;

/**
 * Opens a feed row's pictures full screen (ImageCoverView), in the app's photo browser
 * (com.bralefen.main.feed.photobrowse), with its menu.
 */
public final class PhotoBrowseDialog {

    private PhotoBrowseDialog() {
    }

    /**
     * @param tag the list the row is in (the browser reports nothing by it)
     * @return the dialog shown, or null when the activity is gone
     */
    public static Dialog show(Activity activity, BaseFocusFeed feed, PhotoBrowseInfo info,
                              PhotoBrowseView.LoadingBitmapCallback loadingCallback, String tag) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        Dialog dialog = com.bralefen.main.feed.photobrowse.PhotoBrowseDialog.create(activity, feed, info, true,
                true, loadingCallback);
        dialog.show();
        return dialog;
    }
}
