/*
 * Extends BaseThreadEx and runs its GL work as Runnables queued with SyncQueueEvent or
 * AsyncQueueEvent. init sets up the EGL core and the gdx application in a queued step and reports
 * the result to the listener. Loaded GLTFContext objects are kept in a list that every render pass
 * updates and draws between makeCurrent and swap. The loading flag, set during instance loads,
 * makes synchronous render calls skip a frame, and release frees all contexts and the EGL core
 * before releasing the base class.
 */
package net.melraro.gdxImpl;

import android.content.Context;

import androidx.annotation.RequiresApi;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.nativecore.utils.LogDebug;
import com.utils.thread.BaseThreadEx;

import java.util.ArrayList;

/**
 * manager some thing
 */
public class RDGdxRenderManager extends BaseThreadEx{
    private static final String TAG = "RDGdxRenderManager";

    static{
        // Failures to load the native library are only logged, so the class still loads.
        try {
            System.loadLibrary("RenderEngine");
        } catch (Exception | UnsatisfiedLinkError e) {
            LogDebug.e("error", "loadLibrary RenderEngine failed");
        }
    }

    private final static int THREAD_MSG_INIT    = 0;
    private final static int THREAD_MSG_RENDER  = 1;
    private final static int THREAD_MSG_RELEASE = 2;

    private boolean                         m_isLoading     = false;
    private AndroidEGLImpl                  m_eglCore       = null;
    private AndroidApplicationImpl          m_gdxContext    = null;
    private ArrayList<GLTFContext>          m_gltfContextList = new ArrayList<>();
    private RDGdxNotify.LibGdxManagerListen m_listen   = null;

    /**
     * create instance
     */
    public RDGdxRenderManager(){
        // Calls start on the base class at construction, before init has run.
        super.start();
    }

    public RDGdxNotify.LibGdxManagerListen getListener(){
        return m_listen;
    }

    /**
     * @param context
     */
    public void addInstance( GLTFContext context ){
        m_gltfContextList.add(context);
    }

    /**
     * current loading
     * @return
     */
    public boolean isLoading(){
        return m_isLoading;
    }

    /**
     * init
     */
    public int init(final Object i_shareContext, final Context i_context, int width, int height, final RDGdxNotify.LibGdxManagerListen i_listen, final AndroidInput i_androidInput ){

        // Bad sizes or a null Context fail at once; otherwise RET_OK only means the setup was
        // queued, and its real result arrives as a GDX_MSG_MANAGER_INIT notice.
        if( width <= 0 || height <= 0 || i_context == null ){
            return RDGdxNotify.RET_ERR;
        }

        final int widthTmp = width;
        final int heightTmp = height;

        AsyncQueueEvent( THREAD_MSG_INIT, new Runnable() {
            @RequiresApi(api = 17)
            public void run() {
                // The listener is stored here, so getListener returns null until this step has
                // run.
                m_listen = i_listen;
                m_eglCore = new AndroidEGLImpl();

                int ret = m_eglCore.init( i_shareContext, null );

                // The gdx application is set up only after the EGL core initialises.
                if( ret >= 0 ) {
                    m_gdxContext = new AndroidApplicationImpl();
                    ret = m_gdxContext.init(i_context, widthTmp, heightTmp, i_androidInput);
                }

                if( ret < 0 ) {
                    m_listen.notifyMsg(RDGdxNotify.GDX_MSG_MANAGER_INIT, RDGdxNotify.RET_ERR, "gdx manager init error");
                } else {
                    m_listen.notifyMsg(RDGdxNotify.GDX_MSG_MANAGER_INIT, RDGdxNotify.RET_OK, "gdx manager init success");
                }
            }
        });

        return RDGdxNotify.RET_OK;
    }

    @Override
    public void release(){

        // Contexts are released before the EGL core they were drawn with.
        SyncQueueEvent(THREAD_MSG_RELEASE, new Runnable() {
            public void run() {
                for (GLTFContext context : m_gltfContextList) {
                    context.release();
                }
                m_gltfContextList.clear();

                LogDebug.i(TAG, "20210302 surfaceDestroyed m_gltfContext release");

                if (m_eglCore != null) {
                    m_eglCore.release();
                    m_eglCore = null;
                }
            }
        });

        super.release();
    }

    /**
     * release context instance.
     */
    public void releaseInstance(GLTFContext context) {
        for (GLTFContext iterator : m_gltfContextList) {
            // Stops at the first match, so the loop never continues over the list it just changed.
            if (iterator.equals(context)) {
                m_gltfContextList.remove(iterator);
                break;
            }
        }
    }

    /**
     * render
     */
    public boolean render( boolean i_sync, final Object i_userData ){

        // Only the synchronous path checks the loading flag and returns false; the asynchronous
        // path always queues and reports completion with the caller's user data.
        if ( i_sync ) {
            if( m_isLoading ){
                Gdx.app.log(TAG, "isLoading not render");
                return false;
            }

            SyncQueueEvent(THREAD_MSG_RENDER, new Runnable() {
                public void run() {
                    priRender();
                }
            });

        } else {
            AsyncQueueEvent(THREAD_MSG_RENDER, new Runnable() {
                @Override
                public void run() {
                    priRender();

                    if( m_listen != null ) {
                        m_listen.notifyRenderComplete(i_userData);
                    }
                }
            });
        }

        return true;
    }

    public void setLoading( boolean i_loading ){
        m_isLoading = i_loading;
    }

    /**
     * runs on the manager thread
     */
    private void priRender(){
        // Nothing is drawn before init has made an EGL core or after release.
        if( m_eglCore == null ){
            return;
        }

        m_eglCore.makeCurrent();

        // every context is advanced with the shared gdx delta time
        float delta = Gdx.graphics.getDeltaTime();
        for( GLTFContext context : m_gltfContextList ){

            // The update result is passed to render for the same context.
            int ret = context.update( delta );

            context.render( ret );
        }

        m_eglCore.swap();
    }

}
