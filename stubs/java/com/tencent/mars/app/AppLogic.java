// Stand-in for Tencent Mars (com.tencent.mars.app.AppLogic): keeps the app callback that the long-link engine asks for account and paths.
package com.tencent.mars.app;

public class AppLogic {
    private static ICallBack callBack;

    public static class AccountInfo {
        public long uin;
        public String userName = "";

        public AccountInfo() {
        }
    }

    public static class DeviceInfo {
        public String devicename;
        public String devicetype;

        public DeviceInfo(String devicename, String devicetype) {
            this.devicename = devicename;
            this.devicetype = devicetype;
        }
    }

    public interface ICallBack {
        String getAppFilePath();

        AccountInfo getAccountInfo();

        int getClientVersion();

        DeviceInfo getDeviceType();
    }

    public static void setCallBack(ICallBack callback) {
        callBack = callback;
    }
}
