// Stand-in for the glTF scene library of the avatar renderer (a renderer, not in the repo): see GLTFLoader.
package net.melraro.gltf.loaders.exceptions;

/** A file that the loader cannot read as a glTF scene. */
public class GLTFIllegalException extends RuntimeException {
    public GLTFIllegalException(String message) {
        super(message);
    }
}
