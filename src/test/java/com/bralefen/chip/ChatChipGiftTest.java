/*
 * Checks ChatChipGift.parseExtends for message type 144. The extension JSON becomes chipGiftBean,
 * with the nested animation object and its float durations. liveid becomes mRelateId, and the
 * message log names the appid. An animation that is not an object makes parsing fail and leaves
 * the bean null.
 */
package com.bralefen.chip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatChipGiftTest {

    @Test
    public void chipGiftMessageCarriesTheGiftAndItsFlightPath() throws Exception {
        JSONObject ext = new JSONObject("{\"liveid\":\"88\",\"appid\":\"a1\",\"chip_icon\":\"https://img.app.example/c.png\","
                + "\"chip_icon_width\":40,\"chip_icon_height\":48,\"daily_get_total\":5,\"daily_get_anchor_total\":2,"
                + "\"daily_get_room_total\":1,\"delay_min\":1,\"delay_max\":3,\"ts_id\":\"t9\","
                + "\"animation\":{\"start\":\"0.2,0.0\",\"pause\":\"0.2,0.5\",\"end\":\"0.2,1.0\",\"start_duration\":2,"
                + "\"pause_duration\":1.5,\"end_duration\":2}}");
        ChatChipGift chat = new ChatChipGift();
        // The message's own type matches the 144 passed to parseExtends.
        chat.type = 144;

        assertTrue(chat.parseExtends(144, ext));
        ChipGiftBean gift = chat.chipGiftBean;
        assertEquals("a1", gift.appid);
        assertEquals(40, gift.chip_icon_width);
        assertEquals(5, gift.daily_get_total);
        assertEquals(3, gift.delay_max);
        assertEquals("0.2,0.5", gift.animation.pause);
        // pause_duration is a float, compared with a tolerance of 0.001.
        assertEquals(1.5f, gift.animation.pause_duration, 0.001f);
        assertEquals("88", chat.mRelateId);
        assertTrue(chat.getChatChipMessageLog().contains("a1"));
    }

    @Test
    public void unreadableGiftDropsTheMessage() throws Exception {
        ChatChipGift chat = new ChatChipGift();
        // "not an object" where the animation object is expected makes the parse return false.
        assertFalse(chat.parseExtends(144, new JSONObject("{\"animation\":\"not an object\"}")));
        assertNull(chat.chipGiftBean);
    }
}
