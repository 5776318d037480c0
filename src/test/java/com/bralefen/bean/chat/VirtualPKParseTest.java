/*
 * Traces the numbers parseVirtualPKInfo derives for each side of an action. One push gives full
 * start and end info for a listed role. The other gives end info only, for a role not in the roles
 * list.
 */
package com.bralefen.bean.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bralefen.bean.comment.PKActionItem;
import com.bralefen.bean.comment.VirtualPKInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A virtual PK push as ChatJsonUtils reads it: role uids, clamped blood and anger, blood lost. */
@RunWith(RobolectricTestRunner.class)
public class VirtualPKParseTest {

    private static VirtualPKInfo parse(String json) throws Exception {
        return ChatJsonUtils.parseVirtualPKInfo(new JSONObject(json));
    }

    @Test
    public void actionProgressIsClampedAndBloodLostCounted() throws Exception {
        VirtualPKInfo info = parse("{\"roles\":[{\"uniqueName\":\"red\",\"name\":\"Red\",\"uid\":\"u7\"}],"
                + "\"action\":[{\"da\":{\"uniqueName\":\"red\","
                + "\"startInfo\":{\"blood\":120,\"blood_total\":100,\"anger\":5,\"anger_total\":20},"
                + "\"endInfo\":{\"blood\":40,\"blood_total\":100,\"anger\":3,\"anger_total\":0}}}],"
                + "\"plugin\":{\"conNow\":3,\"conTotal\":10,\"conProgress\":30}}");
        PKActionItem da = info.actions.get(0).da;
        assertEquals("Red", da.name);
        assertEquals("u7", da.startInfo.uid);
        // Start blood 120 exceeds blood_total 100, so it is capped to 100, and bloodProgress is
        // 100/100 = 1.0.
        assertEquals(100, da.startInfo.blood);
        assertEquals(1.0f, da.startInfo.bloodProgress, 0.0001f);
        // Anger 5 of 20 gives 0.25, end blood 40 of 100 gives 0.4, and anger_total 0 gives 0
        // instead of dividing by zero.
        assertEquals(0.25f, da.startInfo.angerProgress, 0.0001f);
        assertEquals(0.4f, da.endInfo.bloodProgress, 0.0001f);
        assertEquals(0f, da.endInfo.angerProgress, 0.0001f);
        // Blood lost is the capped start of 100 minus the end of 40, giving 60; the raw 120 would
        // have given 80.
        assertEquals(60, da.endInfo.bloodLost);
        // The plugin's conProgress is read as sent, not recomputed from conNow and conTotal.
        assertEquals(30, info.plugin.conProgress);
    }

    @Test
    public void actionOfUnknownRoleHasNoUidAndNoBloodLostWithoutStart() throws Exception {
        VirtualPKInfo info = parse("{\"action\":[{\"beida\":{\"uniqueName\":\"ghost\","
                + "\"endInfo\":{\"blood\":10,\"blood_total\":50}}}]}");
        PKActionItem beida = info.actions.get(0).beida;
        // ghost is not in the roles list, so no uid is found for it.
        assertNull(beida.endInfo.uid);
        // End blood 10 of 50 gives 0.2.
        assertEquals(0.2f, beida.endInfo.bloodProgress, 0.0001f);
        // With no startInfo there is nothing to subtract from, so bloodLost stays 0.
        assertEquals(0, beida.endInfo.bloodLost);
        // Only beida was sent, so da is null.
        assertNull(info.actions.get(0).da);
    }
}
