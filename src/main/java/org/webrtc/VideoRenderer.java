// Stand-in for the RTC fork's video frame and renderer callback: reading a texture frame back into ARGB needs a GL device, which this host has not, so the buffer is left as it is.
package org.webrtc;

import java.nio.ByteBuffer;

/** A video frame as the renderers get it, and the renderer callback. */
public class VideoRenderer {

    /** Receives frames; each frame must be handed back with renderFrameDone. */
    public interface Callbacks {
        void renderFrame(I420Frame frame);
    }

    /** One frame, held in an OES texture with its sampling matrix. */
    public static class I420Frame {
        public final int width;
        public final int height;
        public final int rotationDegree;
        public final boolean yuvFrame;
        public final int textureId;
        public final float[] samplingMatrix;
        long nativeFramePointer;

        public I420Frame(int width, int height, int rotationDegree, int textureId, float[] samplingMatrix,
                         long nativeFramePointer) {
            this.width = width;
            this.height = height;
            this.rotationDegree = rotationDegree;
            this.yuvFrame = false;
            this.textureId = textureId;
            this.samplingMatrix = samplingMatrix;
            this.nativeFramePointer = nativeFramePointer;
        }
    }

    /**
     * Stand-in: reading a texture frame back into ARGB needs a GL device, which this host has not;
     * the buffer is left as it is.
     */
    public static void convertToArgb(I420Frame frame, ByteBuffer buffer, int bytesPerPixel) {
    }

    /** Hands the frame back to its source; its native memory is no longer held. */
    public static void renderFrameDone(I420Frame frame) {
        frame.nativeFramePointer = 0;
    }
}
