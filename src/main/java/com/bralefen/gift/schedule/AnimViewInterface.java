package com.bralefen.gift.schedule;

import android.animation.Animator;

/**
 * A view that plays queued items (notices) one at a time, for an {@link AnimatorConsumer}.
 */
public interface AnimViewInterface<T> {

    /** Stops what it shows and goes back to idle. */
    void clear();

    AnimViewStatus getStatus();

    /** Whether this view shows items like this one. */
    boolean canPlay(T item);

    /** Plays the item; endListener is told when it has finished. */
    void play(T item, Animator.AnimatorListener endListener);
}
