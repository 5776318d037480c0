package com.dalvalor.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a text file bundled in res/raw. */
public class ToffeeTextResourceReader {

    /** The file's text (UTF-8), or an empty string when it can't be read. */
    public static String readRawResource(Context context, int resId) {
        try (InputStream in = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ToffeeFileUtils.copyStream(in, out);
            return out.toString("UTF-8");
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }
}
