/*
 * A JobWorker task with a View result type that carries one position, fixed at construction and
 * returned by its getter.
 */
package com.bralefen.proom.virtualview;

import android.view.View;

import com.bralefen.utils.JobWorker;

public class AddViewTask extends JobWorker.Task<View> {
    private final int viewPosition;

    public AddViewTask(int viewPosition) {
        this.viewPosition = viewPosition;
    }

    public final int getViewPosition() {
        return this.viewPosition;
    }
}
