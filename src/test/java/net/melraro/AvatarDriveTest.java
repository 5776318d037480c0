package net.melraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector3;
import com.bribenor.BaseGLRenderer;
import com.bribenor.Node.FaceU3DBaseSurface;

import net.melraro.gdxImpl.GLTFContext;
import net.melraro.gdxImpl.RDDetectConstant;
import net.melraro.gdxImpl.RDEntity;
import net.melraro.gdxImpl.RDGdxRenderManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The 3D avatar on the camera's GL thread: FaceU3DBaseSurface, hosted as its caller (not in the repo) would host it,
 * loads an avatar through the renderer's Java (RDGdxRenderManager), and each drawn frame takes the face mesh, moves the
 * jaw by the mouth's expression, and the beard with it.
 */
@RunWith(RobolectricTestRunner.class)
public class AvatarDriveTest {
    private static final String[] SIDES = {"negx", "posx", "negy", "posy", "negz", "posz"};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final BaseGLRenderer glRenderer = new BaseGLRenderer();
    private final Face face = new Face();
    private FaceU3DBaseSurface surface;
    private Object screen;

    @Before
    public void setUp() throws Exception {
        assertEquals(0, glRenderer.init(true, null, null, false));
    }

    @After
    public void tearDown() {
        glRenderer.syncQueueEvent(() -> glRenderer.releaseBaseSurface(surface));
        glRenderer.release();
    }

    @Test
    public void theMouthOpensTheJawAndTheBeardGoesWithIt() throws Exception {
        show(material());
        waitFor(() -> face.detecting && !manager().isLoading());
        assertTrue(surface.getTextureID() > 0);
        Vector3 beardBefore = place("beard1");

        // the mouth half open: the jaw drops by half of its slider, and the beard goes with it at first
        face.mesh = faceMesh(0.11f);
        draw();
        assertEquals(0.75f, place("jaw").y, 1e-3f);
        assertEquals(beardBefore.y - 0.25f, place("beard1").y, 1e-3f);
    }

    @Test
    public void aMaterialWithoutItsLightingTableIsALoadErrorAndDrawsNothing() throws Exception {
        File material = material();
        assertTrue(new File(material, "env/brdfLUT.png").delete());
        show(material);

        waitFor(() -> face.error != null);
        assertEquals("-1 Load Error", face.error);
        assertEquals(-1, surface.getTextureID());
        assertFalse(face.detecting);
    }

    @Test
    public void anEmptyAvatarConfigIsALoadErrorAndDrawsNothing() throws Exception {
        show("");

        waitFor(() -> face.error != null);
        assertEquals("-1 Load Error", face.error);
        assertEquals(-1, surface.getTextureID());
    }

    /** The avatar's material as it is downloaded: its environment's maps and one avatar folder. */
    private File material() throws Exception {
        File root = folder.newFolder("material");
        File placeholder = resource("placeholder.png");
        File env = new File(root, "env");
        for (String side : SIDES) {
            copy(placeholder, new File(env, "diffuse/diffuse_" + side + ".png"));
            copy(placeholder, new File(env, "environment/environment_" + side + ".png"));
            for (int level = 0; level < 9; level++) {
                copy(placeholder, new File(env, "specular/specular_" + level + "_" + side + ".png"));
            }
        }
        copy(placeholder, new File(env, "brdfLUT.png"));
        for (String name : new String[] {"avatar.gltf", "config.json", "expression.config", "bt.phy"}) {
            copy(resource("avatar/" + name), new File(root, "avatar/" + name));
        }
        return root;
    }

    /** Puts the avatar on a screen of the GL thread, as the camera's renderer puts its face effects. */
    private void show(File material) throws Exception {
        String config = new JSONObject().put("workpath", material.getPath())
                .put("envpath", new File(material, "env").getPath())
                .put("position", new JSONObject().put("x", 0).put("y", 0).put("width", 1).put("height", 1))
                .put("SceneItemSet", new JSONArray().put(new JSONObject().put("IdArray", new JSONArray().put("avatar"))))
                .toString();
        show(config);
    }

    /** Puts the avatar of the given config (as the caller read it) on a screen of the GL thread. */
    private void show(String config) {
        AtomicReference<Integer> result = new AtomicReference<>();
        glRenderer.syncQueueEvent(() -> {
            surface = new FaceU3DBaseSurface();
            result.set(surface.init(RuntimeEnvironment.getApplication(), config, 720, 1280, face));
            screen = glRenderer.newScreenSurface(30, null);
            glRenderer.setScreenSurface(screen, new Object());
            glRenderer.setScreenSurfaceSize(screen, 720, 1280);
            assertNotNull(glRenderer.addBaseRender(surface, glRenderer.getScreenBaseSurface(screen), true));
        });
        assertEquals(0, (int) result.get());
    }

    private void draw() {
        glRenderer.drawScreenBaseSurface(screen);
        glRenderer.syncQueueEvent(() -> { });
    }

    private RDGdxRenderManager manager() {
        return ReflectionHelpers.getField(surface, "mGdxRenderManager");
    }

    /** Where the avatar's node now is, in the scene. */
    private Vector3 place(String node) {
        GLTFContext context = ReflectionHelpers.getField(ReflectionHelpers.getField(surface, "mGdxRender"), "m_context");
        RDEntity avatar = context.getEntityMgr().getEntityFromName("avatar");
        return avatar.modelInstance.getNode(node).globalTransform.getTranslation(new Vector3());
    }

    /** A tracked face (468 points, an identity pose) whose lips are the given gap apart, 0.6 wide. */
    private static byte[] faceMesh(float lipGap) {
        float[] points = new float[468 * 3];
        points[14 * 3 + 1] = lipGap;
        points[308 * 3] = 0.6f;
        float[] pose = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
        return RDDetectConstant.SetFaceMeshProtobuf(pose, points, false);
    }

    private static File resource(String name) throws Exception {
        return new File(AvatarDriveTest.class.getResource(name).toURI());
    }

    private static void copy(File from, File to) throws Exception {
        to.getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** The camera side: the GL thread's context, the face tracker's frames, and what the surface reports. */
    private class Face implements FaceU3DBaseSurface.FaceU3DBaseSurfaceInterface {
        volatile byte[] mesh = faceMesh(0f);
        volatile boolean detecting;
        volatile String error;

        @Override public Object getEGLContext() { return glRenderer.getEGLContext(); }
        @Override public byte[] getFaceInfo(long timeStampNs) { return mesh; }
        @Override public void openFaceDetection() { detecting = true; }
        @Override public byte[] getExpressionInfo(long timeStampNs) { return null; }
        @Override public void openExpressionDetection() { }
        @Override public void onError(int option, String description) { error = option + " " + description; }
    }
}
