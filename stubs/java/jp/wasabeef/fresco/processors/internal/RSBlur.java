// Stand-in for fresco-processors' RSBlur (jp.wasabeef): the RenderScript blur, done here on the CPU in place.
package jp.wasabeef.fresco.processors.internal;

import android.content.Context;
import android.graphics.Bitmap;

public class RSBlur {
    /** Blurs bitmap (which must be mutable) in place; RenderScript's blur radius is at most 25. */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        FastBlur.blurInPlace(bitmap, Math.max(1, Math.min(radius, 25)));
        return bitmap;
    }
}
