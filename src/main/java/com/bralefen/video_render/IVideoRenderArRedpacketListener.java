package com.bralefen.video_render;

/**
 * Callbacks from the AR red packet view, covering the packet box state and the direction to
 * display.
 */
public interface IVideoRenderArRedpacketListener {
    /**
     * when refresh packet box information, the return value indicates whether the red packet needs to be added into the box
     * @param open the coffer can be open
     * @return true indicates that the red packet can be added into the box, false indicates that the red packet can not be added to the box
     */
    boolean onRedEnvelopeState(boolean open);


    /**
     * the direction of the red packet is displayed.
     * @param dir the direction
     */
    void onRedEnvelopeDirection(int dir);
}
