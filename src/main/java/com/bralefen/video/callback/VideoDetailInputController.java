package com.bralefen.video.callback;

/** The comment input of the video detail page. */
public interface VideoDetailInputController {

    boolean isShowing();

    /** Shows the hint in the empty input. */
    void showHint(String hint);

    /** Empties the input after a comment was sent. */
    void clear();

    /** The input was closed without sending: its text is dropped. */
    void cancel();

    /** Refreshes the send control from the input's text. */
    void updateState();
}
