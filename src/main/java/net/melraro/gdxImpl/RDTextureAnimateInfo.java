/*
 * Describes a set of texture animations as JSON-mapped data, with deserialInfo and serialInfo
 * using MTJSONUtils and returning null on invalid input or failure. Each SingleTextureAnimate
 * entry supplies the settings RDTextureAnimate.init reads.
 */
package net.melraro.gdxImpl;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class RDTextureAnimateInfo {
    private static final String TAG = "RDTextureAnimateInfo";

    public List<SingleTextureAnimate>  textureAnimateSet;

    /**
     * Starts with an empty list, not null.
     */
    public RDTextureAnimateInfo() {
        textureAnimateSet = new ArrayList<SingleTextureAnimate>();
    }

    static public RDTextureAnimateInfo deserialInfo(String strInfo ){

        if( !MTUtils.isValidString( strInfo ) ){
            return null;
        }

        RDTextureAnimateInfo info = null;

        // Parse errors are logged and give null.
        try {
            info = MTJSONUtils.fromJson( strInfo, RDTextureAnimateInfo.class );
        } catch ( Exception e ) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
        }

        return info;
    }

    static public String serialInfo( RDTextureAnimateInfo info ){

        if( info == null ){
            return null;
        }

        String strInfo = null;

        try {
            strInfo = MTJSONUtils.toJson( info );
        } catch ( Exception e ) {
            e.printStackTrace();
            LogDebug.e(TAG, "serialGameInfo failed" );
        }

        return strInfo;
    }

    public List<SingleTextureAnimate> getTextureAnimateSet() {
        return textureAnimateSet;
    }

    /**
     * Keeps the given list itself.
     */
    public void setTextureAnimateSet(List<SingleTextureAnimate> textureAnimateSet) {
        this.textureAnimateSet = textureAnimateSet;
    }


    /**
     * Its defaults, empty strings and zero frames and duration, are all values
     * RDTextureAnimate.init rejects, so an entry must set every field to be used.
     */
    public static class SingleTextureAnimate{
        public String       materialId = "";
        public String       namePrefix = "";
        public int          frames = 0;
        public float        duration = 0;

        public SingleTextureAnimate(){
            this.materialId = "";
            this.namePrefix = "";
            this.frames = 0;
            this.duration = 0;
        }

    }

}
