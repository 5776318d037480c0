/*
 * Checks how DialogUtils turns red-packet tip messages into display text and how it parses a
 * packet-info answer. The text depends on the action and on whether the signed-in user sent the
 * packet. setUp stores uid 10001 as the current user, and the tip helper builds the nested JSON
 * strings a RedBagTipMessageBody is made from.
 */
package com.bralefen.detail.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.qihoo.qchat.model.RedBagTipMessageBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilsTest {

    @Before
    public void setUp() {
        // The environment is set before the preference write. The uid "10001" is what myId matches
        // below, so a sender of 10001 counts as the viewer's own packet.
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        PreferenceManagerLite.setString("uid", "10001");
    }

    private static RedBagTipMessageBody tip(String act, String sender, String robedUid, String robedName) throws Exception {
        // sender goes through Integer.parseInt, so a sender that is not a number would throw
        // NumberFormatException before any message is built.
        JSONObject inner = new JSONObject().put("sender", Integer.parseInt(sender)).put("ts_id", "t1");
        // Both content and user are stored as JSON strings nested inside an outer content string,
        // not as nested objects.
        JSONObject content = new JSONObject().put("act", act).put("content", inner.toString())
                .put("user", new JSONObject().put("user_id", robedUid).put("name", robedName).toString());
        return new RedBagTipMessageBody(new JSONObject().put("content", content.toString()).toString());
    }

    @Test
    public void theTipNamesWhoOpenedWhosePacket() throws Exception {
        String myId = "10001";
        String other = "20002";
        assertEquals("Lily领取了你的红包", DialogUtils.getRedBagTipText(tip("open", myId, "30003", "Lily")));
        assertEquals("Lily领取了红包", DialogUtils.getRedBagTipText(tip("open", other, "30003", "Lily")));
        assertEquals("你的红包已被领完", DialogUtils.getRedBagTipText(tip("over", myId, "", "")));
        assertEquals("红包已被领完", DialogUtils.getRedBagTipText(tip("over", other, "", "")));
        // An act other than open or over yields an empty string, not null.
        assertEquals("", DialogUtils.getRedBagTipText(tip("unknown", other, "", "")));
    }

    @Test
    public void aPacketAnswerIsParsedAndNonJsonIsNull() {
        // The top-level time (1700000000) differs from the one under data (1699999999). The
        // assertion on bean.time shows the value is taken from data.
        DialogPackageInfoBean bean = DialogUtils.parsePackageInfo("{\"errno\":0,\"time\":1700000000,\"data\":{\"amount\":100,\"remaount\":40,\"time\":1699999999,\"nickname\":\"Lily\",\"receivers\":[{\"t_uid\":\"3\",\"amount\":60}]}}", false);
        assertEquals(100, bean.amount);
        assertEquals(40, bean.remaount);
        assertEquals("Lily", bean.nickname);
        assertEquals(1699999999L, bean.time);
        assertEquals(1, bean.receivers.size());
        assertEquals(60, bean.receivers.get(0).amount);
        // Input that is not JSON gives null rather than an exception.
        assertNull(DialogUtils.parsePackageInfo("not json", true));
    }
}
