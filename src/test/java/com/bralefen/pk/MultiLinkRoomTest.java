/*
 * Covers two link-room pieces. The first parses room JSON into MultiLinkBean with Gson and reads
 * each member's flags. The second checks how MultiViewModel routes H5 bridge answers to the
 * pending request. A JSBridgeBean placed in the preview LiveData is answered by sendMode, and one
 * in the accept LiveData by sendStatus. Each answer becomes that bean's result, and the bean is
 * posted to the matching callback LiveData.
 */
package com.bralefen.pk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bralefen.h5plugin.bean.JSBridgeBean;
import com.bralefen.pk.bean.MemberBean;
import com.bralefen.pk.bean.MultiLinkBean;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiLinkRoomTest {

    @Test
    public void linkRoomSyncDataGivesMembersAndTheirMedia() {
        // The three members cover the cases. Member a has status 1 and av_flags 15. Member b has
        // status 0, av_flags 1 and an ar mode_setting. Member c has neither status nor setting.
        String json = "{\"link_room_id\":\"r9\",\"members\":["
                + "{\"uid\":\"a\",\"sn\":\"s1\",\"status\":1,\"setting\":{\"mode\":\"video\",\"av_flags\":15}},"
                + "{\"uid\":\"b\",\"status\":0,\"setting\":{\"mode\":\"ar\",\"av_flags\":1,\"mode_setting\":{\"ar\":{\"role_id\":3}}}},"
                + "{\"uid\":\"c\"}]}";
        MultiLinkBean room = new Gson().fromJson(json, MultiLinkBean.class);

        assertEquals("r9", room.link_room_id);
        assertTrue(room.hasUser());
        assertTrue(room.hasUser("b"));
        assertFalse(room.hasUser("z"));

        MemberBean a = room.members.get(0);
        assertTrue(a.isLinkedStatus());
        assertTrue(a.isOpenAudio());
        assertTrue(a.isOpenVideo());
        assertTrue(a.setting.isAllowAndOpenAudio());

        // audio open but not allowed; video off; not linked yet
        MemberBean b = room.members.get(1);
        assertFalse(b.isLinkedStatus());
        assertTrue(b.isOpenAudio());
        assertFalse(b.setting.isAllowAndOpenAudio());
        assertFalse(b.isOpenVideo());
        // mode_setting stays a Gson JSON tree, so its nested role_id is read through
        // getAsJsonObject rather than a typed field.
        assertEquals(3, b.setting.mode_setting.getAsJsonObject("ar").get("role_id").getAsInt());

        // no setting at all: nothing open
        MemberBean c = room.members.get(2);
        assertFalse(c.isOpenAudio());
        assertFalse(c.isOpenVideo());

        // A bean built with no JSON and no members reports no user.
        assertFalse(new MultiLinkBean().hasUser());
    }

    @Test
    public void h5LinkRequestsAreAnsweredThroughTheirCallbacks() throws Exception {
        MultiViewModel model = new MultiViewModel();
        JSONObject answer = new JSONObject().put("mode", "audio");

        // no pending request: nothing to answer
        model.sendMode(answer);
        // With nothing in the preview LiveData, sendMode has no request to answer and posts
        // nothing.
        assertNull(model.getShowLinkApplyViewCallback().getValue());

        JSBridgeBean apply = new JSBridgeBean("showLinkApplyView", "cbApply", null);
        model.getPreviewLiveData().setValue(apply);
        model.sendMode(answer);
        // assertSame checks that the very bean is posted and the very JSONObject is stored as its
        // result.
        assertSame(apply, model.getShowLinkApplyViewCallback().getValue());
        assertSame(answer, apply.getResult());
        // Answering the apply request leaves the invitation callback untouched.
        assertNull(model.getShowLinkMicInvitationViewCallback().getValue());

        JSBridgeBean invite = new JSBridgeBean("showLinkMicInvitationView", "cbInvite", null);
        model.getAcceptLiveData().setValue(invite);
        JSONObject refuse = new JSONObject().put("status", 0);
        model.sendStatus(refuse);
        assertSame(invite, model.getShowLinkMicInvitationViewCallback().getValue());
        assertEquals(0, invite.getResult().getInt("status"));
    }
}
