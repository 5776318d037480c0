package com.aldano.h5sdk.model;

/**
 * The device and sign-in fields that the game centre sends with each request (NJHttpUtil) and hands
 * to its pages as JSON (NJH5WebViewCallBack.getLoginInfo).
 */
public class AldaNoDeviceInfo {
    private String androidId = "";
    private String mac = "";
    private String imei = "";
    private String source = "";
    private String screenpx = "";
    private String deviceOsVer = "";
    private String deviceName = "";
    private String nettype = "";
    private String net_market = "";
    private String versionName = "";
    private String thirdType = "";
    private String thirdUid = "";
    private String thirdToken = "";
    private String sign = "";

    public String getAndroidId() { return androidId; }
    public void setAndroidId(String androidId) { this.androidId = androidId; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getImei() { return imei; }
    public void setImei(String imei) { this.imei = imei; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getScreenpx() { return screenpx; }
    public void setScreenpx(String screenpx) { this.screenpx = screenpx; }
    public String getDeviceOsVer() { return deviceOsVer; }
    public void setDeviceOsVer(String deviceOsVer) { this.deviceOsVer = deviceOsVer; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public String getNettype() { return nettype; }
    public void setNettype(String nettype) { this.nettype = nettype; }
    public String getNet_market() { return net_market; }
    public void setNet_market(String net_market) { this.net_market = net_market; }
    public String getVersionName() { return versionName; }
    public void setVersionName(String versionName) { this.versionName = versionName; }
    public String getThirdType() { return thirdType; }
    public void setThirdType(String thirdType) { this.thirdType = thirdType; }
    public String getThirdUid() { return thirdUid; }
    public void setThirdUid(String thirdUid) { this.thirdUid = thirdUid; }
    public String getThirdToken() { return thirdToken; }
    public void setThirdToken(String thirdToken) { this.thirdToken = thirdToken; }
    public String getSign() { return sign; }
    public void setSign(String sign) { this.sign = sign; }

    @Override
    public String toString() {
        return "AldaNoDeviceInfo{androidId=" + androidId + ", deviceName=" + deviceName + ", thirdType=" + thirdType
                + ", thirdUid=" + thirdUid + "}";
    }
}
