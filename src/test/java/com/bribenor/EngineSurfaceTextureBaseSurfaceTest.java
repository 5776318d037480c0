/*
 * Makes a 720 by 1280 engine surface on the shared renderer and creates a cartoon layer on it,
 * checking that the layer points back to the surface and is counted. It checks that an unknown
 * style returns null and is not counted. It checks that destroying the layer drops the count to 0
 * and clears the layer's link to the surface.
 */
package com.bribenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welsatix.ogre.MTOgreCartoonLayer;
import com.welsatix.ogre.base.MTOgreBaseLayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A 3D avatar layer made on an engine surface through the shared engine renderer. */
@RunWith(RobolectricTestRunner.class)
public class EngineSurfaceTextureBaseSurfaceTest {

    @Test
    public void layersAreMadeCountedAndDestroyedOnTheSurface() {
        BaseEngineRenderer renderer = BaseEngineRenderer.getInstance(720, RuntimeEnvironment.getApplication(), false);
        assertNotNull(renderer);
        try {
            EngineSurfaceTextureBaseSurface surface = new EngineSurfaceTextureBaseSurface(720, 1280, renderer);
            assertEquals(0, surface.init(null, null));

            MTOgreBaseLayer layer = surface.createOgreBaseLayer("LAYER_CARTOON", "{\"scene\":1}", null);
            assertTrue(layer instanceof MTOgreCartoonLayer);
            assertSame(surface, layer.getEngineSurfaceTextureBaseSurface());
            assertEquals(1, surface.getLayersSize());

            // an unknown style makes no layer
            assertNull(surface.createOgreBaseLayer("LAYER_NOPE", "{}", null));
            assertEquals(1, surface.getLayersSize());

            // Destroying detaches in both directions: the count falls from 1 to 0 and the layer no
            // longer names the surface.
            surface.destroyOgreBaseLayer(layer);
            assertEquals(0, surface.getLayersSize());
            assertNull(layer.getEngineSurfaceTextureBaseSurface());
        } finally {
            // The renderer for width 720 is released even if an assertion fails.
            BaseEngineRenderer.releaseInstance(720);
        }
    }
}
