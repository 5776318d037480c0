/*
 * Checks the preference helpers: that values reach the preference file on disk, and that one
 * setting can be read through several accessor names on PreferenceManagerLite and
 * PreferenceManager. The first test writes three settings and rereads the file until they appear.
 * It then reads each setting back through its alias getters and removes one key. The second test
 * stores remote-config values as strings and checks how the typed getters parse them, fall back on
 * bad input and default when a value is unset.
 */
package com.bralefen.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bralefen.env.AppEnvLite;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerLiteTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppEnvLite.init(context, context.getPackageName(), "1.0", 1, "kuaiya", "test");
    }

    @Test
    public void settingsAreWrittenToDiskAndReadBackUnderEveryName() throws Exception {
        PreferenceManagerLite.setChildMode(true);
        PreferenceManager.setLowFrameOn(true);
        PreferenceManagerLite.putString("select_city_preference_key", "上海");

        // What the next process start reads: the preference file on disk.
        File file = new File(context.getDataDir(), "shared_prefs/" + PreferenceManagerLite.FILE + ".xml");
        String xml = "";
        // The file can appear after the setters return, so it is reread every 20 ms, up to 500
        // times, or about 10 s.
        for (int i = 0; i < 500 && !(xml.contains("low_frame") && xml.contains("上海")); i++) {
            Thread.sleep(20);
            xml = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        }
        // The file's content is the assert message, so a failure shows what was actually written.
        assertTrue(xml, xml.contains("child_mode_on") && xml.contains("low_frame") && xml.contains("上海"));

        // One setting, several caller names.
        assertTrue(PreferenceManagerLite.isTeenMode());
        assertTrue(PreferenceManagerLite.isChildModeOpen());
        assertTrue(PreferenceManager.isLowFrame());
        assertTrue(PreferenceManager.isLowFrameEnabled());
        assertEquals("上海", PreferenceManagerLite.getPreferenceString("select_city_preference_key"));

        PreferenceManagerLite.removeKey("select_city_preference_key");
        assertFalse(PreferenceManagerLite.hasKey("select_city_preference_key"));
    }

    @Test
    public void cloudValuesStoredAsTextAreReadAsNumbersAndFlags() {
        PreferenceManagerLite.putString("payment_weixin_max_value_new", "800");
        PreferenceManagerLite.putString("realname_ver_switch_config", "1");
        PreferenceManagerLite.putString("link_mic_limit_apply_level", "not a number");

        // The string "800" is parsed into the number 800.
        assertEquals(800, PreferenceManager.getWechatPayLimit());
        // The text "1" reads as the flag being on.
        assertTrue(PreferenceManager.isRealNameVerifyEnabled());
        // A value that cannot be parsed falls back to 0.
        assertEquals(0, PreferenceManager.getApplyLinkLevel());
        // Unset: the default of the setting.
        assertEquals(5000, PreferenceManager.getAlipayLimit());
    }
}
