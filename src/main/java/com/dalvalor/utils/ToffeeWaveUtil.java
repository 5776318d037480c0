package com.dalvalor.utils;

/**
 * Conversions between time and the pixels of a wave form drawn at a number of samples per pixel
 * (sampleRate samples a second).
 */
public class ToffeeWaveUtil {

    /** The pixels that millis of sound take. */
    public static int calcDurationSeconds(double millis, int sampleRate, int samplesPerPixel) {
        return (int) (millis * sampleRate / 1000.0 / samplesPerPixel);
    }

    /** The millis of sound that pixels take. */
    public static double calcDurationMillis(double pixels, int sampleRate, int samplesPerPixel) {
        return pixels * samplesPerPixel * 1000.0 / sampleRate;
    }
}
