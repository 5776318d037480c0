/*
 * Lets a host show and hide the no-work popup without holding it.
 */
package com.bralefen.profile.me;

public interface NoWorkPopManager {
    void showNoWorkPop();

    void dismissNoWorkPop();
}
