/*
 * Robolectric tests of how ImChatActivity handles the back key. Each test initialises AppEnvLite,
 * grants the storage permissions and opens the chat with an AuchorBean under "mAuchorBean" and
 * showType 0. The first checks that the peer's nickname shows in view a3h and that back finishes
 * the activity. The second opens the panel behind view a38 and checks that back only hides
 * KeyBroadLayout's panel. Both tests repeat the same setup, so a change to it must be made in
 * each.
 */
package com.bralefen.newimchat.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.keybroad.keybroadlayout.KeyBroadLayout;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImChatActivityTest {

    @Test
    public void opensTheChatWithTheUserFromTheirCardAndBackCloses() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AuchorBean peer = new AuchorBean();
        peer.uid = "50002";
        peer.nickname = "Mo";
        // as the lottery winners list and the H5 pages open it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class)
                .putExtra("mAuchorBean", peer).putExtra("showType", 0);
        ImChatActivity activity = Robolectric.buildActivity(ImChatActivity.class, intent).setup().get();
        // Runs the main looper's pending tasks from setup before the shown text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mo", ((TextView) activity.findViewById(R.id.a3h)).getText().toString());

        // With no panel open, back is expected to end the screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backClosesTheOpenEmojiPanelAndKeepsTheChat() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AuchorBean peer = new AuchorBean();
        peer.uid = "50002";
        peer.nickname = "Mo";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class)
                .putExtra("mAuchorBean", peer).putExtra("showType", 0);
        ImChatActivity activity = Robolectric.buildActivity(ImChatActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        KeyBroadLayout panels = activity.findViewById(com.qihoo.qchatkit.R.id.chatactivity_content_keybroadlayout);
        activity.findViewById(R.id.a38).performClick();
        // The panel must really be open here, or the back check below would pass without testing
        // anything.
        assertFalse(panels.isPanelHidden());

        activity.onBackPressed();
        assertTrue(panels.isPanelHidden());
        // Back is taken by the panel, so the chat stays open.
        assertFalse(activity.isFinishing());
    }
}
