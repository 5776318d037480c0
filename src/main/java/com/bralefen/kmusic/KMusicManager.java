package com.bralefen.kmusic;

import com.bralefen.env.AppEnvLite;

/**
 * Helpers of the karaoke music screens: sizes in dp and the check that keeps emoji out of song
 * searches.
 */
public class KMusicManager {

    public static int dpToPx(int dp) {
        float density = AppEnvLite.getContext().getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    /** Whether the text holds an emoji or another symbol outside the basic plane. */
    public static boolean containsEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            int type = Character.getType(cp);
            if (Character.isSupplementaryCodePoint(cp) || type == Character.OTHER_SYMBOL
                    || (cp >= 0x2600 && cp <= 0x27BF)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }
}
