/*
 * JSON root of an expression setup. It holds the slider entries and the list of free-rotate
 * descriptions. RDExpressionProcess.parse passes each free-rotate string to
 * RDFreeRotateObject.init and groups the slider entries by their index. Both lists start empty, so
 * a document without them still parses to usable, empty sets.
 */
package net.melraro.gdxImpl.express;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class RDExpressionJson {
    private static final String TAG = RDExpressionJson.class.getSimpleName();

    public List<RDExpressionItemJson> expressSliderSet = new ArrayList<RDExpressionItemJson>();
    public List<String> freeRotateSet = new ArrayList<String>();

    public RDExpressionJson() {

    }

    /**
     * Returns null for an invalid string, or when parsing throws.
     */
    public static RDExpressionJson deserialInfo(String jsonStr) {
        RDExpressionJson gameInfo = null;
        if (!MTUtils.isValidString(jsonStr)) {
            return null;
        }

        try {
            gameInfo = MTJSONUtils.fromJson(jsonStr, RDExpressionJson.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
        }

        return gameInfo;
    }

    /**
     * Returns null for null input or when conversion throws.
     */
    public static String serialInfo(RDExpressionJson gameInfo) {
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

    public List<RDExpressionItemJson> getExpressSliderSet() {
        return expressSliderSet;
    }

    public List<String> getFreeRotateSet() {
        return freeRotateSet;
    }

    /**
     * Replaces the list reference that parse later iterates.
     */
    public void setExpressSliderSet(List<RDExpressionItemJson> expressSliderSet) {
        this.expressSliderSet = expressSliderSet;
    }

    public void setFreeRotateSet(List<String> freeRotateSet) {
        this.freeRotateSet = freeRotateSet;
    }
}
