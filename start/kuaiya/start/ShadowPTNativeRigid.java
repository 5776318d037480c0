package kuaiya.start;

import net.melraro.physical.PTNativeRigid;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Host piece for Robolectric (robolectric.properties): stand-in for the native rigid bodies of the
 * avatar renderer's physics world (library RenderEngine, not in this build), the natives of
 * net.melraro.physical.PTNativeRigid. A body is a capsule of the world that ShadowPTNativeWorld
 * keeps: made with its mass, size and pose, moved by updates, and read back where it is.
 */
@Implements(PTNativeRigid.class)
public class ShadowPTNativeRigid {

    @RealObject
    private PTNativeRigid realRigid;

    @Implementation
    protected int nativeInitEx(long hworld, float mass, float radiu, float length, int bkinematic,
                               float posx, float posy, float posz,
                               float rotatex, float rotatey, float rotatez, float rotatew) {
        if (!ShadowPTNativeWorld.worlds.containsKey(hworld) || radiu <= 0 || length <= 0) {
            return -1;
        }
        ShadowPTNativeWorld.Body body = new ShadowPTNativeWorld.Body();
        body.world = hworld;
        body.mass = mass;
        body.radius = radiu;
        body.length = length;
        body.kinematic = bkinematic != 0;
        set(body, posx, posy, posz, rotatex, rotatey, rotatez, rotatew);
        long handle = ShadowPTNativeWorld.newHandle();
        ShadowPTNativeWorld.bodies.put(handle, body);
        realRigid.mHandle = handle;
        return 0;
    }

    @Implementation
    protected int nativeUpdateTrans(long hrigid, float posx, float posy, float posz,
                                    float rotatex, float rotatey, float rotatez, float rotatew) {
        ShadowPTNativeWorld.Body body = ShadowPTNativeWorld.bodies.get(hrigid);
        if (body == null) {
            return -1;
        }
        set(body, posx, posy, posz, rotatex, rotatey, rotatez, rotatew);
        return 0;
    }

    @Implementation
    protected void nativeGetTrans(long hrigid) {
        ShadowPTNativeWorld.Body body = ShadowPTNativeWorld.bodies.get(hrigid);
        if (body == null) {
            return;
        }
        float[] p = body.pose;
        realRigid.px = p[0];
        realRigid.py = p[1];
        realRigid.pz = p[2];
        realRigid.rx = p[3];
        realRigid.ry = p[4];
        realRigid.rz = p[5];
        realRigid.rw = p[6];
    }

    @Implementation
    protected int nativeDone(long hrigid) {
        return ShadowPTNativeWorld.bodies.remove(hrigid) == null ? -1 : 0;
    }

    private static void set(ShadowPTNativeWorld.Body body, float... pose) {
        System.arraycopy(pose, 0, body.pose, 0, 7);
    }
}
