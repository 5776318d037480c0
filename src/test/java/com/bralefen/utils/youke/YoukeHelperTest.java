/*
 * Checks the visitor id the helper hands out: one ten-digit id starting with 9, returned alike by
 * all three getters, kept when clear is given another id and dropped when given the current one.
 */
package com.bralefen.utils.youke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bralefen.env.AppEnvLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YoukeHelperTest {

    @Test
    public void aVisitorKeepsOneIdUntilItIsCleared() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "8.1.9.1029", 8191029, "kuaiya", "wuye");
        String id = YoukeHelper.getYoukeId();
        assertTrue(id.matches("9\\d{9}"));
        assertEquals(id, YoukeHelper.getGuestUid());
        assertEquals(id, YoukeHelper.current());

        // Clearing with an id that is not the current one leaves the current id in place.
        YoukeHelper.clear("another id");
        assertEquals(id, YoukeHelper.getYoukeId());

        YoukeHelper.clear(YoukeHelper.current());
        assertEquals(null, YoukeHelper.current());
        // After the clear, getVisitorUid still yields a non-empty value.
        assertNotEquals("", YoukeHelper.getVisitorUid());
    }
}
