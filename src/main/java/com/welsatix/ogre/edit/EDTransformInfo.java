/*
 * Plain holder of a node transform whose fields start at the identity, so an untouched instance
 * leaves a node unscaled, at the origin and unrotated.
 */
package com.welsatix.ogre.edit;

/** Scale, position and rotation (quaternion w, x, y, z) of a scene node, as the engine reads it. */
public class EDTransformInfo {
    public float sx = 1f;
    public float sy = 1f;
    public float sz = 1f;
    public float px;
    public float py;
    public float pz;
    /**
     * w 1 with x, y and z 0 is the unit quaternion, meaning no rotation.
     */
    public float rw = 1f;
    public float rx;
    public float ry;
    public float rz;

    public void setScale(float x, float y, float z) {
        sx = x;
        sy = y;
        sz = z;
    }

    public void setPosition(float x, float y, float z) {
        px = x;
        py = y;
        pz = z;
    }

    /**
     * Values are stored as given, with no normalisation.
     */
    public void setRotation(float w, float x, float y, float z) {
        rw = w;
        rx = x;
        ry = y;
        rz = z;
    }

    public float getSx() { return sx; }
    public float getSy() { return sy; }
    public float getSz() { return sz; }
    public float getPx() { return px; }
    public float getPy() { return py; }
    public float getPz() { return pz; }
    public float getRw() { return rw; }
    public float getRx() { return rx; }
    public float getRy() { return ry; }
    public float getRz() { return rz; }
}
