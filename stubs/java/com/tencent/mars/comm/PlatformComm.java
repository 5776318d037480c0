// Stand-in for Tencent Mars (com.tencent.mars.comm.PlatformComm): holds the context and handler the engine posts on.
package com.tencent.mars.comm;

import android.content.Context;
import android.os.Handler;

public class PlatformComm {
    static Context context;
    static Handler handler;

    public static void init(Context ncontext, Handler nhandler) {
        context = ncontext;
        handler = nhandler;
    }
}
