/*
 * Builds a party-room layout from JSON into real views under Robolectric and checks what the seats
 * and the contributors view show as sync data arrives. The root holds a contributors view and seat
 * views with empty and audio states. The tests put "p_user" and "p_rank" sync data into the
 * manager's data center, then read back the visible texts, which state each seat shows, and which
 * listener callbacks fire on taps. openRoom sets the listener and a switch_mic permission before
 * building the root, and resets the data center after the root is attached and before any sync is
 * put. Listener calls are recorded as strings in events and the last link-control bean in control.
 * Seats and their parts are found by child index, so the order of states and children in the
 * layout string is part of what the tests rely on.
 */
package com.bralefen.proom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralefen.base.BaseApplication;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.proom.bean.ProomUser;
import com.bralefen.proom.bean.ProomUsers;
import com.bralefen.proom.virtualview.ProomRootView;
import com.bralefen.proom.virtualview.bean.ProomDyStreamBean;
import com.engine.utils.JSONUtils;
import com.lidroid.xutils.BaseBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The party room's dynamic layout: seats built from the layout, filled from the room's sync data. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class ProomLayoutManagerTest {

    // a root with the contributors and three seats; each seat shows its user's name, mic and follow button
    private static final String SEAT = "{'name':'seatView','id':'seat%1$d','prop':{'seat':%1$d,'asHost':'%2$s',"
            + "'layout':{'left':%3$d,'top':40,'width':100,'height':100},'states':{"
            + "'empty':{'name':'emptyView','id':'empty%1$d','prop':{'layout':{'left':0,'top':0,'width':100,'height':100}}},"
            + "'audio':{'name':'audioView','id':'audio%1$d','prop':{'layout':{'left':0,'top':0,'width':100,'height':100}},'child':["
            + "{'name':'label','id':'name%1$d','data':{'text':'sync:p_user.users[seat=%1$d].user.nickname'}},"
            + "{'name':'muteButton','id':'mute%1$d','prop':{'layout':{'right':0,'top':0,'width':20,'height':20}}},"
            + "{'name':'followButton','id':'follow%1$d','prop':{'src':'http://img/follow.png','layout':{'left':0,'bottom':0,'width':20,'height':20}}}]}}},"
            + "'data':{'seatInfo':'sync:p_user.users[seat=%1$d]'}}";
    /**
     * Seat arguments are (number, asHost, left): seat 1 is built with asHost "1" at left 0, and
     * seats 2 and 3 with asHost "0" at left 120 and 240. At 100 wide each, that leaves a 20-pixel
     * gap, and seat 3 ends at 340 inside the 375-wide root. The contributors view is the root's
     * first child, which the contributor assertions reach as child 0.
     */
    private static final String LAYOUT = "{'name':'root','id':'root','prop':{'layout':{'left':0,'top':0,'width':375,'height':200}},"
            + "'setting':{'contentHeight':200},'child':["
            + "{'name':'contributeView','id':'rank','prop':{'fansWidth':24,'fansMargin':4,'layout':{'left':10,'top':0,'height':24}},"
            + "'data':{'rank':'sync:p_rank'}},"
            + String.format(SEAT, 1, "1", 0) + "," + String.format(SEAT, 2, "0", 120) + "," + String.format(SEAT, 3, "0", 240) + "]}";
    // the host (audio open) on seat 1, a guest whose mic is closed on seat 2; seat 3 is free
    private static final String USERS = "{'users':[{'seat':'1','role':'host','av_flags':3,'link_id':'l1','user':{'uid':'1001','nickname':'Anna'}},"
            + "{'seat':'2','role':'guest','av_flags':2,'link_id':'l2','user':{'uid':'1002','nickname':'Bo'}}]}";

    /**
     * Each checked callback appends one string, such as "seat 3 false true" or "follow 1002".
     * Assertions use contains, so order and extra entries don't matter. JUnit makes a new instance
     * for each test, so the list starts empty in each one.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Set only by onLinkControl, so it stays null until a mute button is tapped.
     */
    private LinkControlBean control;

    /**
     * Callbacks that no test asserts on are left empty.
     */
    private final ProomLayoutListener listener = new ProomLayoutListener() {
        @Override public void onUserClicked(ProomUser user, Rect rect) { }
        @Override public void onOpenH5(String url) { }
        @Override public void onShowRanks(String uid) { events.add("ranks " + uid); }
        @Override public void onLinkControl(LinkControlBean bean) { control = bean; }
        @Override public void onGiftClicked(ProomUser user) { events.add("user " + user.getUser().uid); }
        @Override public void onDyStream(String uid, ProomDyStreamBean bean) { }
        @Override public void onLinkAction(int seat, boolean asHost, boolean asGuest) { events.add("seat " + seat + " " + asHost + " " + asGuest); }
        @Override public void onFollow(String uid) { events.add("follow " + uid); }
    };

    /**
     * Layout and sync strings use single quotes to avoid escaping, and every single quote becomes
     * a double quote here, so no text value in them can hold an apostrophe.
     */
    private static JSONObject json(String s) throws Exception {
        return new JSONObject(s.replace('\'', '"'));
    }

    private ProomLayoutManager openRoom(Activity activity) throws Exception {
        ProomLayoutManager manager = ProomLayoutManager.Companion.create();
        manager.setListener(listener);
        // The permission list is parsed from a BaseBean's data string, the same way an answer's
        // data would be. It grants only switch_mic, the right the first test's mic tap exercises.
        BaseBean permissions = new BaseBean();
        permissions.data = "{\"permissions\":[{\"name\":\"switch_mic\"}]}";
        PRoomPermission permission = new PRoomPermission();
        permission.parseData(permissions);
        manager.setPermission(permission);
        // buildRoot turns the layout JSON into a view tree tied to the manager; the assertion
        // stops the test early if it returns null.
        ProomRootView root = ProomLayoutManager.Companion.buildRoot(activity, json(LAYOUT), manager);
        assertNotNull(root);
        FrameLayout frame = new FrameLayout(activity);
        // The root view is wrapped and set as the activity's content so it is attached to a window
        // before clicks and visibility checks.
        frame.addView(root.getView());
        activity.setContentView(frame);
        // Runs after the root is built and attached, and before any sync data is put.
        manager.resetDataCenter();
        return manager;
    }

    /** A "p_user" sync as the party room's screen takes it: the seated users, then the data the seats show. */
    private static List<String> syncUsers(ProomDataCenter data, String users) throws Exception {
        // The users are normalised through JSONObject and parsed into ProomUsers. updateUsers
        // returns the uids no longer seated; for example, the second test's sync with only 1001
        // returns [1002].
        List<String> left = data.updateUsers(true, JSONUtils.fromJson(ProomUsers.class, json(users).toString()));
        // The same JSON then goes in as the "p_user" sync, which the seats'
        // "sync:p_user.users[seat=N]" bindings read.
        data.putSyncData("p_user", json(users), true);
        return left;
    }

    /**
     * Walks the tree depth-first in child order, so with seats laid out 1, 2, 3 the names come
     * back in seat order.
     */
    private static List<String> shownTexts(View v, List<String> out) {
        // An INVISIBLE or GONE view hides its whole subtree, so texts under a hidden seat state
        // are never collected.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty labels, such as the name label of a seat with no user, are skipped rather than
        // added as empty strings.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                shownTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    @Test
    public void syncedUsersTakeTheirSeatsWithMicFollowAndContributors() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProomLayoutManager manager = openRoom(activity);
        // Seat views are looked up by their seat number as a string.
        View seat3 = manager.getSeatView("3").getView();
        // Before any sync, no visible view holds text.
        assertTrue(shownTexts(manager.getRootView().getView(), new ArrayList<>()).isEmpty());

        // Seats 1 and 2 get Anna and Bo; USERS leaves seat 3 without a user.
        syncUsers(manager.getDataCenter(), USERS);
        // One contributor, uid 7, and the author 1001, whose uid the contributors view passes to
        // onShowRanks.
        manager.getDataCenter().putSyncData("p_rank", json("{'author':'1001','rank':[{'uid':'7','user':{'avatar':'http://img/7.png'}}]}"), true);

        // Exactly these two names in seat order; seat 3 adds no text.
        assertEquals(List.of("Anna", "Bo"), shownTexts(manager.getRootView().getView(), new ArrayList<>()));
        // the free seat shows its empty state: a tap asks for a link on seat 3 (guests may take it)
        View empty3 = ((ViewGroup) seat3).getChildAt(0);
        // A seat's children follow the order of its states in the layout, so child 0 is the empty
        // state.
        assertEquals(View.VISIBLE, empty3.getVisibility());
        empty3.performClick();
        // The event reads seat 3, asHost false (seat 3 was built with asHost "0") and asGuest
        // true.
        assertTrue(events.contains("seat 3 false true"));

        // Bo's mic is closed: the room's mic switcher may open it
        // a seat holds its empty, audio and video states; the audio state its name, mic and follow button
        ViewGroup audio2 = (ViewGroup) ((ViewGroup) manager.getSeatView("2").getView()).getChildAt(1);
        // The audio state's children follow the layout: 0 is the name label, 1 the mute button, 2
        // the follow button.
        View mute2 = audio2.getChildAt(1);
        mute2.performClick();
        // The bean carries Bo's uid and his link_id from USERS.
        assertEquals("1002", control.getUid());
        assertEquals("l2", control.getLinkid());

        // an unfollowed guest shows the follow button, which follows on a tap
        View follow2 = audio2.getChildAt(2);
        // Before updateSeatForUid, the follow button takes no clicks.
        assertFalse(follow2.isClickable());
        // Called for uid 1002 with false; after it, the follow button's tap reports that uid.
        manager.updateSeatForUid("1002", false);
        follow2.performClick();
        assertTrue(events.contains("follow 1002"));

        // the contributors: one avatar shown, a tap opens the host's rank
        ViewGroup avatars = (ViewGroup) ((ViewGroup) manager.getRootView().getView()).getChildAt(0);
        // With one rank entry, only the first avatar is visible and the second is GONE.
        assertEquals(View.VISIBLE, avatars.getChildAt(0).getVisibility());
        assertEquals(View.GONE, avatars.getChildAt(1).getVisibility());
        // A tap on the whole contributors view reports the p_rank author 1001, not the
        // contributor's uid 7.
        avatars.performClick();
        assertTrue(events.contains("ranks 1001"));
    }

    @Test
    public void aUserWhoLeavesFreesTheSeat() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProomLayoutManager manager = openRoom(activity);
        ProomDataCenter data = manager.getDataCenter();
        syncUsers(data, USERS);

        // The same host on seat 1, with Bo no longer listed.
        String onlyHost = "{'users':[{'seat':'1','role':'host','av_flags':3,'user':{'uid':'1001','nickname':'Anna'}}]}";
        // Only Bo's uid comes back as having left.
        assertEquals(List.of("1002"), syncUsers(data, onlyHost));

        // Bo's name is no longer shown, only Anna's.
        assertEquals(List.of("Anna"), shownTexts(manager.getRootView().getView(), new ArrayList<>()));
        // Seat 2 is back to its empty state, child 0.
        assertEquals(View.VISIBLE, ((ViewGroup) manager.getSeatView("2").getView()).getChildAt(0).getVisibility());
    }

    @Test
    public void aSeatWithoutStatesShowsItsOwnChildren() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No listener or permission is set and the root is not wrapped in a FrameLayout, since
        // this test only checks what is shown.
        ProomLayoutManager manager = ProomLayoutManager.Companion.create();
        // The seat has no states entry and holds its label directly in child.
        String seat = "{'name':'seatView','id':'seat1','prop':{'seat':1,'layout':{'left':0,'top':0,'width':100,'height':100}},"
                + "'child':[{'name':'label','id':'name1','data':{'text':'sync:p_user.users[seat=1].user.nickname'}}]}";
        ProomRootView root = ProomLayoutManager.Companion.buildRoot(activity, json("{'name':'root','id':'root',"
                + "'prop':{'layout':{'left':0,'top':0,'width':375,'height':200}},'child':[" + seat + "]}"), manager);
        activity.setContentView(root.getView());
        manager.resetDataCenter();

        // USERS also seats Bo on seat 2, but the layout has only seat 1, so Anna's is the only
        // name that can show.
        syncUsers(manager.getDataCenter(), USERS);
        assertEquals(List.of("Anna"), shownTexts(root.getView(), new ArrayList<>()));
    }
}
