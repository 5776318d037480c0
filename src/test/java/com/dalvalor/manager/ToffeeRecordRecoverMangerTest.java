/*
 * Writes two clips into the temp video directory, one three bytes long and one empty. It then runs
 * the recover and the record check in start order. Exactly one clip counts as recovered, and it
 * must end up in the record directory while the temp directory is left empty.
 */
package com.dalvalor.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bralefen.env.AppEnvLite;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToffeeRecordRecoverMangerTest {

    @Test
    public void atStartClipsLeftByAnUnfinishedRecordingAreRecoveredAndEmptyOnesDropped() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppEnvLite.init(app, app.getPackageName(), "8.1.9.1029", 1029, "kuaiya", "test");
        File temp = new File(ToffeeRecordCheckHelper.getTempVideoDir(app));
        temp.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(temp, "toffee_1.mp4"))) {
            out.write(new byte[]{1, 2, 3});
        }
        // The empty clip has nothing to recover, which is why checkRecover counts 1 and not 2.
        new File(temp, "toffee_2.mp4").createNewFile();

        // the start order of BaseApplication: recover first, then the record check
        assertEquals(1, ToffeeRecordRecoverManger.checkRecover());
        ToffeeRecordCheckHelper.checkDirs(app);

        assertTrue(new File(ToffeeRecordCheckHelper.getRecordDir(app), "toffee_1.mp4").isFile());
        // Comparing with an empty array also requires list to be non-null, so the temp directory
        // still exists but holds neither clip.
        assertArrayEquals(new String[0], temp.list());
    }
}
