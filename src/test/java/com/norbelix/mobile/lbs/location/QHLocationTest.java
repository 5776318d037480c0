/*
 * Checks two static helpers. QHLocation.getDistance gives great-circle distances in metres, and
 * LocAddress parses address JSON back from what its toJson writes.
 */
package com.norbelix.mobile.lbs.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QHLocationTest {

    @Test
    public void distanceIsTheGreatCircleInMetres() {
        // Tian'anmen to the Bund: about 1,067 km.
        double d = QHLocation.getDistance(39.9087, 116.3975, 31.2400, 121.4900);
        // The tolerance is 5 km on a distance of about 1,067 km.
        assertEquals(1_067_000, d, 5_000);
        assertEquals(0, QHLocation.getDistance(31.24, 121.49, 31.24, 121.49), 1e-6);
        // One degree of latitude is about 111 km whatever the longitude.
        assertEquals(111_320, QHLocation.getDistance(10, 50, 11, 50), 500);
    }

    @Test
    public void addressStoredAsJsonReadsBack() throws Exception {
        // The offline cache stores getAddress().toJson().toString() and reads it with parseAddress.
        JSONObject server = new JSONObject("{\"country\":\"中国\",\"province\":\"北京市\",\"city\":\"北京市\","
                + "\"district\":\"东城区\",\"street\":\"长安街\",\"radius\":30}");
        // Parses the address once from the server-shaped object, then again from parsed.toJson()
        // as text. The second parse must keep city, district and street.
        LocAddress parsed = LocAddress.parseAddress(server);
        LocAddress again = LocAddress.parseAddress(new JSONObject(parsed.toJson().toString()));
        assertEquals("北京市", again.getCity());
        assertEquals("东城区", again.getDistrict());
        assertEquals("长安街", again.getStreet());
        // The input has no street number, and after the round trip it reads as an empty string
        // rather than null.
        assertEquals("", again.getStreetNumber());
        // A null object gives a null address instead of an exception.
        assertNull(LocAddress.parseAddress(null));
    }
}
