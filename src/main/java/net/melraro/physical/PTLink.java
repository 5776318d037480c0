/*
 * Models one rigid segment between a parent node and a child node of a model. buildRigidInfo reads
 * both nodes' world positions and sets the length to their distance times m_scale. It places a
 * center matrix at the midpoint and rotates it so its X axis points from parent to child. It also
 * stores a relative matrix that ties center and parent together, in a direction that depends on
 * the kinematic flag. updateBefore moves a kinematic center along with the parent, and updateEnd
 * derives the parent world matrix from a non-kinematic center. setNode, the kinematic flag, mass,
 * radius and scale must be set before buildRigidInfo, since it reads them.
 */
package net.melraro.physical;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

/**
 * 连接父子两个节点的刚体信息
 */
public class PTLink {

    /**
     * A node together with its cached world matrix and translation; m_tmpVec3 is scratch space so
     * getOrientation does not allocate a new direction vector on each call.
     */
    private static class PTLinkNode{
        /** 节点指针 */
        public Node m_node;
        /** 节点世界绝对位置 */
        public Matrix4 m_worldNodeMat = new Matrix4();
        public Vector3 m_worldNodePos = new Vector3();

        private Vector3 m_tmpVec3 = new Vector3();

        private PTLinkNode(){
        }

        private Vector3 priGetMid( Vector3 a,Vector3 b ){
            // Component-wise average, e.g. (0,0,0) and (2,4,0) give (1,2,0).
            Vector3 vRet = new Vector3((a.x+b.x)*0.5f,(a.y+b.y)*0.5f,(a.z+b.z)*0.5f);
            return vRet;
        }

        public float getLength( PTLinkNode ptNode ){
            float length = m_worldNodePos.dst(ptNode.m_worldNodePos);
            return length;
        }

        public Vector3 getMidPos( PTLinkNode ptNode ){
            Vector3 middle = priGetMid(m_worldNodePos,ptNode.m_worldNodePos);
            return middle;
        }

        /**
         * Rotation taking the X axis onto the unit direction from this node to the other, e.g. a
         * node directly above along Y gives a 90 degree turn about Z.
         */
        public Quaternion getOrientation( PTLinkNode ptNode ){
            Quaternion q = new Quaternion();
            m_tmpVec3.set(ptNode.m_worldNodePos).sub(m_worldNodePos);
            m_tmpVec3.nor();
            q.setFromCross(Vector3.X, m_tmpVec3);
            return q;
        }

        /**
         * World matrix = root transform times node globalTransform, with its translation cached;
         * getLength, getMidPos and getOrientation read that cached position, so this must run
         * first.
         */
        public void setNodeWorld(Matrix4 rootMat){
            m_worldNodeMat.set(rootMat).mul(m_node.globalTransform);
            m_worldNodeMat.getTranslation(m_worldNodePos);
        }

    }

    /**
     * Unit scale, so the center matrix carries only translation and rotation.
     */
    private static final Vector3 m_constScale = new Vector3(1.0f,1.0f,1.0f);

    private ModelInstance m_entity = null;
    private boolean m_bKinematic = false;
    /** 父节点的相关信息 */
    private PTLinkNode m_parentNode = new PTLinkNode();
    /** 子节点的相关信息 */
    private PTLinkNode m_childNode = new PTLinkNode();
    /** configjson使用的唯一名字 */
    private String m_uniqueName = "";
    /** 原始长度 */
    private float m_originLenght = 0.0f;
    /** 收缩长度 */
    private float m_length = 0.0f;
    /** 半径 */
    private float m_radius = 0.1f;
    /** 质量 */
    private float m_mass = 0.1f;
    /** 长度缩放比率 */
    private float m_scale = 0.7f;

    /** 中心点世界坐标 */
    private Matrix4 m_worldCenterMat = new Matrix4();
    /** 中心点相对坐标 */
    private Matrix4 m_relativeMat = new Matrix4();

    public PTLink(){
    }

    public boolean IsKinematic() {
        return m_bKinematic;
    }

    /**
     * Returns -1 only for a null model; setNode must have supplied both nodes beforehand.
     */
    public int buildRigidInfo(ModelInstance e){
        if(e == null)
            return -1;
        m_entity = e;
        m_parentNode.setNodeWorld(e.transform);
        m_childNode.setNodeWorld(e.transform);
        m_originLenght = m_parentNode.getLength(m_childNode);
        // e.g. a distance of 2.0 with the default scale 0.7 gives m_length 1.4, while
        // m_originLenght keeps 2.0.
        m_length = m_originLenght * m_scale;
        Vector3 middle = m_parentNode.getMidPos(m_childNode);
        Quaternion q = m_parentNode.getOrientation(m_childNode);
        m_worldCenterMat.set(middle, q, m_constScale);
        // Kinematic links get mass 0 and store parent inverse times center, so updateBefore
        // rebuilds center = parentWorld * relative; dynamic links store center inverse times
        // parent, so updateEnd rebuilds parentWorld = center * relative.
        if( m_bKinematic ){
            m_mass = 0;
            m_relativeMat.set(m_parentNode.m_worldNodeMat).inv().mul(m_worldCenterMat);
        }
        else{
            m_relativeMat.set(m_worldCenterMat).inv().mul(m_parentNode.m_worldNodeMat);
        }
        return 0;
    }

    public float getLength() {
        return m_length;
    }

    public float getMass() {
        return m_mass;
    }

    public float getOriginLength() {
        return m_originLenght;
    }

    public Node getParentNode() {
        return m_parentNode.m_node;
    }

    public Matrix4 getParentWorldMat() {
        return m_parentNode.m_worldNodeMat;
    }

    public float getRadius() {
        return m_radius;
    }

    public float getScale() {
        return m_scale;
    }

    public String getUniqueName() {
        return m_uniqueName;
    }

    public Matrix4 getWorldCenterMat() {
        return m_worldCenterMat;
    }

    public void setKinematic(boolean isKinematic) {
        this.m_bKinematic = isKinematic;
    }

    public void setMass(float mass) {
        this.m_mass = mass;
    }

    public void setNode(Node parent,Node child){
        m_parentNode.m_node = parent;
        m_childNode.m_node = child;
    }

    public void setRadius(float radius) {
        this.m_radius = radius;
    }

    /**
     * Sets the ratio used by the next buildRigidInfo; changing it afterwards leaves m_length
     * unchanged.
     */
    public void setSale(float scale) {
        this.m_scale = scale;
    }

    public void setUniqueName(String uniqueName) {
        this.m_uniqueName = uniqueName;
    }

    /**
     * A null matrix is ignored and the previous center is kept.
     */
    public void setWorldCenterMat(Matrix4 mat){
        if( null != mat )
            m_worldCenterMat.set(mat);
    }

    /**
     * Refreshes the parent world matrix from the current entity transform, which needs m_entity
     * from buildRigidInfo.
     */
    public void updateBefore(){
        if( m_bKinematic ){
            m_parentNode.setNodeWorld(m_entity.transform);
            m_worldCenterMat.set(m_parentNode.m_worldNodeMat).mul(m_relativeMat);
        }
    }

    /**
     * Writes only the cached parent world matrix; the Node's own transforms are not changed by
     * this method.
     */
    public void updateEnd(){
        if( !m_bKinematic )
            m_parentNode.m_worldNodeMat.set(m_worldCenterMat).mul(m_relativeMat);
    }

    public void dispose() {
    }
}
