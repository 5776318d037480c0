package com.qihoo.qpush.report.location;

/**
 * The device's last known place, as CommonUtil.getLocation reads it; empty when none is known.
 */
public class LocationInfo {
    public String latitude = "";
    public String longitude = "";
}
