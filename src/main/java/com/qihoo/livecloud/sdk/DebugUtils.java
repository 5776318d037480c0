package com.qihoo.livecloud.sdk;

/**
 * Logging switches of the live-cloud SDK: whether logs are written and the level of each native
 * log module (key log, transport, player).
 */
public class DebugUtils {
    private boolean writeLogs;
    private int keyLogLevel;
    private int transportLogLevel;
    private int playerLogLevel;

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

    @Override
    public String toString() {
        return "DebugUtils{writeLogs=" + writeLogs + ", keyLogLevel=" + keyLogLevel
                + ", transportLogLevel=" + transportLogLevel + ", playerLogLevel=" + playerLogLevel + '}';
    }
}
