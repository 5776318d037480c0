package com.qihoo.activityrecog;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/** Whether the app may scan for and talk to Bluetooth devices (the recogniser's car-audio checks). */
class BluetoothPermissionChecker {

    private BluetoothPermissionChecker() {
    }

    static boolean hasPermission(Context context) {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? Manifest.permission.BLUETOOTH_SCAN : Manifest.permission.BLUETOOTH;
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
