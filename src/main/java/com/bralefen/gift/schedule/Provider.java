package com.bralefen.gift.schedule;

import java.util.LinkedList;

/**
 * Queues the data that arrives (messages of a live room) as items to play: each piece of data is
 * converted by the subclass (null: nothing to show) and handed, in order, to the consumer set.
 * While disabled, arriving data is dropped.
 */
public abstract class Provider<D, T> {

    private final LinkedList<T> queue = new LinkedList<>();

    private AnimatorConsumer<T> consumer;

    private boolean enabled = true;

    private boolean destroyed = false;

    /** The item to play for the data; null when it shows nothing. */
    protected abstract T convert(D data);

    public void setConsumer(AnimatorConsumer<T> consumer) {
        this.consumer = consumer;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            clear();
        }
    }

    public void add(D data) {
        if (!enabled || destroyed || data == null) {
            return;
        }
        T item = convert(data);
        if (item == null) {
            return;
        }
        synchronized (queue) {
            queue.add(item);
        }
        AnimatorConsumer<T> current = consumer;
        if (current != null) {
            current.consume();
        }
    }

    /** The items waiting, oldest first. */
    LinkedList<T> getQueue() {
        return queue;
    }

    public void clear() {
        synchronized (queue) {
            queue.clear();
        }
    }

    /** Drops everything; later data is ignored. */
    public void destroy() {
        destroyed = true;
        clear();
        consumer = null;
    }
}
