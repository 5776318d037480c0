package net.renrira.videocloud.localserver;

import android.content.Context;
import android.os.Build;

import java.io.File;

/** Where the local server finds the SSL libraries it loads (not needed on x86 builds). */
public class SslHelper {
    /** True when the device runs an x86 ABI first. */
    public static boolean isX86() {
        String[] abis = Build.SUPPORTED_ABIS;
        String abi = abis != null && abis.length > 0 ? abis[0] : Build.CPU_ABI;
        return abi != null && abi.startsWith("x86");
    }

    /** The folder of the SSL plugin libraries, in the app's private files. */
    public static String getPluginDir(Context context) {
        File dir = new File(context.getFilesDir(), "plugins/ssl");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
