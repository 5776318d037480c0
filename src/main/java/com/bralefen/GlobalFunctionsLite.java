/*
 * Gives the app one place to ask for its storage folders and its shared typefaces. Folder paths
 * come from the Context, with getAppDir preferring external app storage, and pass through
 * withSeparator so each ends in a separator and callers can append a file name directly. The alias
 * methods delegate to getAppDir, ensureDir, getFreeSpace or getNumberTypeface and return their
 * result unchanged. The number typeface is created once and kept in a static field, which the
 * number-face getters and the spans from newCustomFontSpan reuse.
 */
package com.bralefen;

import android.content.Context;
import android.graphics.Typeface;
import android.os.StatFs;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.io.File;

/**
 * App-wide helpers: the app's storage folders (each path ends with a separator, so callers append
 * names) and the typefaces used for numbers and labels.
 */
public class GlobalFunctionsLite {
    /**
     * Null until the first getNumberTypeface call builds it; later calls return that same
     * instance.
     */
    private static Typeface numberTypeface;

    // ---- storage ----

    /** The app's own storage root: external app storage when mounted, else internal files. */
    public static String getAppDir(Context context) {
        // getExternalFilesDir returns null when external storage is not available, which sends the
        // code to the internal folder below.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return withSeparator(dir);
    }

    /**
     * This and the following aliases, down to getFilesPath, return exactly getAppDir's result.
     */
    public static String getAppDataPath(Context context) {
        return getAppDir(context);
    }

    public static String getAppDataDir(Context context) {
        return getAppDir(context);
    }

    public static String getAppDirPath(Context context) {
        return getAppDir(context);
    }

    public static String getAppRootDir(Context context) {
        return getAppDir(context);
    }

    public static String getRootDir(Context context) {
        return getAppDir(context);
    }

    public static String getStoragePath(Context context) {
        return getAppDir(context);
    }

    public static String getStorageRootPath(Context context) {
        return getAppDir(context);
    }

    public static String getStorageDir(Context context) {
        return getAppDir(context);
    }

    public static String getDiskDir(Context context) {
        return getAppDir(context);
    }

    public static String getFilesPath(Context context) {
        return getAppDir(context);
    }

    /** Internal files folder, never on external storage. */
    public static String getFilesDirPath(Context context) {
        return withSeparator(context.getFilesDir());
    }

    public static String getCachePath(Context context) {
        return withSeparator(context.getCacheDir());
    }

    private static String withSeparator(File dir) {
        String path = dir.getAbsolutePath();
        // Adds a separator only when one is missing, so "/x/files" becomes "/x/files/" while
        // "/x/files/" stays as it is.
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    /** Creates the folder and its parents; true when it exists afterwards. */
    public static boolean ensureDir(String path) {
        File dir = new File(path);
        // isDirectory is checked first because mkdirs answers false for a folder that already
        // exists; a path naming an existing plain file gives false from both.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean makeDirs(String path) {
        return ensureDir(path);
    }

    public static boolean mkdirs(String path) {
        return ensureDir(path);
    }

    public static boolean prepareDirectory(String path) {
        return ensureDir(path);
    }

    /** Free space in MB where the app stores its files. */
    public static long getFreeSpace(Context context) {
        StatFs stat = new StatFs(getAppDir(context));
        // Integer division rounds down: 1,572,864 available bytes give 1, and anything under 1 MB
        // gives 0.
        return stat.getAvailableBytes() / (1024 * 1024);
    }

    public static long getAvailableStorage(Context context) {
        return getFreeSpace(context);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier answers 0 when the framework has no such dimension, and the height is then
        // reported as 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    // ---- typefaces ----

    /** Condensed heavy face for numbers (levels, counts, amounts). */
    public static Typeface getNumberTypeface() {
        if (numberTypeface == null) {
            numberTypeface = Typeface.create("sans-serif-condensed", Typeface.BOLD);
        }
        return numberTypeface;
    }

    public static Typeface getTypeface() {
        return getNumberTypeface();
    }

    public static Typeface getCondBlackFont() {
        return getNumberTypeface();
    }

    public static Typeface GetDINCondBlackFont() {
        return getNumberTypeface();
    }

    public static Typeface getDigitTypeface() {
        return getNumberTypeface();
    }

    public static Typeface getLevelTypeface() {
        return getNumberTypeface();
    }

    public static Typeface GetGlobalGridFont(Context context) {
        return getNumberTypeface();
    }

    public static Typeface getItalicTypeface() {
        // Built anew on each call, unlike the cached number typeface.
        return Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
    }

    public static Typeface getBoldTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getCyrillicTypeface() {
        return Typeface.SERIF;
    }

    public static Typeface getArchiveTypeface() {
        return Typeface.MONOSPACE;
    }

    /** A span that draws its text in the number typeface. */
    public static MetricAffectingSpan newCustomFontSpan() {
        // Setting the typeface in both callbacks keeps measured widths matching the drawn glyphs;
        // setting it only for drawing would lay the text out with the paint's previous face.
        return new MetricAffectingSpan() {
            @Override
            public void updateMeasureState(TextPaint paint) {
                paint.setTypeface(getNumberTypeface());
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setTypeface(getNumberTypeface());
            }
        };
    }
}
