/*
 * Keeps one process-wide set of engine audio and video settings in a single instance built when
 * the class loads. Every field starts at its initializer value and the class has no setter, so the
 * getters always return those values. Switch fields use 1 for on and 0 for off; the level and dB
 * fields are plain numbers read as they stand.
 */
package com.qihoo.livecloud.settings;

/**
 * Audio and video switches of the RTC and live engines (1 = on), with their levels; the values
 * are the engine's defaults.
 */
public class GPWebrtcSettings {
    /**
     * Built eagerly with the class, so getInstance needs no lock and every caller shares the same
     * object.
     */
    private static final GPWebrtcSettings sInstance = new GPWebrtcSettings();

    /**
     * The live hardware-encode switch is kept apart from the RTC encode switch below it, so each
     * can be read separately.
     */
    private int enableLiveHwEncodeH264 = 1;
    private int enableHwEncodeH264 = 1;
    private int enableHwDecodeH264 = 1;
    private int enableAec = 1;
    private int aecLevel = 2;
    private int enableCapAgc = 1;
    private int capAgcLevelDb = 3;
    private int capAgcGainDb = 9;
    private int enableCapAgcLimiter = 1;
    /**
     * Render-side AGC starts off, unlike capture-side AGC, but its level, gain and limiter fields
     * below still hold values of their own.
     */
    private int enableRenderAgc = 0;
    private int renderAgcLevelDb = 3;
    private int renderAgcGainDb = 9;
    private int enableRenderAgcLimiter = 1;
    private int enableNs = 1;
    private int nsLevel = 2;
    private int enableHighPass = 1;
    /**
     * VAD and render AGC are the only switches that start at 0; every other switch starts at 1.
     */
    private int enableVad = 0;
    private int enableFaceU = 1;
    private int enableBeauty = 1;

    /**
     * Always returns the same instance, so values read through it are the same for every caller.
     */
    public static GPWebrtcSettings getInstance() {
        return sInstance;
    }

    public int getEnableLiveHwEncodeH264() {
        return enableLiveHwEncodeH264;
    }

    public int getEnableHwEncodeH264() {
        return enableHwEncodeH264;
    }

    public int getEnableHwDecodeH264() {
        return enableHwDecodeH264;
    }

    public int getEnableAec() {
        return enableAec;
    }

    public int getAecLevel() {
        return aecLevel;
    }

    public int getEnableCapAgc() {
        return enableCapAgc;
    }

    public int getCapAgcLevelDb() {
        return capAgcLevelDb;
    }

    public int getCapAgcGainDb() {
        return capAgcGainDb;
    }

    public int getEnableCapAgcLimiter() {
        return enableCapAgcLimiter;
    }

    public int getEnableRenderAgc() {
        return enableRenderAgc;
    }

    public int getRenderAgcLevelDb() {
        return renderAgcLevelDb;
    }

    public int getRenderAgcGainDb() {
        return renderAgcGainDb;
    }

    public int getEnableRenderAgcLimiter() {
        return enableRenderAgcLimiter;
    }

    public int getEnableNs() {
        return enableNs;
    }

    public int getNsLevel() {
        return nsLevel;
    }

    public int getEnableHighPass() {
        return enableHighPass;
    }

    public int getEnableVad() {
        return enableVad;
    }

    public int getEnableFaceU() {
        return enableFaceU;
    }

    public int getEnableBeauty() {
        return enableBeauty;
    }
}
