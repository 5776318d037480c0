package com.bralefen.effvideo;

import android.app.Activity;

import com.bralefen.dynamicpublish.PublishConstants;
import com.bralefen.picturecreate.PhotoPickActivity;

/** Screens the recorder opens. */
public class JumpHelper {

    /**
     * Opens the photo and video picker from the recorder: showType as the picker takes it,
     * whether it offers the camera, whether the pick is for a plugin. soundEnabled is the
     * recorder's sound switch; the picker keeps its own.
     */
    public static void openMediaPicker(Activity activity, String showType, boolean canShowCamera, boolean fromPlugin, boolean soundEnabled) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        PublishConstants.setCanShowCamera(canShowCamera);
        PhotoPickActivity.startPhotoPickDefault(activity, showType, null, 0, fromPlugin, null);
    }
}
