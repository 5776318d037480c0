/*
 * Holds the physics constraint setup read from a JSON file: a debug-draw flag and a list of
 * per-node entries, each with a mass, a radius, a length scale and an angular limit. deserialInfo
 * and serialInfo convert between a JSON string and this object through MTJSONUtils. Both return
 * null when given an invalid string or a null object, and they also return null after logging when
 * the conversion throws. Each field is public and also has a getter and setter, so either form
 * reaches the same value.
 */
package net.melraro.physical;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class PTConfigJson {

    private static final String TAG = "PTConfigJson";

    public boolean isDebugDraw = false;
    public List<PTSingleInfo> constraintSet = new ArrayList<PTSingleInfo>();

    /**
     * Returns null when MTUtils rejects the string or when parsing throws, so callers such as
     * PTEntity.init must check for null before use.
     */
    public static PTConfigJson deserialInfo(String info){
        if(!MTUtils.isValidString(info))
            return null;
        PTConfigJson gameInfo = null;
        try {
            gameInfo = MTJSONUtils.fromJson(info, PTConfigJson.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG,"deserialGameInfo failed");
        }
        return gameInfo;
    }

    /**
     * Returns null for a null object, or after printing the stack trace when conversion throws.
     */
    public static String serialInfo(PTConfigJson gameInfo){
        if(gameInfo == null)
            return null;
        String info = null;
        try {
            info = MTJSONUtils.toJson(gameInfo);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG,"serialGameInfo failed");

        }
        return info;
    }

    public void setDebug(boolean _debug) {
        isDebugDraw = _debug;
    }

    public boolean isDebug() {
        return isDebugDraw;
    }

    public List<PTSingleInfo> getConstraintSet() {
        return constraintSet;
    }

    public void setConstraintSet(List<PTSingleInfo> constraintSet) {
        this.constraintSet = constraintSet;
    }

     public static class PTSingleInfo {
        /**
         * PTEntity passes this name to ModelInstance.getNode to find the node whose children each
         * get a link chain.
         */
        public String name = "";
        public float mass = 0.1f;
        public float radius = 0.1f;
        /**
         * Ratio applied to the measured parent-child distance in PTLink, e.g. 0.7 of a 2.0
         * distance gives a link length of 1.4.
         */
        public float scale = 0.7f;
        /**
         * No initializer, so this is null until assigned; PTEntity reads swing1, swing2 and twist
         * from it for every child link it builds.
         */
        public PTLimit limit;

        public float getMass() {
            return mass;
        }

        public float getRadius() {
            return radius;
        }

        public float getScale() {
            return scale;
        }

        public String getName() {
            return name;
        }

        public PTLimit getLimit() {
            return limit;
        }

        public void setLimit(PTLimit limit) {
            this.limit = limit;
        }

        public void setScale(float scale) {
            this.scale = scale;
        }

        public void setMass(float mass) {
            this.mass = mass;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }
    }

    /**
     * Three angular values that PTEntity packs into one Vector3 as x = swing1, y = swing2, z =
     * twist for PTLinkManager.buildLinkList.
     */
    public static class PTLimit {
        public float swing1 = 0.1f;
        public float swing2 = 0.1f;
        public float twist = 0.1f;

        public float getSwing1() {
            return swing1;
        }

        public float getSwing2() {
            return swing2;
        }

        public float getTwist() {
            return twist;
        }

        public void setSwing1(float swing1) {
            this.swing1 = swing1;
        }

        public void setSwing2(float swing2) {
            this.swing2 = swing2;
        }

        public void setTwist(float twist) {
            this.twist = twist;
        }

    }

}
