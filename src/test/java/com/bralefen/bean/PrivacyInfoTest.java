/*
 * Checks PrivacyInfo.fromJSON and its Parcel round trip. The numbers are copied as given and the
 * string flags become booleans. Absent flags read as false, and null JSON gives null.
 */
package com.bralefen.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyInfoTest {

    @Test
    public void parsedFromServerJsonAndHandedOnInAParcel() throws Exception {
        // authorized is "y" and preview is "N", which must read as true and false; the flags are
        // checked on the parcel copy, so they survive the round trip too.
        PrivacyInfo info = PrivacyInfo.fromJSON(new JSONObject(
                "{\"privacy_type\":2,\"level\":15,\"price\":300,\"authorized\":\"y\",\"consumers\":7,\"preview\":\"N\"}"));

        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PrivacyInfo copy = PrivacyInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(2, copy.privacy_type);
        assertEquals(15, copy.level);
        assertEquals(300, copy.price);
        assertEquals(7, copy.consumers);
        assertTrue(copy.isAuthorized());
        assertFalse(copy.isPreview());
    }

    @Test
    public void missingFlagsAreNotGrantedAndNullJsonGivesNull() throws Exception {
        // With only price present, both flags fall back to false.
        PrivacyInfo info = PrivacyInfo.fromJSON(new JSONObject("{\"price\":5}"));
        assertFalse(info.isAuthorized());
        assertFalse(info.isPreview());
        // A null object yields null rather than an empty PrivacyInfo.
        assertNull(PrivacyInfo.fromJSON(null));
    }
}
