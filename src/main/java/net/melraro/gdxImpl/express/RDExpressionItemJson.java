/*
 * JSON model of one expression slider entry. It names a bone, the time range and the two pose
 * transforms between which that bone moves, and a scale for the translation. Entries that share an
 * index are grouped into one RDExpressionObject by RDExpressionProcess.parse. The static helpers
 * convert one entry to and from a JSON string.
 */
package net.melraro.gdxImpl.express;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.ogre.edit.EDTransformInfo;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

public class RDExpressionItemJson {
    private static final String TAG = RDExpressionItemJson.class.getSimpleName();

    /**
     * Selects the slot, in the per-frame expression values, that drives this entry. Several
     * entries can share it.
     */
    public int index = 0;
    public float minTime = 0.0f;
    /**
     * Defaults give a time range of 0 to 1 and an unscaled translation.
     */
    public float maxTime = 1.0f;
    public float poseScale = 1.0f;
    /**
     * The transforms and boneName have no default here. RDExpressionBone.init reads both
     * transforms field by field.
     */
    public EDTransformInfo minTransform;
    public EDTransformInfo maxTransform;
    public String boneName;

    public RDExpressionItemJson() {

    }

    /**
     * Returns null when the string is invalid, and also when parsing throws, after printing and
     * logging the error.
     */
    public static RDExpressionItemJson deserialInfo(String jsonStr) {
        RDExpressionItemJson gameInfo = null;
        if (!MTUtils.isValidString(jsonStr)) {
            return null;
        }

        try {
            gameInfo = MTJSONUtils.fromJson(jsonStr, RDExpressionItemJson.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
        }

        return gameInfo;
    }

    /**
     * Returns null for null input, or when conversion throws.
     */
    public static String serialInfo(RDExpressionItemJson gameInfo) {
        String jsonStr = null;
        if (gameInfo == null) {
            return null;
        }

        try {
            jsonStr = MTJSONUtils.toJson(gameInfo);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "serialGameInfo failed");
        }

        return jsonStr;
    }

    public String getBoneName() {
        return boneName;
    }

    public int getIndex() {
        return index;
    }

    public float getMaxTime() {
        return maxTime;
    }

    public EDTransformInfo getMaxTransform() {
        return maxTransform;
    }

    public float getMinTime() {
        return minTime;
    }

    public EDTransformInfo getMinTransform() {
        return minTransform;
    }

    public float getPoseScale() {
        return poseScale;
    }

    public void setBoneName(String boneName) {
        this.boneName = boneName;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMaxTime(float maxTime) {
        this.maxTime = maxTime;
    }

    public void setMaxTransform(EDTransformInfo maxTransform) {
        this.maxTransform = maxTransform;
    }

    public void setMinTime(float minTime) {
        this.minTime = minTime;
    }

    public void setMinTransform(EDTransformInfo minTransform) {
        this.minTransform = minTransform;
    }

    public void setPoseScale(float poseScale) {
        this.poseScale = poseScale;
    }
}
