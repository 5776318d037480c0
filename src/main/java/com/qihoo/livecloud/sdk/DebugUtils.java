package com.qihoo.livecloud.sdk;

/**
 * Logging switches of the live-cloud SDK: whether logs are written and the level of each native
 * log module (key log, transport, player, network).
 */
public class DebugUtils {
    private boolean writeLogs;
    private int keyLogLevel;
    private int transportLogLevel;
    private int playerLogLevel;
    private int netLogLevel;

    public boolean isWriteLogs() {
        return writeLogs;
    }

    public int getKeyLogLevel() {
        return keyLogLevel;
    }

    public int getTransportLogLevel() {
        return transportLogLevel;
    }

    public int getPlayerLogLevel() {
        return playerLogLevel;
    }

    /** Level of the video network module's log (local server, P2P). */
    public int getNetLogLevel() {
        return netLogLevel;
    }

    @Override
    public String toString() {
        return "DebugUtils{writeLogs=" + writeLogs + ", keyLogLevel=" + keyLogLevel
                + ", transportLogLevel=" + transportLogLevel + ", playerLogLevel=" + playerLogLevel + '}';
    }
}
