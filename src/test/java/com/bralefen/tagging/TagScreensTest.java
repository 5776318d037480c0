/*
 * Opens each tag screen with Robolectric against the local server, signed in as user 3001, or as
 * 2001 where a test switches user. Each test taps tags found by their text and checks either the
 * result handed back or what the server's store holds afterwards. The helpers find a tag by text
 * prefix, check that a view is laid out and visible, and tap the nearest ancestor that takes
 * clicks. idleUntil polls the main looper so that network replies reach the UI. Tests that reopen
 * a screen keep its ActivityController and destroy it themselves before opening the next one.
 */
package com.bralefen.tagging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.live.PrepareLiveActivity;
import com.bralefen.live.PrepareLiveActivityTest;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.me.ModifyUserActivity;
import com.bralefen.profile.me.MeTab;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.views.TopBarView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixvavan.kuaiya.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The tag screens over the server stand-in, signed in as user 3001. */
@RunWith(RobolectricTestRunner.class)
public class TagScreensTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Unlike a plain poll this ends with no final idle; it returns after 15 seconds without
     * failing and leaves that to the assertion that follows.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The tag view in the tree whose text starts with the given text, or null. */
    private static TextView tag(View root, String text) {
        // Matching by prefix means a tag whose text has more after the name still matches. The
        // first hit in depth-first order is returned, so when a name begins several tags' texts,
        // the one that comes first wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = tag(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view as the user has it: shown, with a size to see and tap. */
    private static <V extends View> V shown(V v) {
        // Idling first lets a pending layout pass run, so width and height reflect the real
        // layout. A hidden or zero-sized view fails the assertion instead of being tapped.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        return v;
    }

    /** Taps the tag: its nearest view that takes clicks. */
    private static void tap(TextView tag) {
        // The walk climbs from the tag through its parents until a view has a click listener. It
        // assumes one exists: otherwise the cast of a non-View parent, or a null parent, throws.
        View v = tag;
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    @Test
    public void liveTagsPickedAreHandedBackToTheLivePreparation() throws Exception {
        // the go-live screen's tag button opens the tag screen
        PrepareLiveActivity prepare = PrepareLiveActivityTest.openFromHome();
        PrepareLiveActivityTest.tap(prepare.findViewById(R.id.ed));
        // The tag screen is started for a result, so the test builds it from that captured intent.
        Intent started = shadowOf(prepare).getNextStartedActivityForResult().intent;
        assertEquals(SelectPrepareLiveTagActivity.class.getName(), started.getComponent().getClassName());
        SelectPrepareLiveTagActivity activity = Robolectric.buildActivity(SelectPrepareLiveTagActivity.class, started).setup().get();
        View tags = activity.findViewById(R.id.tag_container);
        idleUntil(() -> tag(tags, "Chatting") != null);
        TopBarView topBar = activity.findViewById(R.id.actionbar_view_layout);
        // Nothing is picked yet, so the confirm button starts disabled.
        assertFalse(topBar.rightBtn.isEnabled());

        tap(tag(tags, "Chatting"));
        assertTrue(topBar.rightBtn.isEnabled());
        topBar.rightBtn.performClick();
        // Confirming finishes the screen at once with RESULT_OK; no server call is awaited here.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The "labels" extra is a string list, and its toString for a single pick reads
        // "[Chatting]".
        assertEquals("[Chatting]", shadowOf(activity).getResultIntent().getStringArrayListExtra("labels").toString());
    }

    @Test
    public void anotherOccupationIsSavedOnTheServer() throws Exception {
        SetOccupationTagActivity activity = Robolectric.buildActivity(SetOccupationTagActivity.class).setup().get();
        View tags = activity.findViewById(R.id.cif);
        idleUntil(() -> tag(tags, "Designer") != null);
        TopBarView topBar = activity.findViewById(R.id.top_bar);
        // The stored occupation comes preselected, and saving stays disabled while the choice is
        // unchanged.
        assertTrue(tag(tags, "Student").isSelected());
        assertFalse(topBar.rightButton.isEnabled());

        tap(tag(tags, "Designer"));
        // Occupation is a single choice: picking Designer clears Student.
        assertFalse(tag(tags, "Student").isSelected());
        assertTrue(topBar.rightButton.isEnabled());
        topBar.rightButton.performClick();
        idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // The stored occupation is a JSON array that holds only the new pick.
        assertEquals("[\"Designer\"]", server.store().find("userTags", "3001").get("occupation").toString());
    }

    @Test
    public void anImpressionGivenToAnotherUserIsCounted() throws Exception {
        // Opened with extras for user 2001, room 1001 and the live mini page as source; the test
        // expects "Kind" among the impressions and "Night owl" in the second container.
        SetMakingsTagsActivity activity = Robolectric.buildActivity(SetMakingsTagsActivity.class,
                new Intent().putExtra("uid", "2001").putExtra("roomid", "1001").putExtra("from", "live_minipage_tag"))
                .setup().get();
        View impressions = activity.findViewById(R.id.c8e);
        idleUntil(() -> tag(impressions, "Kind") != null);
        assertNotNull(tag(activity.findViewById(R.id.c8f), "Night owl"));
        TopBarView topBar = activity.findViewById(R.id.top_bar);
        assertFalse(topBar.rightButton.isEnabled());

        // shown checks that the tag is laid out and visible before it is tapped, so a tag that
        // exists but has no size fails.
        tap(shown(tag(impressions, "Kind")));
        assertTrue(topBar.rightButton.isEnabled());
        shown(topBar.rightButton).performClick();
        idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // The test takes index 1 of user 2001's impression list as Kind's entry, and its count
        // must read 3 after the single pick.
        JsonObject kind = server.store().find("labels", "2001").getAsJsonArray("impression").get(1).getAsJsonObject();
        assertEquals(3, kind.get("count").getAsInt());
    }

    /** Types a label into the custom-label box that the impressions' "more" area opens. */
    private static void addCustomLabel(SetMakingsTagsActivity activity, String text) {
        // The "more" view is looked up inside the impressions container. The dialog's content is
        // read by position: the first child row holds the EditText at index 0 and the confirm view
        // at index 1, so a change in that order breaks this helper.
        View custom = activity.findViewById(R.id.c8e);
        shown(custom.findViewById(R.id.clg)).performClick();
        ViewGroup box = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ViewGroup row = (ViewGroup) box.getChildAt(0);
        ((EditText) row.getChildAt(0)).setText(text);
        row.getChildAt(1).performClick();
    }

    /** The user's own labels page, as the profile editor opens it (closed by the test when done). */
    private static org.robolectric.android.controller.ActivityController<SetMakingsTagsActivity> openMyLabels() {
        // Unlike the live-room case there is no "roomid" here; callers sign in as 2001 first so
        // that the uid extra matches the signed-in user.
        return Robolectric.buildActivity(SetMakingsTagsActivity.class,
                new Intent().putExtra("uid", "2001").putExtra("from", "me")).setup();
    }

    @Test
    public void aCustomLabelIsSavedAndReadBack() throws Exception {
        // The signed-in user is switched to 2001 before the page opens, so it matches the uid that
        // openMyLabels passes.
        PreferenceManagerLite.setString("uid", "2001");
        UserUtilsLite.setToken("token-2001");
        org.robolectric.android.controller.ActivityController<SetMakingsTagsActivity> page = openMyLabels();
        SetMakingsTagsActivity activity = page.get();
        View impressions = activity.findViewById(R.id.c8e);
        idleUntil(() -> tag(impressions, "Funny") != null);

        addCustomLabel(activity, "Singer");
        // The new label has to exist on the server before its tag appears, so the test waits on
        // the store before tapping it.
        idleUntil(() -> server.store().find("labels", "2001").toString().contains("Singer"));
        tap(tag(impressions, "Singer"));
        TopBarView topBar = activity.findViewById(R.id.top_bar);
        assertTrue(topBar.rightButton.isEnabled());
        topBar.rightButton.performClick();
        idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        // The saved selection keeps the earlier "Night owl" and adds "Singer", both with kind 0,
        // in that order.
        assertEquals("[{\"name\":\"Night owl\",\"kind\":0},{\"name\":\"Singer\",\"kind\":0}]",
                server.store().find("labels", "2001").get("selected").toString());
        // The first page is torn down before reopening, so only one instance of the screen is
        // alive.
        page.pause().stop().destroy();

        // opened again, the page shows it among the user's labels
        org.robolectric.android.controller.ActivityController<SetMakingsTagsActivity> again = openMyLabels();
        // The reopened page must show "Singer" in the user's own list, read back after the save.
        View mine = again.get().findViewById(R.id.c8f);
        idleUntil(() -> tag(mine, "Singer") != null);
        assertNotNull(tag(mine, "Singer"));
        again.pause().stop().destroy();
    }

    /** The user's own tags screen, as edit profile's tags row opens it (closed by the test when done). */
    private static org.robolectric.android.controller.ActivityController<SetMakingsTagsActivity> openFromEditProfile() throws InterruptedException {
        // MeTab.tap gives the intent that builds the profile editor. Clicking the editor's view
        // records the next started activity, whose intent opens the tags screen.
        ModifyUserActivity editor = Robolectric.buildActivity(ModifyUserActivity.class, MeTab.tap(R.id.j_)).setup().get();
        shown(editor.findViewById(R.id.c8j)).performClick();
        return Robolectric.buildActivity(SetMakingsTagsActivity.class, shadowOf(editor).getNextStartedActivity()).setup();
    }

    @Test
    public void aSkillPickedIsSavedAndShownAgain() throws Exception {
        // the user's account, as the sign-up keeps it
        JsonObject account = new JsonObject();
        // The account record is stored under a phone-number key and gives user 3001 a nickname.
        account.addProperty("uid", "3001");
        account.addProperty("nickname", "Big Spender");
        server.store().put("accounts", "+8613800003001", account);
        org.robolectric.android.controller.ActivityController<SetMakingsTagsActivity> page = openFromEditProfile();
        SetMakingsTagsActivity activity = page.get();
        View skills = activity.findViewById(R.id.c8g);
        idleUntil(() -> tag(skills, "Guitar") != null);
        tap(shown(tag(skills, "Guitar")));
        shown(((TopBarView) activity.findViewById(R.id.top_bar)).rightButton).performClick();
        idleUntil(activity::isFinishing);
        // The picked skill is stored with kind 2 and is the only selected entry.
        assertEquals("[{\"name\":\"Guitar\",\"kind\":2}]", server.store().find("labels", "3001").get("selected").toString());
        page.pause().stop().destroy();

        // opened again, the tags screen shows it among the user's tags, and the Me tab's header shows it
        org.robolectric.android.controller.ActivityController<SetMakingsTagsActivity> again = openFromEditProfile();
        View mine = again.get().findViewById(R.id.c8f);
        idleUntil(() -> tag(mine, "Guitar") != null);
        assertNotNull(tag(mine, "Guitar"));
        // The Me tab's header text read by MeTab.label must be the saved skill.
        assertEquals("Guitar", MeTab.label(R.id.ch2));
        again.pause().stop().destroy();
    }

    @Test
    public void aForbiddenCustomLabelIsRefusedWithTheServersReason() throws Exception {
        // Signed in as 2001 again, so the label is submitted on that user's own page.
        PreferenceManagerLite.setString("uid", "2001");
        UserUtilsLite.setToken("token-2001");
        org.robolectric.android.controller.ActivityController<SetMakingsTagsActivity> page = openMyLabels();
        SetMakingsTagsActivity activity = page.get();
        idleUntil(() -> tag(activity.findViewById(R.id.c8e), "Funny") != null);

        addCustomLabel(activity, "Fake fan");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows the server's refusal text word for word, and the store must hold no
        // trace of the label.
        assertEquals("Label not allowed: Fake fan", ShadowToast.getTextOfLatestToast());
        assertFalse(server.store().find("labels", "2001").toString().contains("Fake fan"));
        page.pause().stop().destroy();
    }

    @Test
    public void moreSkillsWithAPickBeyondTheFirstTwelveKeepsThePageOpen() throws Exception {
        PreferenceManagerLite.setString("uid", "2001");
        UserUtilsLite.setToken("token-2001");
        JsonArray skills = server.store().find("tagOptions", "all").getAsJsonArray("skill");
        // Adds nine options, Skill 5 through Skill 13, to the server's skill list.
        for (int i = 5; i <= 13; i++) {
            skills.add("Skill " + i);
        }
        JsonObject picked = new JsonObject();
        picked.addProperty("name", "Skill 13");
        picked.addProperty("kind", 2);
        // Skill 13, the last one added, goes into the user's selected labels with kind 2 before
        // the page opens.
        server.store().find("labels", "2001").getAsJsonArray("selected").add(picked);
        org.robolectric.android.controller.ActivityController<SetMakingsTagsActivity> page = openMyLabels();
        View shownSkills = page.get().findViewById(R.id.c8g);
        idleUntil(() -> tag(shownSkills, "Guitar") != null);

        // The "more" view inside the skills container is tapped, and the page must stay open with
        // "Guitar" still shown.
        shown(shownSkills.findViewById(R.id.clg)).performClick();
        assertNotNull(tag(shownSkills, "Guitar"));
        page.pause().stop().destroy();
    }
}
