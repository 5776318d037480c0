package com.bralefen.live.localfile.music;

/**
 * A song file of the user's own music on the device, kept in the music cache's JSON lists
 * (MusicClassSaveController); the lists are read and written whole, so no field is named here.
 */
public class LocalMusicBean {
}
