/*
 * Static helpers shared by the RTC code, holding no state between calls. Aspect-ratio truncation
 * and exact float comparison classify frame shapes. A CPU usage sample is read from /proc/stat. A
 * converter turns packed ARGB pixels into an NV21 buffer.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GPTools {


    /**
     * Any nonzero difference has a ceiling of at least 1, so this is true only for exact equality;
     * callers rely on getRatio's truncation so that values like 1.7 match exactly.
     */
    public static boolean equals(float orign, float dist) {
        return (int)Math.ceil(Math.abs(orign - dist)) == 0;
    }


    /**
     * Argument order does not matter; e.g. 720x1280 gives 1.777..., floored to 1.7.
     */
    public static float getRatio(int width, int height) {
        float ratio = (float) Math.max(width, height) / Math.min(width, height);
        return (float) (Math.floor(ratio * 10.0) / 10.0);
    }

    /**
     * Samples /proc/stat twice, summing each number on lines starting with cpu into a total and
     * the fourth field, idle time, into an idle sum; returns the busy share of the change as a
     * whole percent string, e.g. totals 1000 to 1200 with idle 800 to 950 give (250-200)/200, so
     * "25".
     */
    public static String getProcessCpuRate() {
        String rate = "";
        long cpu_time[] = new long[2];
        long idle_time[] = new long[2];
        BufferedReader cpuReader = null;
        int cpuNum = 0;
        int cpuCount = 0;
        final int REPEAT_TIME = 2;
        final int SLEEP_TIME = 10;
        // The leading space skips the digits inside names such as cpu0.
        Pattern numPattern = Pattern.compile(" [0-9]+");
        String line;
        for (int k = 0; k < REPEAT_TIME; k++) {
            try {
                cpu_time[k] = 0;
                idle_time[k] = 0;

                cpuReader = new BufferedReader(new FileReader("/proc/stat"), 8192);
                cpuNum = 0;
                for (; (line = cpuReader.readLine()) != null; )
                    if (k == 0 || cpuNum < cpuCount) {
                        if (line.toLowerCase().startsWith("cpu")) {
                            cpuNum++;
                            Matcher m = numPattern.matcher(line);
                            int i = 0;
                            while (m.find()) {
                                try {
                                    long temp = Long.parseLong(m.group(0).trim());
                                    cpu_time[k] += temp;
                                    // Index 3 is the fourth number on the line, the idle column.
                                    if (i == 3)
                                        idle_time[k] += temp;

                                    i++;
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // first pass pauses after every line and records how many cpu lines the second pass reads
                        if (k == 0) {
                            try {
                                Thread.sleep(SLEEP_TIME);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            cpuCount = cpuNum;
                        }
                        continue;
                    }
                    else
                        break;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (cpuReader != null)
                    try {
                        cpuReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }

        double idleCpuRate;
        // An unreadable file or no change between samples yields -1, formatted as "-100".
        if (cpu_time[0] <= 0L || cpu_time[1] <= 0L || cpu_time[0] == cpu_time[1])
            idleCpuRate = -1D;
        else
            idleCpuRate = (cpu_time[1] - idle_time[1] - (cpu_time[0] - idle_time[0])) * 1.0D / (cpu_time[1] - cpu_time[0]);

        // Rounds to no decimals using the default locale.
        rate = String.format("%.0f", new Object[]{
                Double.valueOf(idleCpuRate * 100D)
        });
        return rate;
    }


    /**
     * Writes a full-resolution Y plane at the start of yuv_image and interleaved chroma from
     * frameSize onward, so yuv_image needs at least width*height*3/2 bytes; alpha is ignored.
     */
    public static void transformARGB2NV21(byte[] yuv_image, int[] argb, int width, int height) {
        final int frameSize = width * height;

        int U, V, Y;
        int yIndex = 0;
        int uvIndex = frameSize;
        int R, G, B;
        int argbIndex = 0;

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {

                R = (argb[argbIndex] & 0xff0000) >> 16;
                G = (argb[argbIndex] & 0xff00) >> 8;
                B = (argb[argbIndex] & 0xff);

                // well known RGB to YUV algorithm
                Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                V = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                // U here carries the red-difference weights and V the blue-difference weights; U
                // is written first, giving NV21's V-then-U byte order.
                U = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

                // NV21 has a plane of Y and interleaved planes of VU each sampled by a factor of 2
                //    meaning for every 4 Y pixels there are 1 V and 1 U.  Note the sampling is every other
                //    pixel AND every other scanline.
                yuv_image[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
                // On even rows argbIndex parity equals column parity, so chroma comes from the
                // top-left pixel of each 2x2 block without averaging; e.g. a 4x2 image samples
                // pixels 0 and 2, filling bytes 8 to 11.
                if (j % 2 == 0 && argbIndex % 2 == 0) {
                    yuv_image[uvIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
                    yuv_image[uvIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
                }
                argbIndex++;
            }
        }
    }
}
