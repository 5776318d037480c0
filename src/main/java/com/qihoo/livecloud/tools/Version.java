package com.qihoo.livecloud.tools;

/** Version of the tools library and the check a module makes that it is new enough. */
public class Version {
    private static final String TAG = "Version";

    public static String getPubLibVersion() {
        return Stats.getVersion();
    }

    /** True when the tools library is at least minVersion (dotted numbers); logs an error otherwise. */
    public static boolean check(String minVersion) {
        boolean ok = compare(getPubLibVersion(), minVersion) >= 0;
        if (!ok) {
            Logger.e(TAG, "tools version " + getPubLibVersion() + " is lower than required " + minVersion);
        }
        return ok;
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0;
            int q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
