package com.bralefen;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bralefen.manager.PreferenceManagerLite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Helpers of the live screens: cleaning comment text and saving snapshots. */
public class GlobalFunctions {
    /** Cloud list of words not allowed in comments, comma separated. */
    private static final String KEY_SENSITIVE_WORDS = "sixin_sensitive_words_config";

    /** Masks every listed sensitive word with asterisks; null stays null. */
    public static String filterText(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        String words = PreferenceManagerLite.getString(KEY_SENSITIVE_WORDS);
        if (TextUtils.isEmpty(words)) {
            return text;
        }
        String result = text;
        for (String word : words.split("[,，]")) {
            String w = word.trim();
            if (!w.isEmpty()) {
                result = result.replace(w, new String(new char[w.length()]).replace('\0', '*'));
            }
        }
        return result;
    }

    /** Writes the bitmap as a JPEG file, creating its folder; false when it could not be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
