// Stand-in for the native CPU-usage sampler of the publisher: it samples nothing.
package com.qihoo.livecloud.tools;

/**
 * Starts and stops the CPU sampling that the publisher reports with its statistics.
 */
public class CpuUtils {

    public static void initCpuInfo() {
    }

    public static void uninitCpuInfo() {
    }
}
