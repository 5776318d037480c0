/*
 * One debug-draw entry made of from and to positions and a color, each held as a PTVector3Json.
 * The static helpers convert it to and from JSON and return null on an invalid string, a null
 * object or a conversion exception. getPoint hands the stored values out into libGDX Vector3
 * objects supplied by the caller.
 */
package net.melraro.physical;

import com.badlogic.gdx.math.Vector3;
import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

public class PTDebugPointJson {

    private static final String TAG = "PTDDebugPointJson";

    public PTVector3Json from;
    public PTVector3Json to;
    public PTVector3Json color;

    public static PTDebugPointJson deserialInfo(String info){
        if(!MTUtils.isValidString(info))
            return null;
        PTDebugPointJson gameInfo = null;
        try {
            gameInfo = MTJSONUtils.fromJson(info, PTDebugPointJson.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG,"deserialGameInfo failed");
        }
        return gameInfo;
    }

    public static String serialInfo(PTDebugPointJson gameInfo){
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

    public PTVector3Json getColor() {
        return color;
    }

    public PTVector3Json getFrom() {
        return from;
    }

    /**
     * Hands each caller Vector3 to getVector3 of the matching field, in from, to, color order;
     * those three fields have no initializer, so all must be assigned before this is called.
     */
    public void getPoint(Vector3 from, Vector3 to, Vector3 color){
        this.from.getVector3(from);
        this.to.getVector3(to);
        this.color.getVector3(color);
    }

    public PTVector3Json getTo() {
        return to;
    }

    public void setColor(PTVector3Json color) {
        this.color = color;
    }

    public void setFrom(PTVector3Json from) {
        this.from = from;
    }

    public void setTo(PTVector3Json to) {
        this.to = to;
    }
}
