package com.bralefen.gift.faceanim;

import com.bralefen.network.HttpError;
import com.bralefen.network.Request.FileRequestListener;

import java.io.File;

/**
 * Listener of a gift resource download: it keeps where the file goes (path) and which version or
 * source it is (version), for the subclass to check and unpack the file it gets.
 */
public abstract class DownloadGiftFileListener implements FileRequestListener<File> {

    protected final String path;

    protected final String version;

    public DownloadGiftFileListener(String path, String version) {
        this.path = path;
        this.version = version;
    }

    public String getPath() {
        return path;
    }

    public String getVersion() {
        return version;
    }

    @Override
    public void onAsyncResponse(File response) {
    }

    /** A failed download leaves nothing usable: the partial file at path is removed. */
    @Override
    public void onFailure(HttpError error) {
        if (path != null) {
            new File(path).delete();
        }
    }
}
