/*
 * Wraps the GLES20 calls the filters and renders need: clearing and viewport, framebuffer binding
 * and readback, texture and framebuffer creation, shader compile and link, attribute and uniform
 * binding, and the strip draw. Most helpers then call checkGLError, which logs every pending GL
 * error instead of throwing, so failures show only in the log or in return values such as 0 or -1.
 * Create and delete helpers come in pairs, and callers own the names returned.
 */
package com.bribenor;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.nativecore.utils.LogDebug;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Thin helpers over GLES20 shared by the surfaces, renders and filters of this package. All calls
 * must run on the thread that owns the current EGL context.
 */
public class BaseGLUtils {
    private static final String TAG = "BaseGLUtils";

    /** Texture target a surface samples from. */
    public enum TextureType {
        /**
         * The GL target each type binds to; an external image can only be bound and sampled
         * through the OES target.
         */
        TEXTURE_2D(GLES20.GL_TEXTURE_2D),
        TEXTURE_EXTERNAL_OES(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

        private final int mTarget;

        TextureType(int target) {
            mTarget = target;
        }

        public int getTarget() {
            return mTarget;
        }
    }

    /** Source factor for blending: straight alpha or premultiplied (one). */
    public enum BlendSrcType {
        /**
         * BLEND_SRC_ALPHA suits straight-alpha colour; BLEND_SRC_ONE suits colour already
         * multiplied by alpha.
         */
        BLEND_SRC_ALPHA,
        BLEND_SRC_ONE
    }

