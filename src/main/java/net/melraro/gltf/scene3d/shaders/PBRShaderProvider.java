// Stand-in for the glTF scene library of the avatar renderer (a renderer, not in the repo): see GLTFLoader.
package net.melraro.gltf.scene3d.shaders;

import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.graphics.g3d.utils.DefaultShaderProvider;

/** The scenes' shader provider: libGDX's default shader, for models of up to maxBones bones. */
public class PBRShaderProvider extends DefaultShaderProvider {

    public PBRShaderProvider(DefaultShader.Config config) {
        super(config);
    }

    public static PBRShaderProvider createDefault(int maxBones) {
        DefaultShader.Config config = new DefaultShader.Config();
        config.numBones = maxBones;
        return new PBRShaderProvider(config);
    }
}
