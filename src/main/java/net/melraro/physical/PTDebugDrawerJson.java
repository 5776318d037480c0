/*
 * Wraps a list of debug-draw entries, each a PTDebugPointJson with from, to and color, for
 * exchange as JSON. The static helpers return null on an invalid string, a null object or a
 * conversion exception.
 */
package net.melraro.physical;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class PTDebugDrawerJson {

    private static final String TAG = "PTDebugDrawerJson";

    public List<PTDebugPointJson> points;

    public static PTDebugDrawerJson deserialInfo(String info){
        if(!MTUtils.isValidString(info))
            return null;
        PTDebugDrawerJson gameInfo = null;
        try {
            gameInfo = MTJSONUtils.fromJson(info, PTDebugDrawerJson.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG,"deserialGameInfo failed");
        }
        return gameInfo;
    }

    public static String serialInfo(PTDebugDrawerJson gameInfo){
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

    /**
     * Starting with an empty list means getPoints is non-null for an object built here; setPoints
     * can replace it with any list, including null.
     */
    public PTDebugDrawerJson(){
        points = new ArrayList<PTDebugPointJson>();
    }

    public List<PTDebugPointJson> getPoints(){
        return points;
    }

    public void setPoints(List<PTDebugPointJson> lst){
        points = lst;
    }
}
