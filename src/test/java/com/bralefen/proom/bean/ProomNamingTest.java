/*
 * Parses a ProomNaming from sync JSON, writes it to a Parcel and reads it back through its
 * CREATOR, then checks that every field of the naming user survives, including the nested user and
 * the in_room flag.
 */
package com.bralefen.proom.bean;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.engine.utils.JSONUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProomNamingTest {

    @Test
    public void namingUsersFromTheRoomsSyncSurviveAParcel() {
        ProomNaming naming = JSONUtils.fromJson(ProomNaming.class,
                "{\"users\":[{\"uid\":\"2005\",\"nickname\":\"Lina\",\"start_at\":\"100\",\"expired_at\":\"200\","
                        + "\"image\":\"n.png\",\"user\":{\"uid\":\"3001\",\"nickname\":\"Omar\"},\"in_room\":true}]}");

        Parcel parcel = Parcel.obtain();
        naming.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data; without resetting it to 0 the read
        // would start past everything written.
        parcel.setDataPosition(0);
        ProomNaming copy = ProomNaming.CREATOR.createFromParcel(parcel);
        // Recycled only after createFromParcel has finished reading it.
        parcel.recycle();

        NamingUser user = copy.getUsers().get(0);
        assertEquals("2005", user.uid);
        assertEquals("Lina", user.nickname);
        assertEquals("100", user.getStart_at());
        assertEquals("200", user.getExpired_at());
        assertEquals("n.png", user.getImage());
        assertEquals("Omar", user.getUser().nickname);
        assertEquals(Boolean.TRUE, user.getIn_room());
    }
}
