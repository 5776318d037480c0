// Stand-in for the glTF scene library of the avatar renderer (a renderer, not in the repo): see GLTFLoader.
package net.melraro.gltf.scene3d.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

/** Cube maps from six face images named base + face + ext (named negative then positive: negx, posx, ...). */
public class EnvironmentUtil {
    public static final String[] FACE_NAMES_NEG_POS = {"negx", "posx", "negy", "posy", "negz", "posz"};

    public static Cubemap createCubemap(FileHandleResolver resolver, String baseName, String extension, String[] faceNames) {
        // libGDX takes the faces positive first: +x, -x, +y, -y, +z, -z
        Cubemap cubemap = new Cubemap(
                resolver.resolve(baseName + faceNames[1] + extension), resolver.resolve(baseName + faceNames[0] + extension),
                resolver.resolve(baseName + faceNames[3] + extension), resolver.resolve(baseName + faceNames[2] + extension),
                resolver.resolve(baseName + faceNames[5] + extension), resolver.resolve(baseName + faceNames[4] + extension));
        cubemap.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        return cubemap;
    }

    /** The mip levels' faces are named base + level + midName + face + ext; level 0 makes the cube map, the rest its mip maps. */
    public static Cubemap createCubemap(FileHandleResolver resolver, String baseName, String midName, String extension,
                                        int lods, String[] faceNames) {
        Cubemap cubemap = createCubemap(resolver, baseName + 0 + midName, extension, faceNames);
        cubemap.bind();
        for (int level = 1; level < lods; level++) {
            for (int side = 0; side < 6; side++) {
                Pixmap pixmap = new Pixmap(resolver.resolve(baseName + level + midName + faceNames[side ^ 1] + extension));
                Gdx.gl.glTexImage2D(Cubemap.CubemapSide.values()[side].glEnum, level, pixmap.getGLInternalFormat(),
                        pixmap.getWidth(), pixmap.getHeight(), 0, pixmap.getGLFormat(), pixmap.getGLType(), pixmap.getPixels());
                pixmap.dispose();
            }
        }
        cubemap.setFilter(Texture.TextureFilter.MipMapLinearLinear, Texture.TextureFilter.Linear);
        return cubemap;
    }
}
