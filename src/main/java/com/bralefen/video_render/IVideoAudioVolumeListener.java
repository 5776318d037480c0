package com.bralefen.video_render;

/** Hears how loud the played streams are, for the speaking animation of an audio live. */
public interface IVideoAudioVolumeListener {

    /** The loudness of one audio source. */
    class AudioVolumeInfo {
        public String uid;
        /** 0 (silent) to 255. */
        public int volume;
    }

    void onAudioVolumeIndication(AudioVolumeInfo[] audios);
}
