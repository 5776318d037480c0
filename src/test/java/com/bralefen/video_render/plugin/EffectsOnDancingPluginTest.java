/*
 * Sets up a GL renderer around each test, then on its event queue wires a bitmap-backed camera
 * surface to a screen target through the plugin, loads one effect folder holding an empty
 * effect.cfg and one holding nothing, and checks both load results and that the camera still has a
 * render for the target. Results leave the queued block through atomics, since a lambda cannot
 * assign the test's locals.
 */
package com.bralefen.video_render.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.bribenor.BaseGLRenderer;
import com.bribenor.BaseRender;
import com.bribenor.BaseSurface;
import com.bribenor.BitmapBaseSurface;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The dancing effects on the camera picture, on the GL thread as the camera's renderer drives them. */
@RunWith(RobolectricTestRunner.class)
public class EffectsOnDancingPluginTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final BaseGLRenderer glRenderer = new BaseGLRenderer();

    @Before
    public void setUp() {
        // init returns 0 on success; each test starts from a freshly initialised renderer,
        // released in tearDown.
        assertEquals(0, glRenderer.init(true, null, null, false));
    }

    @After
    public void tearDown() {
        glRenderer.release();
    }

    @Test
    public void anEffectWhoseConfigFailsLeavesTheCameraDrawnOnTheTarget() throws Exception {
        File effect = folder.newFolder("effect");
        // An empty effect.cfg is enough for the first load to return 0; the second folder holds no
        // file at all, and its load returns -1.
        assertTrue(new File(effect, "effect.cfg").createNewFile());
        File broken = folder.newFolder("broken");

        AtomicInteger first = new AtomicInteger();
        AtomicInteger second = new AtomicInteger();
        AtomicReference<BaseRender> drawn = new AtomicReference<>();
        // The assertions after this call read what the block stored, so they rely on the block
        // having run by the time the call returns.
        glRenderer.syncQueueEvent(() -> {
            BitmapBaseSurface camera = new BitmapBaseSurface();
            assertEquals(0, camera.init(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888), true));
            Object screen = glRenderer.newScreenSurface(30, null);
            glRenderer.setScreenSurface(screen, new Object());
            glRenderer.setScreenSurfaceSize(screen, 720, 1280);
            BaseSurface target = glRenderer.getScreenBaseSurface(screen);

            EffectsOnDancingPlugin plugin = new EffectsOnDancingPlugin(glRenderer, 30);
            assertEquals(0, plugin.init2(camera, target, null, false));
            first.set(plugin.loadEffect(effect.getPath()));
            second.set(plugin.loadEffect(broken.getPath()));
            // The camera's render for the target is read after the failed second load and before
            // release.
            drawn.set(camera.getTargetRender(target));
            plugin.release();
        });

        assertEquals(0, first.get());
        assertEquals(-1, second.get());
        // the camera picture still goes to the target
        assertNotNull(drawn.get());
    }
}
