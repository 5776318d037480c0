/*
 * Runs a three-stage compression chain for one source image, synchronously on the thread that
 * calls Builder.launch. A Luban engine writes a thumbnail. TinySizeCompressEngine shrinks that
 * thumbnail, and TinyStorageCompressEngine squeezes the shrunk copy toward a byte limit. Each
 * stage reads the file the previous stage returned, so a null result ends the chain and leaves the
 * later paths null. Whatever paths were produced go to the listener's onSuccess, and anything
 * thrown goes to onError.
 */
package com.qihoo.qchat.thumbnails;

import android.content.Context;

import java.io.File;

public class Compressor {

    private File file;
    private CompressListener mCompressListener;

    public static Builder with(Context context, long conversationId) {
        return new Builder(context, conversationId);
    }

    private Compressor(Builder builder) {
        this.file = builder.file;
        this.mCompressListener = builder.onCompressListener;
    }

    private void launch(Context context, long conversationId) {

        // A missing source file is reported as a NullPointerException to the listener, if one is
        // set, and nothing is written to disk.
        if (file == null) {
            if (mCompressListener != null) {
                mCompressListener.onError(new NullPointerException("image file cannot be null"));
            }
            return;
        }

        try {

            File thumbmail = null;
            File tinyLocal = null;
            File tinyServer = null;
            String thumbmailPath = null;
            String tinyLocalPath = null;
            String tinyServerPath = null;
            // Each stage writes to a fresh path that ImageCacheManager generates inside this
            // conversation's cache directory.
            File sourceThumbmailFile = new File(ImageCacheManager.genImageCachePath(context, conversationId));
            thumbmail = new LubanCompressEngine(file, sourceThumbmailFile).compress();
            if (thumbmail != null) {
                thumbmailPath = thumbmail.getAbsolutePath();
                File sourceTinyLocalFile = new File(ImageCacheManager.genTinyImageCachePath(context, conversationId));
                tinyLocal = new TinySizeCompressEngine(thumbmail, sourceTinyLocalFile).compress();
                if (tinyLocal != null) {
                    tinyLocalPath = tinyLocal.getAbsolutePath();
                    // A new path is requested here rather than reusing the one from the size
                    // stage, so the storage stage does not write over its own input file.
                    File sourceTinyServerFile = new File(ImageCacheManager.genTinyImageCachePath(context, conversationId));
                    tinyServer = new TinyStorageCompressEngine(tinyLocal, sourceTinyServerFile).compress();
                    if (tinyServer != null) {
                        tinyServerPath = tinyServer.getAbsolutePath();
                    }
                }
            }

            // Success is reported even when only part of the chain ran. For example, if the size
            // stage returns null, the listener gets the thumbnail path and two nulls.
            mCompressListener.onSuccess(thumbmailPath, tinyLocalPath, tinyServerPath );

        } catch (Throwable e) {
            mCompressListener.onError(e);
        }
    }


    /**
     * Collects the context, conversation id, source file and listener. launch() then builds a
     * Compressor and runs it at once on the current thread.
     */
    public static class Builder {
        private Context context;
        private long conversationId;
        private File file;
        private CompressListener onCompressListener;

        Builder(Context context, long conversationId) {
            this.context = context;
            this.conversationId = conversationId;
        }

        private Compressor build() {
            return new Compressor(this);
        }

        public void launch() {
            build().launch(context, conversationId);
        }

        public Builder load(File file) {
            this.file = file;
            return this;
        }

        public Builder setCompressListener(CompressListener onCompressListener) {
            this.onCompressListener = onCompressListener;
            return this;
        }
    }

}
