/*
 * Listener for a startup action's start, finish and hand-off onward.
 */
package com.bralefen.main.startup.action;

public interface ActionRunListener {
    void onActionStart(boolean isDeferrd);

    void onActionFinish(boolean isDeferrd);

    void next();
}
