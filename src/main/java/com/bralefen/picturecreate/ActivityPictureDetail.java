/*
 * Works as a pass-through screen with no layout of its own: onCreate hands the launch intent to
 * handleIntent, which reads the "relateid" extra, passes it to PictureUtil.openPictureDetail and
 * then finishes. A null intent or an empty id finishes at once without opening anything.
 */
package com.bralefen.picturecreate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.picturecreate.util.PictureUtil;
import com.bralefen.utils.LivingLog;

public class ActivityPictureDetail extends BaseFragmentActivity {

    private void handleIntent(Intent intent) {
        if (intent == null) {
            finish();
            return;
        }

        String videoId = intent.getStringExtra("relateid");
        LivingLog.printArgs("ActivityPictureDetail", "handleIntent:videoId:", videoId);
        if (TextUtils.isEmpty(videoId)) {
            finish();
            return;
        }

        PictureUtil.openPictureDetail(this, videoId);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }
}
