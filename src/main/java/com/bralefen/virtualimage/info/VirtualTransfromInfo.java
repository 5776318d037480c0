package com.bralefen.virtualimage.info;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The transform command (8) sent to the 3D role: a rotation by Euler angles in degrees, and
 * isReset 1 to put the role back to its start pose first.
 */
public class VirtualTransfromInfo {

    public static class TransformEuler {
        private double rx;
        private double ry;
        private double rz;

        public void setRy(double ry) {
            this.ry = ry;
        }
    }

    private final TransformEuler transformEuler = new TransformEuler();
    private int isReset;

    public TransformEuler getTransformEuler() {
        return transformEuler;
    }

    public void setIsReset(int isReset) {
        this.isReset = isReset;
    }

    /** {"isReset":0,"euler":{"rx":0,"ry":30,"rz":0}}; "" if it cannot be built. */
    public String getJsonString() {
        try {
            JSONObject euler = new JSONObject();
            euler.put("rx", transformEuler.rx);
            euler.put("ry", transformEuler.ry);
            euler.put("rz", transformEuler.rz);
            JSONObject obj = new JSONObject();
            obj.put("isReset", isReset);
            obj.put("euler", euler);
            return obj.toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
