/*
 * Robolectric tests that drive the H5 game SDK through the JavaScript object each page registers
 * as "myFun", calling its methods the way page script would. Robolectric records the services and
 * activities the code starts without running them, so each test builds them from the recorded
 * intents and checks the loaded URLs, views, finishing state and the events sent to the app. The
 * first test goes from SDK init through the game centre into a game and back out through the exit
 * dialog. The second covers a third page's title and back arrow, and the third covers link routing
 * in the game, pay and third-page web views. The main looper is idled after every step, so posted
 * work has finished before the next check.
 */
package com.aldano.h5sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.aldano.h5sdk.model.NJEventMessage;
import com.aldano.h5sdk.view.activity.NJH5GameActivity;
import com.aldano.h5sdk.view.activity.NJH5ThirdActivity;
import com.aldano.h5sdk.view.controller.NJGameCenterController;
import com.aldano.h5sdk.view.fragment.NJH5GameCenterFragment;
import com.aldano.h5sdk.view.service.NJGameService;
import com.ixvavan.kuaiya.R;
import com.jeremyliao.liveeventbus.LiveEventBus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NJH5GameCenterTest {
    private static final String CENTRE_URL = "https://games.test/gameCenter/index.html#/";
    private static final String GAME_URL = "https://games.test/game/index.html?gid=42&screen=1";
    /**
     * The second test expects this pageTitle value to appear as the third page's title.
     */
    private static final String PAGE_URL = "https://games.test/page/rules.html?pageTitle=Rules";

    @Test
    public void aGameOpensFromTheGameCentreAndIsLeftThroughTheExitDialog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<NJEventMessage> toApp = new ArrayList<>();
        // Every message the SDK posts to the app is added to toApp, and the checks read only the
        // last one, so earlier messages do not matter.
        Observer<NJEventMessage> appObserver = toApp::add;
        NJH5GameCenterSDK sdk = NJH5GameCenterSDK.getInstance();
        sdk.initSdk(app, appObserver);

        // the SDK starts its game service, which reports the SDK ready to the app
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(NJGameService.class.getName(), serviceIntent.getComponent().getClassName());
        ServiceController<NJGameService> service = Robolectric.buildService(NJGameService.class, serviceIntent).create();
        idle();
        assertEquals("njgamesdk_init", toApp.get(toApp.size() - 1).getEventTag());

        // the app hands its user to the game service
        sdk.updateUserInfoEvent("{\"thirdType\":\"qq\",\"thirdUid\":\"u7\",\"thirdToken\":\"tk7\",\"sign\":\"sg\"}");
        idle();

        // the game centre's page, hosted as its caller would; the page reads the user and opens a game
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NJH5GameCenterFragment centre = new NJH5GameCenterFragment();
        Bundle args = new Bundle();
        args.putString("gameCenterUrl", CENTRE_URL);
        centre.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, centre).commitNow();
        WebView centreWeb = centre.getView().findViewById(R.id.nj_gamecenter);
        assertEquals(CENTRE_URL, shadowOf(centreWeb).getLastLoadedUrl());
        // Calls on this object run the same Java methods the page's script reaches through
        // "myFun".
        NJH5WebViewInterface centrePage = (NJH5WebViewInterface) shadowOf(centreWeb).getJavascriptInterface("myFun");
        JSONObject login = new JSONObject(centrePage.getLoginInfo());
        assertEquals("u7", login.getString("thirdUid"));
        assertEquals("tk7", login.getString("thirdToken"));
        centrePage.openPage(GAME_URL);
        idle();

        // The game activity is only recorded by the shadow, so it is built from that intent with
        // gameUrl as the URL it should load.
        Intent gameIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(NJH5GameActivity.class.getName(), gameIntent.getComponent().getClassName());
        ActivityController<NJH5GameActivity> gameController = Robolectric.buildActivity(NJH5GameActivity.class, gameIntent).setup();
        NJH5GameActivity game = gameController.get();
        WebView gameWeb = game.findViewById(R.id.nj_gamecenter);
        assertEquals(GAME_URL, shadowOf(gameWeb).getLastLoadedUrl());

        // the game starts; back asks whether to leave it, cancel stays, ensure leaves
        ((NJH5WebViewInterface) shadowOf(gameWeb).getJavascriptInterface("myFun")).screenType("1");
        // The first back press shows the dialog and cancel removes it, so its cancel button is no
        // longer found and the game keeps running. The second back press shows the dialog again,
        // which the title view proves, and ensure finishes the game.
        game.onBackPressed();
        idle();
        game.findViewById(R.id.nj_dialog_back_cancel).performClick();
        idle();
        assertNull(game.findViewById(R.id.nj_dialog_back_cancel));
        assertTrue(!game.isFinishing());
        game.onBackPressed();
        idle();
        assertNotNull(game.findViewById(R.id.nj_tv_title));
        game.findViewById(R.id.nj_dialog_back_ensure).performClick();
        idle();
        assertTrue(game.isFinishing());

        // the closed game page is reported to the app
        gameController.pause().stop().destroy();
        idle();
        assertEquals("closepage_game_event", toApp.get(toApp.size() - 1).getEventTag());

        // Detaching the observer from the bus key stops later tests from adding to this list.
        LiveEventBus.get(NJGameCenterController.LiveEventBusKey, NJEventMessage.class).removeObserver(appObserver);
        service.destroy();
    }

    @Test
    public void aGameOpensAThirdPageUnderItsTitleAndItsBackArrowClosesIt() {
        // The game is started directly with a gameUrl extra, without going through the centre or
        // initialising the SDK.
        Intent gameIntent = new Intent(RuntimeEnvironment.getApplication(), NJH5GameActivity.class).putExtra("gameUrl", GAME_URL);
        ActivityController<NJH5GameActivity> gameController = Robolectric.buildActivity(NJH5GameActivity.class, gameIntent).setup();
        WebView gameWeb = gameController.get().findViewById(R.id.nj_gamecenter);
        ((NJH5WebViewInterface) shadowOf(gameWeb).getJavascriptInterface("myFun")).openPage(PAGE_URL);
        idle();

        Intent pageIntent = shadowOf(gameController.get()).getNextStartedActivity();
        assertEquals(NJH5ThirdActivity.class.getName(), pageIntent.getComponent().getClassName());
        ActivityController<NJH5ThirdActivity> pageController = Robolectric.buildActivity(NJH5ThirdActivity.class, pageIntent).setup();
        NJH5ThirdActivity page = pageController.get();
        WebView pageWeb = page.findViewById(R.id.nj_nj_gamecenter);
        assertEquals(PAGE_URL, shadowOf(pageWeb).getLastLoadedUrl());
        TextView title = page.findViewById(R.id.nj_game_title);
        // The title shown comes from the pageTitle query parameter of PAGE_URL.
        assertEquals("Rules", title.getText().toString());

        // the page names itself; its back arrow closes it and leaves the game open
        ((NJH5WebViewInterface) shadowOf(pageWeb).getJavascriptInterface("myFun")).setViewTitle(true, "Help", 2);
        idle();
        assertEquals("Help", title.getText().toString());
        // The back arrow finishes only the third page, while the game activity that opened it
        // stays open.
        page.findViewById(R.id.nj_game_left_back_icon).performClick();
        assertTrue(page.isFinishing());
        assertTrue(!gameController.get().isFinishing());
        pageController.pause().stop().destroy();
        gameController.pause().stop().destroy();
        idle();
    }

    @Test
    public void aGameItsPayPageAndItsThirdPageFollowLinksOnTheirOwnSiteAndHandOtherSitesToTheBrowser() {
        Intent gameIntent = new Intent(RuntimeEnvironment.getApplication(), NJH5GameActivity.class).putExtra("gameUrl", GAME_URL);
        ActivityController<NJH5GameActivity> gameController = Robolectric.buildActivity(NJH5GameActivity.class, gameIntent).setup();
        NJH5GameActivity game = gameController.get();
        WebView gameWeb = game.findViewById(R.id.nj_gamecenter);
        NJH5WebViewInterface gamePage = (NJH5WebViewInterface) shadowOf(gameWeb).getJavascriptInterface("myFun");
        // No activity has been started yet, so the helper's check that nothing was started holds
        // here.
        assertLinksStayOnTheSite(gameWeb, "https://games.test/game/level2.html", game);

        gamePage.showPayView("https://games.test/pay/index.html", "o1");
        idle();
        WebView payWeb = game.findViewById(R.id.nj_pay);
        // Only the start of the URL is checked because a query is appended to the given pay URL.
        assertTrue(shadowOf(payWeb).getLastLoadedUrl().startsWith("https://games.test/pay/index.html?"));
        assertLinksStayOnTheSite(payWeb, "https://games.test/pay/done.html", game);

        gamePage.openPage(PAGE_URL);
        idle();
        // Taking the recorded intent here also empties the queue, which the helper needs before
        // its own null check on the page.
        ActivityController<NJH5ThirdActivity> pageController = Robolectric.buildActivity(NJH5ThirdActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        NJH5ThirdActivity page = pageController.get();
        assertLinksStayOnTheSite(page.findViewById(R.id.nj_nj_gamecenter), "https://games.test/page/faq.html", page);
        pageController.pause().stop().destroy();
        gameController.pause().stop().destroy();
        idle();
    }

    /** The page follows a link on its own site in place, and one to another site opens in the browser. */
    private static void assertLinksStayOnTheSite(WebView web, String ownLink, Activity activity) {
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ownLink));
        assertEquals(ownLink, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.test/offer.html"));
        assertEquals(ownLink, shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://elsewhere.test/offer.html", browser.getDataString());
    }

    /**
     * Runs every task already posted to the main looper, including UI work and bus deliveries.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
