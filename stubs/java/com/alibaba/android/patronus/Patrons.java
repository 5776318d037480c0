// Stand-in for Patronus (com.alibaba.android.patronus.Patrons): the native heap guard; nothing to guard on this host.
package com.alibaba.android.patronus;

import android.content.Context;

public class Patrons {
    /** Returns 0 (started); config may be null for the defaults. */
    public static int init(Context context, Object config) {
        return 0;
    }
}
