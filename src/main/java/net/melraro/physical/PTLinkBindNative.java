/*
 * Pairs a PTLink with a PTNativeRigid in the given world. buildNativeRigid creates the native body
 * from the link's mass, radius, length, kinematic flag and center matrix, so it must follow
 * buildRigidInfo. On update, a kinematic link pushes its center into the native body, and a
 * dynamic one pulls the native transform back as its new center before the base class moves the
 * parent matrix.
 */
package net.melraro.physical;

import com.badlogic.gdx.math.Matrix4;

/**
 * 与原生刚体同步的link
 */
public class PTLinkBindNative extends PTLink {

    /**
     * 原生PTNativeRigid指针
     */
    private PTNativeRigid m_nativeRigid;
    private PTNativeWorld m_world;

    public PTLinkBindNative() {
        super();
    }

    /**
     * Returns initEx's result; the PTNativeRigid is kept whatever that result is, so dispose still
     * releases it.
     */
    public int buildNativeRigid(PTNativeWorld world) {
        m_world = world;
        int ret = 0;
        m_nativeRigid = new PTNativeRigid();
        ret = m_nativeRigid.initEx(world.getHandle(),
                super.getMass(),
                super.getRadius(),
                super.getLength(),
                IsKinematic(),
                super.getWorldCenterMat()
        );
        return ret;
    }

    @Override
    public void dispose() {
        // The null check lets dispose run twice, or before buildNativeRigid, without effect;
        // clearing the field makes getNativeHandle return 0 afterwards.
        if( m_nativeRigid != null ){
            m_nativeRigid.dispose();
            m_nativeRigid = null;
        }
        super.dispose();
    }

    /**
     * 0 means no native rigid exists.
     */
    public long getNativeHandle() {
        long retHandle = 0;
        if( m_nativeRigid != null )
            retHandle = m_nativeRigid.getHandle();
        return retHandle;
    }

    @Override
    public void updateBefore() {
        if( IsKinematic() ){
            super.updateBefore();
            // super runs first so that the center freshly rebuilt from the parent is what gets
            // sent to the native body.
            m_nativeRigid.updateTransform(super.getWorldCenterMat());
        }
    }

    @Override
    public void updateEnd() {
        if( !IsKinematic() ) {
            // The native transform replaces the center before super.updateEnd derives the parent
            // matrix from it; setWorldCenterMat ignores a null result.
            Matrix4 worldCenterMat = m_nativeRigid.getTransform();
            this.setWorldCenterMat(worldCenterMat);
        }
        super.updateEnd();
    }
}
