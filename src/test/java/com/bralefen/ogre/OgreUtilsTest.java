package com.bralefen.ogre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OgreUtilsTest {
    private static final int[] RED_TO_YELLOW = {0xFF0000, 0xFFFF00};
    private static final float[] MIRROR_FACTORS = {-1, 1};

    /** The x of vertex i of a bar (six floats a vertex: x, y, r, g, b, a). */
    private static float x(float[] bar, int i) {
        return bar[i * 6];
    }

    @Test
    public void pkBarFillsFromItsSideToTheProgress() {
        float[] half = OgreUtils.buildHaemalArray(RED_TO_YELLOW, MIRROR_FACTORS, 0.5f, false);
        assertEquals(24, half.length);
        // filled end at the middle, start at the left edge
        assertEquals(0f, x(half, 0), 1e-6);
        assertEquals(-1f, x(half, 1), 1e-6);
        // start colour red, end colour yellow, opaque
        assertEquals(1f, half[6 + 2], 1e-6);
        assertEquals(0f, half[6 + 3], 1e-6);
        assertEquals(1f, half[3], 1e-6);
        assertEquals(1f, half[5], 1e-6);

        // the mirrored bar fills from the right edge
        float[] mirrored = OgreUtils.buildHaemalArray(RED_TO_YELLOW, MIRROR_FACTORS, 0.25f, true);
        assertEquals(0.5f, x(mirrored, 0), 1e-6);
        assertEquals(1f, x(mirrored, 1), 1e-6);

        // progress outside 0..1 is clamped
        assertEquals(1f, x(OgreUtils.buildHaemalArray(RED_TO_YELLOW, MIRROR_FACTORS, 3f, false), 0), 1e-6);
    }

    @Test
    public void sceneItemConfigsLiveInTheirOwnFolders() {
        File root = RuntimeEnvironment.getApplication().getCacheDir();
        String path = OgreUtils.createTmpConfigPath(root.getAbsolutePath() + "/", "pk_tmp_0");
        assertEquals(new File(root, "pk_tmp_0/config.json").getAbsolutePath(), path);
        assertTrue(new File(root, "pk_tmp_0").isDirectory());
        assertNull(OgreUtils.createTmpConfigPath(root.getAbsolutePath(), ""));

        assertEquals("ambientBake", OgreUtils.getSceneBeginData("{\"begin\":\"ambientBake\",\"duration\":3}", "", "g1"));
        assertNull(OgreUtils.getSceneBeginData("{\"duration\":3}", "", "g1"));
        assertNull(OgreUtils.getSceneBeginData("", "", "g1"));
    }
}
