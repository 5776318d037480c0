package com.bralefen.live.view.sticker.v2;

import java.util.HashMap;
import java.util.Map;

/** The addresses that sticker pictures were uploaded to, by local file, so each is uploaded once. */
public class StickerS3UrlManager {
    private static final StickerS3UrlManager INSTANCE = new StickerS3UrlManager();
    private final Map<String, String> urls = new HashMap<>();

    public static StickerS3UrlManager getInstance() {
        return INSTANCE;
    }

    public synchronized String getS3Url(String fileUrl) {
        return fileUrl == null ? null : urls.get(fileUrl);
    }

    public synchronized void putS3Url(String fileUrl, String s3Url) {
        urls.put(fileUrl, s3Url);
    }
}
