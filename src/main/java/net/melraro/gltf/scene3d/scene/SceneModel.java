// Stand-in for the glTF scene library of the avatar renderer (a renderer, not in the repo): see GLTFLoader.
package net.melraro.gltf.scene3d.scene;

import com.badlogic.gdx.graphics.g3d.Model;

/** One scene of a glTF file: its name and its model. */
public class SceneModel {
    public String name;
    public Model model;
}