    public static void checkGLError(String op) {
        int error;
        // glGetError returns one flag per call, so the loop reads until GL_NO_ERROR; an error
        // value of 1282 is logged as "op: glError 0x502".
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            LogDebug.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /** Clamps a colour component to [0, 1]. */
    public static float getSaturatedColor(float color) {
        // For example 1.3 gives 1.0 and -0.1 gives 0.0.
        return Math.max(0.0f, Math.min(1.0f, color));
    }

    public static void clear(float red, float green, float blue, float alpha) {
        GLES20.glClearColor(red, green, blue, alpha);
        // glClear ignores the viewport, so this wipes colour and depth across the whole bound
        // framebuffer.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        checkGLError("glClear()");
    }

    public static void viewport(int x, int y, int width, int height) {
        GLES20.glViewport(x, y, width, height);
        checkGLError("glViewport()");
    }

    /** Fills only the given rectangle with the colour, leaving the rest of the target untouched. */
    public static void drawBackgroundColor(int x, int y, int width, int height,
                                           float red, float green, float blue, float alpha) {
        // The scissor confines glClear to the rectangle (window coordinates, origin at lower left)
        // and is turned off again, so later draws are not clipped.
        GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
        GLES20.glScissor(x, y, width, height);
        GLES20.glClearColor(red, green, blue, alpha);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
        checkGLError("glClear()");
    }

    public static int getBindingFramebuffer() {
        int[] binding = new int[1];
        // Lets callers restore the previous draw target after binding their own.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, binding, 0);
        return binding[0];
    }

    public static void bindFramebuffer(int framebuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        checkGLError("glBindFramebuffer()");
    }

    public static void readPixels(int x, int y, int width, int height, Buffer pixels) {
        // Reads RGBA bytes, rows from the bottom; the buffer needs width*height*4 bytes, for
        // example 3,686,400 for 720x1280.
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
    }

    /** Creates count textures of the type with linear filtering and edge clamping. */
    public static int[] genTextures(int count, TextureType type) {
        int[] textures = new int[count];
        GLES20.glGenTextures(count, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(type.getTarget(), texture);
            // Linear filtering without mipmaps and edge clamping are what GLES 2 allows for
            // non-power-of-two and external textures.
            GLES20.glTexParameteri(type.getTarget(), GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(type.getTarget(), GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(type.getTarget(), GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(type.getTarget(), GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        // Unbinding afterwards keeps later texture calls from changing the last texture set up
        // here.
        GLES20.glBindTexture(type.getTarget(), 0);
        checkGLError("glBindTexture()");
        return textures;
    }

    public static void deleteTextures(int[] textures) {
        if (textures != null && textures.length > 0) {
            // Null or empty arrays are ignored.
            GLES20.glDeleteTextures(textures.length, textures, 0);
        }
    }

    public static void texImage2D(int texture, Bitmap bitmap) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // GLUtils takes the size and format from the bitmap; the texture must be a 2D one.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        checkGLError("glBindTexture()");
    }

    public static void texImage2D(int texture, int width, int height, Buffer pixels) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Allocates width x height RGBA storage and uploads the pixels; a null buffer allocates
        // storage only, as for a render target.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        checkGLError("glBindTexture()");
    }

    /** One framebuffer per texture, each with its texture as colour attachment 0. */
    public static int[] genFramebuffers(int[] textures, int width, int height) {
        int[] framebuffers = new int[textures.length];
        GLES20.glGenFramebuffers(framebuffers.length, framebuffers, 0);
        // The current binding is saved and restored below, so creating framebuffers leaves the
        // draw target as it was.
        int binding = getBindingFramebuffer();
        for (int i = 0; i < framebuffers.length; i++) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[i]);
            // Attaches mip level 0 of texture i; the textures must be 2D and already have storage.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, textures[i], 0);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, binding);
        checkGLError("glBindFramebuffer()");
        return framebuffers;
    }

    public static void deleteFramebuffers(int[] framebuffers) {
        if (framebuffers != null && framebuffers.length > 0) {
            GLES20.glDeleteFramebuffers(framebuffers.length, framebuffers, 0);
        }
    }

    private static int loadShader(int type, String code) {
        // Returns 0 when the shader cannot be created or compiled, after logging the reason.
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            LogDebug.e(TAG, "glCreateShader(" + type + ") = 0");
            return 0;
        }
        GLES20.glShaderSource(shader, code);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            LogDebug.e(TAG, "compile shader error: " + GLES20.glGetShaderInfoLog(shader));
            // The failed shader is deleted here, so callers never clean up a 0 result.
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** Compiles both shaders into the given program and links it; returns 0 or -1. */
    public static int linkProgram(int program, String vertexShaderCode, String fragmentShaderCode) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        // Both shaders are compiled before this check, so each compile log is reported, and any
        // shader that did compile is deleted on failure.
        if (program == 0 || vertexShader == 0 || fragmentShader == 0) {
            if (vertexShader != 0) GLES20.glDeleteShader(vertexShader);
            if (fragmentShader != 0) GLES20.glDeleteShader(fragmentShader);
            return -1;
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        // Once linked the program keeps the compiled code; the shader objects are no longer needed.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        // On link failure the program is left to the caller; createProgram deletes it.
        if (linked[0] == 0) {
            LogDebug.e(TAG, "link program error: " + GLES20.glGetProgramInfoLog(program));
            return -1;
        }
        return 0;
    }

    /** Returns the linked program, or 0 when it cannot be built. */
    public static int createProgram(String vertexShaderCode, String fragmentShaderCode) {
        int program = GLES20.glCreateProgram();
        // A failed link deletes the program, so callers see only 0 and never a half-built program.
        checkGLError("glCreateProgram()");
        if (program == 0) {
            return 0;
        }
        if (linkProgram(program, vertexShaderCode, fragmentShaderCode) < 0) {
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    public static void deleteProgram(int program) {
        // Name 0 is skipped, so release works on a filter whose init failed.
        if (program != 0) {
            GLES20.glDeleteProgram(program);
        }
    }

    public static void useProgram(int program) {
        GLES20.glUseProgram(program);
        checkGLError("glUseProgram(program)");
    }

    public static int getAttribLocation(int program, String name) {
        // -1 when the name is not an active attribute; the shader compiler may drop unused ones.
        return GLES20.glGetAttribLocation(program, name);
    }

    public static int getUniformLocation(int program, String name) {
        return GLES20.glGetUniformLocation(program, name);
    }

    public static void uniformMatrix4fv(int location, float[] matrix) {
        // GLES 2 requires transpose false, so the 16 floats from index 0 must be column-major.
        if (location != -1) {
            GLES20.glUniformMatrix4fv(location, 1, false, matrix, 0);
        }
    }

    /** Binds the texture to the texture unit and points the sampler uniform at that unit. */
    public static void uniformTexture(int location, int unit, TextureType type, int texture) {
        // The unit is an offset from GL_TEXTURE0 (unit 2 selects GL_TEXTURE2), the sampler
        // receives the unit number rather than the texture name, and that unit stays active
        // afterwards.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
        GLES20.glBindTexture(type.getTarget(), texture);
        GLES20.glUniform1i(location, unit);
        checkGLError("glActiveTexture()");
    }

    /** Tightly packed float attribute. */
    public static void vertexAttribPointer(int location, int size, FloatBuffer buffer) {
        // Stride 0 means tightly packed: with size 2, each vertex takes 8 bytes.
        vertexAttribPointer(location, size, 0, buffer);
    }

    /** Float attribute read with the given stride in bytes, from the buffer's current position. */
    public static void vertexAttribPointer(int location, int size, int stride, FloatBuffer buffer) {
        // A negative location is skipped, so shaders lacking the attribute still draw.
        if (location < 0 || buffer == null) {
            return;
        }
        // The buffer is client memory read at draw time, so it must stay valid until glDrawArrays.
        GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, stride, buffer);
        GLES20.glEnableVertexAttribArray(location);
    }

    /**
     * Draws a triangle strip of count vertices; with transparent set the result is blended over the
     * target with the given source factor.
     */
    public static void drawArrays(boolean transparent, BlendSrcType blendSrcType, int count) {
        if (transparent) {
            GLES20.glEnable(GLES20.GL_BLEND);
            // The destination keeps 1 - source alpha: with SRC_ALPHA and alpha 0.25 the result is
            // 0.25*source + 0.75*target.
            GLES20.glBlendFunc(blendSrcType == BlendSrcType.BLEND_SRC_ONE ? GLES20.GL_ONE : GLES20.GL_SRC_ALPHA,
                    GLES20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, count);
        checkGLError("glDrawArrays()");
        if (transparent) {
            // Blending is turned off after the draw, so later draws are opaque unless they ask for
            // it.
            GLES20.glDisable(GLES20.GL_BLEND);
        }
    }
}
