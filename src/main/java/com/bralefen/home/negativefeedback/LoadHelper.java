package com.bralefen.home.negativefeedback;

/** Loads the next page of the list a "not like" shortened. */
public interface LoadHelper {
    void loadMore();

    boolean hasMore();
}
