package com.bralefen.picturecreate;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Takes the photo picker's answer on the screen that opened it: the picker (PhotoPickActivity,
 * request code 10001) hands back the publish screen's intent with the chosen photos, which is
 * started from here.
 */
public class PictureCreateManager {

    public static final int REQUEST_PHOTO_PICK = 10001;

    public static boolean isPictureRequestCode(int requestCode) {
        return requestCode == REQUEST_PHOTO_PICK;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        Intent publish = publishIntent(requestCode, resultCode, data);
        if (publish != null && activity != null && !activity.isFinishing()) {
            activity.startActivity(publish);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Fragment fragment) {
        Intent publish = publishIntent(requestCode, resultCode, data);
        if (publish != null && fragment != null && fragment.getActivity() != null) {
            fragment.startActivity(publish);
        }
    }

    /** The intent to go on with: the picker's result when it names a screen, else null. */
    static Intent publishIntent(int requestCode, int resultCode, Intent data) {
        if (!isPictureRequestCode(requestCode) || resultCode != Activity.RESULT_OK || data == null
                || data.getComponent() == null) {
            return null;
        }
        return new Intent(data);
    }
}
