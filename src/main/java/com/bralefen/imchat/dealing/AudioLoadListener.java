package com.bralefen.imchat.dealing;

/**
 * Result of downloading a voice message: whether the file is now at filePath.
 */
public interface AudioLoadListener {
    void onLoadResult(boolean succeed, int messageId, String url, String filePath);
}
