// Stand-in for the glTF scene library of the avatar renderer (a renderer, not in the repo): see GLTFLoader.
package net.melraro.gltf.scene3d.attributes;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;

/** A texture of a PBR material (its base colour) or of the scene's lighting (the BRDF lookup table). */
public class PBRTextureAttribute extends TextureAttribute {
    public static final String BRDFLUTTextureAlias = "brdfLUTSampler";
    public static final long BRDFLUTTexture = register(BRDFLUTTextureAlias);

    public static final String BaseColorTextureAlias = "diffuseTexture";
    public static final long BaseColorTexture = register(BaseColorTextureAlias);

    static {
        Mask |= BRDFLUTTexture | BaseColorTexture;
    }

    public PBRTextureAttribute(long type, Texture texture) {
        super(type, texture);
    }
}
