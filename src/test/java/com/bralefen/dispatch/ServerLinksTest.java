/*
 * Opens app-scheme links whose handling waits on a server answer, signed in as user 3001 with the
 * privacy policy agreed and base permissions granted. setUp starts the server and points the app
 * at it, and tests edit its store to shape the answers. open starts the link through JumpUtils and
 * runs the dispatcher to resumed; nextStarted then polls the main looper until the given activity
 * starts something. The suggested-live test follows the chain through ActivityJumpCenter to
 * WatchesListActivity, and the voice test covers both the allowed and the used-up case.
 */
package com.bralefen.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.bralefen.base.permission.dialog.PrivatePolicyManager;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.me.UserRecordVoiceSignActivity;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JumpUtils;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** bralefen:// links that ask the server first, opened by user 3001 as a page or a push opens them. */
@RunWith(RobolectricTestRunner.class)
public class ServerLinksTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so store edits never reach another test.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        PrivatePolicyManager.setAgreed(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the link as a page does and returns the dispatcher that took it, resumed. */
    private static ActivityH5Dispatch open(String link) {
        // The target of the started intent is not checked here; a different target fails only when
        // built.
        JumpUtils.H5Inner.create(link).start(RuntimeEnvironment.getApplication());
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ActivityH5Dispatch.class, intent).setup().get();
    }

    /** The next screen the activity started, once the server's answer is in. */
    private static Intent nextStarted(Activity from) throws InterruptedException {
        // A timeout returns null instead of failing, so the caller fails when it reads the intent.
        long end = System.currentTimeMillis() + 15000;
        Intent started = null;
        while (started == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // getNextStartedActivity consumes the intent, so each started screen is returned once.
            started = shadowOf(from).getNextStartedActivity();
            Thread.sleep(10);
        }
        return started;
    }

    @Test
    public void aSuggestedLiveLinkOpensTheLiveOfAHostTheUserFollows() throws Exception {
        // the user follows Anchor B, live now in 1002
        server.store().find("follows", "3001").getAsJsonArray("users")
                .add(JsonParser.parseString("{uid: '2002', nickname: 'Anchor B', followed: true, notice: true}"));
        Intent jump = nextStarted(open("bralefen://bralefen.com/goto/pushSuggest?type=live"));
        assertEquals(ActivityJumpCenter.class.getName(), jump.getComponent().getClassName());
        // The jump center makes its own request, so it must be built and run too before the room
        // opens.
        ActivityJumpCenter center = Robolectric.buildActivity(ActivityJumpCenter.class, jump).setup().get();

        Intent room = nextStarted(center);
        assertEquals(WatchesListActivity.class.getName(), room.getComponent().getClassName());
        // The room gets the host's feed as the focusinfo parcelable, with both relateid and author
        // uid 2002.
        LiveFeed feed = room.getParcelableExtra("focusinfo");
        assertEquals("2002", feed.relateid);
        assertEquals("2002", feed.author.uid);
    }

    @Test
    public void theVoiceAnalysisLinkOpensTheRecorderOnlyWhileAnalysesAreLeft() throws Exception {
        // With the store as set up, the link opens the recorder.
        Intent recorder = nextStarted(open("bralefen://bralefen.com/goto/voiceRecognition"));
        assertEquals(UserRecordVoiceSignActivity.class.getName(), recorder.getComponent().getClassName());

        // none left today: the server says so and the app tells the user
        server.store().put("audioAnalyzeLimits", "3001", JsonParser.parseString("{left: 0}").getAsJsonObject());
        ActivityH5Dispatch dispatch = open("bralefen://bralefen.com/goto/voiceRecognition");
        long end = System.currentTimeMillis() + 15000;
        // Waits on a toast rather than a started screen, because this case starts nothing.
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The toast's exact text is compared.
        assertEquals("今日声鉴次数已用完，请明天再试", ShadowToast.getTextOfLatestToast());
        // No screen is started and the dispatcher still finishes.
        assertEquals(null, shadowOf(dispatch).getNextStartedActivity());
        assertTrue(dispatch.isFinishing());
    }
}
