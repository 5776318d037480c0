package com.bralefen.ogre.model;

/** One step of a 3D gift's timeline: play the animation at the time (in seconds). */
public class Ogre3DAnimate {
    public int animationId;
    public float time;

    public Ogre3DAnimate(int animationId, float time) {
        this.animationId = animationId;
        this.time = time;
    }
}
