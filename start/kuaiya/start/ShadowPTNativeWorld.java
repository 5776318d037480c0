package kuaiya.start;

import net.melraro.physical.PTNativeWorld;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Host piece for Robolectric (robolectric.properties): stand-in for the native physics world of the
 * avatar renderer (library RenderEngine, not in this build), the natives of
 * net.melraro.physical.PTNativeWorld; its rigid bodies are ShadowPTNativeRigid's. A plain world: it
 * keeps its bodies and the constraints built between two of its bodies (with their JSON), a step
 * moves nothing (no forces, no solving: each body stays where it was put or last moved), and the
 * open debug drawer gets one line per constraint, between the two bodies' centres.
 */
@Implements(PTNativeWorld.class)
public class ShadowPTNativeWorld {
    static final Map<Long, World> worlds = new HashMap<>();
    static final Map<Long, Body> bodies = new HashMap<>();
    private static long nextHandle = 1;

    @RealObject
    private PTNativeWorld realWorld;

    static final class World {
        final List<long[]> constraints = new ArrayList<>();
        final List<String> constraintJson = new ArrayList<>();
        boolean drawer;
    }

    static final class Body {
        long world;
        boolean kinematic;
        float mass;
        float radius;
        float length;
        final float[] pose = new float[7]; // px py pz rx ry rz rw
    }

    static synchronized long newHandle() {
        return nextHandle++;
    }

    /** The constraints' JSON of the world behind this handle, in the order they were built. */
    public static List<String> constraintsOf(long world) {
        World w = worlds.get(world);
        return w == null ? new ArrayList<>() : new ArrayList<>(w.constraintJson);
    }

    @Implementation
    protected int nativeInit() {
        long handle = newHandle();
        worlds.put(handle, new World());
        realWorld.mHandle = handle;
        return 0;
    }

    @Implementation
    protected int nativeBuildConstraint(long world, long bodyA, long bodyB, String jsonstr) {
        World w = worlds.get(world);
        Body a = bodies.get(bodyA);
        Body b = bodies.get(bodyB);
        if (w == null || a == null || b == null || a.world != world || b.world != world) {
            return -1;
        }
        w.constraints.add(new long[] {bodyA, bodyB});
        w.constraintJson.add(jsonstr);
        return 0;
    }

    @Implementation
    protected int nativeDone(long hworld) {
        if (worlds.remove(hworld) == null) {
            return -1;
        }
        bodies.values().removeIf(body -> body.world == hworld);
        return 0;
    }

    @Implementation
    protected void nativeOpenDrawer(long hworld) {
        World w = worlds.get(hworld);
        if (w != null) {
            w.drawer = true;
        }
    }

    @Implementation
    protected void nativeCloseDrawer(long hworld) {
        World w = worlds.get(hworld);
        if (w != null) {
            w.drawer = false;
        }
    }

    @Implementation
    protected void nativeGetDrawerInfo(long hworld) {
        World w = worlds.get(hworld);
        if (w == null || !w.drawer) {
            return;
        }
        for (long[] pair : w.constraints) {
            float[] from = bodies.get(pair[0]).pose;
            float[] to = bodies.get(pair[1]).pose;
            ReflectionHelpers.callInstanceMethod(realWorld, "getDebugDrawerPoints",
                    ClassParameter.from(float.class, from[0]), ClassParameter.from(float.class, from[1]),
                    ClassParameter.from(float.class, from[2]), ClassParameter.from(float.class, to[0]),
                    ClassParameter.from(float.class, to[1]), ClassParameter.from(float.class, to[2]),
                    ClassParameter.from(float.class, 1f), ClassParameter.from(float.class, 0f),
                    ClassParameter.from(float.class, 0f));
        }
    }

    @Implementation
    protected void nativeStep(long hworld, float timeStep) {
    }

    @Resetter
    public static synchronized void reset() {
        worlds.clear();
        bodies.clear();
        nextHandle = 1;
    }
}
