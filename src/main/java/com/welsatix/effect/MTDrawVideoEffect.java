package com.welsatix.effect;

/** The finger-drawn video effect of a live room. */
public class MTDrawVideoEffect {

    /** The host of the drawn effect: hears when drawing fails, says whether the effect ended, maps face points. */
    public interface DrawVEffectListener {
        void onDrawVEffectError(int code, String message);

        boolean isDrawVEffectEnd();

        /** The effect's points placed on the face (size and centre as ratios of the picture, turns in degrees). */
        float[] onTransformPonits(float faceWidthRadio, float faceHeightRadio, float faceCenterX, float faceCenterY,
                                  float movePixelRatio, float keepPointCount, float rotateZ, float rotateY, float rotateX);
    }
}
