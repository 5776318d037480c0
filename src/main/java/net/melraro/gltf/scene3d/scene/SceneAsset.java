// Stand-in for the glTF scene library of the avatar renderer (a renderer, not in the repo): see GLTFLoader.
package net.melraro.gltf.scene3d.scene;

import com.badlogic.gdx.graphics.g3d.model.Animation;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

/** What the loader read from one file: the scene, its animations and the most bones that a skinned part uses. */
public class SceneAsset implements Disposable {
    public SceneModel scene;
    public Array<Animation> animations = new Array<>();
    public int maxBones;

    @Override
    public void dispose() {
        if (scene != null && scene.model != null) {
            scene.model.dispose();
        }
    }
}
