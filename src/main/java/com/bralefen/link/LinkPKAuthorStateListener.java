package com.bralefen.link;

/** Told when the anchor's linked PK starts and stops (the live screen hides its bottom bar meanwhile). */
public interface LinkPKAuthorStateListener {
    void onStart();

    void onStop();
}
