/*
 * Checks how ChatEndCaption turns a message's list of titled name groups into caption groups,
 * packing the names into rows and dropping groups that have no names. It also checks that the
 * result survives a round trip through a Parcel. Finally, it checks that a message with no usable
 * names is rejected without clearing the earlier groups.
 */
package com.bralefen.live.quit.caption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatEndCaptionTest {

    @Test
    public void endCaptionMessageBecomesScrollingGroupsAndSurvivesTheParcel() throws Exception {
        JSONObject message = new JSONObject("{\"list\":["
                + "{\"title_img\":\"http://img/top.png\",\"names\":[\"A\",\"B\",\"C\",\"D\"]},"
                + "{\"title_img\":\"http://img/empty.png\",\"names\":[]},"
                + "{\"title_img\":\"http://img/guard.png\",\"names\":[\"E\",\"\"]}]}");
        ChatEndCaption chat = new ChatEndCaption();

        // Of the three groups, the one with no names is dropped, leaving two; names are packed
        // three to a row, so A to D give two rows, and E with a blank name gives just "E".
        assertTrue(chat.parseExtends(230, message));
        assertEquals(2, chat.captionGroups.size());
        CaptionGroup top = chat.captionGroups.get(0);
        assertEquals("http://img/top.png", top.titleImg);
        assertEquals(2, top.items.size());
        assertTrue(top.items.get(0).contains("A") && top.items.get(0).contains("C"));
        assertEquals("D", top.items.get(1));
        assertEquals("E", chat.captionGroups.get(1).items.get(0));

        Parcel parcel = Parcel.obtain();
        chat.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it is reset before reading from
        // the start.
        parcel.setDataPosition(0);
        ChatEndCaption copy = ChatEndCaption.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(top.items, copy.captionGroups.get(0).items);
        assertEquals("http://img/guard.png", copy.captionGroups.get(1).titleImg);
    }

    @Test
    public void messageWithoutNamesIsRejectedAndKeepsTheEarlierCaptions() throws Exception {
        ChatEndCaption chat = new ChatEndCaption();
        chat.parseExtends(230, new JSONObject("{\"list\":[{\"title_img\":\"t\",\"names\":[\"A\"]}]}"));

        // Both rejected messages return false and leave captionGroups as the first parse set them.
        assertFalse(chat.parseExtends(230, new JSONObject("{\"list\":[{\"title_img\":\"t\",\"names\":[]}]}")));
        assertFalse(chat.parseExtends(230, new JSONObject("{}")));
        assertEquals("A", chat.captionGroups.get(0).items.get(0));
    }
}
