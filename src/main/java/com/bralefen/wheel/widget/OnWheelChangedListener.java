package com.bralefen.wheel.widget;

/** Hears the wheel's current item change (from oldValue to newValue, both item indexes). */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
