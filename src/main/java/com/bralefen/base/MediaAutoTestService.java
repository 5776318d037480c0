/*
 * A started service that runs a codec survey on its own thread, so onStartCommand returns at once.
 * When the survey ends it broadcasts the result within the app's package and stops itself for that
 * start id. runTest writes a header with the device make, model and API level, then one line per
 * video type of each codec, and returns a short summary.
 */
package com.bralefen.base;

import android.app.Service;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.IBinder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * One-time media self-test of a device: it lists the device's video encoders and decoders (what
 * the live engine can use), writes the list to logfolder, and reports "finished" through the
 * "com.bralefen.state" broadcast.
 */
public class MediaAutoTestService extends Service {
    static final String ACTION_STATE = "com.bralefen.state";
    static final String EXTRA_STATE = "state";
    static final String EXTRA_RESULT = "result";
    static final String STATE_FINISHED = "finished";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Falls back to the app's cache directory when there is no intent or no logfolder extra.
        String folder = intent == null ? null : intent.getStringExtra("logfolder");
        final String logFolder = folder != null ? folder : getCacheDir().getAbsolutePath();
        new Thread(() -> {
            String result = runTest(logFolder);
            // setPackage limits delivery to receivers in this app.
            Intent state = new Intent(ACTION_STATE).setPackage(getPackageName());
            state.putExtra(EXTRA_STATE, STATE_FINISHED);
            state.putExtra(EXTRA_RESULT, result);
            sendBroadcast(state);
            // stopSelf with the start id stops the service only if no newer start has arrived, so
            // overlapping starts each finish their own test.
            stopSelf(startId);
        }, "MediaAutoTest").start();
        // The service is not restarted if it is killed.
        return START_NOT_STICKY;
    }

    private String runTest(String logFolder) {
        StringBuilder report = new StringBuilder();
        report.append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append(" API ").append(Build.VERSION.SDK_INT).append('\n');
        int video = 0;
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            for (String type : info.getSupportedTypes()) {
                if (type.startsWith("video/")) {
                    // Counts codec and type pairs, so one decoder handling video/avc and
                    // video/hevc adds 2.
                    video++;
                    report.append(info.isEncoder() ? "encoder " : "decoder ").append(info.getName()).append(' ').append(type).append('\n');
                }
            }
        }
        File dir = new File(logFolder);
        // If the folder can't be made, nothing is written, yet the codec count is still returned.
        if (dir.isDirectory() || dir.mkdirs()) {
            try (FileWriter writer = new FileWriter(new File(dir, "media_autotest.log"))) {
                writer.write(report.toString());
            } catch (IOException e) {
                return "write failed";
            }
        }
        return video + " video codecs";
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
