package com.welsatix.fu;

import java.util.ArrayList;
import java.util.List;

/** One face of FUFaceInfo: its expression weights and its left eye's rotation (a quaternion). */
public class FUFaceData {
    private final List<Float> express = new ArrayList<>();
    private final List<Float> eyeL_rotation = new ArrayList<>();

    public List<Float> getExpress() {
        return express;
    }

    public List<Float> getEyeL_rotation() {
        return eyeL_rotation;
    }
}
