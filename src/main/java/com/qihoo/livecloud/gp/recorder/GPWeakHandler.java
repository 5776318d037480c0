package com.qihoo.livecloud.gp.recorder;

import android.os.Handler;

/** The camera's handler that the GP renderer sends its SurfaceTexture to. */
public class GPWeakHandler extends Handler {
}
