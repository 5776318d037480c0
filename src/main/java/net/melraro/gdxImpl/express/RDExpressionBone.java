/*
 * Describes how one named bone moves between a minimum and a maximum pose. init turns the two
 * EDTransformInfo poses into translation, rotation and scale endpoints and loads each into its own
 * RDBaseInterp. interp later asks all three for values at a given time.
 */
package net.melraro.gdxImpl.express;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.welsatix.ogre.edit.EDTransformInfo;
import com.nativecore.utils.LogDebug;

import net.melraro.gdxImpl.utils.RDBaseInterp;

public class RDExpressionBone {
    private static final String TAG = RDExpressionBone.class.getSimpleName();
    private String m_boneName = "";
    private RDBaseInterp<Vector3> m_pos = new RDBaseInterp<Vector3>();
    private RDBaseInterp<Quaternion> m_rotate = new RDBaseInterp<Quaternion>();
    private RDBaseInterp<Vector3> m_scale = new RDBaseInterp<Vector3>();

    public String getBoneName() {
        return m_boneName;
    }

    /**
     * Rejects a null or empty bone name with -1 before touching either transform. Otherwise it
     * returns 0.
     */
    public int init(String boneName, float poseScale, float minTime, float maxTime, EDTransformInfo minTransform, EDTransformInfo maxTransform) {
        if(boneName == null || boneName.equals("")) {
            LogDebug.e(TAG, "error bonename is invalid");
            return -1;
        }
        m_boneName = boneName;

        Vector3 minTrans = new Vector3(minTransform.getPx(), minTransform.getPy(), minTransform.getPz());
        // Components are passed in x, y, z, w order, the order the libGDX Quaternion constructor
        // expects.
        Quaternion minRotate = new Quaternion(minTransform.getRx(), minTransform.getRy(), minTransform.getRz(), minTransform.getRw());
        Vector3 minScale = new Vector3(minTransform.getSx(), minTransform.getSy(), minTransform.getSz());

        Vector3 maxTrans = new Vector3(maxTransform.getPx(), maxTransform.getPy(), maxTransform.getPz());
        Quaternion maxRotate = new Quaternion(maxTransform.getRx(), maxTransform.getRy(), maxTransform.getRz(), maxTransform.getRw());
        Vector3 maxScale = new Vector3(maxTransform.getSx(), maxTransform.getSy(), maxTransform.getSz());

        // Only the translations are scaled. Rotation and scale endpoints stay as read. With a
        // poseScale of 2, a px of 0.5 becomes 1.0.
        minTrans.scl(poseScale);
        maxTrans.scl(poseScale);

        m_pos.setMin(minTime, minTrans);
        m_pos.setMax(maxTime, maxTrans);

        m_rotate.setMin(minTime,minRotate);
        m_rotate.setMax(maxTime, maxRotate);

        m_scale.setMin(minTime, minScale);
        m_scale.setMax(maxTime, maxScale);

        return 0;
    }

    /**
     * Fills pos, rotate and scale in that order and returns at the first negative code. On
     * failure, the outputs already written keep their new values.
     */
    public int interp(float time, Vector3 pos, Quaternion rotate, Vector3 scale) {
        int result;
        result = m_pos.interp(time, pos);
        if(result < 0) {
            return result;
        }
        result = m_rotate.interp(time, rotate);
        if(result < 0) {
            return result;
        }
        result = m_scale.interp(time, scale);
        return result;
    }
}
