/*
 * Limits how far an eye rotation may turn. It checks the quaternion's rotation axis and, when the
 * x component dominates or is large, clamps the rotation angle and rewrites the caller's
 * quaternion in place.
 */
package net.melraro.gdxImpl.express;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.nativecore.utils.LogDebug;

public class RDFUConstraint {
    private static final String TAG = RDFUConstraint.class.getSimpleName();
    private Quaternion m_eyeRotateTmp = new Quaternion();
    private final static float AXIS_CONSTRAINT = 0.5f;
    private final static float ANGLE_CONSTRAINT = 3.0f;

    public RDFUConstraint() {
    }

    /**
     * The angle from libGDX getAxisAngle is in degrees. Example: axis (0.8, 0.6, 0) with 10
     * degrees meets the first test, so the quaternion is rebuilt at 3 degrees about the same axis.
     */
    public void constraintEyeRotate(Quaternion targetQuaternion) {
        m_eyeRotateTmp.set(targetQuaternion);
        Vector3 axis = new Vector3();
        float angle2 = m_eyeRotateTmp.getAxisAngle(axis);
        // The clamp is considered when x outweighs y, or when x alone reaches 0.5. Any other axis
        // leaves the quaternion untouched.
        if(Math.abs(axis.x) > Math.abs(axis.y) || Math.abs(axis.x) >= AXIS_CONSTRAINT) {
            LogDebug.i(TAG, " angle2 modify " + angle2 + " xyz " + axis.x + " " + axis.y + " " + axis.z);
            // An angle within plus or minus 3 degrees passes through unchanged, and only larger
            // angles are rebuilt.
            if(Math.abs(angle2) > ANGLE_CONSTRAINT) {
                if(angle2 < 0) {
                    angle2 = -ANGLE_CONSTRAINT;
                }
                else {
                    angle2 = ANGLE_CONSTRAINT;
                }
                targetQuaternion.set(axis, angle2);
            }
        }
        else {
            LogDebug.i(TAG, " angle2  " + angle2 + " xyz " + axis.x + " " + axis.y + " " + axis.z);
        }
    }
}
