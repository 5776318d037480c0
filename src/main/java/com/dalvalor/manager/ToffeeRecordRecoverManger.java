package com.dalvalor.manager;

import android.content.Context;

import com.bralefen.env.AppEnvLite;

import java.io.File;

/**
 * At start-up, saves the clips that a recording cut short (app killed) left in the temp folder:
 * each non-empty clip is moved into the record folder, where the drafts pick it up.
 */
public class ToffeeRecordRecoverManger {

    /** Returns the number of clips recovered. */
    public static int checkRecover() {
        Context context = AppEnvLite.getContext();
        if (context == null) {
            return 0;
        }
        File[] clips = new File(ToffeeRecordCheckHelper.getTempVideoDir(context)).listFiles();
        if (clips == null) {
            return 0;
        }
        File recordDir = new File(ToffeeRecordCheckHelper.getRecordDir(context));
        recordDir.mkdirs();
        int recovered = 0;
        for (File clip : clips) {
            if (clip.isFile() && clip.length() > 0 && clip.renameTo(new File(recordDir, clip.getName()))) {
                recovered++;
            }
        }
        return recovered;
    }
}
