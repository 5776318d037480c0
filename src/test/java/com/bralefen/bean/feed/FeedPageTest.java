/*
 * Checks how feed pages are built and handed on. One test fetches a live page over HTTP through
 * HttpClient with the FocusData parser and waits for the listener; the others build feeds directly
 * from JSON. Each test then writes the page or its feeds to a Parcel and reads them back. The
 * feeds must return as their own subclasses with their fields, including feeds nested inside a
 * forward.
 */
package com.bralefen.bean.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;

import com.bralefen.bean.DividerFeed;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequestListener;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedPageTest {

    /**
     * A fresh server is started before each test and stopped after it, so no test sees another's
     * server.
     */
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start().useForApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void livePageFromTheServerIsParsedAndSurvivesAParcel() throws Exception {
        // The listener stores whichever of success or failure arrives; the wait loop below stops
        // on either one.
        AtomicReference<FocusData> page = new AtomicReference<>();
        AtomicReference<String> failure = new AtomicReference<>();
        ModelAdapterRequest<FocusData> request = new ModelAdapterRequest<>(0, HttpConstant.FEED.LIVE_FEEDS,
                new ModelRequestListener<FocusData>() {
                    @Override
                    public void onResponse(FocusData response) {
                        page.set(response);
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String msg, FocusData response) {
                        // The failure is kept as errno and message so the assertion below can
                        // print it.
                        failure.set(errno + " " + msg);
                    }

                    @Override
                    public void onAsyncResponse(FocusData response) {
                    }
                });
        // The FocusData parser turns the response into the FocusData that onResponse receives.
        request.setParser(new FocusData.FocusDataParser());
        request.addGetParameter("name", "hot");
        request.addGetParameter("offset", "0");
        // addRequest returns before the answer; the result arrives through the listener.
        HttpClient.addRequest(request);
        long end = System.currentTimeMillis() + 15000;
        // For up to 15 s the main looper is drained so callbacks posted to it run, with 5 ms
        // sleeps between rounds.
        while (page.get() == null && failure.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }

        FocusData data = page.get();
        // A timeout leaves both references null; a failed request puts its errno and message into
        // the assertion message.
        assertNotNull("failure: " + failure.get(), data);
        assertEquals(2, data.feeds.size());
        LiveFeed first = (LiveFeed) data.feeds.get(0);
        assertEquals("1001", first.relateid);
        assertEquals("Evening songs", first.title);
        assertEquals("Anchor A", first.author.nickname);

        // Handed on to another screen: the page goes through a Parcel and each feed comes back as
        // its own kind.
        Parcel parcel = Parcel.obtain();
        // Offset and both feeds must survive the parcel, and the second feed must come back as a
        // LiveFeed, not just a BaseFeed.
        data.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        FocusData copy = FocusData.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(data.offset, copy.offset);
        assertEquals(2, copy.feeds.size());
        assertTrue(copy.feeds.get(1) instanceof LiveFeed);
        LiveFeed second = (LiveFeed) copy.feeds.get(1);
        assertEquals(1, second.type);
        assertEquals("1002", second.relateid);
        assertEquals("Morning talk", second.title);
        assertEquals("Anchor B", second.author.nickname);
    }

    @Test
    public void listRowsAndUnknownKindsKeepTheirTypeThroughJsonAndParcel() throws Exception {
        // BaseFeed.fromJSON picks the subclass from type: 14 yields DividerFeed, and an
        // unrecognised 99 yields UnKnwonFeed, which still keeps 99.
        BaseFeed divider = BaseFeed.fromJSON(new JSONObject("{\"type\":14}"));
        assertTrue(divider instanceof DividerFeed);
        BaseFeed unknown = BaseFeed.fromJSON(new JSONObject("{\"type\":99,\"relateid\":\"x\"}"));
        assertTrue(unknown instanceof UnKnwonFeed);
        assertEquals(99, unknown.type);

        Parcel parcel = Parcel.obtain();
        // Two feeds share one parcel and are read back in order through the base CREATOR; each
        // read must pick the right subclass and consume exactly its own bytes, or the second read
        // would start in the wrong place.
        unknown.writeToParcel(parcel, 0);
        divider.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        BaseFeed unknownBack = BaseFeed.CREATOR.createFromParcel(parcel);
        BaseFeed dividerBack = BaseFeed.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertTrue(unknownBack instanceof UnKnwonFeed);
        assertEquals(99, unknownBack.type);
        assertTrue(dividerBack instanceof DividerFeed);
        assertEquals(14, dividerBack.type);
    }

    @Test
    public void aVoteAndAHeadlineKeepTheirFieldsThroughAParcelAlsoWhenForwarded() throws Exception {
        // The vote carries its fields under feed, with options listed at ids 3 and 7.
        String vote = "{\"type\":16,\"feed\":{\"relateid\":\"v1\",\"title\":\"Tea or coffee?\",\"people\":5,"
                + "\"options\":[{\"id\":3,\"text\":\"Tea\"},{\"id\":7,\"text\":\"Coffee\"}]}}";
        String headline = "{\"type\":18,\"data\":[{\"title\":\"Top news\"}],\"feed\":{\"relateid\":\"h1\"}}";
        // Offset is given as a string; the second and third entries are forwards whose origin
        // holds a whole nested feed, the vote again and then a headline.
        FocusData data = FocusData.fromJSON(new JSONObject("{\"offset\":\"2\",\"feeds\":[" + vote + ","
                + "{\"type\":5,\"feed\":{\"relateid\":\"f1\",\"origin\":" + vote + "}},"
                + "{\"type\":5,\"feed\":{\"relateid\":\"f2\",\"origin\":" + headline + "}}]}"));

        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        FocusData copy = FocusData.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(3, copy.feeds.size());
        VoteFeed back = (VoteFeed) copy.feeds.get(0);
        assertEquals("v1", back.relateid);
        assertEquals("Tea or coffee?", back.title);
        // getPeople returns an Integer, so 5 is boxed for the comparison.
        assertEquals(Integer.valueOf(5), back.getPeople());
        // getOptionIndexById gives the position in the options list, not the id: id 7 is second,
        // so index 1.
        assertEquals(1, back.getOptionIndexById(7));
        ForwardFeed forward = (ForwardFeed) copy.feeds.get(1);
        assertEquals("f1", forward.relateid);
        // The forward's origin comes back as its own VoteFeed, options included.
        VoteFeed origin = (VoteFeed) forward.origin;
        assertEquals("Tea or coffee?", origin.title);
        assertEquals("Coffee", origin.getOptions().get(1).text);
        // The headline keeps its relateid from feed and its titles from the top-level data array.
        HeadLineFeed headlineBack = (HeadLineFeed) ((ForwardFeed) copy.feeds.get(2)).origin;
        assertEquals("h1", headlineBack.relateid);
        assertEquals("Top news", headlineBack.getData().get(0).getTitle());
    }
}
