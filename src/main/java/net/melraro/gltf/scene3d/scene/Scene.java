// Stand-in for the glTF scene library of the avatar renderer (a renderer, not in the repo): see GLTFLoader.
package net.melraro.gltf.scene3d.scene;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.utils.ObjectMap;

/** A placed copy of a scene model: its name, its instance, the instance's animations and the cameras that its nodes carry. */
public class Scene {
    public final ModelInstance modelInstance;
    public final AnimationController animationController;
    public final ObjectMap<Node, Camera> cameras = new ObjectMap<>();
    private String name = "";

    public Scene(SceneModel sceneModel) {
        modelInstance = new ModelInstance(sceneModel.model);
        animationController = new AnimationController(modelInstance);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The camera on the node of this id, or null. */
    public Camera getCamera(String name) {
        for (ObjectMap.Entry<Node, Camera> entry : cameras) {
            if (entry.key.id.equals(name)) {
                return entry.value;
            }
        }
        return null;
    }

    public void update(Camera camera, float delta) {
        animationController.update(delta);
    }
}
