/*
 * Callbacks from GifGridView: each change of the item under the finger with that item's bounds,
 * and the end of the drag.
 */
package com.bralefen.face.view;

public interface GifGridViewTouchMoveListener {
    void onDragMoved(int previousPosition, int currentPosition, float originX, float originY, float itemWidth, float itemHeight);
    void onDragFinished(int previousPosition, int currentPosition);
}
