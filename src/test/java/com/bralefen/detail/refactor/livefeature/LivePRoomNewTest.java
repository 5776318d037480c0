/*
 * Opens a party room the way a feed card does and checks that the watch screen fills the room's
 * seat layout from the server and lets the room go when the activity is destroyed. openServer
 * fills the StandInServer's store with room 9001 (its layout and its seated host) and live
 * live-9001 before each test, so both are present before the activity is built and asks for them.
 * The test builds a LiveFeed naming both keys, takes the Intent that ActivityJumpUtils starts, and
 * drives WatchesListActivity through Robolectric. playViewOf, waitFor and hasText poll the view
 * tree while idling the main looper, because the PlayView and the seat contents appear only after
 * asynchronous work.
 */
package com.bralefen.detail.refactor.livefeature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvavan.kuaiya.R;
import com.prinono.zego.PlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * A party room opened from a feed: the watch screen's mode is the party room's (LivePRoomNew),
 * which pulls the room's seat layout and seated users from the server and shows them over the
 * video; leaving the screen lets the room go.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivePRoomNewTest {

    /**
     * A root of 375 by 200 holding one seatView for seat 1, marked asHost, with an 'empty' and an
     * 'audio' state; the audio state's label takes its text from
     * sync:p_user.users[seat=1].user.nickname, so the nickname of whoever the room's users list
     * puts on seat 1 becomes visible text. The single quotes become double quotes only after this
     * text is joined into the room JSON in openServer.
     */
    private static final String LAYOUT = "{'name':'root','id':'root','prop':{'layout':{'left':0,'top':0,'width':375,'height':200}},'child':["
            + "{'name':'seatView','id':'seat1','prop':{'seat':1,'asHost':'1','layout':{'left':0,'top':40,'width':100,'height':100},'states':{"
            + "'empty':{'name':'emptyView','id':'empty1','prop':{'layout':{'left':0,'top':0,'width':100,'height':100}}},"
            + "'audio':{'name':'audioView','id':'audio1','prop':{'layout':{'left':0,'top':0,'width':100,'height':100}},'child':["
            + "{'name':'label','id':'name1','data':{'text':'sync:p_user.users[seat=1].user.nickname'}}]}}},"
            + "'data':{'seatInfo':'sync:p_user.users[seat=1]'}}]}";

    /**
     * Started anew in openServer and stopped in stopServer, so each test sees only what openServer
     * put in its store.
     */
    private StandInServer server;

    @Before
    public void openServer() throws Exception {
        server = StandInServer.start().useForApp();
        // The room is host 2001, v 1, the LAYOUT tree, and one user on seat '1' with role host,
        // av_flags 3 and nickname Host Anna; replace('\'', '"') turns the whole text, LAYOUT
        // included, into valid JSON, so a literal apostrophe inside any value would break the
        // parse.
        JsonObject room = JsonParser.parseString(("{'host':'2001','v':1,'layout':" + LAYOUT + ",'users':[{'seat':'1','role':'host',"
                + "'av_flags':3,'link_id':'h1','user':{'uid':'2001','nickname':'Host Anna'}}]}").replace('\'', '"')).getAsJsonObject();
        // Stored under 9001, the same value the feed carries in publicroom.
        server.store().put("prooms", "9001", room);
        // the room's live, which the watch screen asks for (a live not found shows its finish view)
        server.store().put("lives", "live-9001", JsonParser.parseString("{\"title\":\"Party\",\"watches\":0,\"author\":{\"uid\":\"2001\"}}").getAsJsonObject());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aPartyRoomShowsItsHostOnItsSeatFromTheServer() throws Exception {
        // relateid names the live stored as live-9001 and publicroom the room stored as 9001; the
        // author matches the room's host uid 2001.
        LiveFeed feed = new LiveFeed();
        feed.relateid = "live-9001";
        feed.publicroom = "9001";
        feed.isPRoom = true;
        feed.title = "Party";
        feed.author = new AuchorBean();
        feed.author.uid = "2001";
        feed.author.nickname = "Host Anna";
        // as a card of the main screen's feeds opens its live
        ActivityJumpUtils.jumpFocuse(feed, RuntimeEnvironment.getApplication(), "hot", "", 0, "");
        // Robolectric records activities started from the application instead of launching them,
        // so the Intent built by jumpFocuse is taken back here and handed to buildActivity.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, so the screen has begun
        // loading when it returns.
        ActivityController<WatchesListActivity> controller = Robolectric.buildActivity(WatchesListActivity.class, intent).setup();
        WatchesListActivity activity = controller.get();
        ViewGroup root = activity.findViewById(R.id.b9m);
        // waitFor reports only whether a PlayView appeared within 10 s, so playViewOf is called
        // again to get it; if none appeared, playView is null and the next line throws.
        PlayView playView = waitFor(() -> playViewOf(root) != null) ? playViewOf(root) : null;
        // The host's nickname reaches proomLayout only after the room data arrives and the label's
        // sync binding resolves, so this is polled rather than checked once.
        assertTrue(waitFor(() -> hasText(playView.proomLayout, "Host Anna")));
        assertEquals(View.VISIBLE, playView.proomLayout.getVisibility());
        // ProomStateGetter is a process-wide singleton; while the activity lives it reports that
        // the viewer is in a party room.
        assertTrue(ProomStateGetter.getInstance().isInProom());

        // leaving the screen lets the party room go
        controller.pause().stop().destroy();
        // After the activity is destroyed the same singleton reports not in a room.
        assertFalse(ProomStateGetter.getInstance().isInProom());
    }

    /**
     * Searches only the direct children of root and returns the first PlayView, or null when there
     * is none yet.
     */
    private static PlayView playViewOf(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof PlayView) {
                return (PlayView) root.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Every 5 ms for up to 10 s, idles the main looper so posted callbacks and results run, then
     * returns the last check without asserting, leaving the caller to decide.
     */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return done.getAsBoolean();
    }

    /**
     * Depth-first search for a TextView whose text contains the given text; a substring match is
     * enough, so "Host Anna" also matches a longer label.
     */
    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
