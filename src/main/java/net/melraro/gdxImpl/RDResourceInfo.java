/*
 * Holds resource settings as public fields and converts them to and from JSON with MTJSONUtils.
 * deserialInfo returns null when MTUtils.isValidString rejects the input or parsing throws;
 * serialInfo returns null for a null object or a failed conversion, logging the exception in both
 * failure cases.
 */
package net.melraro.gdxImpl;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class RDResourceInfo {
    private static final String TAG = "RDResourceInfo";

    public String          id;
    public String          workpath;
    public String          envpath;
    public boolean         bDebugSkybox;
    public List<String>    idArray;

    /**
     * Defaults give a new instance empty strings, an empty id list and the skybox flag off.
     */
    public RDResourceInfo() {
        workpath = "";
        id = "";
        envpath = "";
        bDebugSkybox = false;
        idArray = new ArrayList<>();
    }

    static public RDResourceInfo deserialInfo(String strInfo ){

        if( !MTUtils.isValidString( strInfo ) ){
            return null;
        }

        RDResourceInfo info = null;

        // Exceptions are logged and swallowed, so callers must check for null.
        try {
            info = MTJSONUtils.fromJson( strInfo, RDResourceInfo.class );
        } catch ( Exception e ) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserialGameInfo failed");
        }

        return info;
    }

    /**
     * serial info
     * @param info
     * @return
     */
    static public String serialInfo( RDResourceInfo info ){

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getIdArray() {
        return idArray;
    }

    /**
     * Stores the given list itself, not a copy.
     */
    public void setIdArray(List<String> indexArray) {
        this.idArray = indexArray;
    }

    public String getWorkpath() {
        return workpath;
    }

    public void setWorkpath(String workpath) {
        this.workpath = workpath;
    }

    public String getEnvpath() {
        return envpath;
    }

    public void setEnvpath(String envpath) {
        this.envpath = envpath;
    }

    public boolean isbDebugSkybox() {
        return bDebugSkybox;
    }

    public void setbDebugSkybox(boolean bDebugSkybox) {
        this.bDebugSkybox = bDebugSkybox;
    }

}
