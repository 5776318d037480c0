// Stand-in for the GL call set of the link-mic surface thread (a GL part; this host has no GPU): it hands out texture and shader names and draws nothing.
package com.qihoo.livecloud.hostin.sdk.agora.elgcore;

import java.nio.FloatBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseGLRender {
    private static final AtomicInteger NEXT_NAME = new AtomicInteger(1);

    public enum TextureType {
        TEXTURE_EXTERNAL_OES
    }

    public enum BlendSrcType {
        BLEND_SRC_ONE
    }

    /** One new texture name of the given type. */
    public static int[] genTextures(TextureType type) {
        return new int[]{NEXT_NAME.getAndIncrement()};
    }

    public static void deleteTextures(int[] textures) {
    }

    /** A new shader name; nothing is compiled. */
    public static int createShader(int type, String code) {
        return NEXT_NAME.getAndIncrement();
    }

    public static void deleteProgram(int program) {
    }

    public static void useProgram(int program) {
    }

    public static void clear(float red, float green, float blue, float alpha) {
    }

    public static void viewport(int x, int y, int width, int height) {
    }

    public static void vertexAttribPointer(int program, String name, int size, FloatBuffer buffer) {
    }

    public static void uniformMatrix4fv(int program, String name, float[] matrix) {
    }

    public static void bindTexture(int unit, TextureType type, int texture) {
    }

    public static void uniformTexture(int program, String name, int unit) {
    }

    public static void uniform1f(int program, String name, float value) {
    }

    public static void drawArrays(boolean transparent, BlendSrcType blendSrcType, int count) {
    }
}
