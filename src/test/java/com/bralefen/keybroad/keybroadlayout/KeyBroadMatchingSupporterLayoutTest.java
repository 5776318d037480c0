/*
 * Opens a private chat with peer 50002 under Robolectric and checks the input bar's panels. It
 * checks which panel shows after each module button. With native graphics, it also checks that the
 * emoji panel's entries are sized and placed for their text. Each test gets its chat from
 * openChat, which initialises the environment, grants storage permissions and idles the main
 * looper before any view is touched.
 */
package com.bralefen.keybroad.keybroadlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.newimchat.main.ImChatActivity;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The private chat's input bar (ImChatView): its module buttons open their panels in the keyboard's place. */
@RunWith(RobolectricTestRunner.class)
public class KeyBroadMatchingSupporterLayoutTest {

    @Test
    public void theFunctionsButtonOpensTheGiftPanelAndTheEmojiButtonSwitchesToItsOwn() {
        ImChatActivity activity = openChat();
        KeyBroadLayout panels = activity.findViewById(com.qihoo.qchatkit.R.id.chatactivity_content_keybroadlayout);
        View gifts = activity.findViewById(R.id.a33);
        View emoji = activity.findViewById(R.id.a2u);
        // No panel is open before a button is pressed.
        assertTrue(panels.isPanelHidden());

        // a35 shows the gift panel a33 and keeps the emoji panel a2u gone.
        activity.findViewById(R.id.a35).performClick();
        assertFalse(panels.isPanelHidden());
        assertEquals(View.VISIBLE, gifts.getVisibility());
        assertEquals(View.GONE, emoji.getVisibility());

        // Pressing a38 while the gift panel is open swaps the panels and leaves the panel area
        // open.
        activity.findViewById(R.id.a38).performClick();
        assertFalse(panels.isPanelHidden());
        assertEquals(View.VISIBLE, emoji.getVisibility());
        assertEquals(View.GONE, gifts.getVisibility());
    }

    @Test
    @Config(fontScale = 1.3f)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withALargeFontTheEmojiPanelsEntriesAreTallEnoughForTheirText() {
        ImChatActivity activity = openChat();
        View emojiButton = activity.findViewById(R.id.a38);
        // The button is checked to be laid out and shown first, so a failure points at the layout
        // and not at the panel.
        assertTrue(emojiButton.isShown() && emojiButton.getWidth() > 0 && emojiButton.getHeight() > 0);
        emojiButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // "Preset messages" wraps in its quarter of the panel's width
        TextView preset = activity.findViewById(R.id.eq2);
        // The label must be at least as tall as its text layout plus top and bottom padding. On
        // failure the message gives both heights.
        assertTrue(preset.isShown() && preset.getLineCount() > 1);
        assertTrue(preset.getHeight() + " < " + preset.getLayout().getHeight(),
                preset.getHeight() >= preset.getLayout().getHeight() + preset.getPaddingTop() + preset.getPaddingBottom());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theEmojiPanelsThreeEntriesShareItsWholeWidthAndKeepTheirText() {
        ImChatActivity activity = openChat();
        View emojiButton = activity.findViewById(R.id.a38);
        assertTrue(emojiButton.isShown() && emojiButton.getWidth() > 0 && emojiButton.getHeight() > 0);
        emojiButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // picture, camera and preset messages in a row of four columns (the play-with entries are
        // not configured): the spare column goes to the three, and each keeps room for its text
        View panel = activity.findViewById(R.id.a2u);
        TextView preset = activity.findViewById(R.id.eq2);
        assertTrue(preset.isShown() && preset.getWidth() > 0);
        // The preset entry ends its row, so its right edge must reach the panel's inner right edge
        // within 6 px. For example, a 1080-px panel with no right padding needs a right edge of at
        // least 1074.
        assertTrue(preset.getRight() + " < " + (panel.getWidth() - panel.getPaddingRight() - 6),
                preset.getRight() >= panel.getWidth() - panel.getPaddingRight() - 6);
        // The text layout must fit within the view's width minus its total left and right padding,
        // so no text is cut off.
        assertTrue(preset.getLayout().getWidth() + " > " + (preset.getWidth() - preset.getTotalPaddingLeft() - preset.getTotalPaddingRight()),
                preset.getLayout().getWidth() <= preset.getWidth() - preset.getTotalPaddingLeft() - preset.getTotalPaddingRight());
    }

    private static ImChatActivity openChat() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AuchorBean peer = new AuchorBean();
        peer.uid = "50002";
        peer.nickname = "Mo";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImChatActivity.class)
                .putExtra("mAuchorBean", peer).putExtra("showType", 0);
        ImChatActivity activity = Robolectric.buildActivity(ImChatActivity.class, intent).setup().get();
        // Idling runs the chat's posted setup and layout work before the test reads any view.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
