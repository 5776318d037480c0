/*
 * Exercises the host's comment settings panel, opened through CommentSetHelper, against the test
 * server, where the settings are kept under 1001. Tests open the menu, wait until the server's
 * settings have checked one of the two who-may-comment choices, and then click labelled views
 * found by their exact text. The saved choice is read back both from the server's chatAuthority
 * table and from a reopened menu. A stored sensitive word list is checked in its editor dialog.
 */
package com.bralefen.live.commnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bralefen.live.commnet.bean.Limit;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CommentSetMenuTest {

    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useForApp();
        // One plain activity per test hosts every menu and dialog the helper opens.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Polls for up to 15 seconds, idling the main looper with 5 ms sleeps between checks, and
     * returns without error on timeout so the next assertion reports it.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Searches depth-first in child order for a TextView whose whole text equals the string and
     * returns the first match, or null; labels must match exactly, spaces included.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The host's comment settings, opened through CommentSetHelper as the live's menu would. */
    private CommentMenuView openMenu() throws InterruptedException {
        CommentSetHelper helper = new CommentSetHelper();
        // 1001 is the key the server later stores these settings under, as the store lookups below
        // show.
        helper.init(activity, false, "2001", "1001");
        helper.showMenu();
        CommentMenuView menu = helper.getMenuView();
        CommentBaseView panel = menu.getBaseView();
        // loaded once one choice of who may comment is checked
        await(() -> ((RadioButton) find(panel, "所有人")).isChecked() || ((RadioButton) find(panel, "仅粉丝")).isChecked());
        return menu;
    }

    @Test
    public void hostChangesWhoMayCommentAndTheLiveKeepsIt() throws Exception {
        CommentMenuView menu = openMenu();
        assertTrue(menu.isShowing());
        CommentBaseView panel = menu.getBaseView();
        // With nothing stored for 1001, the first choice is checked and the filter label reads
        // off.
        assertTrue(((RadioButton) find(panel, "所有人")).isChecked());
        assertNotNull(find(panel, "敏感词过滤：关  >"));

        find(panel, "仅粉丝").performClick();
        find(panel, "保存").performClick();
        // Saving closes the menu at once, before the server has answered.
        assertTrue(!menu.isShowing());

        // The write reaches the store asynchronously, so the test waits for the row before reading
        // limit_order.
        await(() -> server.store().find("chatAuthority", "1001") != null);
        assertEquals(Limit.FANS, server.store().find("chatAuthority", "1001")
                .getAsJsonObject("limit").get("limit_order").getAsInt());

        // A fresh helper loads from the server again, so the checked second choice shows the
        // setting was kept there and not only in the closed view.
        CommentBaseView reopened = openMenu().getBaseView();
        assertTrue(((RadioButton) find(reopened, "仅粉丝")).isChecked());
    }

    @Test
    public void theSpinnerTurnsWhileTheSettingsLoad() {
        CommentSetHelper helper = new CommentSetHelper();
        helper.init(activity, false, "2001", "1001");
        helper.showMenu();
        // the server's answer has not reached the panel yet: its spinner is shown and its next frame turns it
        View spinner = helper.getMenuView().getBaseView().findViewById(R.id.c2n);
        assertTrue(spinner.isShown());
        // getTransformation returns true while the animation still has frames to run, so a stopped
        // or finished spinner fails here.
        assertTrue(spinner.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation()));
    }

    @Test
    public void aStoredWordListLongerThanTheEditorAllowsOpensCutToItsLimit() throws Exception {
        // Sixty copies of a three-character word joined by commas make 60*3+59 = 239 characters,
        // more than the 200 the editor keeps.
        String stored = String.join(",", java.util.Collections.nCopies(60, "广告词"));
        JsonObject words = new JsonObject();
        words.addProperty("is_words", true);
        words.addProperty("sensitive_words", stored);
        words.addProperty("substitute_words", "*");
        JsonObject settings = new JsonObject();
        settings.add("words", words);
        // With is_words true the filter label reads on, and that is the label the test clicks
        // next.
        server.store().put("chatAuthority", "1001", settings);

        CommentBaseView panel = openMenu().getBaseView();
        find(panel, "敏感词过滤：开  >").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View wordList = ShadowDialog.getLatestDialog().findViewById(R.id.dg6);
        assertTrue(wordList.isShown() && wordList.getWidth() > 0 && wordList.getHeight() > 0);
        wordList.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.golive_comment_edit_text);
        // The editor opens with the first 200 of the 239 stored characters and the cursor at their
        // end.
        assertEquals(stored.substring(0, 200), edit.getText().toString());
        assertEquals(200, edit.getSelectionStart());
    }
}
