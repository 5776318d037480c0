package net.melraro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

import kuaiya.start.ShadowPTNativeWorld;

import net.melraro.gdxImpl.AndroidApplicationImpl;
import net.melraro.gdxImpl.RDDetectConstant;
import net.melraro.gdxImpl.express.RDExpressionProcess;
import net.melraro.physical.PTConstraintJson;
import net.melraro.physical.PTEntity;
import net.melraro.physical.PTNativeWorld;
import net.melraro.proto.ExpressionProto;
import net.melraro.proto.VectorProto;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

/** The 3D avatar's face expression and hair physics, driven through the renderer's Java as RDEntity drives them. */
@RunWith(RobolectricTestRunner.class)
public class AvatarDriveTest {
    private ModelInstance avatar;

    @Before
    public void setUp() {
        // the renderer's host, as RDGdxRenderManager makes it on its thread
        assertEquals(0, new AndroidApplicationImpl().init(RuntimeEnvironment.getApplication(), 720, 1280, null));
        Model model = new Model();
        Node head = node("head", 0f, 2f, 0f);
        Node hair = head;
        for (int i = 1; i <= 3; i++) {
            Node next = node("hair" + i, 0f, -1f, 0f);
            hair.addChild(next);
            hair = next;
        }
        model.nodes.add(head);
        model.nodes.add(node("jaw", 0f, 1f, 0f));
        model.nodes.add(node("eyeL", 0.3f, 2.2f, 0f));
        avatar = new ModelInstance(model);
    }

    @After
    public void tearDown() {
        Gdx.app = null;
        Gdx.files = null;
        Gdx.input = null;
    }

    @Test
    public void aFaceFramesExpressionMovesItsBonesAndTurnsTheEyes() {
        RDExpressionProcess process = new RDExpressionProcess();
        String config = "{\"expressSliderSet\":[{\"index\":0,\"boneName\":\"jaw\",\"minTime\":0,\"maxTime\":1,\"poseScale\":1,"
                + "\"minTransform\":{\"px\":0,\"py\":1,\"pz\":0},\"maxTransform\":{\"px\":0,\"py\":0.5,\"pz\":0.2}}],"
                + "\"freeRotateSet\":[\"eyeL\"]}";
        assertEquals(0, process.parse(config, avatar));

        // the mouth half open (weights 0 and 1 carry the eyes' openness)
        assertEquals(0, process.interp(RDDetectConstant.SetFaceExpressionProtobuf(0.5f, 0f)));
        Vector3 jaw = avatar.getNode("jaw").translation;
        assertEquals(0.75f, jaw.y, 1e-4f);
        assertEquals(0.1f, jaw.z, 1e-4f);

        // the eyes turned 20 degrees about the up axis
        Quaternion turn = new Quaternion(Vector3.Y, 20f);
        byte[] frame = ExpressionProto.expression.newBuilder().addExpressions(1f)
                .setEyeRotate(VectorProto.Vector.newBuilder().setX(turn.x).setY(turn.y).setZ(turn.z).setW(turn.w))
                .build().toByteArray();
        assertEquals(0, process.interp(frame));
        assertEquals(20f, avatar.getNode("eyeL").rotation.getAngleAround(Vector3.Y), 0.01f);
        assertEquals(0.5f, avatar.getNode("jaw").translation.y, 1e-4f);
    }

    @Test
    public void aPhysicsDescriptionHangsTheHairFromTheHeadAndRefusesAMissingBone() throws Exception {
        PTNativeWorld world = new PTNativeWorld();
        assertTrue(world.init() >= 0);
        File config = physicsFile("head");
        PTEntity hair = new PTEntity();
        assertEquals(0, hair.init(world, avatar, config.getPath()));

        // one link per bone down the chain, joined two by two with the described limits
        List<String> constraints = ShadowPTNativeWorld.constraintsOf(world.getHandle());
        assertEquals(2, constraints.size());
        PTConstraintJson joint = PTConstraintJson.deserialInfo(constraints.get(0));
        assertEquals(0.3f, joint.getLimit().getX(), 1e-6f);
        assertEquals(0.1f, joint.getLimit().getZ(), 1e-6f);

        // the head moves; after the settling frames the hair's bodies hold it where they are
        Node head = avatar.getNode("head");
        head.translation.x = 0.5f;
        avatar.calculateTransforms();
        for (int frame = 0; frame < 6; frame++) {
            hair.updateBefore();
            world.stepSimulate(1f / 30f);
            hair.updateEnd();
        }
        Vector3 hair1 = avatar.getNode("hair1").globalTransform.getTranslation(new Vector3());
        assertEquals(0f, hair1.x, 1e-3f);
        assertEquals(1f, hair1.y, 1e-3f);
        assertEquals(0.5f, head.globalTransform.getTranslation(new Vector3()).x, 1e-4f);

        // a description naming a bone that the avatar lacks is refused
        assertEquals(-1, new PTEntity().init(world, avatar, physicsFile("tail").getPath()));
        hair.dispose();
        world.dispose();
    }

    private static Node node(String id, float x, float y, float z) {
        Node node = new Node();
        node.id = id;
        node.translation.set(x, y, z);
        return node;
    }

    private static File physicsFile(String bone) throws Exception {
        File file = File.createTempFile("avatar", ".phy");
        file.deleteOnExit();
        JSONObject single = new JSONObject().put("name", bone).put("mass", 0.2).put("radius", 0.05).put("scale", 0.7)
                .put("limit", new JSONObject().put("swing1", 0.3).put("swing2", 0.3).put("twist", 0.1));
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(new JSONObject().put("isDebugDraw", false)
                    .put("constraintSet", new org.json.JSONArray().put(single)).toString());
        }
        return file;
    }
}
