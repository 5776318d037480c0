/*
 * Holds one observed access point: an identifier, a signal reading, a timestamp and an optional
 * name. It sorts so that the connected point comes first and stronger signals come before weaker
 * ones. The timestamp is treated as elapsed-realtime milliseconds and turned into a wall-clock
 * date only in toString.
 */
package com.norbelix.mobile.lbs.location.cell;

import android.os.SystemClock;

import java.util.Date;

public class AccessPoint implements Comparable<AccessPoint> {

    protected String bssid;
    private long timestamp;
    private float signal = 0.0f;
    protected String name = null;

    protected boolean valid = true;

    private boolean connected = false;

    /**
     * Rejects exactly three specific sentinel values; any other int, including other negative
     * numbers, passes.
     */
    public static boolean isValidLevel(int level) {
        return -1 != level && Integer.MAX_VALUE != level && 0xFFFFFFF != level;
    }

    @Override
    public int compareTo(AccessPoint oth) {
        if (connected != oth.connected) {
            return connected ? -1 : 1;
        } else {
            // Negating the difference puts the larger signal first; e.g. signals -40 and -70 give
            // -(30) = -30, so -40 sorts ahead.
            return -(int) (signal - oth.signal);
        }
    }

    public String getBssid() {
        return bssid;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setConnected(boolean value) {
        this.connected = value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setSignal(int sig) {
        this.signal = (float) sig;
    }

    public double[] getCoordinates() {
        return null;
    }

    /**
     * Joins the identifier with the absolute signal, e.g. signal -65 gives a key ending in ",65".
     */
    public String getKey() {
        return this.bssid + "," + getLevel();
    }

    public String getName() {
        return name;
    }

    public int getLevel() {
        return (int) Math.abs(signal);
    }

    public boolean isValid() {
        return valid;
    }

    @Override
    public String toString() {
        long currentTime = System.currentTimeMillis();
        long elapsedRealTime = SystemClock.elapsedRealtime();
        // Shifts the wall clock back by the time since boot; e.g. now 1,000,000, elapsed 600,000
        // and timestamp 590,000 give 990,000, ten seconds before now.
        Date xdate = new Date(currentTime - elapsedRealTime + timestamp);
        String d = xdate.toString();
        return "id:" + this.bssid + ",signal:" + (int) this.signal + ",time:" + d + ",name:" + this.name;
    }
}
