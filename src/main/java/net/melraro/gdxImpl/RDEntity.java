/*
 * Wraps a glTF scene as a renderable entity driven by per-frame face-tracking data. config reads
 * the entity's origin transform and feature flags, plus optional texture-animation and expression
 * config files. Each frame, updateJson parses a facemesh protobuf and, according to the flags,
 * replaces the model transform with the tracked pose, rewrites mesh vertex positions, or feeds eye
 * and mouth values to the expression processor. A fixed origin transform is kept beside a current
 * one, which the editing calls rebuild from the origin plus an offset. init must supply the
 * SceneManager before config or per-frame updates, because its camera is read there; physics,
 * debug drawing and texture animation are owned here and released by dispose.
 */
package net.melraro.gdxImpl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.welsatix.math.MTMathUtils;
import com.welsatix.ogre.edit.EDTransformInfo;
import com.welsatix.utils.MTFileUtils;
import com.nativecore.utils.IntervalLog;
import com.nativecore.utils.LogDebug;

import net.melraro.gdxImpl.express.RDExpressionProcess;
import net.melraro.gltf.scene3d.scene.Scene;
import net.melraro.gltf.scene3d.scene.SceneAsset;
import net.melraro.gltf.scene3d.scene.SceneManager;
import net.melraro.physical.PTEntity;
import net.melraro.physical.PTNativeWorld;
import net.melraro.proto.FacemeshProto.facemesh;
import net.melraro.proto.VectorProto.Vector;

public class RDEntity extends Scene {
    private static final String TAG = "RDEntity";


    /**
     * Physics body created lazily by setPhysical and released in dispose.
     */
    private PTEntity m_btEntity;
    /**
     * Origin transform captured by priSetOriginTransformation; every edit method starts from these
     * values, so edit offsets are absolute rather than cumulative.
     */
    private Vector3 m_originPos = new Vector3(0, 0, 0);
    private Quaternion m_originQuaternion = new Quaternion();
    private Vector3 m_originScale = new Vector3(1.0f, 1.0f, 1.0f);
    private Matrix4 m_originMat = new Matrix4();

    /**
     * Current transform written to the model by priSetTransform; edits copy the origin here and
     * then apply their offset.
     */
    private Vector3 m_curPos = new Vector3(0, 0, 0);
    private Quaternion m_curQuaternion = new Quaternion();
    private Vector3 m_curScale = new Vector3(1.0f, 1.0f, 1.0f);

    private SceneAsset m_asset = null;
    private RDExpressionProcess m_expressProc = null;

    private Matrix4 m_tmpMat = new Matrix4();
    private Vector3 m_tmpPos = new Vector3(0, 0, 0);
    private Vector3 m_tmpScale = new Vector3(1.0f, 1.0f, 1.0f);
    private Quaternion m_tmpQuaternion = new Quaternion();

    private RDTextureAnimateManager m_textureAnimateManager = null;

    private boolean m_bFaceMeshUpdate = false;
    private boolean m_bPoseTransDrive = false;
    private boolean m_bFacePointsDebug = false;
    private boolean m_bExpressionDrive = false;
    private boolean m_bPlane = false;

    private SceneManager m_manager;
    /**
     * Scratch vertex buffer reused across frames by priUpdateFaceMesh and reallocated only when
     * the mesh's float count changes.
     */
    private float[] m_vertices = null;

    private Vector3 m_temp0 = new Vector3();
    private Vector3 m_temp1 = new Vector3();
    private IntervalLog m_log = new IntervalLog(2000);


    /**
     * Extra Y-axis rotation produced by priGetRotateMode and inserted between the pose matrix and
     * the origin in priUpdatePose.
     */
    private Quaternion m_modeYQua = new Quaternion();
    private Matrix4 m_modeMat = new Matrix4();


    /**
     * Holds the facemesh pose matrix; it is sized from the first frame's matrix count, which
     * priUpdateFaceMesh(byte[]) only lets through when it is 16.
     */
    private float[] m_tmpArray;

    private float[] m_vec3 = new float[3];
    private Vector3 m_centerVec = new Vector3();


    /**
     * Largest rotation in degrees, either way, applied by priGetRotateMode.
     */
    private static final float s_thresRotate = 50f;
    private RDFacePointDebug m_facePointDebug;

    /**
     * Starts with an identity origin matrix; the real origin comes from config.
     */
    public RDEntity(SceneAsset asset) {
        super(asset.scene);
        m_asset = asset;
        m_originMat.idt();
    }

    private boolean isFacePointsDebug() {
        return m_bFacePointsDebug;
    }

