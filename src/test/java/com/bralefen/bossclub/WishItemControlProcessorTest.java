/*
 * Checks that WishItemControlProcessor turns a cloud-control value, a JSON array of gifts, into
 * the list returned by getWishItems. A value that does not parse must leave that list empty.
 */
package com.bralefen.bossclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bralefen.env.AppEnvLite;
import com.bralefen.bossclub.wish.my.modify.entity.WishItemEntity;
import com.bralefen.cloudcontrol.info.ControlDBInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WishItemControlProcessorTest {

    @Before
    public void setUp() {
        // The app environment is set up before the processor runs.
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
    }

    private static ControlDBInfo control(String value) {
        ControlDBInfo info = new ControlDBInfo();
        // The same key that BossClubDialogFragmentTest uses to set the anchor's wish gifts.
        info.key = "boss_club_author_task_gift_android";
        info.value = value;
        return info;
    }

    @Test
    public void cloudControlValueBecomesTheWishList() {
        // One gift goes in, so exactly one entry with its giftId and maxNum comes out.
        WishItemControlProcessor.INSTANCE.process(control(
                "[{\"giftId\":\"g1\",\"giftName\":\"Rose\",\"minNum\":1,\"maxNum\":99,\"step\":1}]"));
        List<WishItemEntity> items = WishItemControlProcessor.getWishItems();
        assertEquals(1, items.size());
        assertEquals("g1", items.get(0).giftId);
        assertEquals(99, items.get(0).maxNum);
    }

    @Test
    public void valueThatDoesNotParseLeavesNoItems() {
        WishItemControlProcessor.INSTANCE.process(control("{broken"));
        // An unparsable value gives an empty list, not null and not an exception.
        assertTrue(WishItemControlProcessor.getWishItems().isEmpty());
    }
}
