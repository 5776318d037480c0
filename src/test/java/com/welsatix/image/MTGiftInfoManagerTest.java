/*
 * Tests how MTGiftInfoManager reads a gift folder. giftFolder makes a temporary directory, writes
 * the config file when one is given, and creates empty png files. Image gifts load through
 * initWithLocalConfig and hand out frame paths one at a time. Video gifts load through
 * initWithLocalVideoConfig and expose per-video name and repeat count, plus placement fields. The
 * error test checks the result codes for a missing config, an unparsable config and a video config
 * without videos.
 */
package com.welsatix.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class MTGiftInfoManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A null config leaves the config file out. Each png must be new, so createNewFile returns
     * true.
     */
    private File giftFolder(String config, String... pngs) throws IOException {
        File dir = folder.newFolder();
        if (config != null) {
            try (FileWriter w = new FileWriter(new File(dir, MTGiftInfoManager.CONFIG_NAME))) {
                w.write(config);
            }
        }
        for (String png : pngs) {
            assertTrue(new File(dir, png).createNewFile());
        }
        return dir;
    }

    @Test
    public void pngFramesPlayInNameOrderForEachRoundThenEnd() throws IOException {
        // The frames are created as 1.png then 0.png, yet they play as 0 then 1, so the order
        // comes from the names and not from creation.
        File dir = giftFolder("{\"gifts\":[{\"width\":750,\"height\":1334,\"type\":1,\"duration\":40}]}",
                "1.png", "0.png");
        MTGiftInfoManager manager = new MTGiftInfoManager();
        assertEquals(0, manager.initWithLocalConfig(dir.getPath()));
        // Two rounds over two frames give four paths. The fifth call returns null, the end of
        // play.
        manager.setRepeatTimes(2);
        assertEquals(40, manager.getImageDurationInMS());
        assertEquals(750, manager.getGiftImageWidth(0));
        assertEquals(1, manager.getGiftImageType(0));
        String first = new File(dir, "0.png").getAbsolutePath();
        String second = new File(dir, "1.png").getAbsolutePath();
        assertEquals(first, manager.getNextImageUrl());
        assertEquals(second, manager.getNextImageUrl());
        assertEquals(first, manager.getNextImageUrl());
        assertEquals(second, manager.getNextImageUrl());
        assertNull(manager.getNextImageUrl());
    }

    @Test
    public void missingConfigIsMinus23AndBadConfigIsAnotherError() throws IOException {
        MTGiftInfoManager manager = new MTGiftInfoManager();
        // A missing config file must give exactly -23.
        assertEquals(-23, manager.initWithLocalConfig(giftFolder(null, "0.png").getPath()));
        // An unparsable config must fail with a code other than both 0 and -23.
        int bad = manager.initWithLocalConfig(giftFolder("{not json", "0.png").getPath());
        assertTrue(bad != 0 && bad != -23);
        // a video gift needs a video entry
        assertTrue(manager.initWithLocalVideoConfig(giftFolder("{\"gifts\":[{\"width\":1}]}").getPath()) != 0);
    }

    @Test
    public void videoConfigGivesNameRepeatAndPlacement() throws IOException {
        File dir = giftFolder("{\"gifts\":[{\"width\":720,\"height\":1280,\"type\":2,\"start_y\":0.25,"
                + "\"portrait_start_y\":0.1,\"inverse\":1,\"videos\":[{\"name\":\"gift\",\"repeat\":3}]}]}");
        MTGiftInfoManager manager = new MTGiftInfoManager();
        assertEquals(0, manager.initWithLocalVideoConfig(dir.getPath()));
        assertEquals("", manager.getVideoUrl(0));
        assertEquals("gift", manager.getVideoName(0));
        // getRepeatNum takes the gift index and the video index, and here returns the repeat of 3
        // from the first video.
        assertEquals(3, manager.getRepeatNum(0, 0));
        assertEquals(0.1, manager.getGiftPortraitStartY(0), 1e-9);
        // without its own value the landscape start falls back to start_y
        assertEquals(0.25, manager.getGiftLandscapeStartY(0), 1e-9);
        assertEquals(1, manager.getGiftImageInverse(0));
    }
}
