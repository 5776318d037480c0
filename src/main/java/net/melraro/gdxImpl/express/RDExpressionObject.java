/*
 * Applies one expression slider to a model. It holds every bone tied to that slider and, for a
 * given time, writes each bone's interpolated translation, rotation and scale into the matching
 * model node. init must supply the model before interp changes anything.
 */
package net.melraro.gdxImpl.express;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.welsatix.ogre.edit.EDTransformInfo;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class RDExpressionObject {
    private static final String TAG = RDExpressionObject.class.getSimpleName();
    private ModelInstance m_entity;

    private List<RDExpressionBone> m_boneList = new ArrayList<RDExpressionBone>();

    /**
     * Scratch values are reused for every bone on every call, so each result is consumed before
     * the next bone's interp overwrites it.
     */
    private Vector3 tmpPos = new Vector3();
    private Quaternion tmpRotate = new Quaternion();
    private Vector3 tmpScale = new Vector3();

    /**
     * A bone that fails init is logged and never added, and its negative code is returned.
     */
    public int addBone(String boneName, float poseScale, float minTime, float maxTime, EDTransformInfo minTransform, EDTransformInfo maxTransform) {
        RDExpressionBone bone = new RDExpressionBone();
        int result = bone.init(boneName, poseScale, minTime, maxTime, minTransform, maxTransform);
        if(result < 0) {
            LogDebug.e(TAG, "bone init error");
            return result;
        }
        m_boneList.add(bone);
        return result;
    }

    public int init(ModelInstance entity) {
        if(entity == null) {
            return -1;
        }

        m_entity = entity;
        return 0;
    }

    /**
     * Returns 0 before init. Otherwise it returns the last bone's code, or 0 when there are no
     * bones.
     */
    public int interp(float time) {
        if(m_entity == null) {
            return 0;
        }
        int result = 0;
        for(RDExpressionBone bone : m_boneList) {
			String boneName = bone.getBoneName();
            
            //! 获取骨骼
            Node node = m_entity.getNode(boneName);
            // Bones whose name has no node in the model are skipped silently.
            if(node != null) {
                //! 插值
                result = bone.interp(time, tmpPos, tmpRotate, tmpScale);
                if(result < 0) {
                    LogDebug.e(TAG, "interp error");
                    return result;
                }

                node.translation.set(tmpPos);
                node.rotation.set(tmpRotate);
                node.scale.set(tmpScale);

                // The local transform is rebuilt from the new parts. World transforms are left to
                // the caller, which runs calculateTransforms afterwards.
                node.localTransform.set(node.translation, node.rotation, node.scale);
            }
        }
        return result;
    }
}
