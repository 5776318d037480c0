/*
 * Opens user profile cards the way the party room (DialogUserProfilePRoomManager) and the live
 * room (DialogUserProfileManager) open them, against a server that setUp starts and wires into the
 * app, signed in as user 3001 whose account record is put in the server's store. Cards load
 * asynchronously, so each test polls with idleUntil, running the main looper until the newest
 * dialog contains the expected text. The last test also registers on the app's event bus for
 * SubscriberExceptionEvent, to check that blocking a user whose card loaded nothing makes no
 * subscriber throw.
 */
package com.bralefen.dialog.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.blacklist.BlackManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.user.UserUtilsLite;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** The party room's and the live room's profile cards, opened as the rooms open them, for user 3001 ("Big Spender"). */
@RunWith(RobolectricTestRunner.class)
public class PartyRoomProfileCardsTest {

    private StandInServer server;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        // The app environment is set up first, before the server is wired in and the uid and token
        // are saved.
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        server = StandInServer.start().useForApp();
        // The uid and token make 3001 the signed-in user, both for requests and for the own-card
        // test.
        PreferenceManagerLite.setString("uid", "3001");
        UserUtilsLite.setToken("token-3001");
        JsonObject account = new JsonObject();
        account.addProperty("uid", "3001");
        account.addProperty("nickname", "Big Spender");
        // The account record holding the nickname the own card is expected to show.
        server.store().put("accounts", "+8613800003001", account);
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits up to 15 seconds, idling the main looper and sleeping 10 ms between checks so server
     * answers on other threads can arrive.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so a timeout fails the test here.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Depth-first search of the view tree for any TextView whose text contains the string; a
     * substring match is enough.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the most recent dialog counts, and it must still be showing.
     */
    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    @Test
    public void anotherUsersCardShowsTheirProfile() throws Exception {
        IDialogUserProfileManager cards = new DialogUserProfilePRoomManager(activity);
        cards.setRoomId("5001");
        // the room knew the user by an older name; the card shows the one the server answers
        cards.showPeerProfile("2001", "2001", "Anna", null);
        idleUntil(() -> dialogShows("Anchor A"));
    }

    @Test
    public void ownCardShowsTheSignedInUser() throws Exception {
        IDialogUserProfileManager cards = new DialogUserProfilePRoomManager(activity);
        cards.setRoomId("5001");
        // no name passed in: the card shows the one the server keeps for the account
        cards.showPeerProfile("3001", "3001", "", null);
        idleUntil(() -> dialogShows("Big Spender"));
    }

    /** What the app's event bus reports as thrown by a subscriber. */
    public static class SubscriberErrors {
        /**
         * Kept in posting order; the test compares its toString with "[]", which holds only when
         * nothing was thrown.
         */
        final List<Throwable> thrown = new ArrayList<>();

        @Subscribe
        public void onError(SubscriberExceptionEvent event) {
            thrown.add(event.throwable);
        }
    }

    @Test
    public void blockingAUserWhoseLiveRoomCardFoundNothingRaisesNoError() throws Exception {
        SubscriberErrors errors = new SubscriberErrors();
        // Registered before the card opens so errors from any subscriber along the way are caught.
        EventBusManager.getInstance().register(errors);
        DialogUserProfileManager card = new DialogUserProfileManager(activity);
        try {
            card.setRoomId("1001");
            // the server knows no user 4040, so the card's user stays unloaded
            card.showPeerProfile("4040", "4040", "Gone", null);
            // The card shows the name passed in, "Gone", although the server has no such user.
            idleUntil(() -> dialogShows("Gone"));
            BlackManager.getInstance().addToBlacklist("4040");
            // addToBlacklist completes asynchronously, so the test waits for isInBlacklist to turn
            // true.
            idleUntil(() -> BlackManager.getInstance().isInBlacklist("4040"));
            // One more idle lets subscribers reacting to the blacklist change run before the
            // errors are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[]", errors.thrown.toString());
        } finally {
            // Cleanup runs even on failure: the card is destroyed, the recorder unregistered and
            // the blacklist emptied for later tests.
            card.onDestroy();
            EventBusManager.getInstance().unregister(errors);
            BlackManager.getInstance().clear();
        }
    }
}
