// Stand-in for the GP renderer's GL-to-hardware encoder (a GL/encoder part): hands on to the live recorder's HCTextureMovieEncoder stand-in, which encodes nothing and keeps its settings only.
package com.qihoo.livecloud.gp.recorder;

import android.content.Context;
import android.opengl.EGLContext;

import com.qihoo.livecloud.hc.HCTextureMovieEncoder;

import java.io.File;

public class GPTextureMovieEncoder extends HCTextureMovieEncoder {

    public GPTextureMovieEncoder(Context context) {
        super(context, 0, false);
    }

    /** One recording: its output file, size, bitrate, frame rate and GL context. */
    public static class EncoderConfig extends HCTextureMovieEncoder.EncoderConfig {

        public EncoderConfig(File outputFile, int width, int height, int bitRate, int frameRate, int iFrameInterval,
                             EGLContext sharedEglContext, int inputWidth, int inputHeight, int detectScale,
                             boolean useQhFace) {
            super(String.valueOf(outputFile), width, height, bitRate, frameRate, iFrameInterval, sharedEglContext,
                    inputWidth, inputHeight, detectScale, useQhFace);
        }
    }
}
