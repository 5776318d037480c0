package com.bralefen.picturecreate.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bralefen.picturecreate.ActivityPictureDetail;

/**
 * Opens a picture post (its relateid) on the picture detail screen.
 */
public class PictureUtil {

    public static void openPicture(Context context, String relateId) {
        if (context == null || relateId == null || relateId.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, ActivityPictureDetail.class);
        intent.putExtra("relateid", relateId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
