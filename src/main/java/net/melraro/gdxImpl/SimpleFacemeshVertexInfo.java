/*
 * Holds one face mesh reduced to the vertices listed in RDDetectConstant.m_facemeshVertexMap, plus
 * a 16-value pose matrix, a score and a hue, and converts the whole object to and from JSON. The
 * constructor pre-fills both lists, so the setFacemesh, setPoint and setPoseMatrix copy methods
 * only overwrite existing slots. They never add slots. Each PointArray slot k takes the source
 * vertex whose index is m_facemeshVertexMap[k].
 */
package net.melraro.gdxImpl;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class SimpleFacemeshVertexInfo {

    private final static String TAG = "SimpleFacemeshVertexInfo";

    static public class VertexPoint {
        public float x = 0f, y = 0f, z = 0f;
        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getZ() {
            return z;
        }


        public void setX(float ii) {
            x = ii;
        }
        public void setY(float ii) {
            y = ii;
        }
        public void setZ(float ii) {
            z = ii;
        }
    }

    /**
     * Its size must stay at least m_facemeshVertexMap.length, because every copy method calls get
     * on each slot index up to that length.
     */
    public ArrayList<VertexPoint> PointArray = new ArrayList<VertexPoint>();
    public ArrayList<Float> PoseMatrix = new ArrayList<Float>();
    public boolean IsDebug = false;
    public float Score = 1.0f;
    public float Hue = -1f;

    public SimpleFacemeshVertexInfo() {
        for (int i = 0; i < RDDetectConstant.m_facemeshVertexMap.length; i++) {
            VertexPoint vptmp = new VertexPoint();
            PointArray.add(vptmp);
        }

        // Sixteen zeroed slots, so setPoseMatrix can call set without growing the list.
        for (int i = 0; i < 16; ++i) {
            Float matTmp = new Float(0);
            PoseMatrix.add(matTmp);
        }
    }

    /**
     * Returns null for an invalid string, and also when parsing throws, after logging.
     */
    public static SimpleFacemeshVertexInfo deserialInfo(String jsonStr) {
        SimpleFacemeshVertexInfo info = null;
        if (!MTUtils.isValidString(jsonStr)) {
            return null;
        }

        try {
            info = MTJSONUtils.fromJson(jsonStr, SimpleFacemeshVertexInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "deserialInfo failed");
        }

        return info;
    }
    /**
     * Copies the coordinates field by field, so the VertexPoint objects held in PointArray keep
     * their identity.
     */
    private void priCopyPt(VertexPoint ptFrom, VertexPoint ptTo) {
        ptTo.x = ptFrom.x;
        ptTo.y = ptFrom.y;
        ptTo.z = ptFrom.z;
    }

    /**
     * Returns null for null input or when conversion throws.
     */
    public static String serialInfo(SimpleFacemeshVertexInfo dataInfo) {
        String jsonStr = null;
        if (dataInfo == null) {
            return null;
        }

        try {
            jsonStr = MTJSONUtils.toJson(dataInfo);
        } catch (Exception e) {
            e.printStackTrace();
            LogDebug.e(TAG, "serialInfo failed");
        }

        return jsonStr;
    }

    public float getHue() {
        return Hue;
    }

    public ArrayList<VertexPoint> getPointArray() {
        return PointArray;
    }

    public ArrayList<Float> getPoseMatrix() {
        return PoseMatrix;
    }

    public float getScore() {
        return Score;
    }

    public boolean isDebug() {
        return IsDebug;
    }

    public void setDebug(boolean debug) {
        this.IsDebug = debug;
    }

    /**
     * Raw data has three floats per vertex. For a map entry of 7, the vertex is read from ft[21],
     * ft[22] and ft[23].
     */
    public void setFacemesh(float[] ft) {
        int meshVertexSize = RDDetectConstant.m_facemeshVertexMap.length;
        // One scratch point is reused for every vertex, because priCopyPt copies values rather
        // than storing the object.
        VertexPoint ptTmp = new VertexPoint();
        for (int idx = 0; idx < meshVertexSize; ++idx) {
            int i = RDDetectConstant.m_facemeshVertexMap[idx];
            i *= 3;
            ptTmp.x = ft[i + 0];
            ptTmp.y = ft[i + 1];
            ptTmp.z = ft[i + 2];

            priCopyPt(ptTmp, PointArray.get(idx));
        }

    }

    public void setHue(float Hue) {
        this.Hue = Hue;
    }

    /**
     * Point is indexed by the raw vertex number, so it must hold more entries than the largest
     * value in the map.
     */
    public void setPoint(ArrayList<VertexPoint> Point) {
        int meshVertexSize = RDDetectConstant.m_facemeshVertexMap.length;
        for (int i = 0; i < meshVertexSize; ++i) {
            priCopyPt(Point.get(RDDetectConstant.m_facemeshVertexMap[i]), PointArray.get(i));
        }
    }

    /**
     * Replaces the list itself, so later copy methods write into the caller's list, and that list
     * must be at least the map's length.
     */
    public void setPointArray(ArrayList<VertexPoint> PointArray) {
        this.PointArray = PointArray;
    }

    public void setPoseMatrix(ArrayList<Float> PoseMatrix) {
        this.PoseMatrix = PoseMatrix;
    }

    public void setScore(float Score) {
        this.Score = Score;
    }

    /**
     * Overwrites slots by position. An input longer than the current list makes ArrayList.set
     * throw.
     */
    public void setPoseMatrix(float[] poseMatrix) {
        for (int i = 0; i < poseMatrix.length; i++) {
            PoseMatrix.set(i, poseMatrix[i]);
        }
    }

    public void setPoseMatrix(List<Float> poseMatrix) {
        for (int i = 0; i < poseMatrix.size(); i++) {
            PoseMatrix.set(i, poseMatrix.get(i));
        }
    }

    /**
     * Unlike the array form, this form uses a stride of five and takes the first three values of
     * each group. For a map entry of 7, that means indices 35, 36 and 37.
     */
    public void setFacemesh(List<Float> ft) {
        int meshVertexSize = RDDetectConstant.m_facemeshVertexMap.length;
        VertexPoint ptTmp = new VertexPoint();
        for (int idx = 0; idx < meshVertexSize; ++idx) {
            int i = RDDetectConstant.m_facemeshVertexMap[idx];
            i *= 5;
            ptTmp.x = ft.get(i + 0);
            ptTmp.y = ft.get(i + 1);
            ptTmp.z = ft.get(i + 2);

            priCopyPt(ptTmp, PointArray.get(idx));
        }

    }
}
