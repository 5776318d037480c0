/*
 * Checks that a DividerFeed parsed from server JSON, with two more fields set afterwards, comes
 * back from a Parcel with its type and every field intact.
 */
package com.bralefen.bean;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DividerFeedTest {

    @Test
    public void feedFromServerJsonSurvivesItsParcelWithTypeAndFields() throws Exception {
        DividerFeed feed = DividerFeed.fromJSON(new JSONObject(
                "{\"type\":14,\"title\":\"Recommended\",\"name\":\"recommend\"}"));
        // relateid and tjdot are not in this JSON, so setting them checks that the parcel carries
        // them as well.
        feed.relateid = "r-42";
        feed.tjdot = "dot";

        Parcel parcel = Parcel.obtain();
        feed.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DividerFeed copy = DividerFeed.CREATOR.createFromParcel(parcel);
        // Zero bytes may be left after reading: createFromParcel must read exactly what
        // writeToParcel wrote.
        int unread = parcel.dataAvail();
        parcel.recycle();

        assertEquals(14, copy.type);
        assertEquals("Recommended", copy.title);
        assertEquals("recommend", copy.name);
        assertEquals("r-42", copy.relateid);
        assertEquals("dot", copy.tjdot);
        assertEquals(0, unread);
    }
}