    /**
     * Euclidean distance between facemesh vertices i and j, computed in two reused scratch vectors
     * rather than new allocations.
     */
    private float priGetFacePointDist(facemesh fm, int i, int j) {
        Vector a = fm.getVertexs(i);
        Vector b = fm.getVertexs(j);
        m_temp0.set(a.getX(), a.getY(), a.getZ());
        m_temp1.set(b.getX(), b.getY(), b.getZ());
        return m_temp0.dst(m_temp1);
    }

    // facemesh 中是否有旋转
    private boolean priGetRotateMode(float[] matArr, facemesh fm) {
        // m_modeMat is reset to identity first, so a false return leaves no extra rotation; true
        // is returned only in landscape with vertex updates off.
        m_modeMat.idt();

        if (m_bFaceMeshUpdate)
            return false;

        // 非竖屏
        float x = Gdx.graphics.getWidth();
        float y = Gdx.graphics.getHeight();
        if (x <= y)
            return false;

        //旋转后 center位置 获取
        Vector fv = fm.getVertexs(5);
        m_vec3[0] = fv.getX();
        m_vec3[1] = fv.getY();
        m_vec3[2] = fv.getZ();
        new Matrix4().set(m_tmpArray);
        // Matrix4.mulVec transforms facemesh vertex 5 in m_vec3 in place by the pose matrix.
        Matrix4.mulVec(m_tmpArray, m_vec3);
        m_centerVec.set(m_vec3);

        // Camera.project overwrites and returns m_centerVec as window pixels, so dividing by width
        // and height gives 0..1 across the screen.
        Vector3 v2 = m_manager.camera.project(m_centerVec);
        v2.x /= x;
        v2.y /= y;

        // 计算旋转角度
        // 左1 右-1
        float rotate = -v2.x * s_thresRotate * 2 + s_thresRotate;
        m_log.Logi(TAG, "center v " + v2 + " rotate " + rotate);

        // libGDX Quaternion.set(axis, angle) takes the angle in degrees.
        m_modeYQua.set(Vector3.Y, rotate);
        m_modeMat.set(m_modeYQua);
        return true;
    }

    private void priSetCamera() {
        // Resets the camera only when a tracking mode is on, placing it at the origin looking down
        // -Z, which gives an identity view; needs m_manager from init.
        if (m_bFaceMeshUpdate || m_bPoseTransDrive) {
            Camera cam = m_manager.camera;
            cam.position.x = 0.0f;
            cam.position.y = 0.0f;
            cam.position.z = 0.0f;
            cam.direction.x = 0.0f;
            cam.direction.y = 0.0f;
            cam.direction.z = -1.0f;
            cam.update();
            Gdx.app.debug(TAG, "view set identity");
        }
    }

    private void priSetExpressionDrive(boolean isTrue) {
        m_bExpressionDrive = isTrue;
    }

    private void priSetFaceMeshUpdate(boolean isTrue) {
        m_bFaceMeshUpdate = isTrue;
        priSetCamera();
    }

    private void priSetFacePointsDebug(boolean isTrue) {
        m_bFacePointsDebug = isTrue;
        // Creates the debug helper at most once, when enabled and the surface height is nonzero;
        // clearing the flag leaves an existing helper, and update and render check only that it
        // exists.
        if (!m_bFacePointsDebug || m_facePointDebug != null)
            return;

        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();
        if (0 == height) {
            return;
        }

        m_facePointDebug = new RDFacePointDebug();
        // Aspect ratio, e.g. 1080 by 1920 gives 0.5625.
        m_facePointDebug.init((float) width / (float) height);
    }

    private void priSetOriginTransformation(EDTransformInfo trans) {
        // Puts the configured transform in front of the model's existing transform (configured
        // times existing), so a second call stacks on the first; the result is then split into
        // position, rotation and scale.
        m_originMat.set(new Vector3(trans.getPx(), trans.getPy(), trans.getPz()),
                new Quaternion(trans.getRx(), trans.getRy(), trans.getRz(), trans.getRw()),
                new Vector3(trans.getSx(), trans.getSy(), trans.getSz()));

        m_originMat.mul(modelInstance.transform);
        modelInstance.transform.set(m_originMat);
        // getRotation with normalizeAxes true so a scaled matrix still yields a unit quaternion.
        m_originMat.getTranslation(m_originPos); m_originMat.getRotation(m_originQuaternion, true); m_originMat.getScale(m_originScale);

        m_curPos.set(m_originPos);
        m_curQuaternion.set(m_originQuaternion);
        m_curScale.set(m_originScale);
    }

    private void priSetPlane(boolean isPlane) {
        m_bPlane = isPlane;
    }

