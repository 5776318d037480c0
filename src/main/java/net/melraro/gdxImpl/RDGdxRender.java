/*
 * Wraps one glTF scene instance whose loading, edits and release run as events queued on a shared
 * RDGdxRenderManager. asyLoad stores the manager and listener and queues the load. The queued step
 * builds a GLTFContext, loads the scene, takes its framebuffer texture and registers the context
 * with the manager, so the manager's render pass draws it. Outcomes reach the listener as
 * notifyMsg calls tagged with this instance's name. The transform, light and material setters each
 * queue one call on the context, and release queues removal of the context from the manager.
 */
package net.melraro.gdxImpl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.SerializationException;

import net.melraro.gltf.loaders.exceptions.GLTFIllegalException;

public class RDGdxRender {
    private static final String TAG = "RDGdxRender";

    /**
     * Event type passed with each queued Runnable to the manager's queue.
     */
    private static final int THREAD_MSG_DEFAULT           = 100;
    private static final int THREAD_MSG_LOAD              = 101;
    private static final int THREAD_MSG_RELEASE_INSTANCE  = 102;
    private static final int THREAD_MSG_TRANSFORM         = 103;
    private static final int THREAD_MSG_CAMERALIGHT_INTENSITY         = 104;


    private GLTFContext                     m_context   = null;
    /**
     * -1 until a load succeeds and again after release; isRenderReady compares against it.
     */
    private int                             m_textureId = -1;
    private RDGdxNotify.LibGdxInstanceListen m_listen    = null;
    private RDGdxRenderManager              m_manger    = null;
    /**
     * Sent as the first argument of every notification so a listener can tell instances apart.
     */
    private String                          m_unqueName = "";

    public RDGdxRender( String i_unqueName ){
        m_unqueName = i_unqueName;
    }

    /**
     * async load i_gltfConfig
     * @param manger
     * @param i_gltfConfig
     * @return
     */
    public int asyLoad( RDGdxRenderManager manger, String i_gltfConfig, RDGdxNotify.LibGdxInstanceListen i_listen ){
        // Returns -1 and queues nothing when the manager or listener is null; an instance that
        // never got a manager leaves every setter below as a no-op.
        if( manger == null ){
            return -1;
        }

        if( i_listen == null ){
            return -1;
        }

        m_manger    = manger;
        m_listen    = i_listen;

        manger.AsyncQueueEvent(THREAD_MSG_LOAD, new Runnable(){

            @Override
            public void run() {

                // Marks the manager as loading so synchronous render calls return false until the
                // flag is cleared at the end of this step.
                m_manger.setLoading( true );

                m_context = new GLTFContext();

                // Detection requests from the context are answered by the manager's listener.
                int ret = m_context.init(new RDEngineListen() {
                    @Override
                    public byte[] getRequireMsg(int detectType) {
                        return m_manger.getListener().getDetectInfo(detectType);
                    }
                }, true);

                // A failed init drops the context before any scene is loaded; the error notice is
                // sent once below.
                if( ret < 0 ) {
                    m_context.release();
                    m_context = null;

                    if ( Gdx.app != null ) {
                        Gdx.app.error( TAG, "init error" );
                    }

                } else {

                    // Parse and runtime exceptions from loading become RET_ERR, so they take the
                    // same cleanup path as a negative return.
                    try {
                        ret = m_context.loadSceneManager( i_gltfConfig );
                    } catch ( SerializationException e) {
                        Gdx.app.error("error ", " SerializationException ");

                        ret = RDGdxNotify.RET_ERR;
                    } catch (GdxRuntimeException e) {
                        Gdx.app.error("error ", " GdxRuntimeException ");

                        ret = RDGdxNotify.RET_ERR;
                    } catch ( GLTFIllegalException e ){
                        Gdx.app.error("error ", " GLTFIllegalException ");

                        ret = RDGdxNotify.RET_ERR;
                    }

                    if (ret < 0 ) {
                        m_context.release();
                        m_context = null;
                        if (Gdx.app != null) {
                            Gdx.app.error(TAG, "loadSceneManager error");
                        }

                    } else {
                        // On success the texture id is stored before the context joins the
                        // manager's list, then a load notice and a detect notice follow; the
                        // detect style travels in the err argument.
                        m_textureId = m_context.getFBOTexture();
                        m_listen.notifyMsg( m_unqueName, RDGdxNotify.GDX_MSG_INSTANCE_LOAD, RDGdxNotify.RET_OK, "Load Success" );
                        m_manger.addInstance(m_context);
                        int detectStyle = m_context.getDetectStyle();
                        m_listen.notifyMsg( m_unqueName, RDGdxNotify.GDX_MSG_INSTANCE_DETECT, detectStyle, "detect style" );

                    }
                }

                // Every failure path above ends here with one Load Error notice.
                if (ret < 0) {
                    m_listen.notifyMsg( m_unqueName, RDGdxNotify.GDX_MSG_INSTANCE_LOAD, RDGdxNotify.RET_ERR, "Load Error" );
                }

                // Cleared in both outcomes so synchronous rendering resumes.
                m_manger.setLoading( false );
            }
        });

        return 0;
    }

