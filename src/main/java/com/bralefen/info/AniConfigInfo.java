package com.bralefen.info;

/**
 * The animation config of a virtual image: the animations it plays in turn, each naming one of
 * the image's PNG sequences (key) and how long it runs (duration, seconds).
 */
public class AniConfigInfo {

    public static class AnimateBean {
        private String key;
        private float duration;

        public String getKey() {
            return key;
        }

        public float getDuration() {
            return duration;
        }
    }
}
