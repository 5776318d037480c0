/*
 * Holds one queued batch: spirits sharing one bitmap, played in list order. SpiritSurFaceView sets
 * finished when the last spirit ends.
 */
package com.bralefen.newimchat.repeatgift.play;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class SurfaceSpirit {
    public ArrayList<Spirit> spirits;
    public boolean finished = false;
    public Bitmap bitmap;
    
    public int getSpiritCount() {
        // A null or empty list counts as 0.
        if (spirits == null || spirits.size() == 0) {
            return 0;
        }
        return spirits.size();
    }
}