    /**
     * get texture id
     * @return
     */
    public int getTextureName(){
        return m_textureId;
    }

    /**
     * get render ready
     * @return
     */
    public boolean isRenderReady(){
        // True only after a successful load has yielded a positive texture id.
        return m_textureId > 0;
    }

    /**
     * release
     */
    public void release(){

        if( m_manger != null ){
            // The queued step releases the context, removes it from the manager's list and resets
            // the texture id so isRenderReady turns false; nothing is queued when asyLoad never
            // got a manager.
            m_manger.SyncQueueEvent(THREAD_MSG_RELEASE_INSTANCE, new Runnable() {

                @Override
                public void run() {
                    if( m_context != null ){
                        m_context.release();
                        m_manger.releaseInstance( m_context );
                        m_context = null;
                        m_textureId = -1;
                    }
                }
            });
        }
    }

    public void resetOrigin(){
        if( m_manger != null ){
            // Like the setters below, queues one context call that is skipped when no context
            // exists, as after a failed load or a release.
            m_manger.AsyncQueueEvent(THREAD_MSG_TRANSFORM, new Runnable() {
                public void run() {
                    if (m_context != null) {
                        m_context.resetOrigin();
                    }
                }
            });
        }
    }

    public void rotateY( final float i_angle ){
        if( m_manger != null ){
            m_manger.AsyncQueueEvent(THREAD_MSG_TRANSFORM, new Runnable() {
                public void run() {
                    if (m_context != null) {
                        m_context.rotateY( i_angle );
                    }
                }
            });
        }
    }

    public void scale( final float i_value ){
        if( m_manger != null ){
            m_manger.AsyncQueueEvent(THREAD_MSG_TRANSFORM, new Runnable() {
                public void run() {
                    if (m_context != null) {
                        m_context.scale( i_value );
                    }
                }
            });
        }
    }

    public void setCameraOrbit( final boolean i_bSetOrbit ){
        if( m_manger != null ){
            m_manger.AsyncQueueEvent(THREAD_MSG_TRANSFORM, new Runnable() {
                public void run() {
                    if (m_context != null) {
                        m_context.setCameraOrbit( i_bSetOrbit );
                    }
                }
            });
        }
    }

    public void setLightStrength( final int i_style, final float i_intensity ){
        if( m_manger != null ){
            // Queued with its own event type, unlike the transform setters.
            m_manger.AsyncQueueEvent(THREAD_MSG_CAMERALIGHT_INTENSITY, new Runnable() {
                public void run() {
                    if (m_context != null) {
                        m_context.setLightStrength( i_style, i_intensity );
                    }
                }
            });
        }
    }
    /**
     * set material wildCard
     */
    public void setMaterialTexture( final String i_filePath ){
        if( m_manger != null ){
            // Uses the default event type.
            m_manger.AsyncQueueEvent(THREAD_MSG_DEFAULT, new Runnable() {
                public void run() {
                    if (m_context != null) {
                        m_context.setMaterialTexture( i_filePath );
                    }
                }
            });
        }
    }

    public void translateX( final float i_value ){
        if( m_manger != null ){
            m_manger.AsyncQueueEvent(THREAD_MSG_TRANSFORM, new Runnable() {
                public void run() {
                    if (m_context != null) {
                        m_context.translateX( i_value );
                    }
                }
            });
        }
    }


    public void translateY( final float i_value ){
        if( m_manger != null ){
            m_manger.AsyncQueueEvent(THREAD_MSG_TRANSFORM, new Runnable() {
                public void run() {
                    if (m_context != null) {
                        m_context.translateY( i_value );
                    }
                }
            });
        }
    }
}
