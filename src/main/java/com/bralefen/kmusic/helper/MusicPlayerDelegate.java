package com.bralefen.kmusic.helper;

/**
 * A live screen that owns the karaoke player; the music menu reaches the player through it.
 */
public interface MusicPlayerDelegate {

    KMusicPlayer getMusicPlayer();
}
