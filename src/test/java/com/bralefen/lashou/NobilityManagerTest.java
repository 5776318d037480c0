/*
 * Two checks. The first asks NobilityManager for the noble configuration from a StandInServer.
 * Once noble id 102 is known, it reads names, levels and the mystery privilege by noble id,
 * including unknown, empty and null ids. The second sets the three effect fields of an
 * EquipmentProperty one by one and checks which one getEffectByRule picks.
 */
package com.bralefen.lashou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralefen.env.AppEnvLite;
import com.bralefen.lashou.model.list.EquipmentProperty;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NobilityManagerTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theNobleLevelsComeFromTheServerAndAnswerByNobleId() throws Exception {
        NobilityManager manager = NobilityManager.getInstance();
        // The request is asynchronous. isNoble("102") turning true is taken as the sign that the
        // configuration has arrived.
        manager.requestNobilityConfiguration();
        long end = System.currentTimeMillis() + 15000;
        // Polls every 5 ms with the main looper idled, for up to 15 seconds; the assertion below
        // reports a timeout.
        while (!manager.isNoble("102") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(manager.isNoble("102"));
        // From the server's configuration, noble 102 is named Earl at level 2.
        assertEquals("Earl", manager.getNobleName("102"));
        assertEquals(2, manager.getNobleLevel("102"));
        // a plain user ranks below every noble, and no id finds nothing
        assertEquals(0, manager.getNobleLevel("999"));
        assertEquals(0, manager.getNobleLevel(""));
        assertNull(manager.getNobilityBean(null));
        // only the level holding the mystery-man privilege may hide as one
        assertTrue(manager.hasMysteryPrivilege("103"));
        // The mystery text joins two parts with a bar.
        assertEquals("Mystery|King", manager.getMysteryText("103"));
        // Level 101 lacks the privilege, so no mystery name exists for it.
        assertFalse(manager.hasMysteryPrivilege("101"));
        assertNull(manager.getMysteryName("101"));
    }

    @Test
    public void theMountPlaysH264FirstThenWebmThenPngs() {
        EquipmentProperty p = new EquipmentProperty();
        // Traced: png alone gives png; adding webm gives webm; an h264 with an empty url still
        // gives webm; giving it a url makes h264 win.
        p.effect = effect("png", "u1");
        assertEquals("png", p.getEffectByRule().ver);
        p.effectWebm = effect("webm", "u2");
        assertEquals("webm", p.getEffectByRule().ver);
        p.effectH264 = effect("h264", "");
        // an effect without a url does not count
        assertFalse(p.isH264Exist());
        assertEquals("webm", p.getEffectByRule().ver);
        p.effectH264.url = "u3";
        assertEquals("h264", p.getEffectByRule().ver);
    }

    /**
     * Builds an effect with the given ver and url; ver is the label the test reads back.
     */
    private static EquipmentProperty.Effect effect(String ver, String url) {
        EquipmentProperty.Effect e = new EquipmentProperty.Effect();
        e.ver = ver;
        e.url = url;
        return e;
    }
}
