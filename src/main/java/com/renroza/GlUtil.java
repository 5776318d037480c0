package com.renroza;

import android.content.Context;

import com.dalvalor.utils.ToffeeTextResourceReader;

/** GL helpers of the effect encoder; the shader sources are raw resources. */
public class GlUtil {
    /** The whole text of a raw resource (UTF-8); empty when it can't be read. */
    public static String readTextFromRawResource(Context context, int rawId) {
        return ToffeeTextResourceReader.readRawResource(context, rawId);
    }
}
