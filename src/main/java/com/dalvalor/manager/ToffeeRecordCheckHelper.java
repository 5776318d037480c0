package com.dalvalor.manager;

import android.content.Context;

import java.io.File;

/**
 * Places of the short-video recorder's files: finished clips go to the record folder, clips being
 * made to the temp folder. Both paths end with a separator, as callers append file names.
 */
public class ToffeeRecordCheckHelper {

    private static String baseDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + File.separator + "toffee" + File.separator;
    }

    public static String getRecordDir(Context context) {
        return baseDir(context) + "record" + File.separator;
    }

    public static String getTempVideoDir(Context context) {
        return baseDir(context) + "temp" + File.separator;
    }

    /**
     * Start-up check: makes sure the record folder exists and drops clips left in the temp folder
     * by a recording that did not finish.
     */
    public static void checkDirs(Context context) {
        if (context == null) {
            return;
        }
        new File(getRecordDir(context)).mkdirs();
        File[] left = new File(getTempVideoDir(context)).listFiles();
        if (left != null) {
            for (File f : left) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        }
    }
}
