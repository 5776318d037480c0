package com.bralefen.gift.schedule;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Plays the items of a {@link Provider} on its views: the oldest item any idle view can play goes
 * to the first such view; when a view finishes, the next one is taken. Items no idle view can play
 * now wait. While paused nothing starts.
 */
public class AnimatorConsumer<T> {

    private final List<AnimViewInterface<T>> views;

    private final Provider<?, T> provider;

    private boolean paused = false;

    public AnimatorConsumer(List<AnimViewInterface<T>> views, Provider<?, T> provider) {
        this.views = views != null ? new ArrayList<>(views) : new ArrayList<AnimViewInterface<T>>();
        this.provider = provider;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        consume();
    }

    /** Starts every waiting item an idle view can play. */
    public void consume() {
        if (paused || provider == null) {
            return;
        }
        List<T> queue = provider.getQueue();
        synchronized (queue) {
            Iterator<T> it = queue.iterator();
            while (it.hasNext()) {
                T item = it.next();
                AnimViewInterface<T> view = idleViewFor(item);
                if (view != null) {
                    it.remove();
                    view.play(item, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            consume();
                        }
                    });
                }
            }
        }
    }

    private AnimViewInterface<T> idleViewFor(T item) {
        for (AnimViewInterface<T> view : views) {
            if (view != null && view.getStatus() == AnimViewStatus.IDLE && view.canPlay(item)) {
                return view;
            }
        }
        return null;
    }
}
