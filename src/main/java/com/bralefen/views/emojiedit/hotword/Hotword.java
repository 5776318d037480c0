package com.bralefen.views.emojiedit.hotword;

/**
 * A ready-made line the viewer can send in the live room with one tap: word is what gets sent,
 * displayText what the button shows (the word itself when the server gives no shorter text).
 */
public class Hotword {
    public String word;
    public String displayText;

    public String getWord() {
        return word;
    }

    public String getDisplayText() {
        return displayText == null || displayText.isEmpty() ? word : displayText;
    }
}
