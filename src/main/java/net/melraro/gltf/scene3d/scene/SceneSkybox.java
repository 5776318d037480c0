// Stand-in for the glTF scene library of the avatar renderer (a renderer, not in the repo): see GLTFLoader.
package net.melraro.gltf.scene3d.scene;

import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.utils.Disposable;

/** The environment's cube map shown behind the scene (debug sky). */
public class SceneSkybox implements Disposable {
    public final Cubemap cubemap;

    public SceneSkybox(Cubemap cubemap) {
        this.cubemap = cubemap;
    }

    @Override
    public void dispose() {
    }
}
