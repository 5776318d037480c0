/*
 * Asks the shared renderer keyed by 720 for a PNG generator layer, expecting -1 for LAYER_DOODLE
 * and 0 for LAYER_CARTOON. The finally block destroys the generator layer and releases the
 * instance in every case.
 */
package com.bribenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.welsatix.ogre.base.MTOgreBaseListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The PNG generator layer of the shared engine renderer: a layer that plays role commands into thumbnails. */
@RunWith(RobolectricTestRunner.class)
public class BaseEngineRendererTest {

    /**
     * Passed as the layer config: a thumbnail path and a file prefix.
     */
    private static final String CONFIG = "{\"thumbnail\":{\"thumbnailPath\":\"/tmp/png\",\"thumbnailPrefix\":\"frame\"}}";

    @Test
    public void aLayerThatTakesNoRoleCommandsIsRefusedAndTheCartoonLayerCanStillBeMade() {
        BaseEngineRenderer renderer = BaseEngineRenderer.getInstance(720, RuntimeEnvironment.getApplication(), false);
        assertNotNull(renderer);
        ArrayList<BaseEngineRenderer.LayerCommand> commands = new ArrayList<>();
        // One command of type role; LAYER_DOODLE is expected to refuse the list with -1 while
        // LAYER_CARTOON accepts the same list.
        commands.add(new BaseEngineRenderer.LayerCommand("role", 1, "{}", 1.0f));
        // Answers every notification with 0 and every message request with null.
        MTOgreBaseListener listener = new MTOgreBaseListener() {
            @Override
            public int onNotify(int notificationType, int oper, String errString) {
                return 0;
            }

            @Override
            public String onRequireMessage(String type, int oper) {
                return null;
            }
        };
        // The finally block releases the instance even when an assertion fails, so a failure does
        // not leave it held.
        try {
            assertEquals(-1, renderer.createPNGGeneratorLayer("LAYER_DOODLE", CONFIG, commands, 720, 1280, listener));
            assertEquals(0, renderer.createPNGGeneratorLayer("LAYER_CARTOON", CONFIG, commands, 720, 1280, listener));
        } finally {
            renderer.destroyPNGGeneratorLayer();
            BaseEngineRenderer.releaseInstance(720);
        }
    }
}