    private void priSetPoseTransDrive(boolean isTrue) {
        m_bPoseTransDrive = isTrue;
        priSetCamera();
    }

    /**
     * Returns -1 if the config file is missing, otherwise the manager's init result; on a negative
     * result the manager is disposed and dropped, so updateTime skips it.
     */
    private int priSetTextureAnimate(String dirPath, String cfgPath) {
        int ret = 0;

        if (!RDBaseFile.IsExist(cfgPath)) {
            Gdx.app.error(TAG, "jsonPath " + cfgPath + " is not exist! ");
            ret = -1;
        } else {
            String json = MTFileUtils.readFile(cfgPath);

            if (null == m_textureAnimateManager) {
                m_textureAnimateManager = new RDTextureAnimateManager();
            }

            ret = m_textureAnimateManager.init(dirPath, json);
            if (ret < 0) {
                m_textureAnimateManager.dispose();
                m_textureAnimateManager = null;
            }
        }


        return ret;
    }

    /**
     * Rebuilds the model transform from the current position, rotation and scale, replacing
     * anything set elsewhere such as a tracked pose.
     */
    private void priSetTransform() {
        modelInstance.transform.set(m_curPos, m_curQuaternion, m_curScale);
    }

    private int priUpdateExpression(facemesh fm) {
        float lfUp = priGetFacePointDist(fm, 159, 145);
        float lfDown = priGetFacePointDist(fm, 33, 133);

        float rfUp = priGetFacePointDist(fm, 386, 374);
        float rfDown = priGetFacePointDist(fm, 362, 263);

        // Refined meshes use scale 5.0 and others 2.5 before the ratio is remapped.
        float fScale = 1.0f;
        if (fm.hasRefine() && fm.getRefine())
            fScale = 5.0f;
        else
            fScale = 2.5f;

        // The 0.0001 added to the divisor keeps a zero horizontal distance from dividing by zero.
        float lfVal = (fScale * lfUp) / (lfDown + 0.0001f);
        float rfVal = (fScale * rfUp) / (rfDown + 0.0001f);

        // l r avg
        float fCenter = (MTMathUtils.remap(lfVal, 0.300000f, 1.000000f)
                + MTMathUtils.remap(rfVal, 0.300000f, 1.000000f)) / 2.0f;

        // limit to [0.05, 0.95]
        float twoEyeOpen = 1.0f - MTMathUtils.clamp(fCenter, 0.05f, 0.95f);

        // mouth open factor
        float mouthUp = priGetFacePointDist(fm, 13, 14);
        float mouthDown = priGetFacePointDist(fm, 78, 308);

        // Mouth ratio is three times the vertical over the horizontal distance, with the same
        // divisor guard, then remapped and clamped to 0..1.
        float openFactor = (mouthUp * 3.0f) / (mouthDown + 0.0001f);
        openFactor = MTMathUtils.remap(openFactor, 0.100000f, 1.000000f);
        openFactor = MTMathUtils.clamp(openFactor, 0.0f, 1.0f);

        LogDebug.i(TAG, "twoEye " + twoEyeOpen + " fScale " + fScale
                + " udLenl " + lfUp + " lrLenl " + lfDown + " openFactorl " + lfVal + " Center " + fCenter);

        // Both values are packed into a protobuf and passed to the byte[] overload, which applies
        // them only when expression drive is on.
        byte[] expressionData = RDDetectConstant.SetFaceExpressionProtobuf(twoEyeOpen, openFactor);
        return priUpdateExpression(expressionData);
    }

    private int priUpdateFaceMesh(facemesh fm) {
        int ret = 0;

        // Every mesh must have exactly as many vertices as the facemesh index map; the first
        // mismatch stops the loop with -1, leaving earlier meshes already updated.
        for (Mesh mesh : this.modelInstance.model.meshes) {
            int numVertices = mesh.getNumVertices();
            if (numVertices != RDDetectConstant.m_facemeshVertexMap.length) {
                LogDebug.e(TAG, "numVertices is not correct " + numVertices);
                ret = -1;
                break;
            }

            // Vertex size and attribute offset are in bytes, and dividing by 4 gives floats; with
            // a stride of 8 floats and position at 0, vertex 2's xyz sits at 16..18.
            int stride = mesh.getVertexAttributes().vertexSize / 4;
            int posOffset = mesh.getVertexAttribute(Usage.Position).offset / 4;

            int size = numVertices * stride;

            if (null == m_vertices) {
                m_vertices = new float[size];
            }

            if (m_vertices.length != size)
                m_vertices = new float[size];

            // Reads the current vertices first, so attributes other than position keep their
            // values and only x, y and z are overwritten.
            mesh.getVertices(m_vertices);

            for (int i = 0; i < numVertices; i++) {
                int idx = i * stride + posOffset;

                // Mesh vertex i takes its position from the facemesh vertex named by the index
                // map.
                Vector vec = fm.getVertexs(RDDetectConstant.m_facemeshVertexMap[i]);
                m_vertices[idx + 0] = vec.getX();
                m_vertices[idx + 1] = vec.getY();
                m_vertices[idx + 2] = vec.getZ();
            }

            mesh.updateVertices(0, m_vertices);
        }

        return ret;
    }

