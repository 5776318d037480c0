package com.bralefen.base;

/** Hears a DragCustomConstraint being dragged by the user. */
public interface DragListener {
    void onDragStart();

    void onDragging();

    void onDragEnd();
}
