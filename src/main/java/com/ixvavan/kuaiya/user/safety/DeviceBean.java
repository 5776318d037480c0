/*
 * Holds one trusted device as parsed from the server's "devices" array: name from "device", info
 * from "addtime" and id from "deviceid". It also carries a selected flag that the editor toggles.
 */
package com.ixvavan.kuaiya.user.safety;

public class DeviceBean {
    public String name;
    public String info;
    public boolean selected;
    public String deviceId;

    DeviceBean(String name, String info, boolean selected, String deviceId) {
        this.name = name;
        this.info = info;
        this.selected = selected;
        this.deviceId = deviceId;
    }

    DeviceBean(String name, String info, String deviceId) {
        this.name = name;
        this.info = info;
        this.selected = false;
        this.deviceId = deviceId;
    }

    @Override
    public boolean equals(Object other){
        if (other == null) return false;
        if (this == other) return true;
        if (!(other instanceof DeviceBean))return false;
        // Equality compares only name, so two entries with the same name but different deviceId
        // are equal.
        return ((DeviceBean) other).name.equals(this.name);
    }

    @Override
    public String toString() {
        return "Name: " + name + ", Info: " + info + ", Selected: " + selected + ", deviceid: " + deviceId;
    }
}
