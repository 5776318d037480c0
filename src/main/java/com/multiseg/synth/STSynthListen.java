package com.multiseg.synth;

import java.nio.ByteBuffer;

/**
 * What the multi-segment synthesis engine tells its owner while it plays the segments of a
 * synthesis (each call names the synthesis by its magic index and the segment): drawing and
 * render times, prepared, segment and total completion, errors and info, the surface it wants and
 * decoded video frames.
 */
public interface STSynthListen {
    int VidDraw(long time);

    void VidRenderTime(long time);

    void onPrepared(int magicIdx, int segIdx, int channels, int audSampleRate);

    void onSegComplete(int magicIdx, int segIdx);

    void onTotalComplete(int magicIdx, int segIdx);

    void onErr(int magicIdx, int segIdx, int errCode, int errSub);

    void onInfo(int magicIdx, int segIdx, int infoCode, int infoSub);

    void onQuerySurface(int magicIdx, int segIdx);

    void onRendVideoData(int idx, ByteBuffer yuvData, int width, int height, int pixFmt);
}
