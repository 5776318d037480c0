package com.bralefen.detail.Comment;

/** Told how opening a shared (popularity) red packet ended: opened, or no longer valid (gone or expired). */
public interface OpenShareRedPacketListener {
    void onPacketOpened(String tsId);

    void onPacketInvalid(String tsId);
}
