// Stand-in for the GP renderer's GL shader program (a GL part): hands on to the live recorder's HCTexture2dProgram stand-in, which compiles no shader.
package com.qihoo.livecloud.gp.recorder;

import com.qihoo.livecloud.hc.HCTexture2dProgram;

public class GPTexture2dProgram extends HCTexture2dProgram {

    public GPTexture2dProgram(ProgramType programType) {
        super(programType);
    }
}
