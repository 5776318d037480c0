/*
 * Drives a model's facial expression from per-frame data. parse must run first: it keeps the
 * model, builds the free-rotate objects and groups slider entries by index into RDExpressionObject
 * instances. interp then decodes an expression protobuf and feeds each indexed value to the object
 * stored under that index. It clamps any eye rotation and applies it to every free-rotate object,
 * then recomputes the model's transforms.
 */
package net.melraro.gdxImpl.express;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Quaternion;
import com.google.protobuf.InvalidProtocolBufferException;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melraro.proto.ExpressionProto;
import net.melraro.proto.VectorProto;

public class RDExpressionProcess {
    private static final String TAG = RDExpressionProcess.class.getSimpleName();
    private ModelInstance m_entity = null;
    private Map<Integer, RDExpressionObject> m_Map = new HashMap<Integer, RDExpressionObject>();

    private List<RDFreeRotateObject> m_freeRotateSet = new ArrayList<RDFreeRotateObject>();
    private RDFUConstraint m_fuConstraint = new RDFUConstraint();

    /**
     * Returns 0 if the bytes fail to parse. The transforms are still recomputed in that case. An
     * early negative return skips the recompute.
     */
    public int interp(byte[] npuInfos) {
        int result = 0;
        try {
            ExpressionProto.expression exInfo = ExpressionProto.expression.parseFrom(npuInfos);
            int exCount = exInfo.getExpressionsCount();
            // HashMap order is unspecified, so sliders are not applied in index order.
            for(Map.Entry<Integer, RDExpressionObject> entry : m_Map.entrySet()) {
                try {
                    int index = entry.getKey();
                    // A slider whose index lies past the values sent this frame is left at its
                    // previous pose.
                    if(index >= exCount) {
                        continue;
                    }
                    // The value at the slider's index is passed straight to interp as the time.
                    float percent = exInfo.getExpressions(index);
                    result = entry.getValue().interp(percent);
                    if(result < 0) {
                        LogDebug.e(TAG, "interp error");
                        return result;
                    }
                } catch(NumberFormatException e) {
                    LogDebug.e(TAG, "style is not idx");
                    e.printStackTrace();
                }
            }

            if(exInfo.hasEyeRotate()) {
                VectorProto.Vector eyeRotate = exInfo.getEyeRotate();
                Quaternion eyeQuaternion = new Quaternion(eyeRotate.getX(), eyeRotate.getY(), eyeRotate.getZ(), eyeRotate.getW());
                //! 约束
                m_fuConstraint.constraintEyeRotate(eyeQuaternion);
                for(RDFreeRotateObject freeRotate : m_freeRotateSet) {
                    result = freeRotate.rotate(eyeQuaternion);
                    if(result < 0) {
                        return result;
                    }
                }
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
        }
        if(m_entity != null) {
            //! 计算transform
            m_entity.calculateTransforms();
        }
        return result;
    }

    /**
     * The model is stored before the null check. A failure part way through keeps everything
     * already built, and a second call adds to the existing objects.
     */
    public int parse(String json, ModelInstance entity) {
        m_entity = entity;
        if(m_entity == null) {
            LogDebug.e(TAG, "entity is null, error");
            return -1;
        }

        int result = -1;
        RDExpressionJson expressInfo = RDExpressionJson.deserialInfo(json);
        if(expressInfo == null) {
            return result;
        }

        // With valid JSON and no entries, 0 is returned.
        result = 0;

        List<String> freeRotateInfos = expressInfo.getFreeRotateSet();
        for(String freeRotateStr : freeRotateInfos) {
            RDFreeRotateObject freeRotate = new RDFreeRotateObject();
            result = freeRotate.init(m_entity, freeRotateStr);
            if(result < 0) {
                return result;
            }
            m_freeRotateSet.add(freeRotate);
        }

        List<RDExpressionItemJson> expressionSets = expressInfo.getExpressSliderSet();
        // An empty slider set returns the free-rotate loop's result, which is 0 here.
        if(expressionSets.isEmpty()){
            return result;
        }

        // Entries are grouped by index. Entries with index 0 for bones A and B and index 2 for
        // bone C give two objects: one under 0 holding A and B, and one under 2 holding C.
        for(RDExpressionItemJson expressItem : expressionSets) {
            int idx = expressItem.getIndex();
            if(!m_Map.containsKey(idx)){
                RDExpressionObject expressionObj = new RDExpressionObject();
                result = expressionObj.init(m_entity);
                if(result < 0) {
                    LogDebug.e(TAG, "expressionObj init error");
                    return result;
                }
                result = expressionObj.addBone(expressItem.getBoneName(), expressItem.getPoseScale(),
                        expressItem.getMinTime(), expressItem.getMaxTime(), expressItem.getMinTransform(), expressItem.getMaxTransform());
                if(result < 0) {
                    LogDebug.e(TAG, "addBone error");
                    return result;
                }
                m_Map.put(idx, expressionObj);
            }
            else {
                result = m_Map.get(idx).addBone(expressItem.getBoneName(), expressItem.getPoseScale(),
                        expressItem.getMinTime(), expressItem.getMaxTime(), expressItem.getMinTransform(), expressItem.getMaxTransform());
                if(result < 0) {
                    LogDebug.e(TAG, "addBone error");
                    return result;
                }
            }
        }
        return result;
    }
}
