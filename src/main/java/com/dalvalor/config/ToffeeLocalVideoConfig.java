/*
 * Returns the video encoding bitrate in bits per second. On the first call it reads the first line
 * of videobitrate.cfg in the app's files directory and caches the result in a static field, so
 * later calls return without touching the file. A missing, unreadable, non-numeric or non-positive
 * value gives a default of 8000000. getMaxBitrate returns a fixed 12000000.
 */
package com.dalvalor.config;

import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class ToffeeLocalVideoConfig {

    private static int cachedBitrate = 0;

    public static int getVideoBitrate() {

        if (cachedBitrate > 0) {
            return cachedBitrate;
        }

        try {

            String path = AppEnvLite.getContext().getFilesDir().getPath();
            path += path.endsWith(File.separator) ? "" : File.separator;
            path += "videobitrate.cfg";
            try (FileInputStream fis = new FileInputStream(new File(path));
                 InputStreamReader isr = new InputStreamReader(fis);
                 BufferedReader bufferedReader = new BufferedReader(isr)) {
                String bitrate = bufferedReader.readLine();
                if(!TextUtils.isEmpty(bitrate)) {
                    int tmp = Integer.parseInt(bitrate);
                    if(tmp > 0) {
                        // The file holds whole megabits, so a first line of "5" becomes 5000000.
                        cachedBitrate = tmp * 1000000;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            cachedBitrate = 0;
        }

        if(cachedBitrate <=0 ) {
            cachedBitrate = 8000000;
        }

        return cachedBitrate;
    }

    public static int getMaxBitrate() {
        return 12000000;
    }
}
