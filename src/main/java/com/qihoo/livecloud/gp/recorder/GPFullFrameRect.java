// Stand-in for the GP renderer's GL full-screen quad (a GL part): hands on to the live recorder's HCFullFrameRect stand-in, which draws nothing.
package com.qihoo.livecloud.gp.recorder;

import com.qihoo.livecloud.hc.HCFullFrameRect;

public class GPFullFrameRect extends HCFullFrameRect {

    public GPFullFrameRect(GPTexture2dProgram program) {
        super(program);
    }
}
