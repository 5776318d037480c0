package com.bralefen.mvp;

/**
 * Makes the instance that an inject helper hands to a presenter or view manager.
 */
public interface Factory<T> {
    T get();
}
