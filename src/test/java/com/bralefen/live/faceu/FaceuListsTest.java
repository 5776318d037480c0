package com.bralefen.live.faceu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.live.PrepareLiveActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * The go-live screen asks for the face effect and sticker lists; the server's charm faces are kept
 * for the face panel, and both lists are fetched from the stored files the answers name.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceuListsTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theGoLiveScreenKeepsTheServersFaceAndStickerLists() throws Exception {
        FaceuListManager.clearCharmList();
        PrepareLiveActivityTest.openFromHome();
        long end = System.currentTimeMillis() + 15000;
        while (!(FaceuListManager.getCharmList().contains("Bright eyes") && FaceuListManager.getSavedList().contains("Cat ears")
                && FaceuListManager.getStickerList().contains("Hello")) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(FaceuListManager.getCharmList(), FaceuListManager.getCharmList().contains("Bright eyes"));
        assertTrue(FaceuListManager.getSavedList(), FaceuListManager.getSavedList().contains("Cat ears"));
        assertTrue(FaceuListManager.getStickerList(), FaceuListManager.getStickerList().contains("Hello"));
    }
}
