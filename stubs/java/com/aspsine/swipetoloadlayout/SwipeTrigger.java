// Stand-in for SwipeToLoadLayout (com.aspsine.swipetoloadlayout): what a refresh header hears while it is pulled.
package com.aspsine.swipetoloadlayout;

public interface SwipeTrigger {
    void onPrepare();

    /** yScrolled: how far the content is pulled; isComplete: the refresh has finished. */
    void onMove(int yScrolled, boolean isComplete, boolean automatic);

    void onRelease();

    void onComplete();

    void onReset();

    /** Further move callbacks of this fork; the stand-in layout does not send them. */
    default void S1(int yScrolled, boolean isComplete, boolean automatic) {
    }

    default void U2() {
    }

    default void W2() {
    }
}
