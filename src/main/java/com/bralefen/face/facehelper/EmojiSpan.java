/*
 * Holds a SpannableString together with a two-slot int array of offsets.
 */
package com.bralefen.face.facehelper;

import android.text.SpannableString;

public class EmojiSpan {
    public SpannableString spannable;
    public int[] offsets = new int[2];
}
