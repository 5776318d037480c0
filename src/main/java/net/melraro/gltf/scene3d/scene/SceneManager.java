// Stand-in for the glTF scene library of the avatar renderer (a renderer, not in the repo): see GLTFLoader.
package net.melraro.gltf.scene3d.scene;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Environment;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.graphics.g3d.utils.DepthShaderProvider;
import com.badlogic.gdx.graphics.g3d.utils.RenderableSorter;
import com.badlogic.gdx.graphics.g3d.utils.ShaderProvider;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.FloatArray;

/**
 * The scenes of one view, its camera, environment, lights and shaders. update moves the scenes'
 * animations; render draws nothing (this host has no GL device).
 */
public class SceneManager implements Disposable {
    /**
     * Public so callers can read it, but assigning it directly skips the pose snapshot that
     * setCamera takes, and resetOriginCamera would then restore the pose of an earlier camera.
     */
    public Camera camera;
    public Environment environment = new Environment();
    private final Array<Scene> m_scenes = new Array<>();
    private final FloatArray m_lightStrengths = new FloatArray();
    private final RenderableSorter m_sorter;
    private ShaderProvider m_shaderProvider;
    private ShaderProvider m_furShaderProvider;
    private SceneSkybox m_skyBox;
    /**
     * Pose copied from the camera at setCamera time. These are copies, not the camera's own
     * vectors, so later moves of the camera leave them unchanged.
     */
    private final Vector3 m_originPosition = new Vector3();
    private final Vector3 m_originDirection = new Vector3();
    private final Vector3 m_originUp = new Vector3();

    public SceneManager(ShaderProvider shaderProvider, DepthShaderProvider depthShaderProvider, RenderableSorter sorter) {
        m_shaderProvider = shaderProvider;
        m_sorter = sorter;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
        if (camera != null) {
            // Values are copied with set rather than references kept, because camera.position,
            // direction and up are mutated in place when the camera moves.
            m_originPosition.set(camera.position);
            m_originDirection.set(camera.direction);
            m_originUp.set(camera.up);
        }
    }

    /** The camera back where it was set. */
    public void resetOriginCamera() {
        // With no camera set this does nothing.
        if (camera != null) {
            camera.position.set(m_originPosition);
            camera.direction.set(m_originDirection);
            camera.up.set(m_originUp);
            // Recomputes the camera's matrices (combined included) from the restored vectors.
            // Without it, anything reading the matrices would still see the moved pose.
            camera.update();
        }
    }

    public void addScene(Scene scene, boolean appendLights) {
        m_scenes.add(scene);
    }

    public Array<Scene> getScenes() {
        return m_scenes;
    }

    public void setShaderProvider(ShaderProvider shaderProvider) {
        m_shaderProvider = shaderProvider;
    }

    public void setFurShaderProvider(ShaderProvider furShaderProvider) {
        m_furShaderProvider = furShaderProvider;
    }

    public void setSkyBox(SceneSkybox skyBox) {
        m_skyBox = skyBox;
    }

    public void setAmbientLight(float strength) {
        // Environment.set replaces any earlier AmbientLight attribute, so only the last call
        // counts. For example, strength 0.5 gives the grey colour (0.5, 0.5, 0.5, 1).
        environment.set(new ColorAttribute(ColorAttribute.AmbientLight, strength, strength, strength, 1f));
    }

    public void setLightStrength(int lightIndex, float strength) {
        // Negative indices are ignored rather than throwing.
        if (lightIndex < 0) {
            return;
        }
        // Grows the list with 1f up to the index. For example, on an empty list
        // setLightStrength(2, 0.4f) leaves [1, 1, 0.4].
        while (m_lightStrengths.size <= lightIndex) {
            m_lightStrengths.add(1f);
        }
        m_lightStrengths.set(lightIndex, strength);
    }

    public void update(float delta) {
        // Scenes advance in the order addScene added them, each by the same delta.
        for (Scene scene : m_scenes) {
            scene.update(camera, delta);
        }
    }

    public void render() {
    }

    @Override
    public void dispose() {
        // Only drops the references: the scenes' models stay owned by their SceneAsset, whose
        // dispose frees them.
        m_scenes.clear();
        if (m_skyBox != null) {
            // Nulled after disposing so a second dispose call does not dispose the skybox again.
            m_skyBox.dispose();
            m_skyBox = null;
        }
    }
}