    private int priUpdatePose(facemesh fm) {
        int matSize = fm.getMatrixCount();
        if (null == m_tmpArray) {
            m_tmpArray = new float[matSize];
        }

        for (int i = 0; i < matSize; i++) {
            m_tmpArray[i] = fm.getMatrix(i);
        }

        // Result is pose times optional Y rotation times origin, so the origin acts on the model
        // first and the tracked pose last.
        if (priGetRotateMode(m_tmpArray, fm)) {
            m_tmpMat.set(m_tmpArray).mul(m_modeMat).mul(m_originMat);
        } else {
            // compute transform
            m_tmpMat.set(m_tmpArray).mul(m_originMat);
        }

        // Overwrites any edit transform; the next edit call rebuilds it from the origin through
        // priSetTransform.
        modelInstance.transform.set(m_tmpMat);
        return 0;
    }

    /**
     * The origin transform is applied before the flags, and the camera reset they trigger needs
     * init to have run. A failing texani.config returns before expression.config is examined;
     * returns 0 or the first negative code.
     */
    public int config(String path, GXSceneSubInfo dat) {
        priSetOriginTransformation(dat.getTransform());
        priSetPlane(dat.getPlane());
        priSetFaceMeshUpdate(dat.isFacemeshUpdate());
        priSetPoseTransDrive(dat.isPoseTransDrive());
        priSetFacePointsDebug(dat.isFacePointDebug());

        int ret = 0;

        // config animate
        String animatePath = RDBaseFile.JoinString(path, "texani.config");
        if (RDBaseFile.IsExist(animatePath)) {
            ret = priSetTextureAnimate(path, animatePath);

            if (ret < 0) {
                Gdx.app.error(TAG, "priSetTextureAnimate error");
                return ret;
            }
        }


        // config expression
        String exPath = RDBaseFile.JoinString(path, "expression.config");
        // Expression drive turns on whenever expression.config exists, even if parsing then fails.
        boolean isExpression = RDBaseFile.IsExist(exPath);
        priSetExpressionDrive(isExpression);

        if (isExpression) {
            String exJson = MTFileUtils.readFile(exPath);
            m_expressProc = new RDExpressionProcess();
            ret = m_expressProc.parse(exJson, this.modelInstance);
            if (ret < 0) {
                Gdx.app.error(TAG, "m_expressProc parse error");
                return ret;
            }
        }

        return ret;
    }

    /**
     * Physics and texture animation are disposed and nulled; the debug helper is disposed but its
     * reference kept.
     */
    public void dispose() {
        if (null != m_btEntity) {
            m_btEntity.dispose();
            m_btEntity = null;
        }

        if (null != m_textureAnimateManager) {
            m_textureAnimateManager.dispose();
            m_textureAnimateManager = null;
        }

        if (null != m_facePointDebug) {
            m_facePointDebug.dispose();
        }
    }

    public void entityRenderBefore() {

    }

    public void entityRenderEnd() {
        if (null != m_facePointDebug) {
            m_facePointDebug.render();
        }
    }

    /**
     * Stores the manager even when null but reports -1 in that case; its camera is used by the
     * tracking modes and plane mode.
     */
    public int init(SceneManager manager) {
        m_manager = manager;
        return manager == null ? -1 : 0;
    }

    public boolean isExpressionDrive() {
        return m_bExpressionDrive;
    }

    public boolean isFaceMeshUpdate() {
        return m_bFaceMeshUpdate;
    }

    public boolean isPlane() {
        return m_bPlane;
    }

    public boolean isPoseTransDrive() {
        return m_bPoseTransDrive;
    }

    // For Editing
    public void resetOrigin() {
        // Restores the transform captured at config time.
        m_curPos.set(m_originPos);
        m_curQuaternion.set(m_originQuaternion);
        m_curScale.set(m_originScale);
        priSetTransform();
    }

