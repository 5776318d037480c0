package com.welsatix.effect;

import android.graphics.PointF;

/** The host of an action effect (MTActionManager): feeds the effect what it reads, and takes the scale, anchor and named effects that it plays. */
public interface MTActionTargetListener {
    /** The audio pulse of the key's track at the time, 0 when silent. */
    double onRequireAudioPulse(String key);

    /** The anchor of the key's target as ratios of the picture; null when the host has none. */
    PointF onRequireAnchor(String key);

    int onNotifyScale(double value);

    /** The anchor as ratios of the picture. */
    int onNotifyAnchor(PointF anchor);

    /** A named effect starts (a filter, a light); 0 when the host started it. */
    int onNotifyEffect(String label);
}
