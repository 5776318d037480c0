package com.welsatix.ogre.base;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;

/** The common part of a layer config: the thumbnail sequence to render and the frame gap. */
public class MTOgreDefaultInfo {
    /** Folder and file-name prefix of rendered thumbnails. */
    public static class MTThumbnailSeq {
        public String thumbnailPath = "";
        public String thumbnailPrefix = "";

        public String getThumbnailPath() {
            return thumbnailPath;
        }

        public String getThumbnailPrefix() {
            return thumbnailPrefix;
        }
    }

    public MTThumbnailSeq thumbnail;
    public float frameGap;

    /** Null for an empty or malformed config. */
    public static MTOgreDefaultInfo deserialInfo(String config) {
        if (!MTUtils.isValidString(config)) {
            return null;
        }
        try {
            return MTJSONUtils.fromJson(config, MTOgreDefaultInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    public MTThumbnailSeq getThumbnail() {
        return thumbnail;
    }

    public float getFrameGap() {
        return frameGap;
    }
}
