// Stand-in for the glTF scene library of the avatar renderer (a renderer, not in the repo): see GLTFLoader.
package net.melraro.gltf.scene3d.attributes;

import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.g3d.attributes.CubemapAttribute;

/** The environment's diffuse and specular light cube maps. */
public class PBRCubemapAttribute extends CubemapAttribute {
    public static final String DiffuseEnvAlias = "DiffuseEnvSampler";
    public static final long DiffuseEnv = register(DiffuseEnvAlias);
    public static final String SpecularEnvAlias = "SpecularEnvSampler";
    public static final long SpecularEnv = register(SpecularEnvAlias);

    static {
        Mask |= DiffuseEnv | SpecularEnv;
    }

    public PBRCubemapAttribute(long type, Cubemap cubemap) {
        super(type, cubemap);
    }

    public static PBRCubemapAttribute createDiffuseEnv(Cubemap cubemap) {
        return new PBRCubemapAttribute(DiffuseEnv, cubemap);
    }

    public static PBRCubemapAttribute createSpecularEnv(Cubemap cubemap) {
        return new PBRCubemapAttribute(SpecularEnv, cubemap);
    }
}
