package net.melraro.gdxImpl;

/**
 * Shared return codes, message types and callback interfaces for the gdx manager and its
 * instances.
 */
public class RDGdxNotify {
    private static final String TAG = "GLTFContext";

    public static final int RET_OK                      = 0;
    public static final int RET_ERR                     = -1;

    /**
     * Manager messages sit below 100 and per-instance messages start at 100, so both ranges can
     * share one callback.
     */
    public static final int GDX_MSG_MANAGER_INIT        = 1;
    public static final int GDX_MSG_INSTANCE_BEGIN      = 100;
    public static final int GDX_MSG_INSTANCE_LOAD       = 101;
    public static final int GDX_MSG_INSTANCE_DONE       = 102;
    public static final int GDX_MSG_INSTANCE_DETECT     = 103;


    public interface LibGdxManagerListen {
        /**
         * some error message
         * @param msgType
         * @param err
         * @param string
         */
        void notifyMsg(int msgType, int err, String string);

        /**
         * detect info
         * @param detectType
         * @return
         */
        byte[] getDetectInfo( int detectType );

        /**
         * render complete
         */
        void notifyRenderComplete( Object i_userData );
    }

    /**
     * renderQue carries the unique name given to the instance, so a single listener can tell the
     * instances apart.
     */
    public interface LibGdxInstanceListen {
        /**
         * some error message
         * @param msgType
         * @param err
         * @param string
         */
        void notifyMsg(String renderQue, int msgType, int err, String string);
    }
}
