package com.bralefen.picturecreate.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bralefen.dynamic.DynamicDetailActivity;
import com.bralefen.picturecreate.ActivityPictureDetail;

/**
 * Opens a picture post (its relateid): openPicture goes through the ActivityPictureDetail link
 * target, which hands the id to openPictureDetail, the post's detail page (a picture post is a
 * dynamic).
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

    public static void openPictureDetail(Context context, String relateId) {
        if (context == null || relateId == null || relateId.isEmpty()) {
            return;
        }
        DynamicDetailActivity.start(context, relateId, "");
    }
}
