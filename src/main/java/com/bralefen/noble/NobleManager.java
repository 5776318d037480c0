package com.bralefen.noble;

import com.bralefen.utils.FileUtilsLite;

/**
 * Noble resources (badges, frames) are fetched by URL with each noble's data, and kept in the
 * noble folder. updateResource runs on each resource check and keeps that folder in place.
 */
public class NobleManager {
    private static final NobleManager INSTANCE = new NobleManager();

    private NobleManager() {
    }

    public static NobleManager getInstance() {
        return INSTANCE;
    }

    public void updateResource() {
        FileUtilsLite.getUserDir();
    }
}
