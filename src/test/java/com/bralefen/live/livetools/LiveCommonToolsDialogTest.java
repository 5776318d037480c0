/*
 * Drives the live tools panel with a host that records each callback. Each test shows the dialog
 * as a sidebar and sets its tool states, and the only flag that varies is whether the room is a
 * speech room. The first test checks that the flashlight toggles through the host and relabels
 * itself while the panel stays open, and that the beauty tool reports to the host and closes the
 * panel. The second checks which tools are disabled in a speech room.
 */
package com.bralefen.live.livetools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.env.AppEnvLite;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LiveCommonToolsDialogTest {

    /** The live room's side of the tools panel, as its host would be: it hears each tool. */
    static class Host implements LiveCommonToolsDialog.Listener {
        /**
         * Records callbacks in the order they are called, so the test can check both which tools
         * fired and their sequence.
         */
        final List<String> heard = new ArrayList<>();
        boolean flashlightOn;

        @Override public void onFlashClick() { heard.add("flash"); }
        /**
         * Flips the state and returns the new value; the relabelled flashlight text checked later
         * follows from this return.
         */
        @Override public boolean switchFlashlight() { flashlightOn = !flashlightOn; return flashlightOn; }
        @Override public void onExitClick() { heard.add("exit"); }
        @Override public boolean interceptToolClick() { return false; }
        @Override public void onBigCharacterClick() { heard.add("big character"); }
        @Override public void onAtmosphereClick() { heard.add("atmosphere"); }
        @Override public boolean isAtmosphereDisabled() { return false; }
        @Override public void onMuteClick() { heard.add("mute"); }
        @Override public void onHintClick() { heard.add("hint"); }
        @Override public void onPasterClick() { heard.add("paster"); }
        @Override public void onReverseClick() { heard.add("reverse"); }
        @Override public boolean isLinking() { return false; }
        @Override public void onSoundEffectClick() { heard.add("sound effect"); }
        @Override public void onVirtualImageClick() { heard.add("virtual image"); }
        @Override public void onToolsDismiss() { heard.add("dismissed"); }
        @Override public void onBeautyClick() { heard.add("beauty"); }
        @Override public void onFilterClick() { heard.add("filter"); }
        @Override public void onMakeupClick() { heard.add("makeup"); }
        @Override public void onStickerClick() { heard.add("sticker"); }
        @Override public void onCuteFaceClick() { heard.add("cute face"); }
        @Override public void onGestureMagicClick() { heard.add("gesture magic"); }
    }

    /**
     * Builds the dialog on a bare activity, shows it and sets the tool states; of the flags, only
     * speechRoom differs between the two tests.
     */
    private static LiveCommonToolsDialog open(Host host, boolean speechRoom) {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LiveCommonToolsDialog dialog = new LiveCommonToolsDialog(activity, host);
        dialog.showSidebar();
        dialog.updateToolStates(true, true, true, true, true, false, false, false, false, "", false, speechRoom, false);
        return dialog;
    }

    @Test
    public void theBeautyToolOpensTheHostsBeautyPanelAndTheFlashlightSwitches() {
        Host host = new Host();
        LiveCommonToolsDialog dialog = open(host, false);
        assertEquals("直播工具", ((TextView) dialog.findViewById(R.id.bxi)).getText().toString());

        LiveToolView flashlight = (LiveToolView) dialog.findViewById(R.id.bxx);
        // The flashlight tap goes through switchFlashlight and not onFlashClick: the later check
        // of heard has no "flash", and the dialog stays open.
        flashlight.performClick();
        assertTrue(host.flashlightOn);
        assertEquals("关闭补光", ((TextView) flashlight.findViewById(R.id.eh9)).getText().toString());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.bxw).performClick();
        // The beauty tool reports its click first and then dismisses the panel, in that order.
        assertEquals(List.of("beauty", "dismissed"), host.heard);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void inASpeechRoomTheCameraToolsAreOff() {
        Host host = new Host();
        // With speechRoom set, the title text changes, bxw, by3 and bxx are expected to be
        // disabled, and by2 stays enabled.
        LiveCommonToolsDialog dialog = open(host, true);
        assertEquals("语音房工具", ((TextView) dialog.findViewById(R.id.bxi)).getText().toString());

        // a disabled tool takes no taps
        assertFalse(dialog.findViewById(R.id.bxw).isEnabled());
        assertFalse(dialog.findViewById(R.id.by3).isEnabled());
        assertFalse(dialog.findViewById(R.id.bxx).isEnabled());
        assertTrue(dialog.findViewById(R.id.by2).isEnabled());
    }
}
