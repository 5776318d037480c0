package com.bralefen.imchat.dealing;

import android.net.Uri;
import android.text.TextUtils;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * Shows the picture of an image message: a server url, or the local file of a picture still being
 * sent.
 */
public class ImageDealing {
    private static final ImageDealing INSTANCE = new ImageDealing();

    public static ImageDealing getInstance() {
        return INSTANCE;
    }

    public void loadImage(SimpleDraweeView view, String pathOrUrl) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(pathOrUrl) || pathOrUrl.contains("://")) {
            FrescoImageLoader.getInstance().loadImage(view, pathOrUrl, "im_chat");
        } else {
            FrescoImageLoader.getInstance().loadImage(view, Uri.fromFile(new File(pathOrUrl)), "im_chat");
        }
    }
}
