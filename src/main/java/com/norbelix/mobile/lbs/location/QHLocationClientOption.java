package com.norbelix.mobile.lbs.location;

/**
 * What one location request asks for: a single fix or continuous fixes, from GPS and/or the
 * location server (cell towers and Wi-Fi).
 */
public class QHLocationClientOption {
    private boolean continuous = false;
    private boolean gpsEnabled = true;
    private boolean networkEnabled = true;
    private boolean gpsStatusEnabled = false;
    // GPS updates come no more often than this, and continuous network fixes are this far apart.
    private long minTime = 30000L;
    private float minDistance = 0f;
    // Of one network fix query.
    private int timeout = 10000;

    public boolean isContinuous() { return continuous; }
    public void setContinuous(boolean continuous) { this.continuous = continuous; }
    public boolean isGpsEnabled() { return gpsEnabled; }
    public void setGpsEnabled(boolean gpsEnabled) { this.gpsEnabled = gpsEnabled; }
    public boolean isNetworkEnabled() { return networkEnabled; }
    public void setNetworkEnabled(boolean networkEnabled) { this.networkEnabled = networkEnabled; }
    public boolean isGpsStatusEnabled() { return gpsStatusEnabled; }
    public void setGpsStatusEnabled(boolean gpsStatusEnabled) { this.gpsStatusEnabled = gpsStatusEnabled; }
    public long getMinTime() { return minTime; }
    public void setMinTime(long minTime) { this.minTime = minTime; }
    public float getMinDistance() { return minDistance; }
    public void setMinDistance(float minDistance) { this.minDistance = minDistance; }
    public int getTimeout() { return timeout; }
    public void setTimeout(int timeout) { this.timeout = timeout; }
}
