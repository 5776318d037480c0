/*
 * Carries a constraint's limit vector and two reference transforms, refA and refB, between Java
 * objects and JSON. The overloads setLimit(Vector3) and setMatrix fill these fields from libGDX
 * math types and create the holder objects on first use. The static JSON helpers return null on an
 * invalid input string, a null object or a conversion exception.
 */
package net.melraro.physical;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

public class PTConstraintJson {

    private static final String TAG = "PTConstraintJson";
    public PTVector3Json limit;
    public PTTransformJson refA, refB;

    /**
     * Null comes back for an invalid string or a parse exception; the exception is printed and
     * logged first.
     */
    public static PTConstraintJson deserialInfo(String info){
        if(!MTUtils.isValidString(info))
            return null;
        PTConstraintJson gameInfo = null;
        try {
            gameInfo = MTJSONUtils.fromJson(info, PTConstraintJson.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG,"deserialGameInfo failed");
        }
        return gameInfo;
    }

    public static String serialInfo(PTConstraintJson gameInfo){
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

    public PTVector3Json getLimit() {
        return limit;
    }

    public PTTransformJson getRefA() {
        return refA;
    }

    public PTTransformJson getRefB() {
        return refB;
    }

    public void setLimit(PTVector3Json limit) {
        this.limit = limit;
    }

    /**
     * Ignores a null vector; otherwise creates limit on the first call and reuses that same object
     * on later calls, passing the vector to its setVector3.
     */
    public void setLimit(Vector3 limRef) {
        if( null == limRef )
            return;
        if( null == limit )
            limit = new PTVector3Json();
        limit.setVector3(limRef);
    }

    /**
     * Does nothing unless both matrices are non-null, so this method updates refA and refB
     * together and never only one of them.
     */
    public void setMatrix(Matrix4 matrixA,Matrix4 matrixB){
        if( matrixA != null && matrixB != null ){
            if( null == refA )
                refA = new PTTransformJson();
            refA.setMatrix(matrixA);
            if( null == refB )
                refB = new PTTransformJson();
            refB.setMatrix(matrixB);
        }
    }

    public void setRefA(PTTransformJson refA) {
        this.refA = refA;
    }

    public void setRefB(PTTransformJson refB) {
        this.refB = refB;
    }
}
