// Stand-in for the libGDX host of the avatar renderer (an Application over the EGL context that
// RDGdxRenderManager's thread owns; the GL host is not in this build): init loads libGDX's natives (pixmaps) and
// puts it, the given input, the app's files, a graphics of the given size (libGDX's headless MockGraphics) and
// libGDX's Android GL (AndroidGL20, over the platform's GLES20, which draws nothing in this host) into libGDX's
// globals, so the renderer's Java logs, reads its files and textures, makes its framebuffer and takes input;
// the frame time stays 0; there is no audio or network; posted runnables run at once.
package net.melraro.gdxImpl;

import android.content.Context;
import android.content.ContextWrapper;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.badlogic.gdx.backends.android.AndroidClipboard;
import com.badlogic.gdx.backends.android.AndroidGL20;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.GdxNativesLoader;

public class AndroidApplicationImpl implements Application {
    private Context m_context;
    private Files m_files;
    private Input m_input;
    private ApplicationLogger m_logger = new AndroidApplicationLogger();
    private int m_logLevel = LOG_INFO;
    private final Array<LifecycleListener> m_lifecycleListeners = new Array<>();

    /** Returns -1 for a missing context or an empty size, else 0. */
    public int init(Context context, int width, int height, AndroidInput input) {
        if (context == null || width <= 0 || height <= 0) {
            return -1;
        }
        m_context = context;
        m_files = new DefaultAndroidFiles(context.getAssets(), new ContextWrapper(context), false);
        m_input = input;
        GdxNativesLoader.load();
        Gdx.app = this;
        Gdx.files = m_files;
        Gdx.input = input;
        final GL20 gl = new AndroidGL20();
        Gdx.gl = Gdx.gl20 = gl;
        Gdx.graphics = new MockGraphics() {
            @Override public int getWidth() { return width; }
            @Override public int getHeight() { return height; }
            @Override public int getBackBufferWidth() { return width; }
            @Override public int getBackBufferHeight() { return height; }
            @Override public GL20 getGL20() { return gl; }
        };
        return 0;
    }

    @Override public ApplicationListener getApplicationListener() { return null; }
    @Override public Graphics getGraphics() { return Gdx.graphics; }
    @Override public Audio getAudio() { return null; }
    @Override public Input getInput() { return m_input; }
    @Override public Files getFiles() { return m_files; }
    @Override public Net getNet() { return null; }

    @Override
    public void log(String tag, String message) {
        if (m_logLevel >= LOG_INFO) m_logger.log(tag, message);
    }

    @Override
    public void log(String tag, String message, Throwable exception) {
        if (m_logLevel >= LOG_INFO) m_logger.log(tag, message, exception);
    }

    @Override
    public void error(String tag, String message) {
        if (m_logLevel >= LOG_ERROR) m_logger.error(tag, message);
    }

    @Override
    public void error(String tag, String message, Throwable exception) {
        if (m_logLevel >= LOG_ERROR) m_logger.error(tag, message, exception);
    }

    @Override
    public void debug(String tag, String message) {
        if (m_logLevel >= LOG_DEBUG) m_logger.debug(tag, message);
    }

    @Override
    public void debug(String tag, String message, Throwable exception) {
        if (m_logLevel >= LOG_DEBUG) m_logger.debug(tag, message, exception);
    }

    @Override public void setLogLevel(int logLevel) { m_logLevel = logLevel; }
    @Override public int getLogLevel() { return m_logLevel; }
    @Override public void setApplicationLogger(ApplicationLogger logger) { m_logger = logger; }
    @Override public ApplicationLogger getApplicationLogger() { return m_logger; }
    @Override public ApplicationType getType() { return ApplicationType.Android; }
    @Override public int getVersion() { return android.os.Build.VERSION.SDK_INT; }
    @Override public long getJavaHeap() { return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(); }
    @Override public long getNativeHeap() { return android.os.Debug.getNativeHeapAllocatedSize(); }

    @Override
    public Preferences getPreferences(String name) {
        return new AndroidPreferences(m_context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    @Override public Clipboard getClipboard() { return new AndroidClipboard(m_context); }
    @Override public void postRunnable(Runnable runnable) { runnable.run(); }

    @Override
    public void exit() {
        for (LifecycleListener listener : m_lifecycleListeners) {
            listener.dispose();
        }
    }

    @Override public void addLifecycleListener(LifecycleListener listener) { m_lifecycleListeners.add(listener); }
    @Override public void removeLifecycleListener(LifecycleListener listener) { m_lifecycleListeners.removeValue(listener, true); }
}
