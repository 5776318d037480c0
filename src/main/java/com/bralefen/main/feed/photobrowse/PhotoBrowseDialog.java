package com.bralefen.main.feed.photobrowse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.main.feed.photobrowse.model.PhotoBrowseInfo;
import com.bralefen.main.feed.photobrowse.view.PhotoBrowseView;

/** A full-screen dialog that browses the photos of a PhotoBrowseInfo in a PhotoBrowseView. */
public class PhotoBrowseDialog {

    private PhotoBrowseDialog() {
    }

    /**
     * @param showMenuButton whether the photo menu button shows
     * @param menuEnabled    whether the opened menu shows its action bar
     * @param loadingCallback the bitmap shown while a photo loads (may give null)
     */
    public static Dialog create(Activity activity, BaseFocusFeed feed, PhotoBrowseInfo info, boolean showMenuButton,
                                boolean menuEnabled, PhotoBrowseView.LoadingBitmapCallback loadingCallback) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final PhotoBrowseView browseView = new PhotoBrowseView(activity);
        final View hostView = activity.getWindow().getDecorView();
        browseView.setHostCallback(new PhotoBrowseView.PhotoBrowseHostCallback() {
            @Override
            public void close() {
                browseView.recycleImages();
                dialog.dismiss();
            }

            @Override
            public View getHostView() {
                return hostView;
            }
        });
        browseView.setLoadingCallback(loadingCallback);
        browseView.setCloseButtonVisible(showMenuButton);
        browseView.setMenuEnabled(menuEnabled);
        browseView.setData(feed, info);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(browseView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setOnKeyListener((d, keyCode, event) -> {
            if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == android.view.KeyEvent.ACTION_UP) {
                browseView.dismiss();
                return true;
            }
            return false;
        });
        return dialog;
    }
}
