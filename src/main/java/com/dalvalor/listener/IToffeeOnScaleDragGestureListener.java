/*
 * Receives scale and drag gesture events, either separately or combined, plus the start and end of
 * a gesture.
 */
package com.dalvalor.listener;

public interface IToffeeOnScaleDragGestureListener {
	public void onDrag(float offsetX,float deltaX);

	public void onScale(float scaleFactor, float focusX, float focusY);

    void onScaleAndDrag(float scaleFactor, float focusX, float focusY, float deltaX);
    public void onGestureEnd();

    void onGestureStart();
}