    public void rotateY(float offset) {
        // Rotation is the origin rotation combined with offset degrees about the model's local Y
        // axis; earlier rotateY calls are discarded.
        m_curQuaternion.set(m_originQuaternion);
        Quaternion rot = new Quaternion(new Vector3(0, 1, 0), offset);
        m_curQuaternion.mul(rot);
        priSetTransform();
    }

    public void scale(float scale) {
        // Scales the origin scale uniformly: scale 2 on an origin of (1,1,1) gives (2,2,2), and
        // calling it again with 2 still gives (2,2,2).
        m_curScale.set(m_originScale);
        m_curScale.scl(scale);
        priSetTransform();
    }

    public int setMaterialTexture(String texpath) {
        return 0;
    }

    /**
     * Creates the physics entity once; later calls return 0 without re-initialising, and a null
     * world is rejected with -1 only before creation.
     */
    public int setPhysical(PTNativeWorld nativeWorld, String phyPath) {
        int ret = 0;
        if (null == m_btEntity) {
            if (null == nativeWorld) {
                return -1;
            }

            m_btEntity = new PTEntity();
            ret = m_btEntity.init(nativeWorld, modelInstance, phyPath);
        }

        return ret;
    }

    public void translateX(float offset) {
        m_curPos.set(m_originPos);
        m_curPos.x += offset;
        priSetTransform();
    }

    public void translateXY(float xOffset, float yOffset) {
        m_curPos.set(m_originPos);
        m_curPos.x += xOffset;
        m_curPos.y += yOffset;
        priSetTransform();
    }

    public void translateY(float offset) {
        m_curPos.set(m_originPos);
        m_curPos.y += offset;
        priSetTransform();
    }

    public void updateBefore() {
        if (null != m_btEntity)
            m_btEntity.updateBefore();
    }

    public void updateEnd() {
        if (null != m_btEntity)
            m_btEntity.updateEnd();
    }

    /**
     * Only type 1, a facemesh protobuf, is handled; other types are ignored and return 0.
     */
    public int updateJson(int type, byte[] ptrdat) {
        int ret = 0;
        switch (type) {
            case 1:
                ret = priUpdateFaceMesh(ptrdat);
                break;
            default:
                break;
        }
        return ret;
    }

    public void updateTime(float deltaTime) {
        // Plane mode sets the model transform to the camera's inverse projection-view every frame,
        // so model coordinates are read as normalized device coordinates and the plane follows the
        // screen.
        if (m_bPlane) {
            modelInstance.transform.set(m_manager.camera.invProjectionView);
            // When the upper 3x3 is singular and M22 is exactly zero, M22 is nudged to 0.0001.
            if (modelInstance.transform.det3x3() == 0) {
                float[] val = modelInstance.transform.val;
                if (val[Matrix4.M22] == 0) {
                    val[Matrix4.M22] = 0.0001f;
                }
            }
        }

        if (null != m_textureAnimateManager)
            m_textureAnimateManager.update(modelInstance, deltaTime);
    }

    private int priUpdateExpression(byte[] ptrdat) {
        // Returns 0 when expression drive is off or no processor was parsed.
        if (m_bExpressionDrive && null != m_expressProc) {
            return m_expressProc.interp(ptrdat);
        }
        return 0;
    }

    private int priUpdateFaceMesh(byte[] facemeshJson) {
        int ret = 0;

        // Parses only when a tracking mode needs data; a frame must carry a 16-float matrix and
        // 468 vertices, or -1 is returned before anything is updated.
        if (m_bFaceMeshUpdate || m_bPoseTransDrive || m_bExpressionDrive) {
            try {
                facemesh fFacemeshData = facemesh.parseFrom(facemeshJson);
                int matrixCount = fFacemeshData.getMatrixCount();
                int vertex_cnt = fFacemeshData.getVertexsCount();

                if (matrixCount != 16 || vertex_cnt != 468) {
                    ret = -1;
                    LogDebug.e(TAG, "matLen " + matrixCount + " vertexLen " + vertex_cnt);
                    return ret;
                }

                // Debug points are updated whenever the helper exists.
                if (null != m_facePointDebug) {
                    m_facePointDebug.update(fFacemeshData);
                }

                // pose transform update
                if (m_bPoseTransDrive) {
                    ret = priUpdatePose(fFacemeshData);
                    if (ret < 0) {
                        return ret;
                    }
                }

                // face mesh
                if (m_bFaceMeshUpdate) {
                    ret = priUpdateFaceMesh(fFacemeshData);
                    if (ret < 0) {
                        return ret;
                    }
                }

                if (m_bExpressionDrive) {
                    ret = priUpdateExpression(fFacemeshData);
                    if (ret < 0) {
                        return ret;
                    }
                }

            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }
}
