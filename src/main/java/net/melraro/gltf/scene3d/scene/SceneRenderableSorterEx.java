// Stand-in for the glTF scene library of the avatar renderer (a renderer, not in the repo): see GLTFLoader.
package net.melraro.gltf.scene3d.scene;

import com.badlogic.gdx.graphics.g3d.utils.DefaultRenderableSorter;

/** The order in which a scene's parts are drawn: libGDX's (opaque front to back, blended back to front). */
public class SceneRenderableSorterEx extends DefaultRenderableSorter {
}
